/*
 * Vibrates the device in a fixed pattern when JavaScript asks. It ignores the parameters and never
 * calls the callback.
 */
package com.alvaza.core.hybrid.bridges.vibrate;

import android.content.Context;
import android.os.Vibrator;

import com.alvaza.core.hybrid.Bridge;
import com.alvaza.core.hybrid.BridgeCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class VibrationBridge extends Bridge {
	private String TAG = VibrationBridge.class.getSimpleName();

	@Override
	public boolean jsToNative(String functionName, JSONObject param, BridgeCallback callback) throws JSONException {
		if(getFunctionName().equals(functionName)) {
			try{
				Vibrator v = (Vibrator) getActivity().getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
				// The values alternate between wait and vibrate times in milliseconds: no delay,
				// then three one-second pulses separated by half-second pauses, four seconds in
				// all.
				long[] pattern = {0, 1000, 500, 1000, 500, 1000 };

				// A repeat index of -1 plays the pattern once.
				v.vibrate(pattern, -1);
			} catch (Exception e){
				// Any failure is printed, and the call still counts as handled.
				e.printStackTrace();
			}
			return true;
		}
		return false;
	}
}
