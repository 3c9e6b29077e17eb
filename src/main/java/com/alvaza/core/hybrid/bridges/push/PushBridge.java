package com.alvaza.core.hybrid.bridges.push;

import android.text.TextUtils;

import com.alvaza.core.hybrid.Bridge;
import com.alvaza.core.hybrid.BridgeCallback;

import org.json.JSONObject;

/**
 * firebase push 메시지 받았을때 사용되는 브릿지
 */
public class PushBridge extends Bridge {
    /**
     * Holds a push that arrived before a callback function name was fixed. It is sent once a
     * callback registers.
     */
    private JSONObject mPushData;
    private BridgeCallback mCallback;

    /**
     * PlugIn쪽에서 웹으로 데이터 보내기위해 등록해는 브릿지
     * @param functionName jsToNative 함수명
     * @param paramJsonObject jsToNative 파라미터(없어도 됨)
     * @param callback 콜백함수
     * @return 성공여부
     */
    @Override
    public boolean jsToNative(String functionName, JSONObject paramJsonObject, BridgeCallback callback) {
        if (getFunctionName().equals(functionName)) {
            mCallback = callback;
            // A pending push is delivered as soon as the web side registers. mPushData is then
            // cleared, so later registrations do not deliver it again.
            if (mPushData != null) {
                mCallback.success(mPushData);
                mPushData = null;
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * PushBridge 고정형인지 확인 (고정형:웹뷰에서 PushBridge JS가 동작되서 fixedCallbackFunctionName 설정된 것, 유동형:PlugIn쪽에서 PushBridge를 등록하는 것)
     * @param paramJsonObject
     * @return
     */
    @Override
    public boolean jsToNative(JSONObject paramJsonObject) {
        // In fixed mode the push goes straight to the web callback. A null payload is skipped but
        // still counts as handled.
        if (isFixedBridge()) { // 고정형 Bridge
            if (paramJsonObject != null) {
                mCallback.success(paramJsonObject);
            }
            return true;

        } else { // 유동형 Bridge
            // Not fixed yet: the push is kept for the next registration, and false reports it as
            // not delivered.
            mPushData = paramJsonObject;
            return false;
        }
    }

    @Override
    public boolean isFixedBridge() {
        // Fixed only once a callback exists and carries a non-empty callback function name.
        if (mCallback != null && !TextUtils.isEmpty(mCallback.getCallbackFunctionName())) {
            return true;
        } else {
            return false;
        }
    }

}
