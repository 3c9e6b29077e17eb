/*
 * Handles two broadcast actions named after the package: ".KaonPushMessage" brings a push to post
 * through PushHelper.notification, and ".notification" handles the user opening one. Every
 * broadcast briefly wakes the screen and strips the google.* delivery fields from pushData first.
 * For ".notification" it reports the message as read to the portal's /mobile/readMessage in the
 * background. It then opens an "openUrl" if present, and either runs "executeUrl" or, when the app
 * is not in the foreground, starts the main activity with the push type and data.
 */
package com.alvaza.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.util.Log;

import com.alvaza.core.AppConfig;
import com.alvaza.core.common.KempLog;
import com.alvaza.ui.common.PackageHelper;
import com.alvaza.ui.common.PushHelper;
import com.rx2androidnetworking.Rx2AndroidNetworking;

import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

import org.chromium.base.ContextUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class PushReceiver extends BroadcastReceiver {

    public static String TAG = "PushReceiver";

    @Override
    public void onReceive(final Context context, final Intent intent) {
        Log.d(TAG, "intent.getAction() : " + intent.getAction());
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // ACQUIRE_CAUSES_WAKEUP turns the screen on, and acquire(3000) releases the lock by itself
        // after three seconds, so no release call follows.
        PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "KEMP");
        wakeLock.acquire(3000);

        String pushType = intent.getStringExtra("pushType");
        String pushData = intent.getStringExtra("pushData");
        int badgeCount = intent.getIntExtra("badge", -1);

        // Cleaned before the action check so both branches work on data without the google.*
        // fields.
        pushData = removeGoogleElementFromPush(pushData);


        if( intent.getAction().equals(context.getPackageName() + ".KaonPushMessage") ){

            Log.d(TAG, "pushType : " + pushType);
            Log.d(TAG, "pushData : " + pushData);

            // Both branches make the same call, so a notification is posted whether or not the app
            // is in the foreground.
            if (PushHelper.isForeground(context) == false) {

                //noti
                PushHelper.notification(context, pushType, pushData, badgeCount);

            } else {

                PushHelper.notification(context, pushType, pushData, badgeCount);
            }
        }
        else if( intent.getAction().equals(context.getPackageName() + ".notification") ) {

            try {
                //메시지 읽음 처리
                JSONObject jsonObject = new JSONObject(pushData);
                if( jsonObject.has("messageID") ){
                    // A messageID that is not a number makes getInt throw; the outer catch then
                    // skips the URL handling and the activity launch as well.
                    int messageID = jsonObject.getInt("messageID");

                    HashMap<String, Object> params = new HashMap<>();
                    params.put("authKey", AppConfig.getInstance(context).getAuthKey());
                    params.put("messageID", messageID);

                    String mFullPortal = AppConfig.getInstance(context).getPortalURL();
                    // subscribeOn(io) runs the request off the main thread, and onReceive returns
                    // before any reply; the outcome is only logged.
                    Rx2AndroidNetworking.post(mFullPortal + "/mobile/readMessage")
                            .addBodyParameter(params)
                            .build()
                            .getJSONObjectObservable()
                            .subscribeOn(Schedulers.io())
                            .subscribe(new Consumer<JSONObject>() {
                                @Override
                                public void accept(JSONObject response) throws Exception {
                                    KempLog.e(TAG, "read message : " + response.toString());
                                }
                            }, new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable throwable) throws Exception {
                                    KempLog.e(TAG, "read message error : " + throwable.getMessage());
                                }
                            });
                }

                if( jsonObject.has("openUrl") ){
                    // Each URL key has its own try, so a bad value in one does not stop the steps
                    // after it.
                    try {
                        String openUrl = jsonObject.getString("openUrl");
                        PushHelper.openUrl(context, openUrl);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // An "executeUrl" and the main-activity launch exclude each other, while an
                // "openUrl" can happen alongside either.
                if( jsonObject.has("executeUrl") ){
                    try {

                        String openUrl = jsonObject.getString("executeUrl");
                        PushHelper.excuteURL(context, openUrl);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                else {
                    if( PushHelper.isForeground(context) == false){
                        Class<?> startClass = PackageHelper.getActiveClass(ContextUtils.getApplicationContext(), ".MainActivity", 0);
                        // Falls back to MainActivity when no active class matching ".MainActivity"
                        // is found.
                        if( startClass == null )
                            startClass = MainActivity.class;

                        Intent activity = new Intent(context, startClass);
                        // NEW_TASK is required because a receiver's context is not an Activity.
                        activity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        activity.putExtra("pushType", pushType);
                        activity.putExtra("pushData", pushData);
                        context.startActivity(activity);

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();

            }
        }
    }

    /**
     * Parses the payload, drops the listed google.* keys and serializes it again; for example
     * {"title":"a","google.ttl":60} becomes {"title":"a"}. If parsing throws, the exception is
     * caught and the input is returned unchanged.
     */
    private String removeGoogleElementFromPush(String pushData) {

        try {
            JSONObject jsonObject = new JSONObject(pushData);
            if( jsonObject.has("google.delivered_priority") )
                jsonObject.remove("google.delivered_priority");

            if( jsonObject.has("google.sent_time") )
                jsonObject.remove("google.sent_time");

            if( jsonObject.has("google.ttl") )
                jsonObject.remove("google.ttl");

            if( jsonObject.has("google.original_priority") )
                jsonObject.remove("google.original_priority");

            if( jsonObject.has("google.message_id") )
                jsonObject.remove("google.message_id");

            if( jsonObject.has("google.message_id") )
                jsonObject.remove("google.message_id");

            return jsonObject.toString();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return pushData;
    }

}
