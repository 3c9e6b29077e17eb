/*
 * Reports the device's current connection type to JavaScript as a resultCode and result pair: 2
 * and wifi, 1 and mobile, or 0 and none. The state is read synchronously from ConnectivityManager,
 * so the callback fires before jsToNative returns.
 */
package com.alvaza.ui.bridges.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.alvaza.core.hybrid.Bridge;
import com.alvaza.core.hybrid.BridgeCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class NetworkStateBridge extends Bridge {
	private NetworkInfo mNetworkState;
	
	private String mType;
	private int mTypeValue = -1;
	
	private BridgeCallback mCallback;

	@Override
	public boolean jsToNative(String functionName, JSONObject param, final BridgeCallback callback) throws JSONException {
		// Stored in a field before the name check because sendResult reads the callback from here,
		// not from a parameter.
		mCallback = callback;
		if (getFunctionName().equals(functionName)) {
			try {
				mNetworkState = getNetworkInfo();
				// getActiveNetworkInfo returns null when there is no default network, and that
				// case is reported the same way as a disconnected one.
				if (mNetworkState != null && mNetworkState.isConnected()) {
					if (mNetworkState.getType() == ConnectivityManager.TYPE_WIFI) { /** Wi-Fi */
						mTypeValue = 2;
						mType = "wifi";
					} else if (mNetworkState.getType() == ConnectivityManager.TYPE_MOBILE) { /** 이동통신망 */
						mTypeValue = 1;
						mType = "mobile";
					}
				} else {
					mTypeValue = 0;
					mType = "none";
				}
				
				sendResult(mTypeValue, mType);
			} catch (Exception e) {
				// Any failure here is only printed, so the page gets no callback even though true
				// is returned.
				e.printStackTrace();
			}
			return true;
		}
		return false;
	}

	private NetworkInfo getNetworkInfo() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		return networkInfo;
	}

	private void sendResult(int resultCode, String result) throws JSONException {
		JSONObject object = new JSONObject();
		object.put("resultCode", resultCode);
		object.put("result", result);
		mCallback.success(object);
	}
}
