/*
 * Finishes the hosting activity when its function name is called; the callback is never invoked,
 * so the script receives no result.
 */
package com.alvaza.core.hybrid.bridges.finishApp;

import com.alvaza.core.hybrid.Bridge;
import com.alvaza.core.hybrid.BridgeCallback;

import org.json.JSONException;
import org.json.JSONObject;

// 브릿지 이름	: FinishAppBridge
// 설명사항	: 앱 종료
public class FinishAppBridge extends Bridge {
	@Override
	public boolean jsToNative(String functionName, JSONObject param, BridgeCallback callback) throws JSONException {
		if (getFunctionName().equals(functionName)) {
			getActivity().finish();
			return true;
		}
		return false;
	}
}
