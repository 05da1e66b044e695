// Stand-in for the AdMob SDK's ad request (minified name o3.e_2) and its builder (o3.e_2.a_2).
// The request goes nowhere, so what the builder is given is not kept.
package o3;

import android.location.Location;

public class e_2 {

    public static class a_2 {

        public a_2 e(Location location) {
            return this;
        }

        public a_2 d(int timeoutMillis) {
            return this;
        }

        public e_2 c() {
            return new e_2();
        }
    }
}
