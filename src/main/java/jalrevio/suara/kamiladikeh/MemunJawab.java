package jalrevio.suara.kamiladikeh;

import jalrevio.suara.BibleActivity;
import jalrevio.suara.HomeActivity;
import jalrevio.suara.KetikaSeisi;
import jalrevio.suara.R;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.ActionBar;

/**
 * The launcher (splash). Being a BibleActivity, it prepares the verse database on the first start;
 * once the database is ready it shows the app open ad when that is on, then opens HomeActivity.
 */
public class MemunJawab extends BibleActivity {

    // While the app open ad is on, the splash stays this long so that the load begun at the app's
    // start can answer before the ad is asked for.
    private static final long SPLASH_TIME = 3000;

    /**
     * Main-looper handler, so the check, the ad and the start of HomeActivity run on the UI
     * thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable readyCheck = new Runnable() {
        @Override
        public void run() {
            // HomeActivity reads the verse database at once, so it must not open before it is ready.
            if (!KetikaSeisi.databaseReady) {
                // Polled every 100 ms with no limit until the database is ready.
                handler.postDelayed(this, 100);
                return;
            }
            KetikaSeisi.DismissListener listener = () -> {
                Intent intent = new Intent(MemunJawab.this, HomeActivity.class);
                // HomeActivity counts a run only when it is opened from here.
                intent.putExtra("Ref", "Splash");
                startActivity(intent);
                // finish removes the splash, so Back from HomeActivity does not return to it.
                finish();
            };
            // The ad helper exists only while the splash ad is on.
            if (KetikaSeisi.splashEnabled) {
                ((KetikaSeisi) getApplication()).showFullScreenAd(MemunJawab.this, listener);
            } else {
                listener.onDismissed();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        // The daily verse alarm opens this screen with "Daily" 1; HomeActivity.onResume then opens
        // the verse.
        if (getIntent().getIntExtra("Daily", 0) == 1) {
            prefs.edit().putString("ExtraData", "Daily").apply();
        }

        // With the ad off, the delay of 0 still runs the first check on a later turn of the
        // looper, not inside onCreate.
        handler.postDelayed(readyCheck, KetikaSeisi.splashEnabled ? SPLASH_TIME : 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the polling once the splash is gone, so a destroyed splash never starts
        // HomeActivity.
        handler.removeCallbacks(readyCheck);
    }
}
