/*
 * Forwards the host screen's pause and resume events to the web page. A jsToNative call with a
 * matching name stores its callback and acknowledges it with a success string. After that, each
 * onPause or onResume sends a JSON object through that same callback, with resultCode 2 for pause
 * and 1 for resume. Nothing is sent before registration, and a later registration replaces the
 * stored callback.
 */
package com.alvaza.core.hybrid.bridges.lifeCycle;

import com.alvaza.core.common.KempLog;
import com.alvaza.core.hybrid.Bridge;
import com.alvaza.core.hybrid.BridgeCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class LifeCycleBridge extends Bridge {
    private static final String TAG = "LifeCycleBridge";

    /**
     * Set only by a matching jsToNative call. It stays null until then, so onPause and onResume do
     * nothing.
     */
    private BridgeCallback mCallback;

    /**
     * 라이프 사이클 브릿지를 추가해줌
     * @param functionName jsToNative 함수명
     * @param paramJsonObject jsToNative 파라미터
     * @param callback 콜백함수
     * @return 성공여부
     * @throws JSONException
     */
    @Override
    public boolean jsToNative(String functionName, JSONObject paramJsonObject, BridgeCallback callback) throws JSONException {
        if (getFunctionName().equals(functionName)) {
            mCallback = callback;
            callback.success("lifeCycle is added successfully");
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onPause() {
        if (mCallback != null) {
            KempLog.i(TAG, "onPause");
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("resultCode", 2);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            mCallback.success(jsonObject);
        }
    }

    @Override
    public void onResume() {
        if (mCallback != null) {
            KempLog.i(TAG, "onResume");
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("resultCode", 1);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            mCallback.success(jsonObject);
        }
    }

    @Override
    public boolean needLifeCycleBridge() {
        return true;
    }
}
