/*
 * Opens the "url" parameter in an external activity through an ACTION_VIEW intent, for calls whose
 * name matches this bridge's function name; the callback is never used.
 */
package com.alvaza.core.hybrid.bridges.callBrowser;

import android.content.Intent;
import android.net.Uri;

import com.alvaza.core.hybrid.Bridge;
import com.alvaza.core.hybrid.BridgeCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class CallBrowserBridge extends Bridge {

    @Override
    public boolean jsToNative(String functionName, JSONObject param, BridgeCallback callback) throws JSONException {
        if(getFunctionName().equals(functionName)) {
            String url = param.getString("url");
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            i.addCategory(Intent.CATEGORY_BROWSABLE);
            // Clearing the component and selector leaves the system to resolve the target from the
            // action, the data and the browsable category.
            i.setComponent(null);
            i.setSelector(null);
            getActivity().startActivity(i);
            return true;
        } else {
            return false;
        }
    }
}
