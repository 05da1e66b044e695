// Stand-in for the AdMob SDK's app open ad (minified name q3.a_2) and its load callback (q3.a_2.a_3).
// No network and no ad screen: a non-empty unit id loads, an empty one gets "no fill"; a loaded ad
// shows once, reporting shown and then dismissed at once.
package q3;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class a_2 {
    private o3.j_2 callback;
    private boolean shown;

    // The SDK answers a load on the main thread, so the answer is posted there rather than given at once.
    public static void a(Context context, String unitId, o3.e_2 request, int orientation, a_3 loadCallback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (unitId.isEmpty()) {
                loadCallback.a(new o3.k_2("No fill."));
            } else {
                loadCallback.b(new a_2());
            }
        });
    }

    public void b(o3.j_2 callback) {
        this.callback = callback;
    }

    public void c(Activity activity) {
        // An ad object can be shown only once.
        if (shown) {
            callback.c(new o3.a_2("The ad has already been shown."));
            return;
        }
        shown = true;
        callback.e();
        callback.b();
    }

    public abstract static class a_3 {

        // Loaded.
        public void b(a_2 ad) {
        }

        // Failed to load.
        public void a(o3.k_2 error) {
        }
    }
}
