package com.alvaza.core.push;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

public class GCMBroadcastReceiver extends WakefulBroadcastReceiver {
    private static final String TAG = "KEMP " + GCMBroadcastReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        // Explicitly specify that GCMIntentService will handle the intent.
        ComponentName comp = new ComponentName(context.getPackageName(), GCMIntentService.class.getName());

        // Start the service, keeping the device awake while it is launching.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Log.d(TAG, "onReceive : Oreo >= version");
            // 백그라운드에서 startfrontservice에 의해서 실행된 서비스는 5초 내에 자원을 할당해야한다.
            // 5초 내에 할당하지 못하면 ANR 발생
            ContextCompat.startForegroundService(context, (intent.setComponent(comp)));
        } else {
            Log.d(TAG, "onReceive : Oreo < version");
            startWakefulService(context, (intent.setComponent(comp)));
        }

        setResultCode(Activity.RESULT_OK);
    }
}
