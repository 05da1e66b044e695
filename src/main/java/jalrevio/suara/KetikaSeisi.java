package jalrevio.suara;

import jalrevio.suara.kamiladikeh.AnalyticsTracker;
import jalrevio.suara.kamiladikeh.AppHelper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.view.ViewConfiguration;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import compat.DebugFlag;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.List;

import o3.e_2;
import o3.j_2;
import o3.k_2;

/**
 * The main Application class.
 * This reference to Application Context is available via getAppContext
 * static method in the other classes if they need it.
 */
public class KetikaSeisi extends Application implements Application.ActivityLifecycleCallbacks, LifecycleObserver {
    private Activity currentActivity;   // A reference to the currently shown activity
    public SplashAdHelper splashAd; // A reference to an instance of the SplashAdHelper class
    private static Context appContext = null;   // A reference to the application context
    public static String languageCode;
    private final AnalyticsTracker analytics = AnalyticsTracker.INSTANCE;
    private final AppHelper settings = AppHelper.INSTANCE;
    public static int blessingRetries, historyCount, searchLimit;
    private int activityCount;
    public static int verseNumber, verseChapter;
    public static boolean locationEnabled, shareEnabled, darkModeEnabled,
    firstRunDone,  splashEnabled, adsEnabled, adShown, admobReady,
    facebookReady, debugMode, networkAvailable, upgradeChecked, databaseReady;
    public static Location lastLocation;
    public static int fontSize, admobFailures, facebookFailures, dailyVerseId;

    // Interface to return information to the caller about the full screen ad
    public interface DismissListener {
        // Call back function invoked when the full screen ad is dismissed or could not be shown
        void onDismissed();
    }

    // Function to return application context to the caller
    public static Context getAppContext() {
        // Null until onCreate has run, so callers during early process start get null.
        return appContext;
    }

