/*
 * Starts another installed app by package name through its launch intent. A package that is not
 * installed and a package with no launch intent both get an error with resultCode -2. A successful
 * start sends no answer.
 */
package com.alvaza.core.hybrid.bridges.launchApp;

import android.content.Intent;

import com.alvaza.core.common.Utils;
import com.alvaza.core.hybrid.Bridge;
import com.alvaza.core.hybrid.BridgeCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class LaunchApp extends Bridge {
	@Override
	public boolean jsToNative(String functionName, JSONObject jsonObject, BridgeCallback callback) throws JSONException {
		if (getFunctionName().equals(functionName)) {
			// A missing packageName throws a JSONException out of jsToNative before any check.
			String packageName = jsonObject.getString("packageName");

			if (!Utils.isInstalledPackage(getActivity(), packageName)) {
				JSONObject obj = new JSONObject();
				obj.put("resultCode", -2);
				obj.put("message", "The application is not installed.");

				callback.error(obj);
			} else {
				Intent intentForLaunchApp = getActivity().getPackageManager().getLaunchIntentForPackage(packageName);

				if(intentForLaunchApp == null) {
					JSONObject obj = new JSONObject();
					obj.put("resultCode", -2);
					obj.put("message", "The application is not installed.");

					callback.error(obj);

					return true;
				}

				// setFlags replaces any flags the launch intent already had with these two.
				intentForLaunchApp.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
				getActivity().startActivity(intentForLaunchApp);
			}
			return true;
		}

		return false;
	}
}
