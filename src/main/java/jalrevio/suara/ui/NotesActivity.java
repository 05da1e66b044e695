package jalrevio.suara.ui;

import jalrevio.suara.R;
import jalrevio.suara.kamiladikeh.BibleProvider;

/**
 * The verses with a note, each with its note and date.
 */
public class NotesActivity extends VerseListActivity {
    /**
     * true binds all four columns, so each row shows its note and date views.
     */
    public NotesActivity() {
        super(BibleProvider.getInstance().uriNotes, R.string.reading_notes, true);
    }
}
