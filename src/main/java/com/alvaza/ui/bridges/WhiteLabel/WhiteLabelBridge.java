package com.alvaza.ui.bridges.WhiteLabel;

import com.google.gson.Gson;
import com.alvaza.core.common.SharedPreferenceHelper;
import com.alvaza.core.http.model.WhiteLabeling;
import com.alvaza.core.hybrid.Bridge;
import com.alvaza.core.hybrid.BridgeCallback;

import org.chromium.base.ContextUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * On a matching call, this parses the white-label settings the page sends and stores them in shared
 * preferences.
 */
public class WhiteLabelBridge extends Bridge {
    public static String bridge_id;
    static {
        bridge_id = "kemp.setting.whiteLabeling";
    }

    public WhiteLabelBridge() {
    }

    /**
     * 하이브리드 엡(브릿지)에서 네이티브 엡 호출하는 함수
     *
     * @param functionName
     * @return
     * @throws JSONException
     */
    @Override
    public boolean jsToNative(String functionName, JSONObject jsonObject, final BridgeCallback callback) throws JSONException {

        /* function 조건 부분   */
        if( getFunctionName().equals(functionName) ){



            // A null argument skips storing and falls through to the base Bridge handling.
            if(jsonObject != null) {

                parseWhiteLabeling(jsonObject.toString());
                // Success is reported whether or not parseWhiteLabeling stored anything.
                callback.success("Success Call");
                return true;
            }

        }
        // Other function names, and calls with a null object, are handed to Bridge.
        return super.jsToNative(functionName, jsonObject, callback);
    }



    /**
     * Parses the JSON string into WhiteLabeling and stores it when the result is OK
     * @param tParse
     */
    private void parseWhiteLabeling(String tParse) {
        Gson gson = new Gson();
        WhiteLabeling WhiteLabel = gson.fromJson(String.valueOf(tParse), WhiteLabeling.class);

        // The comparison ignores case. Any other result leaves the stored value unchanged.
        if(WhiteLabel.getResult().equalsIgnoreCase("OK")){
            SharedPreferenceHelper.setWhireLabeling(ContextUtils.getApplicationContext(),WhiteLabel);
        }

    }

}
