/*
 * Checks whether the GPS provider is enabled, but only once ACCESS_FINE_LOCATION is held,
 * answering resultCode 0 when it is on and 1 when it is off through the success callback. Without
 * the permission, it requests it with code 0. onRequestPermissionResult then calls
 * checkGPSSettings again after a grant, answering through the callback kept in mCallback.
 */
package com.alvaza.core.hybrid.bridges.gps;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;

import com.alvaza.core.common.KempLog;
import com.alvaza.core.hybrid.Bridge;
import com.alvaza.core.hybrid.BridgeCallback;
import com.alvaza.core.hybrid.BridgeResult;

import org.json.JSONException;
import org.json.JSONObject;

//**************************************************************************************
//* KEMP : 브릿지 클래스 (Bridge ) 구현 									*
//**************************************************************************************
public class GPSSettingsBridge extends Bridge
{

	private static final String	TAG 				= "KEMP "+GPSSettingsBridge.class.getSimpleName();

	BridgeCallback mCallback;

	@Override
	public boolean jsToNative(String functionName, JSONObject param, BridgeCallback callback) throws JSONException
	{
		if( getFunctionName().equals(functionName)) {
			mCallback = callback;
			checkGPSSettings();
			return true;
		}
		return false;
	}

	/**
	 * The LocationManager is fetched before the permission test, but isProviderEnabled is called
	 * only when the permission is held.
	 */
	private void checkGPSSettings() {
		boolean accessFineLocationState = getManager().hasPermission(Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager lm = (LocationManager)getActivity().getSystemService(Context.LOCATION_SERVICE);

		if( accessFineLocationState ) {
			try {
				JSONObject object = new JSONObject();
				if (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
					object.put("resultCode", 0);
					mCallback.success(object);
				} else {
					// This branch only logs; no settings screen is opened, and the off state is
					// returned as a success with resultCode 1.
					KempLog.d(TAG, "gpsSettings() displayPromptForEnablingGPS()");
					object.put("resultCode", 1);
					mCallback.success(object);
				}
			} catch (Exception e) {
				// An exception while building the result is only printed, and the callback
				// receives nothing for this call.
				e.printStackTrace();
			}

		} else {
			getManager().requestPermission(this, 0, Manifest.permission.ACCESS_FINE_LOCATION);
		}
	}

	@Override
	public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) throws JSONException {
		// A single denied permission sends an error result and stops; otherwise, request code 0
		// runs the settings check again.
		for (int i : grantResults) {
			if (i == PackageManager.PERMISSION_DENIED) {
				mCallback.sendResult(new BridgeResult(BridgeResult.Status.ERROR, "permission denied"));
				return; // 하나라도 거절하면 승인 하지 않음
			}
		}
		if ( requestCode == 0 ) {
			checkGPSSettings();
		}
	}
}
