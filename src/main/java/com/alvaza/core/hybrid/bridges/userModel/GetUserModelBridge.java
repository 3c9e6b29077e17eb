/*
 * Hands the user model stored in AppData to JavaScript, or reports an error when none is stored.
 */
package com.alvaza.core.hybrid.bridges.userModel;

import com.alvaza.core.AppData;
import com.alvaza.core.hybrid.Bridge;
import com.alvaza.core.hybrid.BridgeCallback;

import org.json.JSONObject;

public class GetUserModelBridge extends Bridge {
	private JSONObject mUserModel;

	@Override
	public boolean jsToNative(String functionName, JSONObject param, BridgeCallback callback) {
		if(getFunctionName().equals(functionName)) {
			// The field is reloaded from AppData on each matching call before it is used.
			mUserModel = AppData.getInstance().getUserModelJson();
			if (mUserModel != null) {
				callback.success(mUserModel);
			} else {
				callback.error("Usermodel is empty");
			}
			return true;
		}
		return false;
	}
}
