/*
 * Robolectric tests of AppHelper and the features it drives. They cover the daily verse alarm and
 * its notification, the receivers that set a lost alarm again, and the toolbar and rate dialogs
 * shown at start. They also cover the toolbar action service, font scale, night mode, and the
 * parsing of stored verse and date strings. Settings are written both to AppHelper's own
 * preferences (prefs) and to the default preferences (defaults). Alarms, started activities and
 * started services are checked through Robolectric shadows. Fresh.reset() runs before each test.
 */
package jalrevio.suara.kamiladikeh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.PreferenceManager;

import jalrevio.suara.Fresh;
import jalrevio.suara.HomeActivity;
import jalrevio.suara.R;
import jalrevio.suara.StartApp;
import jalrevio.suara.ui.ActionGateActivity;
import jalrevio.suara.ui.FavoritesActivity;
import jalrevio.suara.ui.NotesActivity;
import jalrevio.suara.ui.VerseActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class AppHelperTest {
    /**
     * Class name of the toolbar service; tests compare the components of started services against
     * it.
     */
    private static final String HELPER = ToolbarHelperService.class.getName();
    private final Context app = RuntimeEnvironment.getApplication();
    private final AppHelper helper = AppHelper.INSTANCE;
    private final SharedPreferences prefs = helper.getPreferences(app);
    private final SharedPreferences defaults = PreferenceManager.getDefaultSharedPreferences(app);
    private final ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
    private final ShadowApplication started = shadowOf(RuntimeEnvironment.getApplication());

    @Before
    public void setUp() throws Exception {
        Fresh.reset();
    }

    /**
     * Formats the local hour and minute without zero padding, so 08:00 gives "8:0" and 14:07 gives
     * "14:7". Tests pass times to scheduleAlarm in this same form.
     */
    private static String hm(long millis) {
        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(millis);
        return time.get(Calendar.HOUR_OF_DAY) + ":" + time.get(Calendar.MINUTE);
    }

    // Button listeners run from the main looper.
    private static void click(Dialog dialog, int button) throws Exception {
        ((AlertDialog) dialog).getButton(button).performClick();
        StartApp.idle();
    }

    /**
     * Runs the action intent through ToolbarActionService synchronously, then returns the next
     * activity it started, or null if none.
     */
    private Intent handle(Intent action) {
        Robolectric.buildIntentService(ToolbarActionService.class, action).handleIntent();
        return started.getNextStartedActivity();
    }

    /**
     * On first start the daily alarm is set for 8:00 with a one-day interval. Each firing stores a
     * new daily verse, and the posted notification's image must show that verse's background. The
     * daily menu item then opens the verse screen with the stored text.
     */
    @Test
    public void firstStartSchedulesTheDailyVerseThatTheAlarmPostsForTheMenu() throws Exception {
        HomeActivity home = StartApp.startTo(HomeActivity.class);
        var alarm = alarms.peekNextScheduledAlarm();
        assertEquals("8:0", hm(alarm.triggerAtTime));
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
        assertTrue(helper.isScheduled(app));

        String bg;
        // Background 0 is the layout's placeholder too, so another one is awaited.
        do {
            // Sending the alarm's PendingIntent does what the alarm would do. Part 7 of the stored
            // verse is its background id.
            alarm.operation.send();
            StartApp.idle();
            bg = helper.getDailyVerseParts(app).get(7);
        } while (bg.equals("0"));
        ImageView image = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(3010)
                .contentView.apply(app, null).findViewById(R.id.pkemahKedia);
        // sameAs compares pixels, so the notification image must equal the bitmap loaded for that
        // background id.
        assertTrue(((BitmapDrawable) image.getDrawable()).getBitmap()
                .sameAs(helper.loadBackground(app, Integer.parseInt(bg))));
        String text = helper.getDailyVerseParts(app).get(1);

        shadowOf(home).clickMenuItem(R.id.menu_daily);
        // Part 1 of the stored verse is its text.
        TextView verse = StartApp.follow(shadowOf(home).getNextStartedActivity()).findViewById(R.id.verseText);
        assertEquals(text, verse.getText().toString());
    }

    @Test
    public void receiversSetALostAlarmAgain() throws Exception {
        // With isAlarm at 1 and the toolbar on, each of the three broadcasts must set the alarm
        // again. The alarm is cancelled after each broadcast, so the next one has to set it anew.
        prefs.edit().putInt("isAlarm", 1).commit();
        defaults.edit().putBoolean("pref_toolbar", true).commit();
        for (String action : new String[]{Intent.ACTION_BOOT_COMPLETED, Intent.ACTION_TIME_CHANGED,
                Intent.ACTION_MY_PACKAGE_REPLACED}) {
            app.sendBroadcast(new Intent(action));
            StartApp.idle();
            assertTrue(action, helper.isScheduled(app));
            alarms.getNextScheduledAlarm().operation.cancel();
        }
        // An update brings the toolbar back too.
        assertEquals(HELPER, started.getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void toolDialogTurnsTheToolbarOnAndEachButtonOpensItsScreen() throws Exception {
        // Storing numRun as 1 before the start makes this start show the toolbar dialog. Its
        // positive button turns pref_toolbar on and starts the toolbar service.
        prefs.edit().putInt("numRun", 1).commit();
        StartApp.startTo(HomeActivity.class);
        click(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(defaults.getBoolean("pref_toolbar", false));
        assertEquals(HELPER, started.getNextStartedService().getComponent().getClassName());

        // Actions and screens are paired by index; both "Daily" and "Random" open VerseActivity.
        String[] actions = {"Bible", "Favorites", "Notes", "Daily", "Random", "Settings"};
        Class<?>[] screens = {HomeActivity.class, FavoritesActivity.class, NotesActivity.class,
                VerseActivity.class, VerseActivity.class, SettingsActivity.class};
        for (int i = 0; i < actions.length; i++) {
            Intent next = handle(new Intent(app, ToolbarActionService.class).setAction(actions[i]));
            // The "Bible" action first opens ActionGateActivity. Its continue button starts the
            // service again, and that intent is handled to reach HomeActivity.
            if (i == 0) {
                assertEquals(ActionGateActivity.class.getName(), next.getComponent().getClassName());
                StartApp.follow(next).findViewById(R.id.actionGateContinue).performClick();
                next = handle(started.getNextStartedService());
            }
            assertTrue(actions[i], screens[i].isInstance(StartApp.follow(next)));
        }
    }

    @Test
    public void rateDialogOnTheThirdStartNotAfterNeverAndDialogAnswers() throws Exception {
        // Storing numRun as 2 makes this start show the rate dialog. The neutral answer changes
        // nothing: rateMeNow stays 0 and no activity starts.
        prefs.edit().putInt("numRun", 2).commit();
        HomeActivity home = StartApp.startTo(HomeActivity.class);
        click(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_NEUTRAL);
        assertEquals(0, prefs.getInt("rateMeNow", 0));
        assertNull(started.getNextStartedActivity());
        // The positive answer sets rateMeNow to 1 and opens a link ending in the app id. The
        // negative answer also sets rateMeNow to 1.
        click(helper.createRateDialog(home, home), DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, prefs.getInt("rateMeNow", 0));
        assertTrue(started.getNextStartedActivity().getDataString().endsWith("id=jalrevio.suara"));
        prefs.edit().putInt("rateMeNow", 0).commit();
        click(helper.createRateDialog(home, home), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1, prefs.getInt("rateMeNow", 0));

        // The negative answer on the toolbar dialog sets rateMeTool to 1 and starts no service.
        click(helper.createToolDialog(home, "tool"), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1, prefs.getInt("rateMeTool", 0));
        assertNull(started.getNextStartedService());

        // With numRun at 4 and both answers recorded, a new start shows no dialog, so the count of
        // shown dialogs stays the same.
        prefs.edit().putInt("numRun", 4).commit();
        int shown = ShadowDialog.getShownDialogs().size();
        StartApp.startTo(HomeActivity.class);
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void fontScaleAndNightModeApply() throws Exception {
        // A stored fontSize of 2 gives a fontScale of 1.2.
        prefs.edit().putInt("fontSize", 2).commit();
        HomeActivity home = StartApp.startTo(HomeActivity.class);
        assertEquals(1.2f, home.getResources().getConfiguration().fontScale, 0.001f);
        // Choosing night mode sets the default night mode to yes and recreates the activity, so
        // the old HomeActivity ends up destroyed.
        shadowOf(home).clickMenuItem(R.id.menu_night);
        StartApp.idle();
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        assertTrue(home.isDestroyed());
    }

    @Test
    public void dailyVersePartsKeepAPipeInsideTheText() {
        // With no "dailyVerse" stored, the list is empty.
        assertTrue(helper.getDailyVerseParts(app).isEmpty());
        // The stored verse is pipe-separated, and everything after the seventh pipe is the text,
        // pipes included. The getter returns the fields reordered: the 6th field, the text, the
        // 1st, the 7th, the 4th, the 3rd, the 2nd and the 5th.
        prefs.edit().putString("dailyVerse", "19|190|23|1|3|150|Salmos|Dios | Rey").commit();
        assertEquals(Arrays.asList("150", "Dios | Rey", "19", "Salmos", "1", "23", "190", "3"),
                helper.getDailyVerseParts(app));
    }

    /**
     * Because hm drops the seconds, a time 2 minutes ahead is set for today and lands more than 0
     * and at most 120000 ms away. A time 1 minute past is set for the same clock time tomorrow,
     * which is more than a day minus 2 minutes away.
     */
    @Test
    public void alarmStartsAtTheNextTimeTodayOrTomorrow() {
        long now = System.currentTimeMillis();
        String soon = hm(now + 120000);
        helper.scheduleAlarm(1, soon, app, "day", "cahayapangka.KeempaKatanya", 1, "verTime");
        long wait = alarms.getNextScheduledAlarm().triggerAtTime - now;
        assertTrue(wait > 0 && wait <= 120000);

        String passed = hm(now - 60000);
        helper.scheduleAlarm(1, passed, app, "day", "cahayapangka.KeempaKatanya", 1, "verTime");
        var alarm = alarms.getNextScheduledAlarm();
        assertEquals(passed, hm(alarm.triggerAtTime));
        assertTrue(alarm.triggerAtTime - now > AlarmManager.INTERVAL_DAY - 120000);
    }

    @Test
    public void refreshScheduleSetsOnlyALostAlarmOfAnOnDailyVerse() {
        // While isAlarm is unset, refreshSchedule sets no alarm. With isAlarm at 1 it sets the
        // alarm from verTime and verFreq, where "week" gives a 7-day interval.
        defaults.edit().putString("verTime", "21:30").putString("verFreq", "week").commit();
        helper.refreshSchedule(app);
        assertNull(alarms.peekNextScheduledAlarm());

        prefs.edit().putInt("isAlarm", 1).commit();
        helper.refreshSchedule(app);
        var alarm = alarms.peekNextScheduledAlarm();
        assertEquals("21:30", hm(alarm.triggerAtTime));
        assertEquals(7 * AlarmManager.INTERVAL_DAY, alarm.interval);

        // With an alarm already set, a new verTime does not move it.
        defaults.edit().putString("verTime", "6:15").commit();
        helper.refreshSchedule(app);
        assertEquals(alarm.triggerAtTime, alarms.peekNextScheduledAlarm().triggerAtTime);
    }

    /**
     * Text that does not parse comes back unchanged, while a date-time in the "year-month-day
     * hour:minute:second" layout comes back reformatted with the month name first.
     */
    @Test
    public void formatDateKeepsTextThatDoesNotParse() {
        assertEquals("ayer", helper.formatDate("ayer"));
        assertTrue(helper.formatDate("2024-03-05 14:07:00").startsWith("Mar 5, 2024"));
    }
}
