package appbase;

import android.app.Application;

/**
 * The Application under the app's own one.
 */
public class BaseApplication extends Application {
}
