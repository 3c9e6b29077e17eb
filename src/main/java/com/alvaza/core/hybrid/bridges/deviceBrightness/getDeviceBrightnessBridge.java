/*
 * Reads the system screen-brightness setting and returns it to the script as a whole percentage
 * under "brightness", with resultCode 0 on success.
 */
package com.alvaza.core.hybrid.bridges.deviceBrightness;

import android.provider.Settings;
import android.util.Log;

import com.alvaza.core.hybrid.Bridge;
import com.alvaza.core.hybrid.BridgeCallback;

import org.json.JSONException;
import org.json.JSONObject;

//**************************************************************************************
//* 브릿지 클래스 (Bridge ) 구현 									*
//**************************************************************************************
public class getDeviceBrightnessBridge extends Bridge
{
	private String TAG = getDeviceBrightnessBridge.class.getSimpleName();

	private BridgeCallback          mCallback;

	@Override
	public boolean jsToNative(String functionName, JSONObject param, BridgeCallback callback) throws JSONException
	{
		if( getFunctionName().equals(functionName) ){
			mCallback       = callback;
			try{

				JSONObject object = new JSONObject();

				int brightInt = Settings.System.getInt(
						getActivity().getContentResolver(),Settings.System.SCREEN_BRIGHTNESS);
				Log.d(TAG, "System Bright : "+ brightInt);

				// The setting runs from 0 to 255, so it is scaled to 0–100. For 128 this gives
				// 12800/255 ≈ 50.2, and the int cast below truncates it to 50.
				float brightfloat = ((float)brightInt*100)/(float)255;

				object.put("resultCode", 0);
				object.put("brightness", (int)brightfloat);

				mCallback.success(object);

			}catch (Exception e){
				mCallback.error(e.toString());
				e.printStackTrace();
			}
			return true;
		}
		return false;
	}
}
