package com.alvaza.core.push;

import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.alvaza.core.AppConfig;
import com.alvaza.core.R;

/**
 * Handles a push message GCMBroadcastReceiver received: hands it on as the
 * "<package>.KaonPushMessage" broadcast with pushType, pushData and badge. From Android 8 on it
 * runs in the foreground while it works, as a service started from the background must.
 */
public class GCMIntentService extends IntentService {
    private static final int FOREGROUND_ID = 0x4b45;

    public GCMIntentService() {
        super("GCMIntentService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(AppConfig.CHANNEL_ID, AppConfig.CHANNEL_NAME, NotificationManager.IMPORTANCE_LOW));
            startForeground(FOREGROUND_ID, new NotificationCompat.Builder(this, AppConfig.CHANNEL_ID)
                    .setSmallIcon(R.mipmap.noti).build());
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) return;
        Intent message = new Intent(getPackageName() + ".KaonPushMessage");
        message.setPackage(getPackageName());
        message.putExtra("pushType", intent.getStringExtra("pushType"));
        message.putExtra("pushData", intent.getStringExtra("pushData"));
        try {
            message.putExtra("badge", Integer.parseInt(intent.getStringExtra("badge")));
        } catch (NumberFormatException e) {
            message.putExtra("badge", -1);
        }
        sendBroadcast(message);
        GCMBroadcastReceiver.completeWakefulIntent(intent);
    }
}
