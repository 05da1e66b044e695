// Stand-in for the AdMob SDK's interstitial ad (minified name y3.a_2); see o3.FullScreenAd.
package y3;

import android.app.Activity;
import android.content.Context;

public class a_2 extends o3.FullScreenAd {

    public static void a(Context context, String unitId, o3.e_2 request, b_2 loadCallback) {
        load(unitId, () -> loadCallback.b(new a_2()), loadCallback::a);
    }

    public void d(Activity activity) {
        show();
    }
}
