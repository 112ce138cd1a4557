/*
 * Android service whose only override, onBind, returns null, which leaves binding clients without
 * any interface.
 */
package com.sina.free.sm.pro.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class UploadService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

}
