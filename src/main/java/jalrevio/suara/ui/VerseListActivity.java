/*
 * Base for screens that list saved verses from a content provider URI that each subclass
 * constructor passes in. onCreate builds a SimpleCursorAdapter with no cursor yet and then starts
 * loader 0. That loader's CursorLoader queries listUri; onLoadFinished swaps the result into the
 * adapter and onLoaderReset swaps it out. Only the first shownColumns pairs of COLUMNS and VIEWS
 * are bound. The view binder turns the "libro" column into the reference text and leaves every
 * other column to the adapter's default text binding.
 */
package jalrevio.suara.ui;

import jalrevio.suara.BibleActivity;
import jalrevio.suara.R;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import java.util.Arrays;

/**
 * The saved verses lists (favourites, highlights, notes): each row "book chapter:verse" and the
 * verse text, and for notes the note and its date.
 */
public abstract class VerseListActivity extends BibleActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * COLUMNS and VIEWS are paired by index, with the note columns last. A prefix of both arrays
     * therefore covers a list without notes.
     */
    private static final String[] COLUMNS = new String[]{"libro", "texto", "notas", "date"};
    private static final int[] VIEWS = new int[]{R.id.itemRef, R.id.itemText, R.id.itemNote, R.id.itemDate};
    private final Uri listUri;
    private final int titleId;
    /**
     * Either 2 or 4: the number of leading column and view pairs that are bound.
     */
    private final int shownColumns;
    private SimpleCursorAdapter listAdapter;

    protected VerseListActivity(Uri listUri, int titleId, boolean withNotes) {
        this.listUri = listUri;
        this.titleId = titleId;
        // Only the notes cursor has the "notas" and "date" columns.
        this.shownColumns = withNotes ? 4 : 2;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        setTitle(titleId);

        ListView list = findViewById(R.id.savedList);
        list.setEmptyView(findViewById(R.id.emptyText));
        // With 2 the copies are {"libro", "texto"} and {itemRef, itemText}; with 4 all four pairs
        // are bound.
        listAdapter = new SimpleCursorAdapter(this, R.layout.item_verse, null,
                Arrays.copyOf(COLUMNS, shownColumns), Arrays.copyOf(VIEWS, shownColumns), 0);
        listAdapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
            @Override
            public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
                // The note and date views are hidden in the row layout; a view that gets a column
                // shows.
                view.setVisibility(View.VISIBLE);
                // Returning false lets SimpleCursorAdapter set the text of any other column
                // itself. For "libro" the row must also hold "capitulo" and "numero", even though
                // they are not bound columns; the text becomes, for example, "Genesis 1:3".
                if (columnIndex != cursor.getColumnIndexOrThrow("libro")) {
                    return false;
                }
                ((TextView) view).setText(verseDb.getBookName(cursor.getInt(columnIndex)) + " "
                        + cursor.getInt(cursor.getColumnIndexOrThrow("capitulo")) + ":"
                        + cursor.getInt(cursor.getColumnIndexOrThrow("numero")));
                // true tells the adapter this view is already bound.
                return true;
            }
        });
        list.setAdapter(listAdapter);

        // Loader id 0 is the only loader. initLoader reuses an existing loader with that id, for
        // example after a configuration change, instead of querying again.
        LoaderManager.getInstance(this).initLoader(0, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Asks for all columns with no selection or sort order, so rows arrive in the provider's
        // order.
        return new CursorLoader(this, listUri, null, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // swapCursor leaves the old cursor open; the loader owns the cursors it delivers and
        // closes them.
        listAdapter.swapCursor(cursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Dropping the cursor here keeps the list from reading a cursor the loader is about to
        // close.
        listAdapter.swapCursor(null);
    }
}
