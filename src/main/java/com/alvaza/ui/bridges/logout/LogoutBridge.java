/*
 * Ends the session from either a JavaScript call or a tap on the confirm button. Both paths set
 * the logout result code on the hosting activity and then finish it.
 */
package com.alvaza.ui.bridges.logout;

import android.view.View;

import com.alvaza.core.hybrid.Bridge;
import com.alvaza.core.hybrid.BridgeCallback;
import com.alvaza.ui.R;
import com.alvaza.ui.common.StaticCode;

import org.json.JSONObject;

public class LogoutBridge extends Bridge implements View.OnClickListener {
	
	private final int Popup_SignOut = 5;
	 
	public boolean jsToNative(String functionName, JSONObject param, final BridgeCallback callback) {
		if (getFunctionName().equals(functionName)) {
			// The result has to be set before finish(), because the activity delivers its result
			// when it finishes.
			getActivity().setResult(StaticCode.RESULT_LOGOUT);
			getActivity().finish();
			return true;
		}
		
		return false;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.confirm_ok) {
			getActivity().setResult(StaticCode.RESULT_LOGOUT);
			getActivity().finish();
		}
	}
	
}
