/*
 * Collects the app's shared helpers in one enum constant: preferences, the daily verse alarm, the
 * toolbar notification, ads, dialogs and window tweaks. State is split between two stores: the
 * private "BiblePreferences" file and the default shared preferences, which hold the
 * settings-screen keys verTime, verFreq, pref_toolbar and pref_analytics. The alarm path runs
 * refreshSchedule, then isScheduled, then scheduleAlarm, and both of the last two build their
 * PendingIntent through alarmIntent. The toolbar path stores the switch with setToolbarEnabled,
 * then calls setupNotifications, which starts ToolbarHelperService unless toolbarRunning is
 * already set.
 */
package jalrevio.suara.kamiladikeh;

import app.factory.ModuleFactory;

import jalrevio.suara.KetikaSeisi;
import jalrevio.suara.R;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;
import android.widget.GridView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;
import java.util.Random;

public enum AppHelper {
    /**
     * The single constant; callers reach every helper as AppHelper.INSTANCE, and the enum has no
     * mutable fields, so all state lives in preferences or in KetikaSeisi's static fields.
     */
    INSTANCE;

    /**
     * Index space shared by getBackgroundId and loadBackground; an index from one is valid in the
     * other only while it stays below this array's length, here 4.
     */
    private static final int[] BACKGROUNDS = {R.drawable.bg_verse_1, R.drawable.bg_verse_2,
            R.drawable.bg_verse_3, R.drawable.bg_verse_4};
    // A notification's big picture is shown at about 2:1, so larger images only cost memory.
    private static final int MAX_WIDTH = 450;
    private static final int MAX_HEIGHT = 225;

