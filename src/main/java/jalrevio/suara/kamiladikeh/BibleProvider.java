package jalrevio.suara.kamiladikeh;

import jalrevio.suara.KetikaSeisi;
import jalrevio.suara.R;

import app.bible.BibleDatabase;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

public class BibleProvider extends ContentProvider {
    public static int oldTestamentBooks;
    private static BibleProvider instance;
    /**
     * These public URI constants let callers build queries whose paths match the codes registered
     * in the constructor.
     */
    public final Uri uriBooks = Uri.parse("content://jalrevio.suara/books");
    public final Uri uriChapters = Uri.parse("content://jalrevio.suara/chaps");
    public final Uri uriVerses = Uri.parse("content://jalrevio.suara/vers");
    public final Uri uriFavorites = Uri.parse("content://jalrevio.suara/favs");
    public final Uri uriNotes = Uri.parse("content://jalrevio.suara/nots");
    public final Uri uriHighlights = Uri.parse("content://jalrevio.suara/high");
    public final Uri uriBooksOld = Uri.parse("content://jalrevio.suara/books_old");
    public final Uri uriBooksNew = Uri.parse("content://jalrevio.suara/books_new");
    private final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    BibleDatabase database;

    public BibleProvider() {
        // Codes are not in path order: "high" is 8, while "books_old" and "books_new" are 6 and 7.
        // The switch in query depends on these exact numbers.
        uriMatcher.addURI("jalrevio.suara", "books", 1);
        uriMatcher.addURI("jalrevio.suara", "chaps", 2);
        uriMatcher.addURI("jalrevio.suara", "vers", 3);
        uriMatcher.addURI("jalrevio.suara", "favs", 4);
        uriMatcher.addURI("jalrevio.suara", "nots", 5);
        uriMatcher.addURI("jalrevio.suara", "high", 8);
        uriMatcher.addURI("jalrevio.suara", "books_old", 6);
        uriMatcher.addURI("jalrevio.suara", "books_new", 7);
    }

    public static synchronized BibleProvider getInstance() {
        if (instance == null) {
            instance = new BibleProvider();
        }

        return instance;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        return null;
    }

    @Override
    public boolean onCreate() {
        database = BibleDatabase.getInstance(getContext());

        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int uriCode = uriMatcher.match(uri);
        // The string resource must hold an integer, or this throws NumberFormatException before
        // any lookup runs.
        oldTestamentBooks = Integer.parseInt(KetikaSeisi.getAppContext().getString(R.string.fkekuasKesud));

        if (database != null && !database.isOpen()) {
            database.openDatabase();
        }

        Cursor result = null;

        if (database != null) {
            // An unmatched URI gives UriMatcher.NO_MATCH (-1), reaches no case, and query returns
            // null. It also returns null when database is null.
            switch (uriCode) {
                case 1:
                    result = database.getBooksInRange(0, 100);
                    break;
                case 2:
                    // The chapter query takes its book number from the sortOrder argument, not
                    // from selection, so callers must put a numeric string there.
                    result = database.getChapterCursor(Integer.parseInt(sortOrder));
                    break;
                case 3:
                    // For verses, sortOrder carries the book id and selection the chapter number.
                    // Both must parse as ints.
                    int bookId = Integer.parseInt(sortOrder);
                    int chapterId = Integer.parseInt(selection);

                    result = database.getVerses(bookId, chapterId);
                    break;
                case 4:
                    result = database.getBisVerses();
                    break;
                case 5:
                    result = database.getNotes();
                    break;
                case 6:
                    // The split point divides the book range: with a value of 39, books_old asks
                    // getBooksInRange(0, 39) and books_new asks (40, 100).
                    result = database.getBooksInRange(0, oldTestamentBooks);
                    break;
                case 7:
                    result = database.getBooksInRange(oldTestamentBooks + 1, 100);
                    break;
                case 8:
                    result = database.getMarkedVerses();
                    break;
            }
        }

        return result;
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {
        return 0;
    }
}
