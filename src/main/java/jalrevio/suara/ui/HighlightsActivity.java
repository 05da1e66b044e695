/*
 * Lists the provider's highlighted verses in the shared verse list screen, showing each verse's
 * reference and text but no note or date.
 */
package jalrevio.suara.ui;

import jalrevio.suara.R;
import jalrevio.suara.kamiladikeh.BibleProvider;

/**
 * The highlighted verses.
 */
public class HighlightsActivity extends VerseListActivity {
    public HighlightsActivity() {
        super(BibleProvider.getInstance().uriHighlights, R.string.reading_highlights, false);
    }
}
