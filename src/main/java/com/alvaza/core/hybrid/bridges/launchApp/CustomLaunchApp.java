/*
 * Opens an installed external app from the web page. A package that is not installed gets an error
 * with resultCode -2. Google Maps, matched ignoring case, and any package whose name contains
 * com.waze are opened by a view intent on launchURL bound to that package. Other packages start
 * through their launch intent. Success answers resultCode 0 with a message naming the branch
 * taken, and any exception during launch answers resultCode -1.
 */
package com.alvaza.core.hybrid.bridges.launchApp;

import android.content.Intent;
import android.net.Uri;

import com.alvaza.core.common.Utils;
import com.alvaza.core.hybrid.Bridge;
import com.alvaza.core.hybrid.BridgeCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomLaunchApp extends Bridge {

	@Override
	public boolean jsToNative(String functionName, JSONObject jsonObject, BridgeCallback callback) throws JSONException {
		if (getFunctionName().equals(functionName)) {
			// All five keys are read first, so if any is missing, a JSONException leaves
			// jsToNative before any check or launch.
			String packageName = jsonObject.getString("packageName");
			String launchURL = jsonObject.getString("launchURL");
			String playStoreUrl = jsonObject.getString("playStoreUrl");
			String appStoreUrl = jsonObject.getString("appStoreUrl");
			String notInstalledAppMsg = jsonObject.getString("notInstalledAppMsg");

			if (!Utils.isInstalledPackage(getActivity().getApplicationContext(), packageName)) {
				JSONObject obj = new JSONObject();
				obj.put("resultCode", -2);
				obj.put("message", "The application is not installed.");

				callback.error(obj);
			} else {
				try {
					if(packageName.equalsIgnoreCase("com.google.android.apps.maps")) {
						Intent intentGoogle = new Intent(Intent.ACTION_VIEW);
						intentGoogle.setData(Uri.parse(launchURL));
						intentGoogle.setPackage(packageName);
						getActivity().startActivity(intentGoogle);

						JSONObject obj = new JSONObject();
						obj.put("resultCode", 0);
						obj.put("message", "Google Map App Installed");
						callback.success(obj);
					} else if(packageName.contains("com.waze")){
						Intent intentForLaunchApp = new Intent(Intent.ACTION_VIEW);
						intentForLaunchApp.setData(Uri.parse(launchURL));
						intentForLaunchApp.setPackage(packageName);
						getActivity().startActivity(intentForLaunchApp);

						JSONObject obj = new JSONObject();
						obj.put("resultCode", 0);
						obj.put("message", "Waze App Installed");
						callback.success(obj);
					} else {
						// getLaunchIntentForPackage returns null for a package with no launcher
						// activity. The exception that follows falls into the catch and answers
						// resultCode -1.
						Intent intentForLaunchApp = getActivity().getPackageManager().getLaunchIntentForPackage(packageName);
						// NEW_TASK starts the app in its own task, and SINGLE_TOP reuses the app's
						// top activity if it is already showing.
						intentForLaunchApp.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
						getActivity().startActivity(intentForLaunchApp);

						JSONObject obj = new JSONObject();
						obj.put("resultCode", 0);
						obj.put("message", "external App Installed");
						callback.success(obj);
					}
				} catch (Exception e) {
					JSONObject obj = new JSONObject();
					obj.put("resultCode", -1);
					obj.put("message", "error");
					callback.error(obj);

					e.printStackTrace();
				}
			}

			return true;
		}

		return false;
	}
}
