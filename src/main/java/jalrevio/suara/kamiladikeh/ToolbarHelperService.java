package jalrevio.suara.kamiladikeh;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.core.content.ContextCompat;

/**
 * Started with startService to bring the toolbar notification up; ToolbarService stops it once it
 * has taken over.
 */
public class ToolbarHelperService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // From API 26 a service started from the background must go foreground, which
        // ToolbarService does as soon as it is created.
        ContextCompat.startForegroundService(this, new Intent(this, ToolbarService.class));
        // Not restarted if the process is killed; the toolbar comes back only through a new
        // startService.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Started only, never bound.
        return null;
    }
}
