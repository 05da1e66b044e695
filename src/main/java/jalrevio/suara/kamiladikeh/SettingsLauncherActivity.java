/*
 * Trampoline activity: it applies the saved night-mode setting and logs that settings were opened
 * from a notification. It then starts SettingsActivity with no history, and back simply finishes
 * it.
 */
package jalrevio.suara.kamiladikeh;

import jalrevio.suara.BibleActivity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatDelegate;

public class SettingsLauncherActivity extends BibleActivity {

    /**
     * Defaults to MODE_NIGHT_NO when no "modType" preference has been stored yet.
     */
    int modType;

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        modType = prefs.getInt("modType", AppCompatDelegate.MODE_NIGHT_NO);
        // The default mode is set before SettingsActivity starts, so that screen is created in the
        // stored mode.
        AppCompatDelegate.setDefaultNightMode(modType);

        AnalyticsTracker.INSTANCE.logEvent(this, "Settings", "Open", "From notification");

        Intent intent = new Intent(this, SettingsActivity.class);
        // NO_HISTORY removes SettingsActivity from the back stack once the user leaves it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivity(intent);
    }
}
