package jalrevio.suara.kamiladikeh;

import jalrevio.suara.BibleActivity;
import jalrevio.suara.R;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

/**
 * Shows the preferences from R.xml.pref over the whole content area.
 */
public class SettingsActivity extends BibleActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.scr_settings_title);
        // On re-creation the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new SettingsFragment())
                    .commit();
        }
    }

    /**
     * Static nested, so the fragment manager can recreate it through its no-argument constructor.
     */
    public static class SettingsFragment extends PreferenceFragmentCompat {

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            // A null rootKey shows the whole tree.
            setPreferencesFromResource(R.xml.pref, rootKey);
            Context context = requireContext();
            SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);
            AppHelper settings = AppHelper.INSTANCE;

            // A preference stores its new value only after its listener returns, so the changed
            // value is taken from the argument and the other one from the stored preferences.
            findPreference("verTime").setOnPreferenceChangeListener((preference, newValue) -> {
                // The value must be "H:mm", since scheduleAlarm splits it on ":". Passing
                // "verTime" as timeKey makes scheduleAlarm save the same value the preference is
                // about to store.
                settings.scheduleAlarm(1, (String) newValue, context,
                        defaultPrefs.getString("verFreq", "day"), "cahayapangka.KeempaKatanya", 1, "verTime");
                // True lets the preference store the value. False would keep the old value shown
                // while the alarm already uses the new one.
                return true;
            });
            findPreference("verFreq").setOnPreferenceChangeListener((preference, newValue) -> {
                // scheduleAlarm saves only the time. The new frequency is stored by the preference
                // after this returns.
                settings.scheduleAlarm(1, defaultPrefs.getString("verTime", settings.getDefaultVerTime()),
                        context, (String) newValue, "cahayapangka.KeempaKatanya", 1, "verTime");
                return true;
            });
            findPreference("pref_toolbar").setOnPreferenceChangeListener((preference, newValue) -> {
                // A switch preference, so newValue is a Boolean.
                boolean on = (Boolean) newValue;
                // setupNotifications starts the toolbar only when the switch reads on, so the new
                // state is stored before it runs.
                settings.setToolbarEnabled(context, on);
                if (on) {
                    settings.setupNotifications(context);
                } else {
                    // Stops ToolbarService itself; ToolbarHelperService only starts it.
                    context.stopService(new Intent(context, ToolbarService.class));
                }
                return true;
            });
        }
    }
}
