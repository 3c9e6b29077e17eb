/*
 * Deletes one key from the shared user model, or the whole model when "clear" is true, and returns
 * what remains to JavaScript.
 */
package com.alvaza.core.hybrid.bridges.userModel;

import com.alvaza.core.AppData;
import com.alvaza.core.hybrid.Bridge;
import com.alvaza.core.hybrid.BridgeCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class RemoveUserModelBridge extends Bridge {
	@Override
	public boolean jsToNative(String functionName, JSONObject param, BridgeCallback callback) throws JSONException {
		if(getFunctionName().equals(functionName)) {
			JSONObject userModel = AppData.getInstance().getUserModelJson();

			// Clearing takes precedence: with "clear" true, any "key" is ignored. A "clear" of
			// false continues to the key step.
			if (param.has("clear")) {
				boolean reset = param.getBoolean("clear");
				if(reset) {
					AppData.getInstance().setUserModel(null);
					callback.success("UserModel is cleared");
					return true;
				}
			}

			if (param.has("key")) {
				// With no stored model a key removal reports an error and returns true.
				if (userModel == null ) {
					callback.error("UserModel is empty");
					return true;
				}

				String key = param.getString("key");

				// Removing a key that is absent leaves the model unchanged, and the model is still
				// saved and returned.
				userModel.remove(key);

				AppData.getInstance().setUserModel(userModel);
			}

			// With neither "clear" nor "key" given, this just reports the stored model.
			if (userModel != null) {
				callback.success(userModel);
			} else {
				callback.error("UserModel is empty");
			}

			return true;
		}
		return false;
	}
}
