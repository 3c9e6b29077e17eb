/*
 * Checks whether a named package is installed and answers at once: resultCode 0 if it is, -1 if
 * not. If packageName is missing or a JSON error occurs, no answer is sent, but returning true
 * still marks the call as handled.
 */
package com.alvaza.core.hybrid.bridges.isInstalledPackage;

import com.alvaza.core.common.Utils;
import com.alvaza.core.hybrid.Bridge;
import com.alvaza.core.hybrid.BridgeCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class IsInstalledPackageBridge extends Bridge {

    @Override
    public boolean jsToNative(String functionName, JSONObject jsonObject, BridgeCallback callback) {
        if (getFunctionName().equals(functionName)) {
            try {
                String packageName = jsonObject.getString("packageName");

                JSONObject obj = new JSONObject();
                if(Utils.isInstalledPackage(getActivity().getApplicationContext(), packageName)) {
                    obj.put("resultCode", 0);
                } else {
                    obj.put("resultCode", -1);
                }

                callback.success(obj);
            } catch (JSONException e) {
            }
            return true;
        }

        return false;
    }
}
