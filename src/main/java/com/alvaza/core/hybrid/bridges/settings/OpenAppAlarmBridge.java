/*
 * Opens the device clock app's alarm list at the web page's request. The callback is never used,
 * and any launch failure is printed and swallowed.
 */
package com.alvaza.core.hybrid.bridges.settings;

import android.content.Context;
import android.content.Intent;
import android.provider.AlarmClock;

import com.alvaza.core.hybrid.Bridge;
import com.alvaza.core.hybrid.BridgeCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 안드로이드 내장 시계 앱 여는 브릿지
 */
public class OpenAppAlarmBridge extends Bridge {
    @Override
    public boolean jsToNative(String functionName, JSONObject paramJsonObject, BridgeCallback callback) throws JSONException {
        if (getFunctionName().equals(functionName)) {
            try {
                openAppAlarm(getActivity().getApplicationContext());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * 디바이스 시계 설정 여는 함수
     * @param context
     */
    private void openAppAlarm(Context context) {
        Intent openClockIntent = new Intent(AlarmClock.ACTION_SHOW_ALARMS);
        // The intent is started from the application context rather than an Activity. Android
        // requires FLAG_ACTIVITY_NEW_TASK in that case, and without it startActivity throws.
        openClockIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(openClockIntent);
    }
}
