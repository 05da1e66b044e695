/*
 * Wraps a prebuilt SQLite file of verses, books, notes, comments and subheadings, which is copied
 * from the app's assets, and exposes it as one process-wide instance. prepareDatabase either marks
 * the data ready at once or runs a background task that copies the asset file into place on first
 * run, or else loads the bless table from an asset script, and then sets the ready flags. Callers
 * bracket their work with openDatabase and releaseDatabase, which share one reference-counted
 * handle. Most query methods use that handle as it is, but the book lookups open it themselves
 * when it is closed. Book names, numbers, ids and chapter counts are cached per book in shared
 * preferences, and most verse text goes through the helper's convertText with the current language
 * code.
 */
package app.bible;

import jalrevio.suara.KetikaSeisi;
import jalrevio.suara.R;
import jalrevio.suara.kamiladikeh.AnalyticsTracker;
import jalrevio.suara.kamiladikeh.AppHelper;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;

import androidx.core.content.ContextCompat;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

public class BibleDatabase extends SQLiteOpenHelper
{
    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    private static BibleDatabase instance;

    private final AppHelper textHelper = AppHelper.INSTANCE;
    private final AnalyticsTracker logger = AnalyticsTracker.INSTANCE;

    /**
     * The one handle that every query uses; openDatabase replaces it, and releaseDatabase or close
     * closes it.
     */
    private SQLiteDatabase database;
    private Context context;
    /**
     * How many openDatabase calls are still waiting for their matching releaseDatabase.
     */
    private AtomicInteger openCount = new AtomicInteger();

    /**
     * Mirrors the "isUpgraded" preference, which is set once the bless script has run or the asset
     * file has been copied. prepareDatabase reads it, and getBlessing and upgradeBless read the
     * preference again before use.
     */
    private boolean upgraded;
    private SharedPreferences prefs;
    /**
     * Absolute path of bible.db in the app's database directory; it stays null if getDatabasePath
     * returns null.
     */
    private String databasePath;

    /**
     * Passes version 1 to the helper, but onCreate and onUpgrade are empty, so the file's content
     * comes only from the asset copy and the bless script.
     */
    public BibleDatabase(Context context)
    {
        super(context, "bible.db", null, 1);

        this.context = context;
        this.prefs = textHelper.getPreferences(context);
        upgraded =  prefs.getBoolean("isUpgraded", false);
        // Stores the saved language code in a static field, which every convertText call in this
        // class reads.
        KetikaSeisi.languageCode = prefs.getString("fmengikuSuaminy", "DEFAULT");

        File db = context.getDatabasePath("bible.db");
        if(db != null)
        {
            databasePath = db.toString();
        }
    }

    /**
     * Decodes the whole stream as UTF-8 in chunks of 2048 characters. The finally block closes the
     * stream even when a read throws.
     */
    private static String readStream(InputStream is) throws IOException
    {
        Writer writer = new StringWriter();

        char[] buffer = new char[2048];
        try
        {
            Reader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            int n;
            while((n = reader.read(buffer)) != -1)
            {
                writer.write(buffer, 0, n);
            }
        }
        finally
        {
            is.close();
        }

        return writer.toString();
    }

