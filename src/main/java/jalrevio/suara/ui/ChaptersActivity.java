/*
 * Shows a book's chapters in a grid and, once one is picked, its verses in a list that takes the
 * grid's place. Both are filled by loaders on BibleProvider: the chapter loader starts once in
 * onCreate, and the verse loader restarts whenever the chapter changes or a verse's favorite,
 * highlight or note changes. onLoadFinished routes each cursor to its adapter by loader id.
 * Long-pressing a verse opens a menu whose actions write through the inherited verseDb, then
 * reload the verses; back from the verse list returns to the grid.
 */
package jalrevio.suara.ui;

import jalrevio.suara.BibleActivity;
import jalrevio.suara.R;
import jalrevio.suara.kamiladikeh.AdmobInterstitial;
import jalrevio.suara.kamiladikeh.BibleProvider;
import jalrevio.suara.kamiladikeh.FacebookInterstitial;

import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

/**
 * A book's chapters in a grid; a chapter's verses replace the grid in a list on the same screen.
 */
public class ChaptersActivity extends BibleActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Loader ids; onLoadFinished and onLoaderReset send the verse loader's cursor to verseAdapter
     * and every other id's cursor to chapterAdapter.
     */
    private static final int CHAPTERS_LOADER = 1;
    private static final int VERSES_LOADER = 2;
    /**
     * The libros id from the "Book" extra, 0 when the extra is absent; the provider receives it as
     * sortOrder.
     */
    private int bookId;
    private String bookName;
    /**
     * Set when a chapter is picked, then read by the verse loader, the titles and the notes; 0
     * until the first pick.
     */
    private int chapter;
    private GridView chapterGrid;
    private ListView verseList;
    private SimpleCursorAdapter chapterAdapter;
    private SimpleCursorAdapter verseAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chapters);

        bookId = getIntent().getIntExtra("Book", 0);
        bookName = getIntent().getStringExtra("BookName");
        setTitle(bookName);

        chapterGrid = findViewById(R.id.chapterGrid);
        verseList = findViewById(R.id.verseList);

        // The adapters start with no cursor; the loaders fill them in onLoadFinished.
        chapterAdapter = new SimpleCursorAdapter(this, R.layout.item_chapter, null,
                new String[]{"capitulo"}, new int[]{R.id.chapterText}, 0);
        chapterGrid.setAdapter(chapterAdapter);

        verseAdapter = new SimpleCursorAdapter(this, R.layout.item_text, null,
                new String[]{"texto"}, new int[]{R.id.itemText}, 0);
        verseAdapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
            @Override
            public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
                // For example, bis 1, numero 16 and text "In the beginning" show "★ 16 In the
                // beginning"; bis 0 drops the star.
                String sign = cursor.getInt(cursor.getColumnIndexOrThrow("bis")) == 1 ? "★ " : "";
                ((TextView) view).setText(sign + cursor.getInt(cursor.getColumnIndexOrThrow("numero")) + " " + cursor.getString(columnIndex));
                // Rows are reused, so an unmarked verse must clear the colour a marked one left.
                boolean marked = cursor.getInt(cursor.getColumnIndexOrThrow("mark")) != 0;
                view.setBackgroundColor(marked ? ContextCompat.getColor(ChaptersActivity.this, R.color.highlight) : Color.TRANSPARENT);
                // Returning true tells the adapter the view is already bound, so it does not also
                // set the plain text.
                return true;
            }
        });
        verseList.setAdapter(verseAdapter);

        chapterGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row id is a verse id (the chapters are grouped verses), so the chapter is
                // read from its column.
                Cursor cursor = (Cursor) chapterAdapter.getItem(position);
                chapter = cursor.getInt(cursor.getColumnIndexOrThrow("capitulo"));
                // The chapter is set before the reload, because onCreateLoader reads it when the
                // loader restarts.
                reloadVerses();
                showVerses(true);
            }
        });

        verseList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                Cursor cursor = (Cursor) verseAdapter.getItem(position);
                // id is the row's _id, the column SimpleCursorAdapter requires, and it names the
                // verse for toggleBis and toggleMark.
                showVerseActions(String.valueOf(id), cursor.getInt(cursor.getColumnIndexOrThrow("numero")),
                        cursor.getInt(cursor.getColumnIndexOrThrow("bis")) == 1,
                        cursor.getInt(cursor.getColumnIndexOrThrow("mark")) != 0);
                return true;
            }
        });

        // Only the chapter loader starts here; the verse loader first starts on a chapter click.
        LoaderManager.getInstance(this).initLoader(CHAPTERS_LOADER, null, this);

        // The Facebook interstitial is tried only when AdMob's showAd returns false.
        if (!AdmobInterstitial.INSTANCE.showAd(this, this)) {
            FacebookInterstitial.INSTANCE.showAd(this);
        }
    }

    private void showVerses(boolean show) {
        verseList.setVisibility(show ? View.VISIBLE : View.GONE);
        chapterGrid.setVisibility(show ? View.GONE : View.VISIBLE);
        // For example, "John" with chapter 3 shows "John 3" over the verses and "John" over the
        // grid.
        setTitle(show ? bookName + " " + chapter : bookName);
    }

    private void reloadVerses() {
        LoaderManager.getInstance(this).restartLoader(VERSES_LOADER, null, this);
    }

    private void showVerseActions(final String verseId, final int verse, boolean favorite, boolean marked) {
        // The item order sets the which values in onClick: 0 favorite, 1 highlight, 2 note.
        String[] actions = new String[]{
                getString(favorite ? R.string.reading_unfavorite : R.string.reading_favorite),
                getString(marked ? R.string.reading_unhighlight : R.string.reading_highlight),
                getString(R.string.reading_note)};
        new AlertDialog.Builder(this)
                .setTitle(bookName + " " + chapter + ":" + verse)
                .setItems(actions, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            analytics.logEvent(appContext, "Verse menu", "Click", "Favorite");
                            verseDb.toggleBis(verseId);
                        } else if (which == 1) {
                            analytics.logEvent(appContext, "Verse menu", "Click", "Highlight");
                            verseDb.toggleMark(verseId, 1);
                        } else {
                            analytics.logEvent(appContext, "Verse menu", "Click", "Note");
                            showNote(verse);
                            // The note dialog reloads after its own save or delete, so this branch
                            // returns without reloading.
                            return;
                        }
                        // The reload makes the star and the highlight follow the change just
                        // written.
                        reloadVerses();
                    }
                })
                .show();
    }

    private void showNote(final int verse) {
        // Notes are kept under the book number, not the libros id that this screen has.
        final int bookNumber = verseDb.getBookNumber(bookId);
        // null when the verse has no note, which also leaves out the delete button below.
        String note = verseDb.getNote(bookNumber, chapter, verse);
        final EditText noteText = new EditText(this);
        noteText.setHint(R.string.reading_note_hint);
        if (note != null) {
            // The note comes as "text|date|id"; the text may hold "|" itself, so only the last two
            // parts are cut off.
            String text = note.substring(0, note.lastIndexOf('|'));
            noteText.setText(text.substring(0, text.lastIndexOf('|')));
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(bookName + " " + chapter + ":" + verse)
                .setView(noteText)
                .setPositiveButton(R.string.reading_save, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Saves the field's text as it stands when save is pressed.
                        verseDb.saveNote(bookNumber, chapter, verse, noteText.getText().toString());
                        reloadVerses();
                    }
                })
                .setNegativeButton(R.string.reading_cancel, null);
        if (note != null) {
            builder.setNeutralButton(R.string.reading_delete, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The note's id is looked up again by book number, chapter and verse before
                    // the note is deleted.
                    verseDb.deleteNote(verseDb.getNoteId(bookNumber, chapter, verse));
                    reloadVerses();
                }
            });
        }
        builder.show();
    }

    @Override
    public void onBackPressed() {
        // From the verse list, back returns to the grid instead of closing the screen.
        if (verseList.getVisibility() == View.VISIBLE) {
            showVerses(false);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The provider takes the book id as sortOrder and, for verses, the chapter as selection.
        if (id == VERSES_LOADER) {
            // For example, bookId 10 and chapter 3 give selection "3" and sortOrder "10".
            return new CursorLoader(this, BibleProvider.getInstance().uriVerses, null,
                    String.valueOf(chapter), null, String.valueOf(bookId));
        }
        return new CursorLoader(this, BibleProvider.getInstance().uriChapters, null, null, null, String.valueOf(bookId));
    }

    /**
     * Each finished query replaces the adapter's cursor; swapCursor returns the old one rather
     * than closing it, leaving that to the loader.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        (loader.getId() == VERSES_LOADER ? verseAdapter : chapterAdapter).swapCursor(cursor);
    }

    /**
     * Clearing the cursor stops the adapter from using one the loader is about to close.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        (loader.getId() == VERSES_LOADER ? verseAdapter : chapterAdapter).swapCursor(null);
    }
}
