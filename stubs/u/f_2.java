// Stand-in for a library listener type (minified name u.f_2) that the app only holds a reference to;
// nothing calls a member of it, so it has none.
package u;

public interface f_2 {
}
