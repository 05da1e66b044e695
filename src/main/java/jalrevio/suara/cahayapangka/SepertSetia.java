/*
 * Receiver that, for any broadcast with a non-null action, refreshes the AppHelper schedule and
 * then sets alarm 1 for the daily verse receiver from the stored "verTime" and "verFreq" settings.
 */
package jalrevio.suara.cahayapangka;

import jalrevio.suara.KetikaSeisi;
import jalrevio.suara.kamiladikeh.AppHelper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class SepertSetia extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        // These are the default shared preferences, not the ones returned by
        // AppHelper.getPreferences.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        String action = intent.getAction();
        if (action != null) {
            AppHelper settings = AppHelper.INSTANCE;
            settings.refreshSchedule(KetikaSeisi.getAppContext());
            // Without a stored time, the fallback joins the first two getDefaultTime entries with
            // a colon, so 8 and 30 give "8:30".
            String time = prefs.getString("verTime", settings.getDefaultTime()[0] + ":"
                    + settings.getDefaultTime()[1]);
            String freq = prefs.getString("verFreq", "day");
            settings.scheduleAlarm(1, time, context, freq,
                    "cahayapangka.KeempaKatanya", 1, "verTime");
        }
    }
}
