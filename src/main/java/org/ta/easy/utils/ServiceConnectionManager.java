/*
 * Binds to one service class through this context wrapper and tracks the connection with two
 * flags. One flag is set while a bind request is pending, the other once the system reports the
 * connection. Being abstract, the class is used through subclasses.
 */
package org.ta.easy.utils;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

public abstract class ServiceConnectionManager extends ContextWrapper implements ServiceConnection {
    private final Class<? extends Service> service;
    private boolean mAttemptingToBind = false;
    private boolean mBound = false;

    public ServiceConnectionManager(Context context, Class<? extends Service> service) {
        super(context);
        this.service = service;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        mAttemptingToBind = false;
        mBound = true;
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        mBound = false;
    }

    public ServiceConnectionManager bindToService() {
        // Repeated calls while a request is pending issue no second bindService.
        if (!mAttemptingToBind) {
            mAttemptingToBind = true;
            bindService(new Intent(this, service), this, BIND_AUTO_CREATE);
        }
        return (this);
    }

    public void unbindFromService() {
        mAttemptingToBind = false;

        // unbindService runs only after a connection was reported, so calling this earlier just
        // clears the pending flag.
        if (mBound) {
            unbindService(this);
            mBound = false;
        }
    }
}
