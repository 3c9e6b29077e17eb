/*
 * Lets the web page save and load string values in the app's SharedPreferences through
 * SharedPreferenceHelper. jsToNative pulls type, key and value from the parameters and passes them
 * to sharedPreferenceAPI. That method writes for type 0, reads for type 1, and answers with an
 * object holding resultCode, key and value. Stored text that parses as a JSON object or array is
 * returned as that structure rather than as a string.
 */
package com.alvaza.core.hybrid.bridges.sharedPreferences;

import com.alvaza.core.common.SharedPreferenceHelper;
import com.alvaza.core.common.Utils;
import com.alvaza.core.hybrid.Bridge;
import com.alvaza.core.hybrid.BridgeCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * SharedPreferences에 값들을 등록해주는 브릿지
 */
public class SharedPreferencesBridge extends Bridge {
    private static final String TAG = "SharedPreferencesBridge";

    @Override
    public boolean jsToNative(String functionName, JSONObject paramJsonObject, BridgeCallback callback) {
        if (getFunctionName().equals(functionName)) {
            // These defaults apply when a field is absent or unreadable. A default type of 0 means
            // a request with no type is treated as a save, and a null key is rejected further
            // down.
            int type = 0;
            String key = null;
            String value = null;
            if (paramJsonObject.has("type")) {
                try {
                    type = paramJsonObject.getInt("type");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (paramJsonObject.has("key")) {
                try {
                    key = paramJsonObject.getString("key");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (paramJsonObject.has("value")) {
                try {
                    value = paramJsonObject.getString("value");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            sharedPreferenceAPI(type, key, value, callback);
            return true;
        } else {
            return false;
        }
    }

    /**
     * SharedPreferences API
     * type :  0=저장 1= 불러오기
     * key : 식별자값
     * value : key에 해당하는 데이터 값
     * @param type 0=저장 1= 불러오기
     * @param key 식별자
     * @param value key에 해당하는 값
     * @param callback 콜백함수
     */
    private void sharedPreferenceAPI(int type, String key, String value, BridgeCallback callback) {
        JSONObject resultJSON = new JSONObject();

        // A request without a key is rejected. It returns resultCode 2
        // through success, not error.
        if (key == null) {
            try {
                resultJSON.put("resultCode", 2);
                resultJSON.put("key", key);
                resultJSON.put("value", value);

                callback.success(resultJSON); // error 일경우 data안에 key와 value값이 null로 리턴됨
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return;
        }
        // Any type other than 0 or 1 sends no reply.
        if (type == 0) {
            SharedPreferenceHelper.setSharedPreferenceString(getActivity().getApplicationContext(), key, value);
            try {
                resultJSON.put("resultCode", 0);
                resultJSON.put("key", key);

                // The branches read isJSONValid's result as 0 for plain text, 1 for a JSON object,
                // and anything else for a JSON array. For example, a value of {"a":1} is echoed
                // back as a nested object.
                if(Utils.isJSONValid(value) == 0) {
                    resultJSON.put("value", value);
                } else if(Utils.isJSONValid(value) == 1) {
                    resultJSON.put("value", new JSONObject(value));
                } else {
                    resultJSON.put("value", new JSONArray(value));
                }

                callback.success(resultJSON);
            } catch (JSONException e) {
                // This is reached when new JSONObject or new JSONArray rejects the text. The value
                // has already been stored, but no reply is sent.
                e.printStackTrace();
            }

        } else if (type == 1) {
            // An unknown key reads as the default empty string rather than null.
            String jsonText = SharedPreferenceHelper.getSharedPreferenceString(getActivity().getApplicationContext(), key, "");

            try {
                resultJSON.put("resultCode", 1);
                resultJSON.put("key", key);

                if(Utils.isJSONValid(jsonText) == 0) {
                    resultJSON.put("value", jsonText);
                } else if(Utils.isJSONValid(jsonText) == 1) {
                    resultJSON.put("value", new JSONObject(jsonText));
                } else {
                    resultJSON.put("value", new JSONArray(jsonText));
                }

                callback.success(resultJSON);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

}
