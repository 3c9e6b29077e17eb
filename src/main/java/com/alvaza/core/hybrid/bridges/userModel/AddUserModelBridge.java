/*
 * Merges data into the shared user model held by AppData and returns the resulting model to
 * JavaScript.
 */
package com.alvaza.core.hybrid.bridges.userModel;

import com.alvaza.core.AppData;
import com.alvaza.core.hybrid.Bridge;
import com.alvaza.core.hybrid.BridgeCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class AddUserModelBridge extends Bridge {
	@Override
	public boolean jsToNative(String functionName, JSONObject param, BridgeCallback callback) throws JSONException {
		if(getFunctionName().equals(functionName)) {
			// Starts from the stored model. A "userModel" parameter replaces it wholesale, and a
			// "key"/"value" pair is then written on top of whichever model results.
			JSONObject userModel = AppData.getInstance().getUserModelJson();
			if (param.has("userModel")) {
				userModel = param.getJSONObject("userModel");
				AppData.getInstance().setUserModel(userModel);
			}

			if (param.has("key") && param.has("value")) {
				if (userModel == null) {
					userModel = new JSONObject();
				}

				String key = param.getString("key");

				// get keeps the value's JSON type. For example, a stored {"a":1} with key "b" and
				// value 2 becomes {"a":1,"b":2}.
				Object value = param.get("value");

				userModel.put(key, value);

				AppData.getInstance().setUserModel(userModel);
			}

			// An error is reported only when nothing was stored and neither input was given.
			if (userModel != null) {
				callback.success(userModel);
			} else {
				callback.error("UserModel is Null");
			}

			return true;
		}
		return false;
	}
}
