package jalrevio.suara.ui;

import jalrevio.suara.BibleActivity;
import jalrevio.suara.KetikaSeisi;
import jalrevio.suara.R;

import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import billing.BillingService;

/**
 * Offers the two remove-ads products. A paid purchase turns the ads off for good.
 */
public class RemoveAdsActivity extends BibleActivity {

    private TextView statusView;

    /**
     * Every result is logged; only a paid one writes the pref and the flag, while an unpaid one
     * only changes the status text.
     */
    private final BillingService.PurchaseListener purchaseListener = (productId, paid) -> {
        analytics.logEvent(appContext, "Remove ads", "Purchase", paid ? "Paid" : "Unpaid");
        if (paid) {
            // KetikaSeisi reads "splash" at the next start and AppHelper.loadAds skips the ads
            // while it is 0; the static flag stops the app open ad in this process too.
            prefs.edit().putInt("splash", 0).apply();
            KetikaSeisi.splashEnabled = false;
            statusView.setText(R.string.scr_remove_ads_paid);
        } else {
            statusView.setText(R.string.scr_remove_ads_unpaid);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remove_ads);
        setTitle(R.string.scr_remove_ads_title);

        analytics.logScreen(this, "Remove ads");

        statusView = findViewById(R.id.removeAdsStatus);
        // Both products share one listener, so the status shows the latest result whichever button
        // was used.
        bindProduct(R.id.removeAdsProductOne, R.id.removeAdsBuyOne, getString(R.string.grzjbyFitsx));
        bindProduct(R.id.removeAdsProductTwo, R.id.removeAdsBuyTwo, getString(R.string.ukesakiDkzhy));
    }

    /**
     * The product id from the resource is both the shown name and the id that is logged and
     * bought.
     */
    private void bindProduct(int nameId, int buttonId, String productId) {
        TextView nameView = findViewById(nameId);
        nameView.setText(productId);
        Button buyButton = findViewById(buttonId);
        buyButton.setOnClickListener(view -> {
            analytics.logEvent(appContext, "Remove ads", "Click", productId);
            BillingService.purchase(this, productId, purchaseListener);
        });
    }
}
