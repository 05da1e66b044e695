// Stand-in for the AdMob SDK's full-screen content callback (minified name o3.j_2).
// Empty bodies, as in the SDK, so a subclass overrides only the events it cares about.
package o3;

public abstract class j_2 {

    // Clicked.
    public void a() {
    }

    // Dismissed.
    public void b() {
    }

    // Failed to show.
    public void c(a_2 error) {
    }

    // Shown.
    public void e() {
    }
}
