package org.ta.easy.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import androidx.core.content.ContextCompat;

// A service that clients bind to through getBindClass() and that runs in the foreground (see Notify)
public abstract class ExtendService extends Service {

    public abstract Binder getBindClass();

    @Override
    public IBinder onBind(Intent intent) {
        return getBindClass();
    }

    public static void loadService(Context context, Class<? extends Service> service) {
        ContextCompat.startForegroundService(context, new Intent(context, service));
    }
}
