/*
 * Opens a document viewer screen when the page sends a call with a non-empty "url" parameter,
 * passing the address on as the "url" extra.
 */
package com.alvaza.ui.bridges.openGoogleDocs;

import android.content.Intent;

import com.alvaza.core.hybrid.Bridge;
import com.alvaza.core.hybrid.BridgeCallback;

import org.json.JSONObject;

/**
 * HTML Bridge
 */

public class OpenGoogleDocsBridge extends Bridge {
    private static final String TAG = OpenGoogleDocsBridge.class.getSimpleName();

    @Override
    public boolean jsToNative(String functionName, JSONObject param, BridgeCallback callback) {
        // An empty "url" does nothing. Any exception, such as a missing "url" key, is printed.
        // Either way the method returns true because the name matched.
        if (getFunctionName().equals(functionName)) {
            /*{
             * "command": "OpenGoogleDocs",
             * "param": { "url":"https://docs.google.com/viewer?url=" }
             * }*/
            try {
                String url = param.getString("url");
                if(url != null && !url.equals("")) {
                    Intent intent = new Intent(getActivity().getApplicationContext(), OpenGoogleDocsActivity.class);
                    // The activity is started from the application context rather than an
                    // activity, which needs FLAG_ACTIVITY_NEW_TASK.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("url", url);
                    getActivity().getApplicationContext().startActivity(intent);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            return true;
        }
        return false;
    }
}
