package adapter;

import android.content.Context;
import android.database.Cursor;
import android.widget.SimpleCursorAdapter;

/**
 * Binds query results to a grid or list; callers subclass it, and its ViewBinder is the plain
 * SimpleCursorAdapter one.
 */
public class ResultCursorAdapter extends SimpleCursorAdapter {
    public ResultCursorAdapter(Context context, int layout, Cursor cursor, String[] from, int[] to, int flags) {
        super(context, layout, cursor, from, to, flags);
    }
}
