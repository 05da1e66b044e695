/*
 * Single-instance enum whose setListener wraps the given listener in a WeakReference.
 */
package jalrevio.suara.kamiladikeh;

import java.lang.ref.WeakReference;

public enum WeakListenerHolder {
    INSTANCE;

    public void setListener(u.f_2 listener) {
        new WeakReference<>(listener);
    }
}
