/*
 * Replaces the parent's JavaScript handling with a broadcast of the logout action and leaves the
 * activity open; the inherited onClick still finishes it.
 */
package com.alvaza.ui.bridges.logout;

import android.content.Intent;

import com.alvaza.core.hybrid.BridgeCallback;

import org.json.JSONObject;

public class LogoutWithoutFinishBridge extends LogoutBridge {
	
	@Override
	public boolean jsToNative(String functionName, JSONObject param, final BridgeCallback callback) {
		if (getFunctionName().equals(functionName)) {
			getActivity().sendBroadcast(new Intent("com.alvaza.logout"));
			return true;
		}
		
		return false;
	}
	
}
