/*
 * Robolectric tests that drive the app's screens the way a user would and check what each one
 * shows or stores: books, chapters and verses, verse actions and the saved lists, the daily and
 * random verse, the verse alarm settings, buying ad removal, the notification settings entry and
 * the toolbar actions. The private helpers chain together. Each helper clicks something, takes the
 * next started activity or service from the Robolectric shadow, hands an activity to
 * StartApp.follow, and then runs StartApp.idle so that work posted to the main looper (dialog
 * results, billing answers) finishes before the assertions read the screen. BillingService keeps
 * its answer in a static flag, so the test that sets it to paid resets it in a finally block.
 */
package jalrevio.suara.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;

import app.bible.BibleDatabase;
import billing.BillingService;

import jalrevio.suara.Fresh;
import jalrevio.suara.HomeActivity;
import jalrevio.suara.R;
import jalrevio.suara.StartApp;
import jalrevio.suara.kamiladikeh.AppHelper;
import jalrevio.suara.kamiladikeh.SettingsActivity;
import jalrevio.suara.kamiladikeh.SettingsLauncherActivity;
import jalrevio.suara.kamiladikeh.ToolbarActionService;
import jalrevio.suara.kamiladikeh.ToolbarHelperService;
import jalrevio.suara.kamiladikeh.ToolbarService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * Runs before every test method, so each test starts from whatever Fresh.reset restores and
     * not from what an earlier test left behind.
     */
    @Before
    public void setUp() throws Exception {
        Fresh.reset();
    }

    @Test
    public void bookOpensItsChaptersAndAChapterItsVerses() throws Exception {
        ChaptersActivity chapters = openPsalms(StartApp.startTo(HomeActivity.class));
        GridView grid = chapters.findViewById(R.id.chapterGrid);
        assertEquals("Salmos", chapters.getTitle().toString());
        assertEquals(2, grid.getCount());
        // Chapter one opens in the same activity: the verse list takes over from the chapter grid,
        // and the back press below swaps them again, which the visibility checks confirm.
        ListView verses = openChapterOne(chapters);
        assertEquals(6, verses.getCount());
        assertTrue(text(row(verses)).startsWith("1 Bienaventurado"));
        chapters.onBackPressed();
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(View.GONE, verses.getVisibility());
    }

    @Test
    public void verseActionsShowInTheSavedListsAndGoWhenUndone() throws Exception {
        HomeActivity home = StartApp.startTo(HomeActivity.class);
        ListView verses = openChapterOne(openPsalms(home));
        // Favourite, highlight and note are applied in that order, and the note dialog is still
        // open afterwards for noteText and clickButton to use.
        verseActions(verses);
        noteText().setText("Leer|cada día");
        clickButton(DialogInterface.BUTTON_POSITIVE);
        // A favourite verse's row gains the star before its number.
        assertTrue(text(row(verses)).startsWith("★ 1 "));
        // Each savedRow call opens a new list screen from the home menu, so these checks read what
        // was stored and not the verse row.
        assertEquals("Salmos 1:1", savedRow(home, R.id.menu_fav, R.id.itemRef));
        assertEquals("Salmos 1:1", savedRow(home, R.id.menu_high, R.id.itemRef));
        assertEquals("Leer|cada día", savedRow(home, R.id.menu_notes, R.id.itemNote));

        // This second pass toggles the favourite and the highlight off and reopens the note
        // dialog, whose neutral button deletes the note, so all three lists come back empty.
        verseActions(verses);
        // The note comes back whole though it holds the "|" that splits the stored parts.
        assertEquals("Leer|cada día", text(noteText()));
        clickButton(DialogInterface.BUTTON_NEUTRAL);
        // savedRow returns null for an empty list before it looks up the view, so checking itemRef
        // also works for the notes list, which the test above read through itemNote.
        for (int menu : new int[]{R.id.menu_fav, R.id.menu_high, R.id.menu_notes}) {
            assertNull(savedRow(home, menu, R.id.itemRef));
        }
    }

    // The toggles and a note saved and deleted run in the test above.
    @Test
    public void changedNoteKeepsOneRowWithTheNewText() throws Exception {
        BibleDatabase db = StartApp.startTo(HomeActivity.class).verseDb;
        db.saveNote(190, 1, 1, "uno");
        // A second save for the same book, chapter and verse replaces the first, so only one note
        // row is left.
        db.saveNote(190, 1, 1, "dos");
        assertEquals(1, db.getNotes().getCount());
        // The stored note begins with its text followed by "|", which is why only the prefix is
        // checked.
        assertTrue(db.getNote(190, 1, 1).startsWith("dos|"));
    }

    @Test
    public void markOfAnyColourClearsOnTheNextToggle() throws Exception {
        BibleDatabase db = StartApp.startTo(HomeActivity.class).verseDb;
        // toggleMark reports true when it sets a mark and false when it clears one; the test uses
        // colour 2 throughout.
        assertTrue(db.toggleMark("1", 2));
        assertFalse(db.toggleMark("1", 2));
        assertEquals(0, db.getMarkedVerses().getCount());
    }

    @Test
    public void closedDatabaseOpensAgainForTheNextScreen() throws Exception {
        HomeActivity home = StartApp.startTo(HomeActivity.class);
        // The next screen still lists both chapters after the database is closed, so the activity
        // has to open it again.
        home.verseDb.close();
        assertEquals(2, ((GridView) openPsalms(home).findViewById(R.id.chapterGrid)).getCount());
    }

    @Test
    public void dailyAndRandomOpenAVerseOnItsImage() throws Exception {
        HomeActivity home = StartApp.startTo(HomeActivity.class);
        Activity random = open(home, R.id.menu_random);
        String text = text(random.findViewById(R.id.verseText));
        // The expected reference is read directly from bible.db by joining verses to books on the
        // shown text, so it does not depend on the app's own lookup.
        SQLiteDatabase bible = SQLiteDatabase.openDatabase(home.getDatabasePath("bible.db").getPath(), null, 0);
        assertEquals(DatabaseUtils.stringForQuery(bible, "SELECT nombre || ' ' || capitulo || ':' || numero"
                + " FROM versiculos JOIN libros ON libros._id = libro WHERE texto = ?", new String[]{text}),
                text(random.findViewById(R.id.verseReference)));
        bible.close();
        assertNotNull(((ImageView) random.findViewById(R.id.verseImage)).getDrawable());

        // apply updates the in-memory preferences at once, so the daily screen opened next already
        // sees this value.
        home.prefs.edit().putString("dailyVerse", "19|190|1|2|3|150|Salmos|Antes en la ley").apply();
        Activity daily = open(home, R.id.menu_daily);
        assertEquals("Antes en la ley", text(daily.findViewById(R.id.verseText)));
        assertEquals("Salmos 1:2", text(daily.findViewById(R.id.verseReference)));
        BitmapDrawable image = (BitmapDrawable) ((ImageView) daily.findViewById(R.id.verseImage)).getDrawable();
        // getCreatedFromResId names the drawable resource the bitmap was decoded from, which pins
        // the image chosen for this stored verse.
        assertEquals(R.drawable.bg_verse_4, shadowOf(image.getBitmap()).getCreatedFromResId());
    }

    @Test
    public void newVerseTimeOrFrequencyReArmsTheAlarm() throws Exception {
        SettingsActivity settings = (SettingsActivity) open(StartApp.startTo(HomeActivity.class), R.id.menu_settings);
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) settings.getSupportFragmentManager()
                .findFragmentById(android.R.id.content);
        ShadowAlarmManager alarms = shadowOf(settings.getSystemService(AlarmManager.class));
        // A time value is written as hour:minute; after the change, the next scheduled alarm fires
        // at 21 and repeats daily.
        choose(fragment.findPreference("verTime"), "21:0");
        assertAlarm(alarms.peekNextScheduledAlarm(), 21, AlarmManager.INTERVAL_DAY);
        choose(fragment.findPreference("verFreq"), "week");
        assertAlarm(alarms.peekNextScheduledAlarm(), 21, 7 * AlarmManager.INTERVAL_DAY);
        // Changing the frequency keeps the hour and widens the interval to a week, and only one
        // alarm stays scheduled, so re-arming replaces the earlier alarm.
        assertEquals(1, alarms.getScheduledAlarms().size());
    }

    @Test
    public void removeAdsAnswersUnpaidAndPaidOnlyWhenBillingPays() throws Exception {
        RemoveAdsActivity ads = (RemoveAdsActivity) open(StartApp.startTo(HomeActivity.class), R.id.menu_ads);
        TextView status = ads.findViewById(R.id.removeAdsStatus);
        ads.findViewById(R.id.removeAdsBuyOne).performClick();
        // BillingService posts its answer to the main looper and never answers inside the purchase
        // call, so the status stays unchanged until the looper is idled.
        StartApp.idle();
        assertEquals(ads.getString(R.string.scr_remove_ads_unpaid), text(status));
        // The default of 1 means a missing value also counts as not cleared while the purchase is
        // unpaid.
        assertNotEquals(0, ads.prefs.getInt("splash", 1));
        BillingService.setAnswerPaid(true);
        try {
            ads.findViewById(R.id.removeAdsBuyTwo).performClick();
            StartApp.idle();
        } finally {
            // The flag is static and would stay set for later tests if it were not reset here,
            // even after a failed click.
            BillingService.setAnswerPaid(false);
        }
        assertEquals(ads.getString(R.string.scr_remove_ads_paid), text(status));
        assertEquals(0, ads.prefs.getInt("splash", 1));
    }

    @Test
    public void notificationSettingsOpenTheSettingsInTheSavedNightMode() throws Exception {
        var app = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the night mode is stored before any screen starts.
        app.getSharedPreferences("BiblePreferences", 0).edit()
                .putInt("modType", AppCompatDelegate.MODE_NIGHT_YES).commit();
        Intent intent = new Intent(Intent.ACTION_MAIN)
                .addCategory(Notification.INTENT_CATEGORY_NOTIFICATION_PREFERENCES).setPackage(app.getPackageName());
        // Resolving by category checks the manifest: the intent must reach the exported launcher
        // activity.
        ActivityInfo info = app.getPackageManager().resolveActivity(intent, 0).activityInfo;
        assertEquals(SettingsLauncherActivity.class.getName(), info.name);
        assertTrue(info.exported);
        Activity launcher = StartApp.follow(intent.setClassName(info.packageName, info.name));
        // The launcher only forwards to the settings activity, and that activity is what must take
        // on the saved night mode.
        Activity settings = StartApp.follow(shadowOf(launcher).getNextStartedActivity());
        assertTrue(settings instanceof SettingsActivity);
        assertEquals(Configuration.UI_MODE_NIGHT_YES,
                settings.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK);
    }

    @Test
    public void actionGatePassesOnceThenLetsToolbarActionsThrough() throws Exception {
        StartApp.startTo(HomeActivity.class);
        // Before the gate is passed, a toolbar action opens ActionGateActivity instead of the
        // requested screen.
        ActionGateActivity gate = (ActionGateActivity) StartApp.follow(toolbarAction(new Intent("Favorites")));
        gate.findViewById(R.id.actionGateContinue).performClick();
        // Continue sends the original intent back to the action service, which now opens the
        // favourites.
        Intent again = shadowOf(gate).getNextStartedService();
        assertEquals(FavoritesActivity.class.getName(), toolbarAction(again).getComponent().getClassName());
        // Once the gate has been passed, a different action goes straight to its screen.
        assertEquals(NotesActivity.class.getName(), toolbarAction(new Intent("Notes")).getComponent().getClassName());
    }

    @Test
    public void toolbarHelperBringsTheNotificationUpAndIsStopped() throws Exception {
        var app = RuntimeEnvironment.getApplication();
        AppHelper.INSTANCE.setToolbarEnabled(app, true);
        AppHelper.INSTANCE.setupNotifications(app);
        Intent helper = shadowOf(app).getNextStartedService();
        // startCommand on the helper makes it start ToolbarService, and the test then runs that
        // service as the next started service.
        Robolectric.buildService(ToolbarHelperService.class, helper).create().startCommand(0, 1);
        ToolbarService toolbar = Robolectric.buildService(ToolbarService.class, shadowOf(app).getNextStartedService())
                .create().startCommand(0, 1).get();
        assertNotNull(shadowOf(toolbar).getLastForegroundNotification());
        // The helper is stopped once the toolbar is in the foreground.
        assertEquals(helper.getComponent(), shadowOf(app).getNextStoppedService().getComponent());
    }

    private static Activity open(HomeActivity home, int menuId) throws Exception {
        shadowOf(home).clickMenuItem(menuId);
        Activity next = StartApp.follow(shadowOf(home).getNextStartedActivity());
        StartApp.idle();
        return next;
    }

    private static ChaptersActivity openPsalms(HomeActivity home) throws Exception {
        GridView books = home.findViewById(R.id.sditumNeger);
        int pos = 0;
        // Column 1 of the book cursor holds the book name, so Salmos is found by name and not by
        // position.
        while (!"Salmos".equals(((Cursor) books.getItemAtPosition(pos)).getString(1))) {
            pos++;
        }
        // A row view is built from the adapter because performItemClick needs a view to pass to
        // the listener.
        books.performItemClick(books.getAdapter().getView(pos, null, books), pos, books.getItemIdAtPosition(pos));
        ChaptersActivity chapters = (ChaptersActivity) StartApp.follow(shadowOf(home).getNextStartedActivity());
        StartApp.idle();
        return chapters;
    }

    private static ListView openChapterOne(ChaptersActivity chapters) throws Exception {
        GridView grid = chapters.findViewById(R.id.chapterGrid);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, grid.getItemIdAtPosition(0));
        StartApp.idle();
        return chapters.findViewById(R.id.verseList);
    }

    private static View row(AdapterView<?> list) {
        return list.getAdapter().getView(0, null, list);
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    // Favourite, highlight, note: each on the first verse.
    private static void verseActions(ListView verses) throws Exception {
        // The long-click listener is called directly, and the dialog's list item with the same
        // index is then clicked.
        for (int which = 0; which < 3; which++) {
            verses.getOnItemLongClickListener().onItemLongClick(verses, null, 0, verses.getItemIdAtPosition(0));
            ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, which, which);
            StartApp.idle();
        }
    }

    private static EditText noteText() {
        // androidx.appcompat.R.id.custom holds the view the dialog was given, and the note's
        // EditText is its first child.
        ViewGroup custom = ShadowDialog.getLatestDialog().findViewById(androidx.appcompat.R.id.custom);
        return (EditText) custom.getChildAt(0);
    }

    private static void clickButton(int which) throws Exception {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        StartApp.idle();
    }

    // A saved list from the home menu: its first row, null when empty.
    private static String savedRow(HomeActivity home, int menuId, int viewId) throws Exception {
        ListView saved = open(home, menuId).findViewById(R.id.savedList);
        return saved.getCount() == 0 ? null : text(saved.getAdapter().getView(0, null, saved).findViewById(viewId));
    }

    // As the list dialog does: stored only when the listener accepts it.
    private static void choose(ListPreference preference, String value) {
        // callChangeListener runs the app's preference listener, which re-arms the alarm, before
        // the value is stored.
        if (preference.callChangeListener(value)) {
            preference.setValue(value);
        }
    }

    private static void assertAlarm(ShadowAlarmManager.ScheduledAlarm alarm, int hour, long interval) {
        // A default Calendar reads the trigger time in the local time zone, so the hour can be
        // compared with the one that was chosen.
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.triggerAtTime);
        assertEquals(hour, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(interval, alarm.interval);
    }

    // A toolbar button: the action service handles its intent and starts a screen.
    private static Intent toolbarAction(Intent intent) {
        // handleIntent runs onHandleIntent synchronously, so the screen it starts is already
        // queued when it returns.
        Robolectric.buildIntentService(ToolbarActionService.class, intent).create().handleIntent();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
