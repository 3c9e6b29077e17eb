/*
 * Runs a foreground service that polls a location tracker on a fixed interval and pushes each fix
 * to a JavaScript bridge. onStartCommand reads the intent action: start and resume both stop any
 * running loop, build a new GpsServiceTracker with the gpsTime extra converted to milliseconds,
 * and install a Handler. That Handler's handleMessage reads a fix, hands it to
 * GpsServiceStartBridge or GpsServiceResumeBridge, and reposts itself after the same delay. The
 * stop action and onDestroy release the tracker and remove pending messages. mGps, mGpsHandler and
 * mGpsIntervalTime are shared by the loop and these calls, all on the main thread.
 */
package com.alvaza.core.hybrid.bridges.gpsService;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.alvaza.core.AppConfig;
import com.alvaza.core.R;

import java.util.Random;

public class GpsService extends Service
{
    private String TAG = GpsService.class.getSimpleName();

    /**
     * Intent actions accepted by onStartCommand; any other action is ignored, but the service is
     * still returned as sticky.
     */
    public static final String Action_StartMonitor  = "com.alvaza.container.startMonitor";
    public static final String Action_ResumeMonitor  = "com.alvaza.container.resumeMonitor";
    public static final String Action_StopMonitor = "com.alvaza.container.stopMonitor";

    // Gps
    private long mGpsIntervalTime = 5;

    /**
     * Multiplier from seconds to milliseconds, used for both the tracker interval and the repost
     * delay; a gpsTime of 10 gives 10 × 1000 = 10000 ms.
     */
    private long mOneSeconds = 1000;
    /**
     * Null whenever no loop is running; stopMonitor clears it and the on*Handler methods replace
     * it.
     */
    private Handler mGpsHandler;
    GpsServiceTracker mGps;

    /**
     * Last fix read by the loop; these stay 0.0 until the tracker reports that it can get a
     * location.
     */
    public  double  mLatitude  = 0.0;
    public  double  mLongitude = 0.0;

    public GpsService()
    {
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        // Binding is not supported; clients drive the service only through startService intents.
        return null;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        Log.d(TAG,"onCreate()");

        // Foreground service
        int NOTIFICATION_ID  = new Random().nextInt(10000);

        // From Android 8 a foreground notification needs a channel and an icon, as in GCMIntentService.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On Android 8 and later the channel must exist before startForeground can post a
            // notification on it.
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(AppConfig.CHANNEL_ID, AppConfig.CHANNEL_NAME, NotificationManager.IMPORTANCE_LOW));
        }
        // Minimal notification with only the small icon; startForeground keeps the service in the
        // foreground under a random ID in 0..9999.
        Notification builder = new NotificationCompat.Builder(this, AppConfig.CHANNEL_ID)
                .setSmallIcon(R.mipmap.noti).build();
        startForeground(NOTIFICATION_ID, builder);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        Log.d(TAG,"Service-------------"+flags+", "+startId+", "+intent);

        if (intent != null)
        {
            if ( intent.getAction() != null)
            {
                String action = intent.getAction();
                if( action.equals(Action_StartMonitor) ) {
                    Log.d(TAG, "Action_StartMonitor");
                    // As for resume, a running loop is stopped first so that only one posts.
                    stopMonitor();

                    // A missing gpsTime extra yields 0, so the tracker gets a 0 ms interval and
                    // each message reposts with no delay.
                    mGpsIntervalTime = intent.getLongExtra("gpsTime", 0);
                    mGps = new GpsServiceTracker(getApplicationContext(), mGpsIntervalTime * mOneSeconds );  // 주기 설정
                    onStartHandler();
                }
                else if( action.equals(Action_StopMonitor)) {
                    Log.d(TAG, "Action_StopMonitor");
                    stopMonitor();
                }
                else if( action.equals(Action_ResumeMonitor)) {
                    // Same sequence as start, except that the loop reports to
                    // GpsServiceResumeBridge instead of GpsServiceStartBridge.
                    stopMonitor();
                    mGpsIntervalTime = intent.getLongExtra("gpsTime", 0);
                    mGps = new GpsServiceTracker(getApplicationContext(), mGpsIntervalTime * mOneSeconds );  // 주기 설정
                    onReasumeHandler();
                }
            }
        }

        super.onStartCommand(intent, flags, startId);
        // START_STICKY lets the system restart the service after it is killed; a restart with a
        // null intent passes the checks above without starting a loop.
        return START_STICKY;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // Releases the tracker and drops queued messages so that no tick runs after the service is
        // gone.
        stopMonitor();
    }

    @Override
    public boolean onUnbind(Intent intent)
    {
        return super.onUnbind(intent);
    }

    public void startMonitor() {
        // what = 0 is the only message code; the first tick runs as soon as the queue reaches it,
        // and each later tick is delayed by the interval.
        mGpsHandler.sendEmptyMessage(0);
    }

    public void stopMonitor() {

        // Runs before start or resume assigns a new tracker to mGps, so the old tracker gets its
        // stop call instead of being left behind.
        if (mGps != null) {
            mGps.stopUsingGPS();
        }

        if( mGpsHandler != null) {
            // Removing what = 0 cancels the pending repost; nulling the handler lets a later start
            // build a fresh one.
            mGpsHandler.removeMessages(0);
            mGpsHandler = null;
        }
    }

    public void onStartHandler() {
        // The no-argument Handler constructor binds to the calling thread's looper, here the main
        // thread from onStartCommand.
        mGpsHandler = new Handler() {

            public void handleMessage(Message msg) {

                // On each tick, a fix is read and forwarded only if the tracker can locate; either
                // way the next tick is scheduled.
                super.handleMessage(msg);

                // Check if GPS enabled
                if (mGps.canGetLocation()) {

                    // Get latitude, longitude
                    mLatitude  = mGps.getLatitude();
                    mLongitude = mGps.getLongitude();
                    Log.d(TAG, "onStartHandler() -> mLatitude : " + mLatitude  );
                    Log.d(TAG, "onStartHandler() -> mLongitude : " + mLongitude  );

                    // Callback
                    GpsServiceStartBridge.callbackData(getApplicationContext(), mLatitude, mLongitude);
                }

                // Reposting unconditionally keeps polling even while no location is available;
                // only stopMonitor breaks the chain.
                sendEmptyMessageDelayed(0, mGpsIntervalTime * mOneSeconds);
            }
        };

        startMonitor();
    }

    public void onReasumeHandler() {
        // Same loop as onStartHandler, differing only in the bridge that receives each fix.
        mGpsHandler = new Handler() {

            public void handleMessage(Message msg) {

                super.handleMessage(msg);

                // Check if GPS enabled
                if (mGps.canGetLocation()) {

                    // Get latitude, longitude
                    mLatitude  = mGps.getLatitude();
                    mLongitude = mGps.getLongitude();
                    Log.d(TAG, "onStartHandler() -> mLatitude : " + mLatitude  );
                    Log.d(TAG, "onStartHandler() -> mLongitude : " + mLongitude  );

                    // Callback
                    GpsServiceResumeBridge.callbackData(getApplicationContext(), mLatitude, mLongitude);
                }

                sendEmptyMessageDelayed(0, mGpsIntervalTime * mOneSeconds);
            }
        };

        startMonitor();
    }
}
