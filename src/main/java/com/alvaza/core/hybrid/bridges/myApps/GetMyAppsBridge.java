package com.alvaza.core.hybrid.bridges.myApps;

import com.alvaza.core.AppData;
import com.alvaza.core.hybrid.Bridge;
import com.alvaza.core.hybrid.BridgeCallback;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetMyAppsBridge extends Bridge {
    private JSONArray mAppList;

    /**
     * 사용자가 설치한 앱 리스트를 가져오는 브릿지
     * @param functionName jsToNative 함수명
     * @param paramJsonObject jsToNative 파라미터(없어도 됨)
     * @param callback 콜백함수
     * @return 성공여부
     */
    @Override
    public boolean jsToNative(String functionName, JSONObject paramJsonObject, BridgeCallback callback) {
        if (getFunctionName().equals(functionName)) {

            // The list is fetched once and cached, so later changes in AppData are not seen. A
            // null result leaves the field null and is fetched again on the next call.
            if (mAppList == null) {
                mAppList = AppData.getInstance().getAppListJSONArray();
            }
            if (mAppList != null) {
                callback.success(mAppList);
            } else {
                callback.error("MyApps is Null");
            }
            return true;
        } else {
            return false;
        }
    }
}
