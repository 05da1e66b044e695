/*
 * Sends named events to Firebase Analytics and to the Facebook app-events logger, and sends screen
 * views to Firebase only. Each backend is used only after its init method has run; before that its
 * field is null and that backend is skipped without error. logEvent does nothing unless AppHelper
 * reports analytics enabled, but logScreen does not check that setting.
 */
package jalrevio.suara.kamiladikeh;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;

public enum AnalyticsTracker {
    INSTANCE;

    private static AppEventsLogger facebookLogger;
    private FirebaseAnalytics firebaseAnalytics;

    public void initFirebase(Context context) {
        firebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    public void logEvent(Context context, String category, String action, String label) {
        AppHelper prefs = AppHelper.INSTANCE;

        if (prefs.isAnalyticsEnabled(context)) {
            if (firebaseAnalytics != null) {
                Bundle bundle = new Bundle();
                bundle.putString("Action", action);
                bundle.putString("Label", label);

                // Spaces in the category become underscores only in the Firebase event name, so
                // "Facebook Ads" is logged there as "Facebook_Ads". The Facebook call below keeps
                // the original text.
                firebaseAnalytics.logEvent(category.replaceAll(" ", "_"), bundle);
            }

            if (facebookLogger != null) {
                Bundle bundle = new Bundle();
                // For Facebook the action itself is the parameter key and the label is its value,
                // unlike the fixed "Action" and "Label" keys sent to Firebase.
                bundle.putString(action, label);

                facebookLogger.logEvent(category, bundle);
            }
        }
    }

    public void initFacebook(Context context) {
        facebookLogger = AppEventsLogger.newLogger(context);
    }

    public void logScreen(Activity activity, String screenName) {
        if (firebaseAnalytics != null) {
            Bundle bundle = new Bundle();
            bundle.putString("screen_name", screenName);
            bundle.putString("screen_class", activity.getLocalClassName());
            firebaseAnalytics.logEvent("screen_view", bundle);
        }
    }
}
