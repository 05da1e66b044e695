/*
 * Foreground service that keeps a persistent notification showing a custom six-button toolbar.
 * startForegroundNotification runs from both onCreate and onStartCommand, but its work runs only
 * until a startForeground call succeeds, guarded by started. That work creates the channel, picks
 * a layout by Android version and wires each button to ToolbarActionService with its own action.
 * It then calls startForeground and stops ToolbarHelperService. The AppHelper running flag is set
 * on success and cleared in onDestroy and onTaskRemoved.
 */
package jalrevio.suara.kamiladikeh;

import jalrevio.suara.HomeActivity;
import jalrevio.suara.R;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

public class ToolbarService extends Service {
    public String channelId;
    private final AppHelper prefs = AppHelper.INSTANCE;
    private final AnalyticsTracker analytics = AnalyticsTracker.INSTANCE;
    private boolean started = false;

    private void startForegroundNotification(Context context) {
        if (!started) {
            // channelId must be set before createNotificationChannel, which reads it, and before
            // the builder below uses it.
            channelId = getPackageName() + ".toolbarService";
            createNotificationChannel();

            Intent notificationIntent = new Intent(context, HomeActivity.class);

            // Three layouts: one for Android 12 and later, one for 5.0 through 11, and one for
            // older versions.
            int layoutId;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                layoutId = R.layout.mengutu_mengaku;
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                layoutId = R.layout.anakk_semuan;
            } else {
                layoutId = R.layout.bersuk_dipergu;
            }

            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), layoutId);

            Intent buttonIntent = new Intent(this, ToolbarActionService.class);
            Intent buttonIntent2 = new Intent(this, ToolbarActionService.class);
            Intent buttonIntent3 = new Intent(this, ToolbarActionService.class);
            Intent buttonIntent4 = new Intent(this, ToolbarActionService.class);
            Intent buttonIntent5 = new Intent(this, ToolbarActionService.class);
            Intent buttonIntent6 = new Intent(this, ToolbarActionService.class);
            buttonIntent.setAction("Bible");
            buttonIntent2.setAction("Favorites");
            buttonIntent3.setAction("Notes");
            buttonIntent4.setAction("Daily");
            buttonIntent5.setAction("Random");
            buttonIntent6.setAction("Settings");

            // FLAG_UPDATE_CURRENT refreshes an existing matching PendingIntent. From Android 12 a
            // mutability flag is required, so FLAG_MUTABLE is added only there.
            int intentFlag = PendingIntent.FLAG_UPDATE_CURRENT;
            int intentFlagMutable;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                intentFlagMutable = PendingIntent.FLAG_MUTABLE;
            } else {
                intentFlagMutable = 0;
            }
            intentFlag = intentFlag | intentFlagMutable;

            // Each button has its own action and its own request code 0–5, so the six
            // PendingIntents stay separate and each tap delivers its own action.
            remoteViews.setOnClickPendingIntent(R.id.hherodeSenjat, PendingIntent.getService(this, 0, buttonIntent, intentFlag));
            remoteViews.setOnClickPendingIntent(R.id.bkeledaUmurm, PendingIntent.getService(this, 1, buttonIntent2, intentFlag));
            remoteViews.setOnClickPendingIntent(R.id.cditulisMengec, PendingIntent.getService(this, 2, buttonIntent3, intentFlag));
            remoteViews.setOnClickPendingIntent(R.id.cpemecRahasi, PendingIntent.getService(this, 3, buttonIntent4, intentFlag));
            remoteViews.setOnClickPendingIntent(R.id.opfqywDaging, PendingIntent.getService(this, 4, buttonIntent5, intentFlag));
            remoteViews.setOnClickPendingIntent(R.id.hpenyesaOleh, PendingIntent.getService(this, 5, buttonIntent6, intentFlag));

            PendingIntent contentIntent;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // A tap on the notification body opens HomeActivity. Android 12 and later get an
                // explicit mutability flag; older versions pass 0.
                contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_MUTABLE);
            } else {
                contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
            }

            Notification notification = new NotificationCompat.Builder(context, channelId)
                    .setContentTitle(getResources().getString(R.string.kpelayJujur))
                    .setSmallIcon(R.drawable.ic_notification)
                    .setContentIntent(contentIntent)
                    .setSound(null)
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                    .setContent(remoteViews)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(getResources().getString(R.string.kpelayJujur)))
                    .setContentIntent(contentIntent)
                    .build();

            // Setting bigContentView makes the expanded notification show the same toolbar as the
            // collapsed one.
            notification.bigContentView = remoteViews;

            // If startForeground throws, started stays false so a later start tries again, and the
            // toolbar is not marked running.
            try {
                startForeground(1, notification);
                started = true;
                prefs.setToolbarRunning(getApplicationContext(), true);
            } catch (Exception e) {
                analytics.logEvent(context, "Tool service", "User country", "Error: " + e);
            }

            // ToolbarHelperService is stopped whether or not startForeground succeeded.
            stopService(new Intent(this, ToolbarHelperService.class));
        }
    }

    public void createNotificationChannel() {
        // Channels exist only from Android 8.0. Below that, NotificationCompat ignores the channel
        // id. IMPORTANCE_LOW keeps the notification silent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel serviceChannel = new NotificationChannel(
                    channelId,
                    getPackageName() + ".service",
                    NotificationManager.IMPORTANCE_LOW
            );

            NotificationManager manager = getSystemService(NotificationManager.class);
            if (manager != null) manager.createNotificationChannel(serviceChannel);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startForegroundNotification(this);
        // The system passes a null intent when it restarts a sticky service. Answering
        // START_NOT_STICKY then stops further automatic restarts, while normal starts ask to be
        // sticky.
        if (intent == null) {
            return START_NOT_STICKY;
        }

        return START_STICKY;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // Removing the task clears both the running flag and the enabled setting; onDestroy clears
        // only the running flag.
        prefs.setToolbarRunning(getApplicationContext(), false);
        prefs.setToolbarEnabled(getApplicationContext(), false);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        startForegroundNotification(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        prefs.setToolbarRunning(getApplicationContext(), false);
    }
}
