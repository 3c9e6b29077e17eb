/*
 * Answers the page's badge-count request with the count stored in shared preferences under
 * "badge". The count defaults to 0 and is sent as resultCode 0 plus result.
 */
package com.alvaza.core.hybrid.bridges.badge;

import com.alvaza.core.common.SharedPreferenceHelper;
import com.alvaza.core.hybrid.Bridge;
import com.alvaza.core.hybrid.BridgeCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class GetBadgeCountBridge extends Bridge {

    public GetBadgeCountBridge() { }

    @Override
    public boolean jsToNative(String functionName, JSONObject param, BridgeCallback callback) throws JSONException {
        if(getFunctionName().equals(functionName)) {
            try {
                int badgeCount = SharedPreferenceHelper.getSharedPreferenceInt(getActivity().getApplicationContext(), "badge", 0);

                JSONObject result = new JSONObject();
                result.put("resultCode", 0);
                result.put("result", badgeCount);

                callback.success(result);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Returns true even when building the JSON failed, so the call counts as handled
            // although the callback may never have fired.
            return true;
        }
        return false;
    }
}
