// Stand-in for what the AdMob SDK's full-screen ads (app open, interstitial) share.
// No network and no ad screen: a non-empty unit id loads, an empty one gets "no fill"; a loaded ad
// shows once, reporting shown and then dismissed at once.
package o3;

import android.os.Handler;
import android.os.Looper;

public abstract class FullScreenAd {
    private j_2 callback;
    private boolean shown;

    // The SDK answers a load on the main thread, so the answer is posted there rather than given at once.
    protected static void load(String unitId, Runnable loaded, java.util.function.Consumer<k_2> failed) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (unitId.isEmpty()) {
                failed.accept(new k_2("No fill."));
            } else {
                loaded.run();
            }
        });
    }

    public void b(j_2 callback) {
        this.callback = callback;
    }

    protected void show() {
        // An ad object can be shown only once.
        if (shown) {
            callback.c(new a_2("The ad has already been shown."));
            return;
        }
        shown = true;
        callback.e();
        callback.b();
    }
}
