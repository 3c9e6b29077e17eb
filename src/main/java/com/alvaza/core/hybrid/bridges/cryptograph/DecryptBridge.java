/*
 * Decrypts the "data" string of a script call with AES-256, using the key and IV held by AppData,
 * and returns the plaintext under "data" in the success result. A missing key or IV, or a failed
 * decode, goes to callback.error instead, and the call still returns true.
 */
package com.alvaza.core.hybrid.bridges.cryptograph;

import com.alvaza.core.AppData;
import com.alvaza.core.common.AES256Cipher;
import com.alvaza.core.hybrid.Bridge;
import com.alvaza.core.hybrid.BridgeCallback;

import org.json.JSONException;
import org.json.JSONObject;

// 설명				: AES256로 복호화한다.  
public class DecryptBridge extends Bridge {
	@Override
	public boolean jsToNative(String functionName, JSONObject param, BridgeCallback callback) throws JSONException {
		if (getFunctionName().equals(functionName)) {
			String key = AppData.getInstance().getCryptographKey();
			byte [] iv = AppData.getInstance().getCryptographIV();
			String encStr = param.getString("data");
			// Both the key and the IV must be present; if either is null, the decode is never
			// attempted.
			if ( key != null && iv != null ) {
				try {
					String decStr = AES256Cipher.AES_Decode(encStr, key, iv);
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("data", decStr);
					callback.success(jsonObject);
				} catch (Exception e) {
					callback.error("Encode error" + e.toString());
				}
			} else {
				callback.error("Encode error(no key)");
			}
			return true;
		}
		return false;
	}
}
