/*
 * Sets a single key in the shared user model, creating the model if none is stored, and returns
 * the model to JavaScript.
 */
package com.alvaza.core.hybrid.bridges.userModel;

import com.alvaza.core.AppData;
import com.alvaza.core.hybrid.Bridge;
import com.alvaza.core.hybrid.BridgeCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class EditUserModelBridge extends Bridge {
	@Override
	public boolean jsToNative(String functionName, JSONObject param, BridgeCallback callback) throws JSONException {
		if(getFunctionName().equals(functionName)) {
			JSONObject userModel = AppData.getInstance().getUserModelJson();

			if (param.has("key") && param.has("value")) {
				if (userModel == null) {
					userModel = new JSONObject();
				}

				String key = param.getString("key");

				// getString turns non-string values into text, so a value of 5 is stored as "5",
				// unlike AddUserModelBridge, which keeps the JSON type.
				String value = param.getString("value");

				userModel.put(key, value);

				AppData.getInstance().setUserModel(userModel);
			}

			// Without a key/value pair, the call just returns the current model, or an error if
			// none exists.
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
