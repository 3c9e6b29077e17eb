/*
 * Shows an Android toast whose text comes from the "msg" key of the JavaScript call. Its duration
 * comes from the optional "time" key. A missing "msg" is reported through the callback's error
 * path, and any other failure is only printed.
 */
package com.alvaza.core.hybrid.bridges.toastMessage;

import android.widget.Toast;

import com.alvaza.core.hybrid.Bridge;
import com.alvaza.core.hybrid.BridgeCallback;
import com.alvaza.core.hybrid.BridgeResult;

import org.json.JSONException;
import org.json.JSONObject;

public class ToastMessageBridge extends Bridge {

	@Override
	public boolean jsToNative(String functionName, JSONObject param, BridgeCallback callback) throws JSONException {
		// Returns false for any other function name, so the caller can offer the call to a
		// different bridge.
		if(getFunctionName().equals(functionName)) {
			String msg = "";
			int time = 0;
			try {
				// 전달받은 param에 포함된 key를 추출한다.
				if(param.has("msg")) {
					msg = param.getString("msg");
				} else {
					// The call still counts as handled, so true is returned after reporting the
					// generic error status message.
					callback.error(BridgeResult.StatusMessages[BridgeResult.Status.ERROR.ordinal()]);
					return true;
				}
				if(param.has("time")) {
					time = param.getInt("time");
				}

				// A "time" of 0, or no "time" at all, gives LENGTH_SHORT, and 1 gives LENGTH_LONG.
				// Any other number, such as 5, falls back to short.
				if(time == 0)
					Toast.makeText(getActivity().getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
				else if(time == 1)
					Toast.makeText(getActivity().getApplicationContext(), msg, Toast.LENGTH_LONG).show();
				else
					Toast.makeText(getActivity().getApplicationContext(), msg, Toast.LENGTH_SHORT).show();

			} catch (Exception e) {
				// A non-integer "time" makes getInt throw and lands here, so no toast appears, yet
				// the call still returns true.
				e.printStackTrace();
			}
			return true;
		}
		return false;
	}
}
