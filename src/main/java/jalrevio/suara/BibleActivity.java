package jalrevio.suara;

import app.bible.BibleDatabase;

import jalrevio.suara.kamiladikeh.AnalyticsTracker;
import jalrevio.suara.kamiladikeh.AppHelper;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base activity for the Bible application.
 * Gives access to the verse database and to the shared preferences.
 */
public class BibleActivity extends AppCompatActivity {
    public SharedPreferences prefs;  // Keeps a reference to App shared preferences
    public final AppHelper settings = AppHelper.INSTANCE; // Initialize a reference to global settings
    public final AnalyticsTracker analytics = AnalyticsTracker.INSTANCE; // Reference to global analytics
    /**
     * Lazily made one object shared by callers; it is built with new, not by the system, so it has
     * no activity lifecycle of its own.
     */
    public static synchronized BibleActivity getInstance() { // Singleton design pattern to access enclosure
        if (instance == null)
            instance = new BibleActivity();
        return instance;
    }
    private static BibleActivity instance = null; // Instance of this class
    public SharedPreferences getPrefs(Context context) {
        // Returns the preferences object
        return settings.getPreferences(context.getApplicationContext());
    }
    public Context appContext;

    // The shared verse database
    public BibleDatabase verseDb;
    public boolean databaseReady;
    // Required to connect to the local database
    public BibleDatabase initVerseDb(Context context) {
        if (prefs == null)
            prefs = getPrefs(context);
        // The stored flag decides whether the database must still be prepared or only reopened.
        databaseReady = prefs.getBoolean("kkesetiDijag",false);
        // Copied to the application-wide flag so other classes can read it without this activity.
        KetikaSeisi.databaseReady = databaseReady;
        verseDb = BibleDatabase.getInstance(context.getApplicationContext());
        if (!databaseReady)
            verseDb.prepareDatabase();
        else {
            // Opens only when closed, so a second call does not reopen it.
            if (verseDb != null && !verseDb.isOpen())
                verseDb.openDatabase();
        }
        return verseDb;
    }

    // Activity life cycle: onCreate
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initVerseDb loads prefs itself when they are still null, so it can run before prefs is
        // set here.
        initVerseDb(this);
        // Keep a reference to application shared preferences
        prefs = getPrefs(this);
        this.appContext = this;
    }
    // Activity life cycle- destroy
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    // Activity life cycle- onPause
    @Override
    protected void onPause() {
        super.onPause();
        // Pausing any activity turns the splash ad off for the rest of the process, so switching
        // away and back shows no app open ad.
        KetikaSeisi.splashEnabled = false;  // Don't show App lifecycle ads
    }
    // Activity life cycle- onResume
    @Override
    protected void onResume() {
        super.onResume();
        settings.updateActivity(getApplicationContext(),true);
    }
    // Activity life cycle- onStart
    @Override
    protected void onStart() {
        super.onStart();
        // Both onStart and onResume report the activity as active.
        settings.updateActivity(getApplicationContext(),true);
    }
    // Activity life cycle- onStop
    @Override
    protected void onStop() {
        super.onStop();
    }

}