    public SharedPreferences getPreferences(Context context) {
        // The BiblePreferences keys (language, daily verse, alarm flag, toolbar running, gate,
        // ads, rating and exit flags) all live in this private file; the settings-screen keys live
        // in the default preferences instead.
        return context.getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE);
    }

    public void initialize(Context context) {
        // Sets the static language code that convertText is given; a first run with nothing stored
        // gets "DEFAULT".
        KetikaSeisi.languageCode = getPreferences(context).getString("fmengikuSuaminy", "DEFAULT");
    }

    // "DEFAULT" is the only code the app stores, and it shows the text as stored.
    public String convertText(String text, String languageCode) {
        return text;
    }

    public String formatDate(String date) {
        try {
            // Parses the stored pattern in the US locale so its digits read the same on every
            // device, then formats the result in the device's default locale at medium date and
            // time style; text that cannot be parsed falls to the catch and is returned as given.
            return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM)
                    .format(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(date));
        } catch (ParseException e) {
            return date;
        }
    }

    /**
     * Stored as bookId|bookNumber|chapter|verse|background|chapters|bookName|text; the limit of 8
     * keeps a "|" inside the text in the text. Returned as 0 chapter count, 1 text, 2 book id,
     * 3 book name, 4 verse, 5 chapter, 6 book number, 7 background.
     */
    public ArrayList<String> getDailyVerseParts(Context context) {
        String stored = getPreferences(context).getString("dailyVerse", "");
        // Nothing stored yet gives an empty list, so callers must check the size before indexing.
        if (stored.isEmpty()) {
            return new ArrayList<>();
        }
        String[] f = stored.split("\\|", 8);
        // The stored value must hold all eight fields; for example "10|43|3|16|2|21|John|text"
        // gives [21, text, 10, John, 16, 3, 43, 2].
        return new ArrayList<>(Arrays.asList(f[5], f[7], f[0], f[6], f[3], f[2], f[1], f[4]));
    }

    public int[] getDefaultTime() {
        // Default alarm time as hour and minute, 8:00.
        return new int[]{8, 0};
    }

    public String getDefaultVerTime() {
        // Gives "8:0", with the minute not zero-padded; scheduleAlarm still reads it, because it
        // parses each part with Integer.parseInt.
        return getDefaultTime()[0] + ":" + getDefaultTime()[1];
    }

    // The same action, receiver and request code always give the same PendingIntent, so
    // isScheduled finds the one scheduleAlarm set.
    private PendingIntent alarmIntent(Context context, int action, String receiver, int requestCode, int flags) {
        // The numeric action becomes the intent's action string, so 1 gives "1", and it is part of
        // the PendingIntent's identity.
        Intent intent = new Intent(String.valueOf(action));
        // receiver is a class name relative to the jalrevio.suara package, for example
        // "cahayapangka.KeempaKatanya".
        intent.setClassName(context, "jalrevio.suara." + receiver);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // From API 23 the immutable flag is added to whatever the caller passed, so scheduling
            // and checking build the same flag set.
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        return PendingIntent.getBroadcast(context, requestCode, intent, flags);
    }

    public void scheduleAlarm(int action, String time, Context context, String freq, String receiver,
                              int requestCode, String timeKey) {
        // The time is stored under timeKey first, so refreshSchedule can later rebuild the alarm
        // from the same value.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(timeKey, time).apply();
        // time must be "H:M" with numeric parts; other input throws after the time is stored and
        // before any alarm is set.
        String[] hm = time.split(":");
        Calendar next = Calendar.getInstance();
        next.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hm[0]));
        next.set(Calendar.MINUTE, Integer.parseInt(hm[1]));
        next.set(Calendar.SECOND, 0);
        next.set(Calendar.MILLISECOND, 0);
        // A time already passed today would fire at once, so it starts tomorrow.
        if (!next.after(Calendar.getInstance())) {
            // For example, at 09:30 a time of "8:0" gives today at 08:00, which is not after now,
            // so the first alarm is tomorrow at 08:00; a time equal to now also moves a day ahead.
            next.add(Calendar.DAY_OF_MONTH, 1);
        }
        // "day" repeats daily; any other value repeats every seven days.
        long interval = freq.equals("day") ? AlarmManager.INTERVAL_DAY : 7 * AlarmManager.INTERVAL_DAY;
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // FLAG_UPDATE_CURRENT keeps the same PendingIntent identity, so AlarmManager replaces an
        // alarm set earlier with it instead of adding a second one.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, next.getTimeInMillis(), interval,
                alarmIntent(context, action, receiver, requestCode, PendingIntent.FLAG_UPDATE_CURRENT));
    }

    public boolean isScheduled(Context context) {
        // FLAG_NO_CREATE returns null instead of creating a PendingIntent, so this only reports
        // whether one exists; its action, receiver and request code match the values
        // refreshSchedule schedules with.
        return alarmIntent(context, 1, "cahayapangka.KeempaKatanya", 1, PendingIntent.FLAG_NO_CREATE) != null;
    }

    public void refreshSchedule(Context context) {
        // Reschedules only when the alarm was turned on (isAlarm 1) and no matching PendingIntent
        // exists any more.
        if (getPreferences(context).getInt("isAlarm", 0) == 1 && !isScheduled(context)) {
            SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);
            // Time and frequency come from the default preferences, falling back to "8:0" and
            // daily.
            scheduleAlarm(1, defaultPrefs.getString("verTime", getDefaultVerTime()), context,
                    defaultPrefs.getString("verFreq", "day"), "cahayapangka.KeempaKatanya", 1, "verTime");
        }
    }

    // After an update the old process and its notification are gone, while the flag still says
    // running, so it is cleared before the notification is brought back.
    public void onBroadcast(Context context) {
        refreshSchedule(context);
        setToolbarRunning(context, false);
        setupNotifications(context);
    }

    public int getBackgroundId(Context context) {
        // Returns a random index into BACKGROUNDS, from 0 to 3.
        return new Random().nextInt(BACKGROUNDS.length);
    }

    public Bitmap loadBackground(Context context, int index) {
        // index must come from getBackgroundId or otherwise lie within BACKGROUNDS.
        return BitmapFactory.decodeResource(context.getResources(), BACKGROUNDS[index]);
    }

    public Bitmap processImage(Bitmap bitmap) {
        // For example, a 1080x720 image gives min(0.4167, 0.3125) = 0.3125 and is scaled to
        // 338x225, keeping its aspect ratio inside the 450x225 box.
        float scale = Math.min((float) MAX_WIDTH / bitmap.getWidth(), (float) MAX_HEIGHT / bitmap.getHeight());
        // A scale of 1 or more means the image already fits, so it is returned as is rather than
        // enlarged.
        if (scale >= 1) {
            return bitmap;
        }
        // Filtering is turned on to smooth the downscaled image.
        return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                Math.round(bitmap.getHeight() * scale), true);
    }

    public void setToolbarEnabled(Context context, boolean enabled) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pref_toolbar", enabled).apply();
    }

    public void setToolbarRunning(Context context, boolean running) {
        // Marks whether the toolbar notification is up; setupNotifications reads this flag so it
        // does not start the toolbar a second time.
        getPreferences(context).edit().putBoolean("toolbarRunning", running).apply();
    }

    public void setupNotifications(Context context) {
        // Starts the helper only when the toolbar switch is on and the toolbar is not marked
        // running; both keys default to false.
        if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_toolbar", false)
                && !getPreferences(context).getBoolean("toolbarRunning", false)) {
            context.startService(new Intent(context, ToolbarHelperService.class));
        }
    }

    public boolean isActionGateEnabled(Context context) {
        // The gate is set in resources, and only the exact string "1" turns it on.
        return context.getString(R.string.actionGate).equals("1");
    }

    public boolean isActionGatePassed(Context context) {
        // Once setActionGatePassed sets this flag it stays true, since no code here clears it.
        return getPreferences(context).getBoolean("actionGatePassed", false);
    }

    public void setActionGatePassed(Context context) {
        getPreferences(context).edit().putBoolean("actionGatePassed", true).apply();
    }

    public void applyWindowStyle(Context context, Window window) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // setStatusBarColor exists only from API 21, hence the version check; older devices
            // keep the theme's status bar.
            window.setStatusBarColor(ContextCompat.getColor(context, R.color.colorPrimaryDark));
        }
    }

    public void applyFontScale(Activity activity, Configuration configuration, float scale) {
        configuration.fontScale = scale;
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // Text sizes in sp are read from scaledDensity, so it must follow the new scale.
        metrics.scaledDensity = configuration.fontScale * metrics.density;
        activity.getResources().updateConfiguration(configuration, metrics);
    }

    public void resetScroll(GridView grid, int ms) {
        // Scrolls to the first item, flush with the top, over ms milliseconds.
        grid.smoothScrollToPositionFromTop(0, 0, ms);
    }

    public void configure(Context context) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            // Without the coarse location permission the lookup is skipped and lastLocation keeps
            // its previous value; with it, the value is still null when the network provider has
            // no last fix.
            KetikaSeisi.lastLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
    }

    public void initServices(Context context) {
        AnalyticsTracker.INSTANCE.initFirebase(context);
        AnalyticsTracker.INSTANCE.initFacebook(context);
    }

    // A purchase that removes ads stores "splash" 0.
    public void loadAds(Context context) {
        if (getPreferences(context).getInt("splash", 1) != 0) {
            // An unset value counts as 1, so ads keep loading until 0 is stored.
            AdmobInterstitial.INSTANCE.loadAd(context, context.getString(R.string.interstitialUnit));
            FacebookInterstitial.INSTANCE.loadAd(context);
        }
    }

    public boolean isAnalyticsEnabled(Context context) {
        // Analytics stays on unless the user has turned the switch off.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_analytics", true);
    }

    public boolean shouldSkipAds(Context context) {
        // Any non-empty stored value skips ads, whatever it says.
        return !getPreferences(context).getString("skipAds", "").isEmpty();
    }

    public void setSkipAdsValue(Context context, String value) {
        getPreferences(context).edit().putString("skipAds", value).apply();
    }

    public boolean isFeatureEnabled(Context context, String feature) {
        // A new factory and module are made on each call, so nothing is cached between checks.
        return new ModuleFactory().createFeatureModule().isEnabled(context, feature);
    }

    public void openFeature(Context context, String feature) {
        new ModuleFactory().createFeatureModule().open(context, feature);
    }

    // Either answer stores "rateMeTool", so the offer is not repeated.
    public Dialog createToolDialog(Context context, String kind) {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.kpelayJujur)
                .setMessage(R.string.helperToolMessage)
                .setPositiveButton(R.string.helperToolYes, (d, which) -> {
                    // The switch is stored before setupNotifications, which starts the toolbar
                    // only when it reads the switch as on.
                    setToolbarEnabled(context, true);
                    setupNotifications(context);
                    getPreferences(context).edit().putInt("rateMeTool", 1).apply();
                })
                .setNegativeButton(R.string.helperToolNo, (d, which) ->
                        getPreferences(context).edit().putInt("rateMeTool", 1).apply())
                .create();
        // The dialog is shown here before it is returned, so callers get one that is already on
        // screen.
        dialog.show();
        return dialog;
    }

    // "Not now" stores nothing, so the dialog comes back on a later run.
    public Dialog createRateDialog(Context context, Activity activity) {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.kpelayJujur)
                .setMessage(R.string.helperRateMessage)
                .setPositiveButton(R.string.helperRateYes, (d, which) -> {
                    // Stored before the store opens, so shouldShowRateDialog returns false from
                    // now on.
                    getPreferences(context).edit().putInt("rateMeNow", 1).apply();
                    openRateUs(context);
                })
                .setNeutralButton(R.string.helperRateLater, null)
                .setNegativeButton(R.string.helperRateNever, (d, which) ->
                        getPreferences(context).edit().putInt("rateMeNow", 1).apply())
                .create();
        dialog.show();
        return dialog;
    }

    public boolean shouldShowRateDialog(Context context) {
        // True until either the rate button or the never button stores rateMeNow 1.
        return getPreferences(context).getInt("rateMeNow", 0) == 0;
    }

    // Without a store app the market: link resolves to nothing, so the web page is opened.
    public void openRateUs(Context context) {
        String id = context.getPackageName();
        try {
            // NEW_TASK lets a context that is not an activity start the store.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + id))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + id))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    public void updateActivity(Context context, boolean active) {
        // Writes the foreground flag to BiblePreferences; setInForeground goes through here too.
        getPreferences(context).edit().putBoolean("inForeground", active).apply();
    }

    public void setInForeground(boolean active, Activity activity) {
        updateActivity(activity, active);
    }

    public void setExitConfirmed(Context context, boolean value) {
        // The value shouldExitApp reads back.
        getPreferences(context).edit().putBoolean("exitApp", value).apply();
    }

    public boolean shouldExitApp(Activity activity) {
        return getPreferences(activity).getBoolean("exitApp", false);
    }
}
