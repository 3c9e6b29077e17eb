/*
 * Deletes one device contact by its "contactId" parameter and sends the JSON result back through
 * the bridge callback. The id and callback are kept in fields across a possible WRITE_CONTACTS
 * request with code 0. When that request is answered, onRequestPermissionResult restarts
 * deleteContact.
 */
package com.alvaza.core.hybrid.bridges.contact;

import android.Manifest;
import android.content.pm.PackageManager;

import com.alvaza.core.common.ContactsManager;
import com.alvaza.core.hybrid.Bridge;
import com.alvaza.core.hybrid.BridgeCallback;
import com.alvaza.core.hybrid.BridgeResult;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteContact extends Bridge {
    BridgeCallback mCallback;
    String mId;
    public DeleteContact(){

    }

    @Override
    public boolean jsToNative(String functionName, JSONObject param, BridgeCallback callback) throws JSONException {
        if(getFunctionName().equals(functionName)) {
            mCallback = callback;
            // The id is read before the permission check, so a missing "contactId" throws out of
            // jsToNative and no permission is requested.
            mId = param.getString("contactId");
            boolean readContact = getManager().hasPermission(Manifest.permission.WRITE_CONTACTS);
            if(readContact){
                deleteContact();
            } else {
                getManager().requestPermission(this, 0, Manifest.permission.WRITE_CONTACTS);
            }
            return true;
        }

        return false;
    }

    private void deleteContact(){
        // These snapshots are taken before the task is queued, so it keeps the id and callback of
        // the request that scheduled it.
        final String id = mId;
        final BridgeCallback callback = mCallback;
        getManager().getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                try{
                    if(id != null){
                        JSONObject result = ContactsManager.getInstance(getActivity().getApplicationContext()).deleteContact(id);
                        callback.success(result);
                    } else {
                        callback.error("ids error");
                    }
                } catch (JSONException e){
                    callback.error("JSONException error");
                }
            }
        });
    }

    @Override
    public void onRequestPermissionResult(int requestCode, String permissions[], int[] grantResults) throws JSONException {
        // One denied entry sends "permission denied" and stops, and only request code 0 then leads
        // to deletion.
        for(int i : grantResults) {
            if(i == PackageManager.PERMISSION_DENIED) {
                mCallback.sendResult(new BridgeResult(BridgeResult.Status.ERROR, "permission denied"));
                return;
            }
        }
        switch (requestCode){
            case 0 :
                deleteContact();
                break;
        }
    }
}
