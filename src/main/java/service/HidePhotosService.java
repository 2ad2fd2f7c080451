/*
 * On every start, creates the folder at AppConfig.hiddenPath along with any missing parents, then
 * stops itself; START_NOT_STICKY keeps the system from restarting it after it is killed.
 */
package service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.example.utils.AppConfig;

import java.io.File;

/**
 * Makes sure the hidden folder exists, then stops.
 */
public class HidePhotosService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        new File(AppConfig.hiddenPath).mkdirs();
        stopSelf();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
