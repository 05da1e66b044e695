package featureimpl;

import feature.FeatureModule;

import jalrevio.suara.R;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Each feature is an address in the resources; an empty address turns the feature off.
 */
public class DefaultFeatureModule implements FeatureModule {

    /**
     * An unknown key gives "", so it reads as off and open ignores it. A null key throws
     * NullPointerException from the switch.
     */
    private String getAddress(Context context, String feature) {
        switch (feature) {
            case "str":
                return context.getString(R.string.storeUrl);
            case "vid":
                return context.getString(R.string.videoUrl);
            default:
                return "";
        }
    }

    @Override
    public boolean isEnabled(Context context, String feature) {
        return !getAddress(context, feature).isEmpty();
    }

    @Override
    public void open(Context context, String feature) {
        String address = getAddress(context, feature);
        // A feature that is off opens nothing, matching isEnabled.
        if (address.isEmpty()) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(address));
        // Callers may pass a context that is not an activity, which needs a new task to start one.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // startActivity throws ActivityNotFoundException when no app handles the address.
        context.startActivity(intent);
    }
}
