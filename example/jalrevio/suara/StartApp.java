package jalrevio.suara;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app under Robolectric as a device would: the application from the manifest, then its
 * launcher activity, following each activity it starts until the home screen shows. It prints the
 * home screen and writes target/home.png. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    /** Builds the launcher activity and follows the activities it starts until one of the given class. */
    public static <T extends Activity> T startTo(Class<T> target) throws Exception {
        // The launch intent names the manifest's launcher activity, the same one a home screen
        // would start.
        android.content.Context app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity current = follow(intent);
        // At most 500 rounds, each either following one started activity or waiting. If the target
        // never shows, target.cast below throws ClassCastException.
        for (int i = 0; i < 500 && !target.isInstance(current); i++) {
            // Robolectric removes the intent from its queue as it returns it, so each started
            // activity is followed only once.
            Intent next = shadowOf(current).getNextStartedActivity();
            if (next != null) {
                current = follow(next);
            } else {
                // The database copy runs on a background thread; its result comes back through
                // the main looper.
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            }
        }
        // Loaders begun in onCreate deliver their cursors only after this, so the grid is read
        // after it.
        idle();
        return target.cast(current);
    }

    /**
     * The intent must name its component; an implicit intent has none and fails here. setup()
     * takes the activity through create, start and resume before it is returned.
     */
    public static Activity follow(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Runs what is due on the main looper, the loaders' results included. */
    public static void idle() throws Exception {
        // Five rounds, each 20 ms of real time for background threads and then 600 ms of looper
        // time, 3000 ms of looper time in all.
        for (int i = 0; i < 5; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
        }
    }

    /** Lays the activity's window out at the screen's size and writes it as a PNG. */
    public static void screenshot(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        int height = activity.getResources().getDisplayMetrics().heightPixels;
        // The decor view has no size until it is measured and laid out. EXACTLY fixes it at the
        // screen's pixels, so the bitmap and the view have the same size.
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // mkdirs returns false when the directory already exists, and that result is ignored.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void start() throws Exception {
        // Android installs the manifest's providers as the process starts; Robolectric only on
        // first use, and this one tells KetikaSeisi when the app comes to the foreground.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class, "jalrevio.suara.lifecycle-process");
        HomeActivity home = startTo(HomeActivity.class);
        // The title is in the action bar's custom view, not in the activity's content.
        TextView title = home.getSupportActionBar().getCustomView().findViewById(R.id.lnasranPahlaw);
        System.out.println("Title: " + title.getText());
        System.out.println("Tabs: " + ((TextView) home.findViewById(R.id.bmenyusCqhob)).getText() + " | "
                + ((TextView) home.findViewById(R.id.oseolahMadunya)).getText() + " | "
                + ((TextView) home.findViewById(R.id.zkeselaBertam)).getText());
        GridView grid = home.findViewById(R.id.sditumNeger);
        StringBuilder books = new StringBuilder();
        for (int i = 0; i < grid.getCount(); i++) {
            // The grid's adapter is backed by a cursor, so each item is that cursor moved to the
            // row.
            Cursor row = (Cursor) grid.getItemAtPosition(i);
            books.append(i == 0 ? "" : ", ").append(row.getString(row.getColumnIndexOrThrow("nombre")));
        }
        System.out.println("Books (" + grid.getCount() + "): " + books);
        File png = new File("target/home.png");
        screenshot(home, png);
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }
}
