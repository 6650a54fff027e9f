package com.galtenor.assetsonly.base;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.galtenor.assetsonly.util.AppLog;

/**
 * Background service started by BGReceiver; logs where each start came from ("from") and the
 * intent that caused it ("intent").
 */
public class BaseService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The cause intent travels as a parcelable extra and may be absent, in which case null is
        // logged.
        Intent cause = intent.getParcelableExtra("intent");
        AppLog.log("BaseService", "onStartCommand from=" + intent.getIntExtra("from", 0) + " intent=" + cause);
        // START_NOT_STICKY: the system does not recreate the service after the process is killed,
        // so each logged start comes from a real request.
        return START_NOT_STICKY;
    }
}
