/*
 * Switches the app's locale to US English or Korean from the "language" parameter, then covers the
 * change with a splash image for two seconds. The splash is driven through the manager's fixed
 * splash bridge: type 1 shows it, and type 0, posted two seconds later, hides it.
 */
package com.alvaza.core.hybrid.bridges.userLanguage;

import android.content.res.Configuration;
import android.os.Handler;

import com.alvaza.core.hybrid.Bridge;
import com.alvaza.core.hybrid.BridgeCallback;
import com.alvaza.core.hybrid.kemp.KempBridgeList;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class SetUserLanguageBridge extends Bridge {
	@Override
	public boolean jsToNative(String functionName, JSONObject param, BridgeCallback callback ) throws JSONException {
		if(getFunctionName().equals(functionName)) {
			// language
			String language = param.getString("language");

			Locale locale = getActivity().getApplicationContext().getResources().getConfiguration().locale;

			// Any code other than "en" or "ko" keeps the current locale, so the configuration is
			// rewritten with the same locale.
			if (language.equals("en")) {
				locale = Locale.US;
			} else if (language.equals("ko")) {
				locale = Locale.KOREAN;
			}

			// Only the locale is set on this fresh Configuration before it is applied to the
			// application context's resources.
			Configuration config = new Configuration();
			config.locale = locale;
			getActivity().getApplicationContext().getResources().updateConfiguration(config, getActivity().getApplicationContext().getResources().getDisplayMetrics());

			startSplashImage();

			// A Handler built without a Looper binds to the calling thread's Looper, so this
			// method must run on a thread that has one, such as the main thread.
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				public void run() {
					stopSplashImage();
				}
			}, 2000);
			return true;
		}
		return false;
	}

	/**
	 * Does nothing when the manager has no splash bridge registered.
	 */
	private void startSplashImage() {
		Bridge bridge = getManager().getFixedBridge(KempBridgeList.KEMP_CONTAINER_SPLASH);
		if(bridge != null) {
			JSONObject splashParam = new JSONObject();
			try {
				splashParam.put("type", 1);
				bridge.jsToNative(splashParam);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	private void stopSplashImage() {
		Bridge bridge = getManager().getFixedBridge(KempBridgeList.KEMP_CONTAINER_SPLASH);
		if(bridge != null) {
			JSONObject splashParam = new JSONObject();
			try {
				splashParam.put("type", 0);
				bridge.jsToNative(splashParam);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
