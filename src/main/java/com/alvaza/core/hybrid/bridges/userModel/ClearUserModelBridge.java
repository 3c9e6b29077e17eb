/*
 * Erases the shared user model in AppData when called with "clear" set to true.
 */
package com.alvaza.core.hybrid.bridges.userModel;

import com.alvaza.core.AppData;
import com.alvaza.core.hybrid.Bridge;
import com.alvaza.core.hybrid.BridgeCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class ClearUserModelBridge extends Bridge {
	@Override
	public boolean jsToNative(String functionName, JSONObject param, BridgeCallback callback) throws JSONException {
		if(getFunctionName().equals(functionName)) {
			JSONObject userModel = AppData.getInstance().getUserModelJson();

			// When "clear" is missing or false, the method falls through and returns false even
			// though the name matched.
			if (param.has("clear")) {
				// getBoolean accepts a boolean or the text "true"/"false", and throws
				// JSONException for anything else.
				boolean reset = param.getBoolean("clear");
				if(reset) {
					AppData.getInstance().setUserModel(null);
					callback.success("UserModel is cleared");
					return true;
				}
			}
		}
		return false;
	}
}
