/*
 * Lets the page register a back-press handler. The named call stores the page's callback and
 * confirms the registration. Later, the parameter-only call reports a back press through that
 * stored callback, but only while the callback exists and has a function name.
 */
package com.alvaza.core.hybrid.bridges.backPressed;

import android.text.TextUtils;

import com.alvaza.core.hybrid.Bridge;
import com.alvaza.core.hybrid.BridgeCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class BackPressedBridge extends Bridge {

    /**
     * Null until the named call runs. Each later registration replaces it.
     */
    private BridgeCallback mCallback;

    @Override
    public boolean jsToNative(String functionName, JSONObject param, BridgeCallback callback) throws JSONException {
        if (getFunctionName().equals(functionName)) {
            mCallback = callback;

            callback.success("backPress button is added successfully");
            return true;
        }

        return false;
    }

    @Override
    public boolean jsToNative(JSONObject param) throws JSONException {
        // Without a stored callback that has a function name, this returns false and sends
        // nothing.
        if (isFixedBridge()) {
            JSONObject result = new JSONObject();
            result.put("backPressed", 0);
            result.put("resultCode", 0);

            mCallback.success(result);

            return true;
        }
        return false;
    }

    @Override
    public boolean isFixedBridge() {
        return mCallback != null && !TextUtils.isEmpty(mCallback.getCallbackFunctionName());
    }
}
