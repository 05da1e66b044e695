// Stand-in for the AdMob SDK's app open ad (minified name q3.a_2) and its load callback (q3.a_2.a_3);
// see o3.FullScreenAd.
package q3;

import android.app.Activity;
import android.content.Context;

public class a_2 extends o3.FullScreenAd {

    public static void a(Context context, String unitId, o3.e_2 request, int orientation, a_3 loadCallback) {
        load(unitId, () -> loadCallback.b(new a_2()), loadCallback::a);
    }

    public void c(Activity activity) {
        show();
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
