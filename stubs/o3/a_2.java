// Stand-in for the AdMob SDK's ad error (minified name o3.a_2): carries its message only.
package o3;

public class a_2 {
    private final String message;

    public a_2(String message) {
        this.message = message;
    }

    public String c() {
        return message;
    }

    // The app logs the error by string concatenation, so it must read as the message.
    @Override
    public String toString() {
        return message;
    }
}
