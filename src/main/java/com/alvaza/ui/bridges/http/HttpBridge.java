/*
 * Forwards a JavaScript request as an HTTP POST and reports the outcome through the bridge
 * callback. The call supplies a target url and a flat JSON object whose entries become the form
 * fields. The response arrives asynchronously, so jsToNative returns before success or error
 * fires. Server-side and transport failures are both reported as a JSON object with resultCode and
 * result.
 */
package com.alvaza.ui.bridges.http;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvaza.core.http.HttpHelper;
import com.alvaza.core.http.error.ErrorResult;
import com.alvaza.core.http.processor.IJsonProcessor;
import com.alvaza.core.hybrid.Bridge;
import com.alvaza.core.hybrid.BridgeCallback;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpBridge extends Bridge{
	private static final String TAG = "HttpBridge";
	
	@Override
	public boolean jsToNative(String functionName, JSONObject param, final BridgeCallback callback) {
		if (getFunctionName().equals(functionName)) {
			try {
				String url = param.getString("url");
				JSONObject jsonParam = param.getJSONObject("param");
		    	
		    	Gson gson = new Gson();
		    	// Gson turns the nested JSON object into string pairs, e.g. {"id":"a7"} becomes a
		    	// map holding key id with value a7.
		    	Map<String, String> retMap = gson.fromJson(jsonParam.toString(), new TypeToken<HashMap<String, String>>(){}.getType());
		    	
		    	HttpHelper.runPostHttp(url, retMap, new IJsonProcessor() {
					
					@Override
					public void httpResponse(JSONObject jsonObject) {
						callback.success(jsonObject);
					}
					
					@Override
					public void responseError(ErrorResult errorResult) {
						JSONObject jsonObject = new JSONObject();
						try {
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
			} catch (JSONException e) {
				// A missing url or param key ends up here, and the error object then carries only
				// a result message, with no resultCode.
				e.printStackTrace();
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("result", e.getMessage());
				} catch (JSONException ex) {
					ex.printStackTrace();
				}
				callback.error(jsonObject);
			}
			// True means the name matched, not that the request succeeded; the outcome arrives
			// later through the callback.
			return true;
		}
		return false;
	}
}
