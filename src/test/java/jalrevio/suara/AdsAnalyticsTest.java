/*
 * Robolectric tests of the app's ads and analytics. They cover the app open ad held in
 * KetikaSeisi.splashAd, the AdMob and Audience Network interstitial singletons, their failure
 * counters, and the setting that switches analytics logging. Each test starts from Fresh.reset()
 * so the singletons of the previous test do not carry over, and most then start the app to
 * HomeActivity through StartApp. Private ad fields such as fullScreenAd and lastLoadTime are read
 * and set by reflection through field(). The main looper is idled so that loads and callbacks run.
 */
package jalrevio.suara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;
import androidx.preference.PreferenceManager;

import jalrevio.suara.kamiladikeh.AdmobInterstitial;
import jalrevio.suara.kamiladikeh.AppHelper;
import jalrevio.suara.kamiladikeh.FacebookInterstitial;
import jalrevio.suara.kamiladikeh.MemunJawab;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AdsAnalyticsTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        Fresh.reset();
    }

    /**
     * Looks up the field only on the runtime class of owner, not on its superclasses, and opens it
     * for reflective access.
     */
    private static Field field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    @Test
    public void splashShowsTheAppOpenAdLoadedAtStartThenOpensHome() throws Exception {
        // As on a device, this provider tells KetikaSeisi that the app comes to the foreground.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class, "jalrevio.suara.lifecycle-process");
        // The test application is the app's own KetikaSeisi, so its splashAd can be inspected.
        KetikaSeisi ketika = (KetikaSeisi) app;
        ActivityController<MemunJawab> splash = Robolectric.buildActivity(MemunJawab.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        try {
            // Idling runs the ad load started at app start, so an ad is held before the splash
            // screen begins waiting.
            shadowOf(Looper.getMainLooper()).idle();
            Field ad = field(ketika.splashAd, "fullScreenAd");
            Object loaded = ad.get(ketika.splashAd);
            assertNotNull(loaded);
            Intent next = null;
            // Polls for up to 100 rounds, each a 10 ms real sleep plus 100 ms of looper time,
            // until the splash screen has started another activity.
            for (int i = 0; i < 100 && next == null; i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                next = shadowOf(splash.get()).getNextStartedActivity();
            }
            // If no activity started during the rounds, next is still null and this line throws.
            assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
            // A shown ad is dropped on dismissal and the next one loaded.
            assertNotSame(loaded, ad.get(ketika.splashAd));
            assertNotNull(ad.get(ketika.splashAd));
        } finally {
            // The app goes to the background, so the next test's app does not start in the foreground.
            splash.pause().stop().destroy();
            // ProcessLifecycleOwner posts its stop event with a delay, so a second of looper time
            // lets that event arrive.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
    }

    /**
     * Shows that the freshness limit lies between 239 and 240 minutes: an ad loaded 241 minutes
     * ago is refused and one loaded 239 minutes ago is shown. The dismiss callback runs in both
     * cases.
     */
    @Test
    public void appOpenAdLoadsAtFirstStartAndIsShownOnlyWhileFresh() throws Exception {
        HomeActivity home = StartApp.startTo(HomeActivity.class);
        KetikaSeisi ketika = (KetikaSeisi) app;
        Field ad = field(ketika.splashAd, "fullScreenAd");
        Object loaded = ad.get(ketika.splashAd);
        assertNotNull(loaded);
        int[] dismissed = {0};
        // isAdFresh reads java.util.Date, which Robolectric's clock does not drive, so the load
        // time is moved back instead.
        Field loadTime = field(ketika.splashAd, "lastLoadTime");
        loadTime.set(ketika.splashAd, System.currentTimeMillis() - 241 * 60000L);
        // A stale ad is not shown: the same ad object stays held, yet the callback still runs.
        ketika.showFullScreenAd(home, () -> dismissed[0]++);
        assertSame(loaded, ad.get(ketika.splashAd));
        loadTime.set(ketika.splashAd, System.currentTimeMillis() - 239 * 60000L);
        // A fresh ad is shown and then released, and the callback runs again, so dismissed reaches
        // 2.
        ketika.showFullScreenAd(home, () -> dismissed[0]++);
        assertNull(ad.get(ketika.splashAd));
        assertEquals(2, dismissed[0]);
        // Idling lets the load started after the show finish.
        StartApp.idle();
        assertNotNull(ad.get(ketika.splashAd));
    }

    /**
     * A skip flag of "1" makes the next AdMob show return false and keep the ad; the call after
     * that shows the ad and uses it up. For Audience Network the flagged call still returns true
     * but leaves the ad loaded, and only the following call consumes it.
     */
    @Test
    public void interstitialsLoadAtHomeAndASkipFlagSparesOneShow() throws Exception {
        HomeActivity home = StartApp.startTo(HomeActivity.class);
        AdmobInterstitial admob = AdmobInterstitial.INSTANCE;
        FacebookInterstitial facebook = FacebookInterstitial.INSTANCE;
        assertNotNull(admob.interstitialAd);
        assertTrue(facebook.interstitialAd.isAdLoaded());

        AppHelper.INSTANCE.setSkipAdsValue(home, "1");
        assertFalse(admob.showAd(home, home));
        assertNotNull(admob.interstitialAd);
        assertTrue(admob.showAd(home, home));
        assertNull(admob.interstitialAd);
        // The ad shown is used up, so a new call shows none.
        assertFalse(admob.showAd(home, home));

        AppHelper.INSTANCE.setSkipAdsValue(home, "1");
        assertTrue(facebook.showAd(home));
        assertTrue(facebook.interstitialAd.isAdLoaded());
        assertTrue(facebook.showAd(home));
        assertFalse(facebook.interstitialAd.isAdLoaded());
    }

    @Test
    public void failedInterstitialsReloadOnlyUpToTheirLimits() throws Exception {
        // An empty ad unit id makes every AdMob load fail.
        AdmobInterstitial.INSTANCE.loadAd(app, "");
        // The Audience Network placement comes from a resource, so an empty one is given here.
        FacebookInterstitial.INSTANCE.loadAd(new ContextWrapper(app) {
            @Override
            public Resources getResources() {
                Resources res = super.getResources();
                return new Resources(res.getAssets(), res.getDisplayMetrics(), res.getConfiguration()) {
                    @Override
                    public String getString(int id) {
                        return "";
                    }
                };
            }
        });
        // Idling runs the failure callbacks and every retry load they start.
        StartApp.idle();
        // Each failed load counts once: AdMob loads 1 + 3 times, Audience Network 1 + 2 times.
        assertEquals(4, KetikaSeisi.admobFailures);
        assertEquals(3, KetikaSeisi.facebookFailures);
        // Once the retries run out, no AdMob ad is held.
        assertNull(AdmobInterstitial.INSTANCE.interstitialAd);
    }

    /**
     * Each tracked click is logged twice, once through each analytics logger, which show up as
     * Logcat lines under the tags "FirebaseAnalytics" and "AppEventsLogger". Turning
     * "pref_analytics" off in the default preferences silences both loggers for the next click.
     */
    @Test
    public void analyticsEventsReachLogcatOnlyWhileTheSettingIsOn() throws Exception {
        HomeActivity home = StartApp.startTo(HomeActivity.class);
        ShadowLog.clear();
        shadowOf(home).clickMenuItem(R.id.menu_fav);
        // The two loggers get different shapes of the same event: one an underscored name with
        // Label and Action, the other a spaced name with the action as the key.
        assertEquals("Home_menu Bundle[{Label=Favorites, Action=Click}]",
                ShadowLog.getLogsForTag("FirebaseAnalytics").get(0).msg);
        assertEquals("Home menu Bundle[{Click=Favorites}]", ShadowLog.getLogsForTag("AppEventsLogger").get(0).msg);

        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pref_analytics", false).commit();
        ShadowLog.clear();
        shadowOf(home).clickMenuItem(R.id.menu_fav);
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").isEmpty());
        assertTrue(ShadowLog.getLogsForTag("AppEventsLogger").isEmpty());
    }
}
