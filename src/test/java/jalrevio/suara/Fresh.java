package jalrevio.suara;

import app.bible.BibleDatabase;

import jalrevio.suara.kamiladikeh.AdmobInterstitial;
import jalrevio.suara.kamiladikeh.FacebookInterstitial;

import androidx.appcompat.app.AppCompatDelegate;

import java.lang.reflect.Field;

/**
 * Robolectric gives every test a new app and data folder but keeps the app's classes, so the
 * process-wide singletons and counters of the last test are cleared here, as a new process has them.
 */
public final class Fresh {
    /**
     * Call this before the app starts in each test, so nothing reads the last test's state.
     */
    public static void reset() throws Exception {
        set(BibleDatabase.class, null, "instance", null);
        set(AdmobInterstitial.class, AdmobInterstitial.INSTANCE, "adShowing", false);
        AdmobInterstitial.INSTANCE.interstitialAd = null;
        FacebookInterstitial.INSTANCE.interstitialAd = null;
        KetikaSeisi.databaseReady = false;
        KetikaSeisi.admobFailures = 0;
        KetikaSeisi.facebookFailures = 0;
        KetikaSeisi.blessingRetries = 0;
        KetikaSeisi.admobReady = false;
        KetikaSeisi.facebookReady = false;
        KetikaSeisi.lastLocation = null;
        // AppCompat keeps every live activity's delegate to recreate on a night mode change; those
        // of earlier tests would be recreated against their own, gone, preferences.
        ((java.util.Collection<?>) get(AppCompatDelegate.class, "sActivityDelegates")).clear();
        set(AppCompatDelegate.class, null, "sDefaultNightMode", AppCompatDelegate.MODE_NIGHT_UNSPECIFIED);
    }

    /**
     * Static fields only, so the owner passed is null.
     */
    private static Object get(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    private static void set(Class<?> type, Object owner, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(owner, value);
    }
}
