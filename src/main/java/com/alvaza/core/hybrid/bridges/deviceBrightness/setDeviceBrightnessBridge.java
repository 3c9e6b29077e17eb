/*
 * Sets the brightness of the current activity's window from a script call. It either returns the
 * window to the system setting or sets it to a percentage from 0 to 100. The window change is
 * posted to the UI thread, and the activity is then launched again with its own intent. Neither
 * branch sends a success or error result through the callback.
 */
package com.alvaza.core.hybrid.bridges.deviceBrightness;

import android.content.Intent;
import android.provider.Settings;
import android.util.Log;
import android.view.WindowManager;

import com.alvaza.core.hybrid.Bridge;
import com.alvaza.core.hybrid.BridgeCallback;

import org.chromium.base.ThreadUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class setDeviceBrightnessBridge extends Bridge
{
	private String TAG = setDeviceBrightnessBridge.class.getSimpleName();

	private BridgeCallback          mCallback;
	private JSONObject mParam;

	@Override
	public boolean jsToNative(String functionName, JSONObject param, BridgeCallback callback) throws JSONException
	{
		if( getFunctionName().equals(functionName) ){
			mCallback = callback;
			mParam = param;

			String brightness = null;
			// When "isDefault" is absent, the call resets to the system brightness, so
			// "brightness" is used only when isDefault is false.
			boolean isDefault = true;

			final int brightInt;
			final float brightfloat;

			try{
				if(mParam.has("brightness")){
					brightness = mParam.getString("brightness");
				}
				if(mParam.has("isDefault")){
					isDefault = mParam.getBoolean("isDefault");
				}
				if(isDefault) {
					// The system value read here is only logged; the window is reset with -1
					// below.
					brightInt = Settings.System.getInt(
							getActivity().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
					Log.d(TAG, "System Bright : "+ brightInt);

					ThreadUtils.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							WindowManager.LayoutParams mLayoutParameter = getActivity().getWindow().getAttributes();
							// -1 is WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE, so the
							// window follows the system brightness again.
							mLayoutParameter.screenBrightness = -1;
							getActivity().getWindow().setAttributes(mLayoutParameter);
						}
					});
				} else {
					brightfloat =  Float.parseFloat(brightness);
					float t_brightfloat = brightfloat;

					// Clamps the percentage to 0–100 before scaling it to the window's 0.0–1.0
					// range: 150 becomes 100 and then 1.0, and 50 becomes 0.5.
					if(brightfloat >=100){
						t_brightfloat = 100;
					}else if(brightfloat <=0){
						t_brightfloat = 0;
					}

					final float finalT_brightfloat = t_brightfloat;
					ThreadUtils.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							WindowManager.LayoutParams mLayoutParameter = getActivity().getWindow().getAttributes();
							mLayoutParameter.screenBrightness = finalT_brightfloat /100;
							getActivity().getWindow().setAttributes(mLayoutParameter);
						}
					});
				}

			}catch (Exception e){
				e.printStackTrace();
			}

			Intent intent = getActivity().getIntent();
			// With FLAG_ACTIVITY_SINGLE_TOP, an activity already at the top of its task receives
			// this intent in onNewIntent instead of being created again.
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			getActivity().startActivity(intent);

			return true;
		}
		return false;
	}
}
