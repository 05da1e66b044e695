/*
 * Shows one verse as text and a "book chapter:verse" reference over a background bitmap. The verse
 * comes from the intent extras when they hold "v_text". Otherwise it is drawn at random from
 * verseDb in three steps: a book that has chapters, then a chapter of that book, then a row of
 * that chapter's verse cursor. The source ("from" in the extras, or "Random") is logged to
 * analytics before the views are filled.
 */
package jalrevio.suara.ui;

import jalrevio.suara.BibleActivity;
import jalrevio.suara.R;

import android.database.Cursor;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Random;

/**
 * One verse over a background image: the one in the extras (the daily verse), or else one picked
 * at random.
 */
public class VerseActivity extends BibleActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verse);

        Bundle extras = getIntent().getExtras();
        String text;
        String bookName;
        int chapter;
        int verse;
        int background;
        String from;
        // Only the presence of "v_text" selects the extras path. The other keys are read as they
        // are, so a missing one gives the Bundle default: null for strings, 0 for ints.
        if (extras != null && extras.containsKey("v_text")) {
            text = extras.getString("v_text");
            bookName = extras.getString("b_name");
            chapter = extras.getInt("c_number");
            verse = extras.getInt("v_number");
            background = extras.getInt("imgBg");
            from = extras.getString("from");
        } else {
            Random random = new Random();
            // The bundled data leaves most books without text, so only books with chapters are
            // drawn from.
            ArrayList<Integer> books = new ArrayList<>();
            int bookCount = verseDb.getBookCount();
            // Book ids are tried from 1 to bookCount inclusive.
            for (int id = 1; id <= bookCount; id++) {
                if (verseDb.getChapterCount(id) > 0) {
                    books.add(id);
                }
            }
            // An empty list, where no book has chapters, makes nextInt(0) throw
            // IllegalArgumentException.
            int bookId = books.get(random.nextInt(books.size()));
            // Chapters are numbered from 1, so 1 + nextInt(n) gives 1 to n; with n = 5, nextInt
            // gives 0 to 4 and the chapter is 1 to 5.
            chapter = 1 + random.nextInt(verseDb.getChapterCount(bookId));
            Cursor verses = verseDb.getVerses(bookId, chapter);
            // Picks a row position from 0 to count - 1. The cursor is closed only after both the
            // text and the verse number are read from that row.
            verses.moveToPosition(random.nextInt(verses.getCount()));
            text = verses.getString(verses.getColumnIndexOrThrow("texto"));
            verse = verses.getInt(verses.getColumnIndexOrThrow("numero"));
            verses.close();
            bookName = verseDb.getBookName(bookId);
            // A random verse does not pick its background at random; it uses the one from
            // settings.
            background = settings.getBackgroundId(this);
            from = "Random";
        }

        analytics.logEvent(appContext, "Verse", "Open", from);

        ImageView image = findViewById(R.id.verseImage);
        image.setImageBitmap(settings.loadBackground(this, background));
        TextView textView = findViewById(R.id.verseText);
        textView.setText(text);
        TextView reference = findViewById(R.id.verseReference);
        // Builds a reference such as "Salmos 23:1".
        reference.setText(bookName + " " + chapter + ":" + verse);
    }
}
