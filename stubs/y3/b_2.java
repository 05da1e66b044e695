// Stand-in for the AdMob SDK's interstitial load callback (minified name y3.b_2).
package y3;

public abstract class b_2 {

    // Failed to load.
    public void a(o3.k_2 error) {
    }

    // Loaded.
    public void b(a_2 ad) {
    }
}
