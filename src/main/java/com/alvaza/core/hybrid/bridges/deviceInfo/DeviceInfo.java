/*
 * Collects user and device identifiers and returns them to the script in one JSON object.
 * READ_PHONE_STATE is checked first. If it is missing, it is requested with code 0, and
 * onRequestPermissionResult resumes with getInfo once it is granted. The callback is stored in
 * mCallback so the later permission path can still answer the original call.
 */
package com.alvaza.core.hybrid.bridges.deviceInfo;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;

import com.alvaza.core.AppData;
import com.alvaza.core.common.Utils;
import com.alvaza.core.hybrid.Bridge;
import com.alvaza.core.hybrid.BridgeCallback;
import com.alvaza.core.hybrid.BridgeResult;

import org.json.JSONException;
import org.json.JSONObject;

// 설명			: 단말 정보 조회
public class DeviceInfo extends Bridge
{
	BridgeCallback mCallback;

	@Override
	public boolean jsToNative(String functionName, JSONObject param, BridgeCallback callback) throws JSONException {
		if( getFunctionName().equals(functionName) ) {
			mCallback = callback;
			boolean readPhoneState = getManager().hasPermission(Manifest.permission.READ_PHONE_STATE);
			if( readPhoneState ) {
				getInfo();
			} else {
				getManager().requestPermission(this, 0, Manifest.permission.READ_PHONE_STATE);
			}
			return true;
		}
		return false;
	}

	/**
	 * Builds the result from AppData's user model and the Utils helpers. userID stays null when
	 * there is no user model or it lacks "userID"; org.json's put with a null value removes the
	 * key, so "UserID" is then absent.
	 */
	private void getInfo() throws JSONException {
		JSONObject userModel = AppData.getInstance().getUserModelJson();
		String userID = null;
		if ( userModel != null ) {
			try { userID = userModel.getString("userID"); } catch (JSONException e) { e.printStackTrace(); }
		}
		JSONObject object = new JSONObject();

		object.put("UserID",	userID );
		object.put("IMEI",		Utils.getImei(getActivity().getApplicationContext()) );
		object.put("MDN",		Utils.getPhoneNumber(getActivity().getApplicationContext()) );
		object.put("Model",		Utils.getModelName());
		object.put("OSVer",		Build.VERSION.RELEASE);
		object.put("manufacturer", Utils.getManufacturer());
		object.put("OS",		"Android");
		object.put("deviceID",	Utils.getDeviceID(getActivity().getApplicationContext()));
		object.put("Telecom", Utils.getTelecomOperation(getActivity().getApplicationContext()));

		if ( mCallback != null ) {
			mCallback.success(object);
		}
	}

	@Override
	public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) throws JSONException {
		// A single denied permission ends the request with an error result. An empty grantResults
		// array passes straight on to the request-code check.
		for (int i : grantResults) {
			if (i == PackageManager.PERMISSION_DENIED) {
				mCallback.sendResult(new BridgeResult(BridgeResult.Status.ERROR, "permission denied"));
				return; // 하나라도 거절하면 승인 하지 않음
			}
		}
		if ( requestCode == 0 ) {
			getInfo();
		}
	}
}
