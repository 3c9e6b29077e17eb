/*
 * Registers the device for push messages under a user ID supplied by the web page. A matching call
 * reads userID and, when it is non-empty, hands it to HttpHelper.runRegistPush with an
 * IJsonProcessor. The outcome arrives later through one of that processor's three methods, not
 * before jsToNative returns. On success the server JSON is passed on and the ID is stored in
 * AppData, while both error paths reply with resultCode and result taken from the ErrorResult.
 */
package com.alvaza.core.hybrid.bridges.pushRegister;

import com.alvaza.core.AppData;
import com.alvaza.core.common.KempLog;
import com.alvaza.core.http.HttpHelper;
import com.alvaza.core.http.error.ErrorResult;
import com.alvaza.core.http.processor.IJsonProcessor;
import com.alvaza.core.hybrid.Bridge;
import com.alvaza.core.hybrid.BridgeCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class PushRegisterBridge extends Bridge {
    private static final String TAG = PushRegisterBridge.class.getSimpleName();

    /**
     * UserID를 이용해 사용자가 푸시 등록을 할 수 있는 브릿지
     * @param functionName jsToNative 함수명
     * @param paramJsonObject jsToNative 파라미터(userID 포함)
     * @param callback 콜백함수
     * @return 성공여부
     */
    @Override
    public boolean jsToNative(String functionName, JSONObject paramJsonObject, BridgeCallback callback) {
        if (getFunctionName().equals(functionName)) {
            try {
                // getString throws if userID is absent. The catch below prints the exception, and
                // the method still returns true without sending any reply.
                String id = paramJsonObject.getString("userID");

                if (id != null && !id.equals("")) {
                    HttpHelper.runRegistPush(getActivity().getApplicationContext(), id, new IJsonProcessor() {

                        @Override
                        public void httpResponse(JSONObject jsonObject) {
                            KempLog.d(TAG, "runRegistPush httpResponse : " + jsonObject.toString());
                            callback.success(jsonObject);

                            // The ID is saved only in the success path, so AppData keeps its
                            // previous user ID when registration fails.
                            AppData.getInstance().setUserID(id);
                        }

                        @Override
                        public void responseError(ErrorResult e) {
                            KempLog.d(TAG, "runRegistPush responseError : " + e.toString());

                            // If the ErrorResult's message is null, result is left out of the
                            // object, because JSONObject.put removes the key for a null value.
                            JSONObject jsonObject = new JSONObject();
                            try {
                                jsonObject.put("resultCode", e.resultCode);
                                jsonObject.put("result", e.errorMessage);
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }
                            callback.error(jsonObject);
                        }

                        @Override
                        public void httpError(ErrorResult errorResult) {
                            JSONObject jsonObject = new JSONObject();
                            try {
                                jsonObject.put("resultCode", errorResult.resultCode);
                                jsonObject.put("result", errorResult.errorMessage);
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }
                            callback.error(jsonObject);
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        } else {
            return false;
        }
    }
}
