/*
 * Answers the web page with the home URL held by the shared AppData instance, as a JSON object
 * with one homeURL key. A JSON error is only logged, and then no answer is sent.
 */
package com.alvaza.core.hybrid.bridges.homeURL;

import com.alvaza.core.AppData;
import com.alvaza.core.hybrid.Bridge;
import com.alvaza.core.hybrid.BridgeCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeURLBridge extends Bridge {
    @Override
    public boolean jsToNative(String functionName, JSONObject jsonObject, BridgeCallback callback) {
        if (getFunctionName().equals(functionName)) {
            JSONObject obj = new JSONObject();

            try {
                obj.put("homeURL", AppData.getInstance().getHomeURL());

                callback.success(obj);
            } catch (JSONException e) {
                e.printStackTrace();
            }



            return true;
        }

        return false;
    }
}
