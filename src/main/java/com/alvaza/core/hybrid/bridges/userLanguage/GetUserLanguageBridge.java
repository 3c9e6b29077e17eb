/*
 * Reports the device's current language code to JavaScript through the success callback. It sends
 * resultCode 0 with the code under "result", or resultCode 1 with no result when the locale yields
 * no language.
 */
package com.alvaza.core.hybrid.bridges.userLanguage;

import com.alvaza.core.hybrid.Bridge;
import com.alvaza.core.hybrid.BridgeCallback;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class GetUserLanguageBridge extends Bridge {
	@Override
	public boolean jsToNative(String functionName, JSONObject param, BridgeCallback callback ) {
		if(getFunctionName().equals(functionName)) {
			// Reads the application context's configuration, which is the same one
			// SetUserLanguageBridge updates.
			Locale locale = getActivity().getApplicationContext().getResources().getConfiguration().locale;
			String lan = locale.getLanguage();
			if(lan != null) {
				JSONObject object = new JSONObject();
				try {
					object.put("resultCode", 0);
					object.put("result", lan);
					callback.success(object);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				JSONObject object = new JSONObject();
				try {
					// The failure case also goes through success(), so JavaScript must check
					// resultCode to tell the two apart.
					object.put("resultCode", 1);
					callback.success(object);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return true;
		}
		return false;
	}
}
