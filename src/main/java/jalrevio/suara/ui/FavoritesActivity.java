/*
 * Lists the provider's favourite verses in the shared verse list screen, showing each verse's
 * reference and text but no note or date.
 */
package jalrevio.suara.ui;

import jalrevio.suara.R;
import jalrevio.suara.kamiladikeh.BibleProvider;

/**
 * The favourite verses.
 */
public class FavoritesActivity extends VerseListActivity {
    public FavoritesActivity() {
        super(BibleProvider.getInstance().uriFavorites, R.string.reading_favorites, false);
    }
}
