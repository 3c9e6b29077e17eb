/*
 * Sends the user to a store page for a package and later reports whether that package is
 * installed. jsToNative saves the callback and the package name, then opens the given URL with a
 * browsable view intent. When the activity comes back, onResume checks the package and answers
 * resultCode 0 if it is installed or -1 if it is not.
 */
package com.alvaza.core.hybrid.bridges.isInstalledPackage;

import android.content.Intent;
import android.net.Uri;

import com.alvaza.core.common.Utils;
import com.alvaza.core.hybrid.Bridge;
import com.alvaza.core.hybrid.BridgeCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class InstalledPackageBridge extends Bridge {

    BridgeCallback mCallback;
    String mPackageName;
    @Override
    public boolean jsToNative(String functionName, JSONObject jsonObject, BridgeCallback callback) {
        if (getFunctionName().equals(functionName)) {
            mCallback = callback;
            try {
                // A missing packageName or playStoreUrl throws before any intent starts. The
                // callback is already set, so the next resume still answers, using whatever
                // package name was stored before.
                mPackageName = jsonObject.getString("packageName");
                String playStoreUrl = jsonObject.getString("playStoreUrl");

                Intent storeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(playStoreUrl));
                storeIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                getActivity().startActivity(storeIntent);

            } catch (JSONException e) {

            }
            return true;
        }

        return false;
    }

    @Override
    public void onResume() {
        // Report the install state once the user returns from the store
        if(mCallback != null) {
            JSONObject obj = new JSONObject();
            if (Utils.isInstalledPackage(getActivity().getApplicationContext(), mPackageName)) {
                try {
                    obj.put("resultCode", 0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    obj.put("resultCode", -1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            mCallback.success(obj);
            // Cleared so only the first resume after a request answers. Later resumes do nothing
            // until jsToNative runs again.
            mCallback = null;
        }
    }

    @Override
    public boolean needLifeCycleBridge() {
        return true;
    }
}
