/*
 * Preference subclass that adds no behaviour and only forwards the three usual constructor forms
 * to the androidx Preference.
 */
package jalrevio.suara.kamiladikeh;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.Preference;

public class SimplePreference extends Preference {
    public SimplePreference(Context context) {
        super(context);
    }

    public SimplePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SimplePreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
