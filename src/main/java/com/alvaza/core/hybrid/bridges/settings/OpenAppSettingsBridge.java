/*
 * Opens this app's settings screen through Utils.openAppSettings when a matching call arrives; the
 * callback is never used.
 */
package com.alvaza.core.hybrid.bridges.settings;

import com.alvaza.core.common.Utils;
import com.alvaza.core.hybrid.Bridge;
import com.alvaza.core.hybrid.BridgeCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 디바이스 PlugIn App 설정으로 가는 브릿지
 */
public class OpenAppSettingsBridge extends Bridge {
    @Override
    public boolean jsToNative(String functionName, JSONObject paramJsonObject, BridgeCallback callback) throws JSONException {
        if (getFunctionName().equals(functionName)) {
            // Any exception from opening the screen is printed and swallowed, so the method
            // returns true for every matching name.
            try {
                Utils.openAppSettings(getActivity().getApplicationContext());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        } else {
            return false;
        }
    }
}
