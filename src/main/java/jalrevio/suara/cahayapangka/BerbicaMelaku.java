/*
 * Broadcast receiver that passes every broadcast it gets, whatever the action, to the shared
 * AppHelper's onBroadcast together with the receiving context.
 */
package jalrevio.suara.cahayapangka;

import jalrevio.suara.kamiladikeh.AppHelper;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BerbicaMelaku extends BroadcastReceiver {
    private final AppHelper settings = AppHelper.INSTANCE;
    @SuppressLint("UnsafeProtectedBroadcastReceiver")
    @Override
    public void onReceive(Context context, Intent intent) {
        settings.onBroadcast(context);
    }
}
