/*
 * Returns the device's latitude and longitude to the script, read through a GPSTracker built on
 * the application context. ACCESS_FINE_LOCATION is checked first. If it is missing, it is
 * requested with code 0, and onRequestPermissionResult calls getGPSInfo after a grant, answering
 * through the callback saved in mCallback.
 */
package com.alvaza.core.hybrid.bridges.gps;

import android.Manifest;
import android.content.pm.PackageManager;

import com.alvaza.core.hybrid.Bridge;
import com.alvaza.core.hybrid.BridgeCallback;
import com.alvaza.core.hybrid.BridgeResult;

import org.json.JSONException;
import org.json.JSONObject;

//**************************************************************************************
//* 브릿지 클래스 (Bridge ) 구현 									*
//**************************************************************************************
public class GPSInfoBridge extends Bridge
{

	// GPSTracker class
	GPSTracker gps;
	
	/**
	 * These hold the last coordinates read by getGPSInfo. They stay 0.0 until a reading succeeds
	 * and are reported again when a later reading is unavailable.
	 */
	private double mLatitude;
	private double mLongitude;
	BridgeCallback mCallback;

	@Override
	public boolean jsToNative(String functionName, JSONObject param, BridgeCallback callback) {
		if( getFunctionName().equals(functionName) )
		{
			mCallback = callback;

			boolean accessFineLocationState = getManager().hasPermission(Manifest.permission.ACCESS_FINE_LOCATION);

			if( accessFineLocationState ) {
				try {
					getGPSInfo();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				getManager().requestPermission(this, 0, Manifest.permission.ACCESS_FINE_LOCATION);
			}
			return true;
		}
		return false;
	}

    /**
     * A new GPSTracker is created on every call. When canGetLocation is false, the result carries
     * resultCode 1 with the coordinates kept from the previous successful reading.
     */
    private void getGPSInfo() throws JSONException {
		// Create class object
		gps = new GPSTracker(getActivity().getApplicationContext());

		// check if GPS enabled
		try{
			JSONObject object = new JSONObject();
			if (gps.canGetLocation()) {

				mLatitude = gps.getLatitude();
				mLongitude = gps.getLongitude();

				object.put("resultCode", 0);
				object.put("latitude", mLatitude);
				object.put("longitude", mLongitude);

			}else{
				object.put("resultCode", 1);
				object.put("latitude", mLatitude);
				object.put("longitude", mLongitude);
			}
			mCallback.success(object);

		}catch (Exception e){

			// Failures in the tracker or in building the JSON are sent to the error callback with
			// the exception text.
			e.printStackTrace();
			mCallback.error(e.toString());
		}
    }

	@Override
	public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) throws JSONException {
		// Any denied permission sends an error result and stops; otherwise, request code 0 runs
		// the lookup again.
		for (int i : grantResults) {
			if (i == PackageManager.PERMISSION_DENIED) {
				mCallback.sendResult(new BridgeResult(BridgeResult.Status.ERROR, "permission denied"));
				return; // 하나라도 거절하면 승인 하지 않음
			}
		}
		if ( requestCode == 0 ) {
			getGPSInfo();
		}
	}
}
