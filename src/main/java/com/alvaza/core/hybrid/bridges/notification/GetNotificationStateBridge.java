/*
 * Reports to the web page whether the app may show notifications. A matching call asks
 * NotificationManagerCompat for the user's notification setting for this app. It answers through
 * success with resultCode 0 when notifications are enabled and 1 when they are disabled.
 */
package com.alvaza.core.hybrid.bridges.notification;

import android.content.Context;
import android.support.v4.app.NotificationManagerCompat;

import com.alvaza.core.hybrid.Bridge;
import com.alvaza.core.hybrid.BridgeCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 알림 온/오프 상태를 가져오는 브릿지
 */
public class GetNotificationStateBridge extends Bridge {

    @Override
    public boolean jsToNative(String functionName, JSONObject paramJsonObject, BridgeCallback callback) throws JSONException {
        if (getFunctionName().equals(functionName)) {
            try {
                boolean isOnOff = getNotificationState(getActivity());
                JSONObject jsonObject = new JSONObject();
                if(isOnOff) {
                    jsonObject.put("resultCode", 0); // 알림권한 On
                } else {
                    jsonObject.put("resultCode", 1); // 알림권한 off
                }
                callback.success(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return true;
        }
        return false;
    }

    /**
     * 알림 상태를 가져오는 함수
     * @param context
     * @return 알림상태 boolean
     */
    private boolean getNotificationState(Context context) {
        // NotificationManagerCompat.from wraps the activity context, so the same call works across
        // Android versions.
        boolean isCheck = NotificationManagerCompat.from(context).areNotificationsEnabled();
        return isCheck;
    }
}