    /**
     * Re-reads the preference instead of trusting the field, because the background task or an
     * earlier call may have set it since the constructor ran.
     */
    private void upgradeBless()
    {
        upgraded = prefs.getBoolean("isUpgraded", false);
        if(!upgraded)
        {
            try
            {
                openDatabase();
                // Returning here still runs the finally block, so the openDatabase above is
                // balanced by releaseDatabase even when the open failed.
                if(!isOpen())
                {
                    return;
                }
                // Creating the table and running every script line inside one transaction makes
                // the load all-or-nothing.
                database.beginTransactionNonExclusive();
                database.execSQL("CREATE TABLE IF NOT EXISTS bless (id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT UNIQUE, book int(11) NOT NULL, chapter int(11) NOT NULL, verse TEXT NOT NULL, sent int(4) NOT NULL);");
                // Each line of bless.sql must be one complete statement, because each line is
                // passed to execSQL by itself.
                String content = readStream(context.getResources().getAssets().open("bless.sql"));

                Scanner scanner = new Scanner(content);

                while(scanner.hasNextLine())
                {
                    String sql = scanner.nextLine();
                    database.execSQL(sql);
                }

                scanner.close();
                // Only a complete bless table is committed and flagged; a failed step is rolled
                // back and tried again later.
                database.setTransactionSuccessful();
                prefs.edit().putBoolean("isUpgraded", true).apply();
            }
            catch(IOException e)
            {
                logger.logEvent(context, "DB Helper", "Add update", "Error: " + e);
                e.printStackTrace();
            }
            finally
            {
                // The guard covers the early return, which comes before any transaction begins. If
                // a statement throws, ending without setTransactionSuccessful rolls back the table
                // creation and the rows.
                if(isOpen() && database.inTransaction())
                {
                    database.endTransaction();
                }

                releaseDatabase();
            }
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
    }

    /**
     * Synchronized, so concurrent first calls still build only one instance. Only the context of
     * the first call is kept; later ones are ignored.
     */
    public static synchronized BibleDatabase getInstance(Context ctx)
    {
        if(instance == null)
        {
            instance = new BibleDatabase(ctx);
        }
        return instance;
    }

    /**
     * Copies the asset byte for byte in 1 KiB chunks and overwrites any file at databasePath. On
     * failure it logs and throws an Error, which ends the calling background task.
     */
    private void copyDatabaseFromAssets()
    {
        try
        {
            InputStream is = context.getAssets().open("bible.db");
            OutputStream dest = new FileOutputStream(databasePath);

            byte[] buffer = new byte[1024];
            int nRead;
            while((nRead = is.read(buffer)) > 0)
            {
                dest.write(buffer, 0, nRead);
            }

            dest.flush();
            dest.close();
            is.close();
        }
        catch(IOException e)
        {
            logger.logEvent(context, "DB Helper", "Copy db file", "Error: "+e);
            throw new Error("Problem copying database from resource file: " + e.getMessage());
        }
    }

    /**
     * Returns true only when the file exists and opens read-write. If the open throws
     * SQLiteException, checkDb stays null and the result is false, so a corrupt file counts as
     * missing and is copied over.
     */
    private boolean databaseExists()
    {
        SQLiteDatabase checkDb = null;

        try
        {
            File file = new File(databasePath);
            if(file.exists() && !file.isDirectory())
            {
                checkDb = SQLiteDatabase.openDatabase(databasePath, null, SQLiteDatabase.OPEN_READWRITE);
                checkDb.setLocale(Locale.getDefault());
                checkDb.setLockingEnabled(true);
                // Stamps user version 1 on the file, matching the version passed to the helper's
                // constructor.
                checkDb.setVersion(1);
            }
            else
            {
                return false;
            }
        }
        catch(SQLiteException e)
        {
            logger.logEvent(context, "DB Helper", "Db exists?", "Error: "+e);
        }
        if(checkDb != null)
        {
            checkDb.close();
        }
        return checkDb != null;
    }

    /**
     * The comentarios table may be absent from the file, so its existence is checked first; the
     * result is null when the table is absent or no row matches.
     */
    public String getComment(int bookNumber, int chapterNumber, int verseNumber)
    {

        String comment = null;

        boolean hasComments = tableExists(database, "comentarios");
        if(hasComments)
        {
            // Matches on the start chapter and verse columns, so only a comment that begins at the
            // given verse is found.
            String sql = "SELECT text FROM comentarios WHERE book_number = " + bookNumber + " AND chapter_number_from = " + chapterNumber + " AND verse_number_from = " + verseNumber;

            Cursor c = database.rawQuery(sql, null);
            if(c != null && c.moveToFirst())
            {
                comment = textHelper.convertText(c.getString(0), KetikaSeisi.languageCode);
            }

            if(c != null)
            {
                c.close();
            }
        }
        return comment;

    }

    /**
     * The handle is closed only when this call brings the count back to 0.
     */
    public void releaseDatabase()
    {

        if(openCount.decrementAndGet() == 0 && database != null)
        {
            database.close();
        }

    }

    /**
     * Works as an upsert: getNoteId returns 0 when no note exists for the verse, so a new row is
     * inserted; otherwise that row is updated.
     */
    public void saveNote(int bookNumber, int chapterNumber, int verseNumber, String note)
    {

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date messageDate = new Date();
        int id = getNoteId(bookNumber, chapterNumber, verseNumber);
        ContentValues values = new ContentValues();

        values.put("book_number", bookNumber);
        values.put("chapter", chapterNumber);
        values.put("verse", verseNumber);
        values.put("text", note);
        // The timestamp is stored as text in the form yyyy-MM-dd HH:mm:ss; getNotes later passes
        // it to formatDate.
        values.put("date", dateFormat.format(messageDate));

        if(id == 0)
        {
            try
            {
                database.beginTransaction();
                database.insert("notas", null, values);
                database.setTransactionSuccessful();
            }
            finally
            {
                database.endTransaction();
            }
        }
        else
        {
            try
            {
                database.beginTransaction();
                database.update("notas", values, "_id = " + id, null);
                database.setTransactionSuccessful();
            }
            finally
            {
                database.endTransaction();
            }
        }
    }

    /**
     * Grouping by capitulo gives one row per chapter of the book, and the _id in each row comes
     * from one of that chapter's verses. The argument is compared to libro directly, without the
     * getBookId mapping that getVerseCursor applies. The cursor is left on its first row, and the
     * caller closes it.
     */
    public Cursor getChapterCursor(int bookNumber)
    {

        String[] fields = new String[]{"_id", "capitulo"};
        Cursor c = database.query("versiculos", fields, "libro = " + bookNumber, null, "capitulo", null, null, null);

        if(c != null)
        {
            c.moveToFirst();
        }

        return c;

    }

    /**
     * Looks up the name by the libros book_number column. The preference cache is checked first; a
     * name that is found is converted, cached and returned. A null result is not cached, so a
     * missing book is queried again on every call.
     */
    public String getBookNameByNumber(int bookNumber)
    {

        String name = prefs.getString("ggemetaTerlar_" + bookNumber, null);
        if(name == null)
        {
            if((database == null) || (!database.isOpen()))
            {
                openDatabase();
            }

            if((database != null) && (database.isOpen()))
            {
                String sql = "SELECT nombre FROM libros WHERE book_number = " + bookNumber;
                Cursor c = database.rawQuery(sql, null);

                if(c != null && c.moveToFirst())
                {
                    name = textHelper.convertText(c.getString(0), KetikaSeisi.languageCode);
                    prefs.edit().putString("ggemetaTerlar_" + bookNumber, name).apply();
                }

                if(c != null)
                {
                    c.close();
                }
            }
        }

        return name;

    }

    /**
     * Returns the note as text, date and _id joined by '|'. For example, text "Amen", date D and
     * id 7 give "Amen|D|7". The result is null when the verse has no note, and this text is not
     * language-converted.
     */
    public String getNote(int bookNumber, int chapterNumber, int verseNumber)
    {

        String note = null;
        String sql = "SELECT _id,text,date FROM notas WHERE book_number = " + bookNumber + " AND chapter = " + chapterNumber + " AND verse = " + verseNumber;

        Cursor c = database.rawQuery(sql, null);
        if(c != null && c.moveToFirst())
        {
            note = c.getString(1) + "|" + c.getString(2) + "|" + c.getString(0);
        }

        if(c != null)
        {
            c.close();
        }
        return note;

    }

    /**
     * Looks the name up in sqlite_master on the handle it is given, which need not be the shared
     * one. Any matching row makes the result true.
     */
    public boolean tableExists(SQLiteDatabase db, String table)
    {

        boolean tableExists = false;

        Cursor cursor = db.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = '" + table + "'", null);
        if(cursor != null)
        {
            if(cursor.getCount() > 0)
            {
                tableExists = true;
            }
            cursor.close();
        }

        return tableExists;

    }

    /**
     * isBis treats any stored value other than "1" as off, so such a verse is switched on. The
     * return value is the new state.
     */
    public boolean toggleBis(String id)
    {

        boolean toggledOn = true;
        ContentValues bis = new ContentValues();

        if(!isBis(id))
        {
            bis.put("bis", "1");
        }
        else
        {
            bis.put("bis", "0");
            toggledOn = false;
        }

        try
        {
            database.beginTransaction();
            database.update("versiculos", bis, "_id = ?", new String[]{id});
            database.setTransactionSuccessful();
        }
        finally
        {
            database.endTransaction();
        }

        return toggledOn;
    }

    /**
     * The fast path needs both a readable file and the upgraded flag. Otherwise the task does its
     * work in the background and returns at once; readiness is signalled only when onPostExecute
     * sets the static flag.
     */
    public void prepareDatabase()
    {

        if(databaseExists() && upgraded)
        {
            prefs.edit().putBoolean("kkesetiDijag", true).apply();
            KetikaSeisi.databaseReady = true;
        }
        else
        {
            new PrepareDatabaseTask(this).execute();
        }

    }

    /**
     * A null handle, before the first open or after a failed first open, counts as closed.
     */
    public boolean isOpen()
    {
        if(database != null)
        {
            return database.isOpen();
        }
        else
        {
            return false;
        }
    }

    /**
     * Closes the handle whatever openCount says. A later openDatabase opens it again because
     * isOpen then returns false.
     */
    @Override
    public synchronized void close()
    {

        if(database != null)
        {
            database.close();
        }
        super.close();

    }

    /**
     * Any non-zero mark counts, whatever color value it holds. The cursor is left on its first
     * row, and the caller closes it.
     */
    public Cursor getMarkedVerses()
    {

        String[] fields = new String[]{"_id", "numero", "capitulo", "libro", "texto", "bis", "mark"};
        Cursor c = database.query("versiculos", fields, "mark != 0", null, null, null, null);

        if(c != null)
        {
            c.moveToFirst();
        }

        return c;

    }

    /**
     * Maps a libros _id to its book_number. A cached value of 0 means "not cached", so a real
     * book_number of 0 would be queried on every call.
     */
    public int getBookNumber(int bookId)
    {

        int bookNumber = prefs.getInt("mpinggSandung_" + bookId, 0);
        if(bookNumber == 0)
        {
            if((database == null) || (!database.isOpen()))
            {
                openDatabase();
            }

            if((database != null) && (database.isOpen()))
            {
                String sql = "SELECT book_number FROM libros WHERE _id = " + bookId;
                Cursor c = database.rawQuery(sql, null);

                if(c != null && c.moveToFirst())
                {
                    bookNumber = c.getInt(0);
                    prefs.edit().putInt("mpinggSandung_" + bookId, bookNumber).apply();
                }

                if(c != null)
                {
                    c.close();
                }
            }
        }

        return bookNumber;

    }

    /**
     * Sets the mark column to the given color value, or clears it. The return value is true when a
     * mark was set.
     */
    public boolean toggleMark(String id, int markColor)
    {

        boolean toggledOn = true;
        ContentValues mark = new ContentValues();

        // Any current mark value other than 0 counts as marked, so toggling clears it.
        if(!isMarked(id))
        {
            mark.put("mark", markColor);
        }
        else
        {
            mark.put("mark", "0");
            toggledOn = false;
        }

        try
        {
            database.beginTransaction();
            database.update("versiculos", mark, "_id = ?", new String[]{id});
            database.setTransactionSuccessful();
        }
        finally
        {
            database.endTransaction();
        }

        return toggledOn;
    }

    public void openDatabase()
    {
        // Opens are reference-counted. Only the first of several nested openDatabase calls really
        // opens the file, and releaseDatabase closes it only when the count returns to 0. Every
        // openDatabase must therefore be paired with exactly one releaseDatabase. A handle that a
        // failed open or close() left unusable is opened again whatever the count.
        if(openCount.incrementAndGet() == 1 || !isOpen())
        {
            try
            {
                database = SQLiteDatabase.openDatabase(databasePath, null, SQLiteDatabase.OPEN_READWRITE);
                // WAL journaling is switched on at every real open.
                database.execSQL("PRAGMA journal_mode=WAL;");
            }
            catch(SQLiteException e)
            {
                // After a failed open, the count has still been raised, so the caller must still
                // call releaseDatabase and should check isOpen.
                logger.logEvent(context, "DB Helper", "Open db", "Error: "+e);
            }
        }
    }

    /**
     * Chooses the bless row with the lowest sent count, breaking ties at random, and reads the
     * columns by position: id, book, chapter, verse, sent. The list holds, in order, the verse
     * number, libro, chapter, book name and converted verse text.
     */
    public ArrayList<String> getBlessing()
    {
        ArrayList<String> blessing = new ArrayList<>();
        upgraded = prefs.getBoolean("isUpgraded", false);
        if(database != null)
        {
            if(upgraded && tableExists(database, "bless"))
            {
                try
                {
                    Cursor verse = null;
                    Cursor c = database.rawQuery("SELECT * FROM bless ORDER BY sent ASC, RANDOM() ASC LIMIT 1", null);

                    if(c != null && c.moveToFirst())
                    {
                        // The bless book value is a book number, and getVerseCursor maps it to the
                        // libros _id before querying.
                        verse = getVerseCursor(c.getInt(1), c.getInt(2), c.getInt(3));

                        if(verse != null && verse.moveToFirst())
                        {
                            blessing.add(verse.getString(verse.getColumnIndexOrThrow("numero"))); // 0
                            blessing.add(verse.getString(verse.getColumnIndexOrThrow("libro"))); // 1
                            blessing.add(verse.getString(verse.getColumnIndexOrThrow("capitulo"))); // 2
                            // The libro value is a libros _id, so the _id-based getBookName is
                            // used here and not getBookNameByNumber.
                            blessing.add(getBookName(Integer.parseInt(verse.getString(verse.getColumnIndexOrThrow("libro")))));
                            blessing.add(textHelper.convertText(verse.getString(verse.getColumnIndexOrThrow("texto")), KetikaSeisi.languageCode));

                            ContentValues bless = new ContentValues();
                            int sent = c.getInt(4);
                            // Raising sent moves this entry behind the others, so the same
                            // blessing is not first next time.
                            bless.put("sent", sent + 1);

                            String[] args = {String.valueOf(c.getInt(0))};

                            try
                            {
                                database.beginTransaction();
                                database.update("bless", bless, "id=?", args);
                                database.setTransactionSuccessful();
                            }
                            finally
                            {
                                database.endTransaction();
                            }
                        }

                    }

                    if(verse != null)
                    {
                        verse.close();
                    }

                    if(c != null)
                    {
                        c.close();
                    }
                }
                catch(IllegalArgumentException ex)
                {
                    ex.printStackTrace();
                }
                // Retry with another entry, at most a limited number of times
                if(blessing.isEmpty())
                {
                    // The counter is a static field that this class only increments, so the limit
                    // of ten counts every attempt made in the process.
                    KetikaSeisi.blessingRetries++;
                    if(KetikaSeisi.blessingRetries < 10)
                    {
                        blessing = getBlessing();
                    }
                }
            }
            else if(!tableExists(database, "bless"))
            {
                upgradeBless();
            }

        }
        return blessing;
    }

    /**
     * Converts the book number to its libros _id first. An unknown book gives id 0, so the query
     * then looks for libro = 0. The cursor is left on its first row and may be empty; the caller
     * closes it.
     */
    public Cursor getVerseCursor(int bookNumber, int chapterNumber, int verseNumber)
    {

        bookNumber = getBookId(bookNumber);
        String[] fields = new String[]{"_id", "numero", "capitulo", "libro", "texto", "bis", "mark"};
        Cursor c = database.query("versiculos", fields, "libro = " + bookNumber + " AND capitulo = " + chapterNumber + " AND numero = " + verseNumber, null, null, null, null);

        if(c != null)
        {
            c.moveToFirst();
        }

        return c;

    }

    /**
     * The reverse of getBookNumber, with the same rule that 0 means "not cached", stored under its
     * own key per book number.
     */
    public int getBookId(int bookNumber)
    {

        int bookId = prefs.getInt("qikatlahKemba_" + bookNumber, 0);

        if(bookId == 0)
        {
            if((database == null) || (!database.isOpen()))
            {
                openDatabase();
            }

            if((database != null) && (database.isOpen()))
            {
                String sql = "SELECT _id FROM libros WHERE book_number = " + bookNumber;
                Cursor c = database.rawQuery(sql, null);

                if(c != null && c.moveToFirst())
                {
                    bookId = c.getInt(0);
                    prefs.edit().putInt("qikatlahKemba_" + bookNumber, bookId).apply();
                }

                if(c != null)
                {
                    c.close();
                }
            }
        }

        return bookId;

    }

    /**
     * Counts the distinct capitulo values for the book, compared to libro directly. A count of 0
     * is never kept as a hit, so a book with no verses is queried on each call.
     */
    public int getChapterCount(int bookNumber)
    {

        int chapterCount = prefs.getInt("qkvphbTulah_" + bookNumber, 0);
        if(chapterCount == 0)
        {
            if((database == null) || (!database.isOpen()))
            {
                openDatabase();
            }

            if((database != null) && (database.isOpen()))
            {
                String sql = "SELECT count(DISTINCT capitulo) FROM versiculos WHERE libro = " + bookNumber;
                Cursor c = database.rawQuery(sql, null);

                if(c != null && c.moveToFirst())
                {
                    chapterCount = c.getInt(0);
                    prefs.edit().putInt("qkvphbTulah_" + bookNumber, chapterCount).apply();
                }

                if(c != null)
                {
                    c.close();
                }
            }
        }

        return chapterCount;

    }

    /**
     * Not cached here; onPostExecute stores the result once under "bookTotal". The result is 0
     * when there is no handle.
     */
    public int getBookCount()
    {

        int bookCount = 0;

        if(database != null)
        {
            String sql = "SELECT count(DISTINCT _id) FROM libros";
            Cursor c = database.rawQuery(sql, null);

            if(c != null && c.moveToFirst())
            {
                bookCount = c.getInt(0);
            }

            if(c != null)
            {
                c.close();
            }
        }

        return bookCount;

    }

    /**
     * Builds an in-memory cursor with one row per note, in _id order. Each row holds the verse's
     * columns plus the note text under "notas" and the formatted date in parentheses, and the
     * result holds no database cursor once built.
     */
    public Cursor getNotes()
    {

        MatrixCursor matrixCursor = new MatrixCursor(new String[]{"_id", "numero", "capitulo", "libro", "texto", "bis", "mark", "notas", "date"});
        String[] fields = new String[]{"_id", "book_number", "chapter", "verse", "text", "date"};
        Cursor n = database.query("notas", fields, null, null, null, null, "_id");
        Cursor c = null;

        if(n != null)
        {
            n.moveToFirst();
            while(!n.isAfterLast())
            {
                // Every note is joined to its verse through getVerseCursor. Each per-note verse
                // cursor is closed before the next one replaces it, and the last one after the
                // loop.
                if(c != null)
                {
                    c.close();
                }
                c = getVerseCursor(n.getInt(n.getColumnIndexOrThrow("book_number")), n.getInt(n.getColumnIndexOrThrow("chapter")), n.getInt(n.getColumnIndexOrThrow("verse")));
                // Each note must refer to an existing verse; with an empty verse cursor these
                // reads throw.
                int _id = c.getInt(c.getColumnIndexOrThrow("_id"));
                int numero = c.getInt(c.getColumnIndexOrThrow("numero"));
                int capitulo = c.getInt(c.getColumnIndexOrThrow("capitulo"));
                int libro = c.getInt(c.getColumnIndexOrThrow("libro"));
                String texto = c.getString(c.getColumnIndexOrThrow("texto"));
                int bis = c.getInt(c.getColumnIndexOrThrow("bis"));
                int mark = c.getInt(c.getColumnIndexOrThrow("mark"));
                String date = "(" + textHelper.formatDate(n.getString(n.getColumnIndexOrThrow("date"))) + ")";

                matrixCursor.addRow(new Object[]{_id, numero, capitulo, libro, texto, bis, mark, n.getString(n.getColumnIndexOrThrow("text")), date});

                n.moveToNext();
            }
            n.close();
        }

        if(c != null)
        {
            c.close();
        }
        return matrixCursor;

    }

    /**
     * An id with no row deletes nothing, and the transaction still commits.
     */
    public void deleteNote(int noteId)
    {

        try
        {
            database.beginTransaction();
            database.delete("notas", "_id = " + noteId, null);
            database.setTransactionSuccessful();
        }
        finally
        {
            database.endTransaction();
        }

    }

    /**
     * Copies every verse of the chapter into a MatrixCursor, converting the text, and then closes
     * the source cursor. The book value is compared to libro directly. Preferences are re-read on
     * each call.
     */
    public Cursor getVerses(int bookNumber, int chapterNumber)
    {
        prefs = textHelper.getPreferences(context);
        MatrixCursor matrixCursor = new MatrixCursor(new String[]{"_id", "numero", "capitulo", "libro", "texto", "bis", "mark"});
        String[] fields = new String[]{"_id", "numero", "capitulo", "libro", "texto", "bis", "mark"};
        Cursor c = database.query("versiculos", fields, "libro = " + bookNumber + " AND capitulo = " + chapterNumber, null, null, null, null);

        if(c != null)
        {
            c.moveToFirst();
            while(!c.isAfterLast())
            {
                String texto = textHelper.convertText(c.getString(c.getColumnIndexOrThrow("texto")), KetikaSeisi.languageCode);
                        int _id = c.getInt(c.getColumnIndexOrThrow("_id"));
                        int numero = c.getInt(c.getColumnIndexOrThrow("numero"));
                        int capitulo = c.getInt(c.getColumnIndexOrThrow("capitulo"));
                        int libro = c.getInt(c.getColumnIndexOrThrow("libro"));
                        int bis = c.getInt(c.getColumnIndexOrThrow("bis"));
                        int mark = c.getInt(c.getColumnIndexOrThrow("mark"));

                        matrixCursor.addRow(new Object[]{_id, numero, capitulo, libro, texto, bis, mark});
                c.moveToNext();
            }
            c.close();
        }

        return matrixCursor;

    }

    /**
     * Unlike the other verse queries, this projection has no mark column. The cursor is left on
     * its first row.
     */
    public Cursor getVerseById(int verseId)
    {

        String[] fields = new String[]{"_id", "numero", "capitulo", "libro", "texto", "bis"};
        Cursor c = database.query("versiculos", fields, "_id = " + verseId, null, null, null, null);

        if(c != null)
        {
            c.moveToFirst();
        }

        return c;

    }

    public String getSubheading(int bookNumber, int chapterNumber, int verseNumber)
    {

        // Creating the table when it is absent lets the query below run on any file, so the handle
        // must be open for writing.
        database.execSQL("CREATE TABLE IF NOT EXISTS cabezales (_id INTEGER PRIMARY KEY AUTOINCREMENT, book_number int(11) NOT NULL, chapter int(11) NOT NULL, verse int(11) NOT NULL, subheading text NOT NULL);");

        String head = null;
        String sql = "SELECT subheading FROM cabezales WHERE book_number = " + bookNumber + " AND chapter = " + chapterNumber + " AND verse = " + verseNumber;

        Cursor c = database.rawQuery(sql, null);
        if(c != null && c.moveToFirst())
        {
            head = textHelper.convertText(c.getString(0), KetikaSeisi.languageCode);
        }

        if(c != null)
        {
            c.close();
        }
        return head;

    }

    /**
     * Only a bis value of exactly 1 matches. The cursor is left on its first row, and the caller
     * closes it.
     */
    public Cursor getBisVerses()
    {

        String[] fields = new String[]{"_id", "numero", "capitulo", "libro", "texto", "bis", "mark"};

        Cursor c = database.query("versiculos", fields, "bis = 1", null, null, null, null);

        if(c != null)
        {
            c.moveToFirst();
        }

        return c;

    }

    /**
     * Looks the name up by libros _id and caches it under its own key, separate from the names
     * cached by getBookNameByNumber.
     */
    public String getBookName(int bookId)
    {
        String name = prefs.getString("xanggurmMenego_" + bookId, null);

        if(name == null)
        {
            if((database == null) || (!database.isOpen()))
            {
                openDatabase();
            }

            if((database != null) && (database.isOpen()))
            {
                String sql = "SELECT nombre FROM libros WHERE _id = " + bookId;
                Cursor c = database.rawQuery(sql, null);

                if(c != null && c.moveToFirst())
                {
                    name = textHelper.convertText(c.getString(0), KetikaSeisi.languageCode);
                    prefs.edit().putString("xanggurmMenego_" + bookId, name).apply();
                }

                if(c != null)
                {
                    c.close();
                }
            }
        }

        return name;

    }

    /**
     * Compares the stored value as a string, so only "1" counts as set.
     */
    public boolean isBis(String verseId)
    {

        boolean isBis = false;
        String[] fields = new String[]{"bis"};

        Cursor c = database.query("versiculos", fields, "_id = ?", new String[]{verseId}, null, null, null);

        if(c != null && c.moveToFirst())
        {
            if(c.getString(0).equals("1"))
            {
                isBis = true;
            }
        }

        if(c != null)
        {
            c.close();
        }
        return isBis;

    }

    /**
     * BETWEEN includes both ends, so 1 and 5 return ids 1 to 5. The result is null if the handle
     * cannot be opened.
     */
    public Cursor getBooksInRange(int low, int high)
    {

        if((database == null) || (!database.isOpen()))
        {
            openDatabase();
        }

        String[] fields = new String[]{"_id", "nombre"};
        Cursor c = null;

        if((database != null) && (database.isOpen()))
        {
            String where = "_id BETWEEN " + low + " AND " + high;
            c = database.query("libros", fields, where, null, null, null, null);

            if(c != null)
            {
                c.moveToFirst();
            }
        }

        return c;

    }

    public Cursor searchVerses(int bookNumber, int chapterNumber, String query)
    {

        // Masking drops the alpha byte, so a color of 0xFF336699 becomes 0x336699 and is written
        // as "336699".
        String color = Integer.toHexString(ContextCompat.getColor(context, R.color.acawanSukare) & 0x00FFFFFF);
        String colorBis = Integer.toHexString(ContextCompat.getColor(context, R.color.xzsoiuKatakka) & 0x00FFFFFF);
        MatrixCursor matrixCursor = new MatrixCursor(new String[]{"_id", "numero", "capitulo", "libro", "texto", "bis", "mark"});
        Cursor c = getVerses(bookNumber, chapterNumber);
        int matches = 0;

        if(c != null)
        {
            c.moveToFirst();
            while(!c.isAfterLast())
            {
                String text = c.getString(c.getColumnIndexOrThrow("texto"));
                // (?i) and Pattern.quote make this a case-insensitive literal match, so regex
                // characters in the query have no special meaning. $0 keeps each match in its
                // original case inside the highlight markup, and a null query is searched as
                // "null".
                String replace = text.replaceAll("(?i)" + Pattern.quote(String.valueOf(query)), "<span style='background-color: #" + colorBis + "'><font color='#" + color + "'>$0</font></span>");
                int _id = c.getInt(c.getColumnIndexOrThrow("_id"));
                int numero = c.getInt(c.getColumnIndexOrThrow("numero"));
                int capitulo = c.getInt(c.getColumnIndexOrThrow("capitulo"));
                int libro = c.getInt(c.getColumnIndexOrThrow("libro"));
                int bis = c.getInt(c.getColumnIndexOrThrow("bis"));
                int mark = c.getInt(c.getColumnIndexOrThrow("mark"));

                // Unchanged text means no match, so the verse is left out.
                if(!replace.equals(text))
                {
                    matrixCursor.addRow(new Object[]{_id, numero, capitulo, libro, replace, bis, mark});
                    matches = matches + 1;
                }
                c.moveToNext();
            }

            // When nothing matched, the returned cursor is closed, so callers receive a closed,
            // empty cursor.
            if(matches == 0)
            {
                matrixCursor.close();
            }
        }

        return matrixCursor;

    }

    /**
     * Any non-zero integer counts as marked, which matches the color values stored by toggleMark.
     */
    public boolean isMarked(String verseId)
    {

        boolean isMarked = false;
        String[] fields = new String[]{"mark"};

        Cursor c = database.query("versiculos", fields, "_id = ?", new String[]{verseId}, null, null, null);

        if(c != null && c.moveToFirst())
        {
            if(c.getInt(0) != 0)
            {
                isMarked = true;
            }
        }

        if(c != null)
        {
            c.close();
        }
        return isMarked;

    }

    /**
     * Returns 0 when the verse has no note; saveNote relies on this value to choose insert.
     */
    public int getNoteId(int bookNumber, int chapterNumber, int verseNumber)
    {

        int noteId = 0;
        String sql = "SELECT _id FROM notas WHERE book_number = " + bookNumber + " AND chapter = " + chapterNumber + " AND verse = " + verseNumber;
        Cursor c = database.rawQuery(sql, null);

        if(c != null && c.moveToFirst())
        {
            noteId = c.getInt(0);
        }

        if(c != null)
        {
            c.close();
        }
        return noteId;

    }

    /**
     * An inner class, so it reads and writes the outer instance's preferences and calls its
     * methods directly.
     */
    private class PrepareDatabaseTask extends AsyncTask<Void, Void, Void> {

        PrepareDatabaseTask(BibleDatabase db) {
            new WeakReference<>(db);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // After a fresh copy, the flag is set directly and the bless script is not run. An
            // existing file gets the script instead, and upgradeBless skips it if the flag is
            // already set.
            if (!databaseExists()) {
                copyDatabaseFromAssets();
                prefs.edit().putBoolean("isUpgraded", true).apply();
            } else {
                upgradeBless();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void nothing) {
            super.onPostExecute(nothing);
            prefs.edit().putBoolean("kkesetiDijag", true).apply();
            KetikaSeisi.databaseReady = true;

            // The book total is computed once, inside its own open and release pair, and is kept
            // in preferences from then on.
            if (prefs.getInt("bookTotal", 0) == 0) {
                openDatabase();
                prefs.edit().putInt("bookTotal", getBookCount()).apply();
                releaseDatabase();
            }
        }
    }


}
