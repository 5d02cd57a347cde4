package calrilor.com.app.utils;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import calrilor.com.app.inbox.NotificationTask;

/**
 * The started service SplashActivity stops and starts at every launch: while it runs it asks the
 * server for new messages with NotificationTask, at once and then every POLL_INTERVAL ms. It stays
 * started (START_STICKY) and allows no binding.
 */
public class Services extends Service {

    static final long POLL_INTERVAL = 30000;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable poll = new Runnable() {
        @Override
        public void run() {
            new NotificationTask(Services.this, "", "").execute();
            handler.postDelayed(this, POLL_INTERVAL);
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        handler.removeCallbacks(poll);
        handler.post(poll);
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(poll);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
