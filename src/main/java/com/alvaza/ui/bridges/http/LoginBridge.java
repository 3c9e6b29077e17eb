/*
 * Takes an id and password from the JavaScript call, passes them with the application context to
 * the login helper, and relays the result through the bridge callback. A JSON response is logged
 * and passed through unchanged. Both error kinds are turned into an object with resultCode and
 * result. The login runs asynchronously, so true is returned as soon as the function name matches.
 */
package com.alvaza.ui.bridges.http;

import com.alvaza.core.common.KempLog;
import com.alvaza.core.http.HttpHelper;
import com.alvaza.core.http.error.ErrorResult;
import com.alvaza.core.http.processor.IJsonProcessor;
import com.alvaza.core.hybrid.Bridge;
import com.alvaza.core.hybrid.BridgeCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginBridge extends Bridge {
   private static final String TAG = "LoginBridge";

	@Override
	public boolean jsToNative(String functionName, final JSONObject param, final BridgeCallback callback) {
		if (getFunctionName().equals(functionName)) {
			try {
				String id = param.getString("id");
				String password = param.getString("password");
			if (id != null && password != null) {

					HttpHelper.runLogin(getActivity().getApplicationContext(), id,	password, 
							new IJsonProcessor() {
						
						@Override
						public void httpResponse(JSONObject jsonObject) {
							KempLog.d(TAG, "Login httpResponse : " + jsonObject.toString());
							callback.success(jsonObject);
						}
						
						@Override
						public void responseError(ErrorResult errorResult) {
							KempLog.d(TAG, "Provisioning responseError : " + errorResult.toString());
							
							JSONObject jsonObject = new JSONObject();
							try {
								// Same error shape as HttpBridge, so the page reads resultCode and
								// result the same way for either failure kind.
								jsonObject.put("resultCode", errorResult.resultCode);
								jsonObject.put("result", errorResult.errorMessage);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							callback.error(jsonObject);
						}
						
						@Override
						public void httpError(ErrorResult errorResult) {
							JSONObject jsonObject = new JSONObject();
							try {
								jsonObject.put("resultCode", errorResult.resultCode);
								jsonObject.put("result", errorResult.errorMessage);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							callback.error(jsonObject);
						}
					});
				}
			} catch (JSONException e) {
				// Reached when id or password is missing from the call; the page then receives an
				// empty JSON object, with neither code nor message.
				e.printStackTrace();
				callback.error(new JSONObject());
			}
			return true;
		}
		return false;
	}
}
