/*
 * Stops the background location service when the web page asks, and needs fine-location permission
 * first. jsToNative saves the callback, then sends the stop action at once or asks for permission
 * with request code 0. onRequestPermissionResult sends the stop action once every entry is
 * granted. Success is reported as result OK with resultCode 0. If the intent fails to start, the
 * exception text is reported as the error.
 */
package com.alvaza.core.hybrid.bridges.gpsService;

import android.content.Intent;
import android.content.pm.PackageManager;

import com.alvaza.core.hybrid.Bridge;
import com.alvaza.core.hybrid.BridgeCallback;
import com.alvaza.core.hybrid.BridgeResult;

import org.json.JSONException;
import org.json.JSONObject;

public class GpsServiceStopBridge extends Bridge {

    /**
     * An instance field, unlike the start bridge's static one, because only this object's methods
     * report back.
     */
    BridgeCallback mCallback;

    @Override
    public boolean jsToNative(String functionName, JSONObject jsonObject, BridgeCallback callback) {
        if (getFunctionName().equals(functionName)) {
			try {
                mCallback = callback;
				boolean accessFineLocationState = getManager().hasPermission(
						android.Manifest.permission.ACCESS_FINE_LOCATION) ;
				if(accessFineLocationState) {
					try {
						stopGPSInfo();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					// Request code 0 leads onRequestPermissionResult back to stopGPSInfo.
					getManager().requestPermission(this, 0, android.Manifest.permission.ACCESS_FINE_LOCATION);
				}
			} catch (Exception e) {

				e.printStackTrace();
			}
			return true;
        }

        return false;
    }

    private void stopGPSInfo()  throws JSONException {

        JSONObject obj = new JSONObject();

        try {
            Intent serviceStartIntent = new Intent(getActivity().getApplicationContext(), GpsService.class);
            serviceStartIntent.setPackage(getActivity().getApplicationContext().getPackageName());
            serviceStartIntent.setAction("com.alvaza.container.stopMonitor");
            getActivity().getApplicationContext().startService(serviceStartIntent);

            obj.put("result", "OK");
            obj.put("resultCode", 0);
            mCallback.success(obj);

        }catch (Exception e){
            e.printStackTrace();
            mCallback.error(e.toString());
        }
    }

    @Override
    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) throws JSONException {
        // An empty grantResults array passes this loop, so here it counts as granted.
        for(int i : grantResults) {
            if (i == PackageManager.PERMISSION_DENIED) {
                mCallback.sendResult(new BridgeResult(BridgeResult.Status.ERROR, "permission denied"));
                return;
            }
        }

        switch(requestCode) {
            case 0:
                stopGPSInfo();
                break;
        }
    }
}
