/*
 * Handles taps on the notification toolbar buttons. Each intent's action string names a
 * destination, which is logged, saved under the ExtraData preference and turned into an activity
 * launch. When the action gate is enabled but not yet passed, the user goes to ActionGateActivity
 * with the action attached instead. The "Daily" action also copies stored daily-verse fields into
 * VerseActivity extras. As an IntentService it handles intents one at a time on a worker thread.
 */
package jalrevio.suara.kamiladikeh;

import jalrevio.suara.HomeActivity;
import jalrevio.suara.ui.VerseActivity;
import jalrevio.suara.ui.NotesActivity;
import jalrevio.suara.ui.ActionGateActivity;
import jalrevio.suara.ui.FavoritesActivity;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.ArrayList;

public class ToolbarActionService extends IntentService {

    private final AnalyticsTracker analytics = AnalyticsTracker.INSTANCE;
    private final AppHelper prefs = AppHelper.INSTANCE;

    public ToolbarActionService() {
        super("notificationIntentService");
    }

    @Override
    protected void onHandleIntent(Intent actionIntent) {
        Context context = getApplicationContext();
        // Below Android 12 the notification shade is closed first so the opened screen is visible.
        // From Android 12 the platform restricts this broadcast, so it is not sent. Any exception
        // is only logged.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            try {
                context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
            } catch (Exception e) {
                analytics.logEvent(context, "Tool service", "Close notification", "Error: " + e);
            }
        }

        Intent intent = null;
        String extraData = null;

        if (actionIntent != null) {
            extraData = actionIntent.getAction();

            analytics.logEvent(context, "Toolbar", "Action", extraData);
        }

        // The value is written even when it is null; putString with null removes the key, so an
        // old value does not linger.
        prefs.getPreferences(context).edit().putString("ExtraData", extraData).apply();

        if (extraData != null) {
            // The gate check comes before the switch, so while it is active every action, known or
            // not, goes to ActionGateActivity.
            if ((!prefs.isActionGatePassed(context)) && prefs.isActionGateEnabled(context)) {
                intent = new Intent(context, ActionGateActivity.class);
                intent.putExtra("Action", extraData);
            } else {
                // These strings must match the actions set in ToolbarService exactly. An unknown
                // action leaves intent null, and nothing is started.
                switch (extraData) {
                    case "Bible":
                        intent = new Intent(context, HomeActivity.class);
                        break;
                    case "Favorites":
                        intent = new Intent(context, FavoritesActivity.class);
                        break;
                    case "Notes":
                        intent = new Intent(context, NotesActivity.class);
                        break;
                    case "Daily":
                        intent = new Intent(context, VerseActivity.class);

                        ArrayList<String> verseParts = prefs.getDailyVerseParts(context);
                        // A non-empty list must hold at least eight entries: chapter count, text,
                        // book id, book name, verse number, chapter number, then the background
                        // image at index 7. Index 6 is not read here. Numeric entries must parse
                        // as ints, or this throws.
                        if (verseParts.size() > 0) {
                            int chapterQuantity = Integer.parseInt(verseParts.get(0));
                            String vText = verseParts.get(1);
                            int bId = Integer.parseInt(verseParts.get(2));
                            String bName = verseParts.get(3);
                            int vN = Integer.parseInt(verseParts.get(4));
                            int cN = Integer.parseInt(verseParts.get(5));
                            int imgBg = Integer.parseInt(verseParts.get(7));

                            intent.putExtra("ChapQuant", chapterQuantity);
                            intent.putExtra("v_text", vText);
                            intent.putExtra("b_name", bName);
                            intent.putExtra("v_number", vN);
                            intent.putExtra("c_number", cN);
                            intent.putExtra("b_id", bId);
                            intent.putExtra("imgBg", imgBg);
                            intent.putExtra("from", "daily");
                        }

                        break;
                    case "Random":
                        // "Random" opens VerseActivity with no extras at all.
                        intent = new Intent(context, VerseActivity.class);
                        break;
                    case "Settings":
                        intent = new Intent(context, SettingsActivity.class);
                        break;
                }
            }
        }

        if (intent != null) {
            // NEW_TASK is required to start an activity from a service context. CLEAR_TOP brings
            // an existing instance of the target forward by finishing the activities above it.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }
}
