/*
 * Keeps one loaded interstitial object for the whole app and decides when to show it. loadAd
 * builds a request, adding KetikaSeisi.lastLocation when it is set, and passes an
 * AdmobLoadCallback to y3.a_2.a. On success that callback stores the object in interstitialAd,
 * sets KetikaSeisi.admobReady and attaches a full-screen callback. On a failed load or show it
 * clears the field and may load again. showAd needs both a stored object and admobReady. Load and
 * show failures share the global KetikaSeisi.admobFailures counter, and a new load starts only
 * while that counter, after it is incremented, is 3 or less.
 */
package jalrevio.suara.kamiladikeh;

import jalrevio.suara.KetikaSeisi;

import android.content.Context;
import android.location.Location;

import androidx.appcompat.app.AppCompatActivity;

public enum AdmobInterstitial {
    INSTANCE;

    final AnalyticsTracker analytics = AnalyticsTracker.INSTANCE;
    private final AppHelper prefs = AppHelper.INSTANCE;
    public y3.a_2 interstitialAd;
    private boolean adShowing;

    /**
     * Synchronized on the enum instance, so concurrent callers cannot interleave the reset and the
     * set of adShowing. When the prefs ask to skip ads, this call clears the skip value to an
     * empty string and shows nothing.
     */
    public synchronized boolean showAd(Context context, AppCompatActivity activity) {
        adShowing = false;
        if (prefs.shouldSkipAds(context)) {
            prefs.setSkipAdsValue(context, "");
        } else {
            y3.a_2 ad = interstitialAd;
            if (ad != null) {
                // After a click the object stays in interstitialAd but admobReady is false, so it
                // is not shown again. After a close both are cleared, so showAd returns false
                // until a later load succeeds.
                if (KetikaSeisi.admobReady) {
                    adShowing = true;
                    ad.d(activity);
                }
            }
        }

        // adShowing is reset on each call, so this is true only when this call showed an ad.
        return adShowing;
    }

    public void loadAd(Context context, String adUnit) {
        o3.e_2.a_2 builder = new o3.e_2.a_2();
        Location location = KetikaSeisi.lastLocation;
        if (location != null) {
            builder.e(location);
        }
        o3.e_2 adRequest = builder.c();

        // The callback keeps context and adUnit so that a failed load or show can call loadAd
        // again with the same unit.
        y3.a_2.a(context, adUnit, adRequest, new AdmobLoadCallback(this, context, adUnit));
    }

    class AdmobLoadCallback extends y3.b_2 {
        final AdmobInterstitial owner;
        final Context context;
        final String placement;

        AdmobLoadCallback(AdmobInterstitial owner, Context context, String placement) {
            this.owner = owner;
            this.context = context;
            this.placement = placement;
        }

        @Override
        public void a(o3.k_2 loadAdError) {
            // The field is cleared before any new load starts, so showAd finds nothing until a
            // load succeeds. For example, with admobFailures at 2 this failure makes it 3 and
            // loads again; the next failure makes it 4 and does not.
            owner.interstitialAd = null;
            KetikaSeisi.admobFailures++;
            if (KetikaSeisi.admobFailures <= 3) {
                owner.loadAd(context, placement);
            }

            owner.analytics.logEvent(context, "Admob", "Interstitial", "Failed: " + loadAdError);
        }

        @Override
        public void b(y3.a_2 interstitialAd) {
            KetikaSeisi.admobReady = true;
            owner.interstitialAd = interstitialAd;

            // Attaching this callback is what lets later clicks, closes and show failures update
            // this singleton's field and the shared flags.
            interstitialAd.b(new AdmobFullScreenCallback(this));
        }

        class AdmobFullScreenCallback extends o3.j_2 {
            final AdmobLoadCallback loader;

            AdmobFullScreenCallback(AdmobLoadCallback loader) {
                this.loader = loader;
            }

            @Override
            public void a() {
                loader.owner.analytics.logEvent(loader.context, "Admob", "Interstitial", "Clicked");

                KetikaSeisi.admobReady = false;
            }

            @Override
            public void b() {
                loader.owner.interstitialAd = null;
                loader.owner.analytics.logEvent(loader.context, "Admob", "Interstitial", "Closed");

                KetikaSeisi.admobReady = false;
            }

            @Override
            public void c(o3.a_2 adError) {
                // Show failures increment the same counter as load failures, so both kinds
                // together use up the three retries.
                loader.owner.interstitialAd = null;

                KetikaSeisi.admobFailures++;
                if (KetikaSeisi.admobFailures <= 3) {
                    loader.owner.loadAd(loader.context, loader.placement);
                }

                loader.owner.analytics.logEvent(loader.context, "Admob", "Interstitial", "Failed: " + adError);
            }

            @Override
            public void e() {
            }
        }
    }
}
