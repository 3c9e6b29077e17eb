/*
 * Handles one JavaScript bridge call by closing the hosting activity, but only when the requested
 * function name matches the one this bridge is registered under.
 */
package com.alvaza.ui.bridges.finishApp;

import com.alvaza.core.hybrid.Bridge;
import com.alvaza.core.hybrid.BridgeCallback;
import com.alvaza.ui.common.ConfirmDialog;

import org.json.JSONObject;

public class FinishAppBridge extends Bridge {
	private ConfirmDialog mConfirmDialog;
	  
	public boolean jsToNative(String functionName, JSONObject param, final BridgeCallback callback) {
		if (getFunctionName().equals(functionName)) {
			getActivity().finish();
			
			return true;
		}
		
		return false;
	}
}
