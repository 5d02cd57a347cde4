package calrilor.com.app.utils;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The started service SplashActivity stops and starts at every launch. It does no work yet; it
 * stays started (START_STICKY) and allows no binding.
 */
public class Services extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
