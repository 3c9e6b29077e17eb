package com.alvaza.core.hybrid.bridges.orientation;

import android.content.pm.ActivityInfo;

import com.alvaza.core.hybrid.Bridge;
import com.alvaza.core.hybrid.BridgeCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 디바이스 화면 방향을 가로모드 or 세로모드로 변경
 */
public class ChangeOrientationBridge extends Bridge {

    /**
     * jsToNative 이벤트 받았을때 호출되는 함수
     * @param functionName
     * @param paramJsonObject
     * @param callback
     * @return
     * @throws JSONException
     */
    @Override
    public boolean jsToNative(String functionName, JSONObject paramJsonObject, BridgeCallback callback) throws JSONException {
        if (getFunctionName().equals(functionName)) {
            // getString throws JSONException when "orientation" is absent, and the exception goes
            // to the caller. Any value other than "landscape" selects portrait.
            if (paramJsonObject.getString("orientation").equals("landscape")) { // 가로모드
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else { // 세로모드
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            return true;
        } else {
            return false;
        }
    }
}