    // Function to return the name of the current process
    @SuppressLint("DiscouragedPrivateApi")
    private String getProcessName(Context context) {
        // Returns null when no context is given or when the current pid is not among the running
        // processes.
        if (context == null) return null;
        ActivityManager manager = (ActivityManager)
                context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null) {
            List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
            // Only the entry whose pid matches this process gives the name; other processes of the
            // app are skipped.
            for (ActivityManager.RunningAppProcessInfo processInfo : processes) {
                if (processInfo.pid == android.os.Process.myPid()) {
                    return processInfo.processName;
                }
            }
        }
        return null;
    }

    public int getActivityCount() {
        return activityCount;
    }

    public void setActivityCount(int count) {
        activityCount = count;
    }

    // Function to show the full screen ad: calls the matching function in the ad helper
    public void showFullScreenAd(Activity activity, DismissListener listener) {
        splashAd.showFullScreenAdThen(activity, listener);
    }

    // Callback functions: some are unused
    @Override public void onActivityCreated(@NonNull  Activity activity, @Nullable Bundle savedInstanceState) {   }
    @Override public void onActivityStarted(@NonNull  Activity activity) {
        // The activity is remembered only when no full screen ad is showing, so the ad's own
        // activity never replaces the target.
        if (splashEnabled) {
            if (!splashAd.fullScreenShowing)
                currentActivity = activity;
        }
    }
    @Override public void onActivityResumed(@NonNull  Activity activity) {   }
    @Override public void onActivityPaused(@NonNull  Activity activity) {   }
    @Override public void onActivityStopped(@NonNull  Activity activity) {   }
    @Override public void onActivitySaveInstanceState(@NonNull Activity activity,@NonNull Bundle outState) {   }
    @Override public void onActivityDestroyed(@NonNull Activity activity) {   }

    // The application's onCreate override
    @Override
    public void onCreate() {
        super.onCreate();
        DebugFlag.enable(true);

        // Register this class to receive callbacks on activity life-cycle events
        registerActivityLifecycleCallbacks(this);

        // Store the application context to be used anywhere using getAppContext
        appContext = getApplicationContext();

        // Give the WebView of a secondary process its own data directory
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
        {
            // Android 9 and later reject one WebView data directory shared by several processes,
            // so each secondary process gets its own suffix.
            String processName = getProcessName(this);
            if(!getPackageName().equals(processName))
                WebView.setDataDirectorySuffix(processName);
        }

        // Initialize settings
        if (getProcessName(this).equals(appContext.getPackageName())) {
            settings.initialize(appContext.getApplicationContext());
            settings.setupNotifications(appContext.getApplicationContext());
        }
        // Read the stored value for full screen ad display Splash
        SharedPreferences sharedPref = appContext.getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE);
        // A stored "splash" value wins; otherwise the resource default is parsed, and any non-zero
        // number turns the splash ad on.
        splashEnabled = sharedPref.getInt("splash", Integer.parseInt(getString(R.string.jkuhabisHgetq))) != 0;
        settings.refreshSchedule(getAppContext());

        // Add a process lifecycle observer to be informed about when the app becomes visible & hidden
        if (splashEnabled) {
            // Observing the process lifecycle gives one ON_START per return to the foreground, not
            // one per activity.
            ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
            // splashAd stays null when the splash ad is off, so every use of it must sit behind
            // splashEnabled.
            splashAd = new SplashAdHelper();
        }

        // Before API 31, forcing the hidden permanent-menu-key flag to false makes the overflow
        // menu show in the action bar; any reflection failure is ignored.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            try {
                ViewConfiguration config = ViewConfiguration.get(this);
                Field menuKeyField = ViewConfiguration.class.getDeclaredField(
                        "sHasPermanentMenuKey");
                menuKeyField.setAccessible(true);
                menuKeyField.setBoolean(config, false);
            } catch (Exception e) {
                // Ignored
            }
        }
    }

    // Lifecycle callback: called when the app is about to move to the foreground
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    protected void onMoveToForeground()
    {
        // Optional: show an app open ad without delay
        if (splashEnabled) {
            // Uses the activity remembered in onActivityStarted, then clears it so the activity is
            // not held once the ad has used it.
            splashAd.showFullScreenAd(currentActivity);
            currentActivity = null;
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    // ------  PRIVATE CLASS SECTION : uses the AdMob API
    // Class to include ad related functions i.e. loading & displaying an ad
    private class SplashAdHelper {
        // Support variables
        private final String splashAdUnitId = appContext.getResources().getString(R.string.qtawanaIsterin);  // The ad unit ID
        private q3.a_2 fullScreenAd = null; // Stores the ad object that we get as a result from loading full screen ads
        private boolean splashLoading = false;
        private boolean fullScreenShowing = false;
        private long lastLoadTime = 0;  // Stores the time of the last ad load
        // Initialize the ad helper class
        @SuppressLint("VisibleForTests")
        public SplashAdHelper() {
            // Creating the helper marks the ad as shown for the rest of the app.
            adShown = true;
        }
        // Support function: returns true if the last ad was loaded less than [numHours] ago
        private boolean isAdFresh(long numHours) {
            // Example: an ad loaded 3 hours ago gives 10,800,000 ms, under 4 × 3,600,000, so it is
            // still fresh.
            long dateDifference = (new Date()).getTime() - this.lastLoadTime;
            long numMilliSecondsPerHour = 3600000;
            return (dateDifference < (numMilliSecondsPerHour * numHours));
        }

        // Functions to load an app open ad or a full screen ad
        // Show full screen ads: this matches the app open ad but can be used any time
        private void showFullScreenAd(Activity activity) {
            DismissListener listener = () -> {}; // Don't do anything when the ad is dismissed
            showFullScreenAdThen(activity, listener);
        }
        private @SuppressLint("DiscouragedApi")
        void showFullScreenAdThen(Activity activity, DismissListener listener) {
            // Discard if an ad is already being shown
            if (fullScreenShowing)
                return;

            // Check if an ad is loaded and ready to show
            if (!isFullScreenAdReady()) {
                // With no ready ad the caller resumes at once and a new load starts for next time.
                listener.onDismissed();
                loadSplashAd(activity);
            }
            else {
                // Ad is loaded and ready to be shown
                fullScreenAd.b(new j_2() {
                    @Override
                    public void b() {
                        // An ad object is shown only once, so it is dropped and a new load starts
                        // both after dismissal and after a show failure.
                        fullScreenAd = null;
                        fullScreenShowing = false;
                        listener.onDismissed();
                        loadSplashAd(activity);
                    }
                    @Override
                    public void c(o3.a_2 adError) {
                        fullScreenAd = null;
                        fullScreenShowing = false;
                        listener.onDismissed();
                        loadSplashAd(activity);
                        analytics.logEvent(appContext, "Admob",
                                "FullScreen", "Error: " + adError.c());
                    }
                    @Override
                    public void e() {}
                });
                // Mark the ad as being shown
                fullScreenShowing = true;
                fullScreenAd.c(activity);
            }
        }

        // Function to initiate a load of the Splash ad: only if
        // > there is no ad in loading or loaded state already
        private void loadSplashAd(Context context) {
            // At most one load at a time, and none while a fresh ad is already held.
            if (splashLoading || isFullScreenAdReady())
                return;

            // If not already, we need to indicate that an ad is loading
            splashLoading = true;
            e_2.a_2 adRequestBuilder = new e_2.a_2();
            // The request is built with 10000 passed to d(), before c() builds it.
            adRequestBuilder.d(10000);
            e_2 adRequest = adRequestBuilder.c();
            q3.a_2.a(
                    context,
                    splashAdUnitId,
                    adRequest,
                    1,
                    new q3.a_2.a_3() {
                        @Override
                        public void b(q3.a_2 ad) {
                            // Ad successfully loaded
                            fullScreenAd = ad;
                            splashLoading = false;
                            // Load time is recorded for the 4-hour freshness check in isAdFresh.
                            lastLoadTime = (new Date()).getTime();
                        }
                        @Override
                        public void a(k_2 error) {
                            // We were unable to download any ad
                            analytics.logEvent(context,
                                    "Admob",
                                    "Splash",
                                    "Error: " + error.c());
                            // The loading flag is cleared on failure too, otherwise no later load
                            // could start.
                            splashLoading = false;
                        }
                    });
            // --------- The ad may not be loaded yet when this returns; use isFullScreenAdReady
            // to check if an ad is really ready to be shown
        }

        // Function to check whether an app open (AKA splash) ad is ready
        private boolean isFullScreenAdReady() {
            // A stale ad counts as not ready, so it is neither shown nor kept from being replaced.
            return fullScreenAd != null && isAdFresh(4); // We consider any ad downloaded within the last 4 hours is fresh
        }
    }
}
