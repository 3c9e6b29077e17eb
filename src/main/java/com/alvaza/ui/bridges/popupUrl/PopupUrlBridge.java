/*
 * Handles the bridge call whose name matches this bridge's function name by opening
 * PopupUrlActivity on the "url" value of its parameters.
 */
package com.alvaza.ui.bridges.popupUrl;

import android.content.Intent;

import com.alvaza.core.hybrid.Bridge;
import com.alvaza.core.hybrid.BridgeCallback;

import org.json.JSONObject;

public class PopupUrlBridge extends Bridge {

    @Override
    public boolean jsToNative(String functionName, JSONObject param, BridgeCallback callback) {
        // A matching name returns true even when the URL is empty or reading it throws, and the
        // callback is never used; other names return false.
        if (getFunctionName().equals(functionName)) {
            try {
                String url = param.getString("url");

                if (url != null && !url.equals("")) {
                    Intent intent = new Intent(getActivity().getApplicationContext(), PopupUrlActivity.class);
                    // The activity is started from the application context, which is not an
                    // activity, so it needs FLAG_ACTIVITY_NEW_TASK.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("url", url);
                    getActivity().getApplicationContext().startActivity(intent);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        } else {
            // 처리 안함
            return false;
        }
    }
}
