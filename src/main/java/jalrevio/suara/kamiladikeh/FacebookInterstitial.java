/*
 * Loads and shows a Facebook ads SDK interstitial and tracks its state in
 * KetikaSeisi.facebookReady. loadAd replaces interstitialAd with a new object for the placement id
 * from a string resource. It attaches a listener that sets facebookReady on load and clears it on
 * click or dismiss. Each error increments KetikaSeisi.facebookFailures and loads again only while
 * that count is below 3. showAd checks the skip preference first, then relies on isAdLoaded rather
 * than facebookReady.
 */
package jalrevio.suara.kamiladikeh;

import jalrevio.suara.KetikaSeisi;
import jalrevio.suara.R;

import android.content.Context;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

public enum FacebookInterstitial {
    INSTANCE;

    private final AnalyticsTracker analytics = AnalyticsTracker.INSTANCE;
    private final AppHelper prefs = AppHelper.INSTANCE;
    public InterstitialAd interstitialAd;

    public void loadAd(Context context) {
        // Each call drops the previously held ad object, so a reload from onError replaces the
        // object that failed.
        interstitialAd = new InterstitialAd(context, context.getResources().getString(R.string.gkemabuSyuku));
        // Create listeners for the Interstitial Ad
        InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial displayed callback
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                analytics.logEvent(context, "Facebook Ads", "Interstitial", "Closed");

                KetikaSeisi.facebookReady = false;
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                KetikaSeisi.facebookFailures++;
                // The test is strictly below 3, so failures 1 and 2 start a new load and the third
                // does not; the Admob class allows three.
                if (KetikaSeisi.facebookFailures < 3) {
                    loadAd(context);
                }

                analytics.logEvent(context, "Facebook Ads", "Interstitial", "Error: " + adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Interstitial ad is loaded and ready to be displayed
                KetikaSeisi.facebookReady = true;
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
                analytics.logEvent(context, "Facebook Ads", "Interstitial", "Clicked");

                KetikaSeisi.facebookReady = false;
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
            }
        };

        interstitialAd.loadAd(
                interstitialAd.buildLoadAdConfig()
                        .withAdListener(interstitialAdListener)
                        .build());
    }

    public boolean showAd(Context context) {
        // The result starts as true, so a call that only clears the skip value returns true even
        // though nothing was shown.
        boolean result = true;

        if (prefs.shouldSkipAds(context)) {
            prefs.setSkipAdsValue(context, "");
        } else {
            // Short-circuiting keeps show() from being called on a null or unloaded ad. When it is
            // called, the method returns show()'s own result.
            result = interstitialAd != null && interstitialAd.isAdLoaded() && interstitialAd.show();
        }

        return result;
    }
}
