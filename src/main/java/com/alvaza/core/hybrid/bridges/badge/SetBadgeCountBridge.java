/*
 * Runs one page call: when the requested function name is this bridge's, it saves the count,
 * broadcasts it to the launcher when a launcher class is found, and answers the page with
 * resultCode 0 and the count under "result".
 */
package com.alvaza.core.hybrid.bridges.badge;

import android.content.Context;
import android.content.Intent;

import com.alvaza.core.common.SharedPreferenceHelper;
import com.alvaza.core.hybrid.Bridge;
import com.alvaza.core.hybrid.BridgeCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stores the badge count the page gives under "badge", which GetBadgeCountBridge reads, and
 * shows it on the launcher icon.
 */
public class SetBadgeCountBridge extends Bridge {

    @Override
    public boolean jsToNative(String functionName, JSONObject param, BridgeCallback callback) throws JSONException {
        if (getFunctionName().equals(functionName)) {
            // getInt throws JSONException when "badge" is missing or not a number, so jsToNative
            // ends before anything is saved and the callback is never called.
            int badgeCount = param.getInt("badge");
            Context context = getActivity().getApplicationContext();
            SharedPreferenceHelper.setSharedPreferenceInt(context, "badge", badgeCount);

            String launcherClassName = InitBadgeCountBridge.getLauncherClassName(context);
            // Without a launcher class name the broadcast is skipped, but the count is still saved
            // and reported to the page as a success.
            if (launcherClassName != null) {
                Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
                intent.putExtra("badge_count", badgeCount);
                intent.putExtra("badge_count_package_name", context.getPackageName());
                intent.putExtra("badge_count_class_name", launcherClassName);
                context.sendBroadcast(intent);
            }

            JSONObject result = new JSONObject();
            result.put("resultCode", 0);
            result.put("result", badgeCount);
            callback.success(result);
            return true;
        }
        // False tells the caller that this bridge did not handle the function name.
        return false;
    }
}
