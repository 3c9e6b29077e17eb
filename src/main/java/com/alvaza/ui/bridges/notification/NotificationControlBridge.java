/*
 * Sends the user's notification preference, along with device and app identifiers, to the portal's
 * notificationControl endpoint and relays the reply to JavaScript. The user id comes from the
 * call, or from the shared app data when the call has none. The preference flag may arrive as a
 * boolean, a number or a string, and is normalized to 0, 1 or -1 before the POST. Only replies
 * that carry a resultCode reach the success callback.
 */
package com.alvaza.ui.bridges.notification;

import android.os.Build;
import android.provider.Settings;

import com.alvaza.core.AppConfig;
import com.alvaza.core.AppData;
import com.alvaza.core.common.Utils;
import com.alvaza.core.http.HttpHelper;
import com.alvaza.core.http.error.ErrorResult;
import com.alvaza.core.http.processor.IJsonProcessor;
import com.alvaza.core.hybrid.Bridge;
import com.alvaza.core.hybrid.BridgeCallback;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationControlBridge extends Bridge {
	private String TAG = NotificationControlBridge.class.getSimpleName();
	private String mUserID = ""; 				/** UserID */
	private BridgeCallback mCallback;
	
	@Override
	public boolean jsToNative(String functionName, JSONObject param, final BridgeCallback callback) throws JSONException {
		mCallback = callback;
		if (getFunctionName().equals(functionName)) {
			// The caller's userID takes precedence; the stored id is used only when the key is
			// absent.
			if(param.has("userID"))
				mUserID = param.getString("userID");
			else
				mUserID = AppData.getInstance().getUserID();
			
			// -1 is sent when isNotiCheck is absent. The mapping is inverted: a checked flag
			// becomes 0 and an unchecked one becomes 1.
			int notiValue = -1;
			if(param.has("isNotiCheck"))	{
				try {
					boolean isNotiCheck = param.getBoolean("isNotiCheck");
					if(isNotiCheck)
						notiValue = 0;
					else
						notiValue = 1;
				} catch (Exception e) {
					try {
						// Integer fallback, e.g. isNotiCheck 1 gives 0, while 2 or 0 gives 1.
						notiValue = param.getInt("isNotiCheck") == 1 ? 0 : 1;
					} catch (Exception e2) {
						String strNoti = param.getString("isNotiCheck");
						// Lowercasing lets "TRUE" map to 0 like "1"; any other text maps to 1.
						strNoti = strNoti.toLowerCase();
						if(strNoti.equals("1") || strNoti.equals("true"))
							notiValue = 0;
						else
							notiValue = 1;
					}
				}
			}

			try {
				/** KID (Android ID) */
				String deviceID = Settings.Secure.getString(getActivity().getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
				/** Push ID */
				String pushID = AppConfig.getInstance(getActivity().getApplicationContext()).getAuthKey();
				/** MDN */
				String phoneNumber = Utils.getPhoneNumber(getActivity().getApplicationContext());
				String url = AppConfig.getInstance(getActivity().getApplicationContext()).getPortalURL()+"/mobile/notificationControl";
				
				HashMap<String, String> dataParam = new HashMap<String, String>();
				dataParam.put("packageName", Utils.getPackageName(getActivity().getApplicationContext()));
				dataParam.put("deviceID", deviceID);
				dataParam.put("pushID", pushID);
				dataParam.put("userID", mUserID);
				dataParam.put("os", "Android");
				dataParam.put("osVersion", Build.VERSION.RELEASE);
				dataParam.put("mdn", phoneNumber);
				dataParam.put("manufacturer", Build.MANUFACTURER);
				dataParam.put("model", Utils.getModelName());
				// Sent as text, e.g. isNotiCheck true goes out as "0".
				dataParam.put("isNotiCheck", String.valueOf(notiValue));
				
				HttpHelper.runPostHttp(url, dataParam, new IJsonProcessor() {
					@Override
					public void httpResponse(JSONObject jsonObject) {
						// A reply without resultCode is dropped, so neither success nor error
						// reaches the page.
						if (jsonObject.has("resultCode"))
							callback.success(jsonObject);
					}
				
					@Override
					public void responseError(ErrorResult errorResult) {
						callback.error((errorResult.errorMessage));
					}

					@Override
					public void httpError(ErrorResult errorResult) {
						callback.error((errorResult.errorMessage));
					}
				});
				
			} catch (Exception e) {
				e.printStackTrace();
				// Failures while gathering device data or starting the request reach the page as
				// the exception's message string.
				callback.error(e.getMessage());
			}
			return true;
		}
		return false;
	}
}
