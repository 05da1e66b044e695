// Stand-in for Play billing: no store is reached; a purchase answers unpaid unless a test has called
// setAnswerPaid(true).
package billing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class BillingService {
    private static boolean answerPaid;

    public interface PurchaseListener {
        void onPurchaseFinished(String productId, boolean paid);
    }

    public static void setAnswerPaid(boolean paid) {
        answerPaid = paid;
    }

    // Billing answers later on the main thread, never inside the purchase call.
    public static void purchase(Context context, String productId, PurchaseListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onPurchaseFinished(productId, answerPaid));
    }
}
