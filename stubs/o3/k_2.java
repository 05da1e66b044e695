// Stand-in for the AdMob SDK's load error (minified name o3.k_2), an ad error raised by a failed load.
package o3;

public class k_2 extends a_2 {

    public k_2(String message) {
        super(message);
    }
}
