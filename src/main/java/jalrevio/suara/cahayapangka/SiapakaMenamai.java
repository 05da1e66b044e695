/*
 * Receiver that refreshes the AppHelper alarm schedule, using the application context kept by
 * KetikaSeisi, whenever a broadcast arrives with a non-null action.
 */
package jalrevio.suara.cahayapangka;

import jalrevio.suara.KetikaSeisi;
import jalrevio.suara.kamiladikeh.AppHelper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SiapakaMenamai extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action != null) {
            AppHelper settings = AppHelper.INSTANCE;
            settings.refreshSchedule(KetikaSeisi.getAppContext());
        }
    }
}
