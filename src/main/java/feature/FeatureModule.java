package feature;

import android.content.Context;

/**
 * An optional feature of the app, named by a short key such as "str" (store) or "vid" (video).
 */
public interface FeatureModule {
    /**
     * The key is one such as "str" or "vid". DefaultFeatureModule counts any other key as off.
     */
    boolean isEnabled(Context context, String feature);

    void open(Context context, String feature);
}
