/*
 * Returns the device's contact list, as built by ContactsManager.displayContacts, to the
 * JavaScript side through the bridge callback. It needs only READ_CONTACTS and reads no
 * parameters. When the permission is missing it is requested with code 0, and
 * onRequestPermissionResult resumes getContactInfo once it is granted.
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

public class GetContactInfos extends Bridge {
    BridgeCallback mCallback;

    public GetContactInfos(){

    }

    @Override
    public boolean jsToNative(String functionName, JSONObject param, BridgeCallback callback) throws JSONException {
        if(getFunctionName().equals(functionName)) {
            // The callback is stored before the permission check because the permission answer
            // arrives later in onRequestPermissionResult, which needs it to report a denial.
            mCallback = callback;
            boolean readContact = getManager().hasPermission(Manifest.permission.READ_CONTACTS);
            if(readContact){
                getContactInfo();
            } else {
                getManager().requestPermission(this, 0, Manifest.permission.READ_CONTACTS);
            }
            return true;
        }

        return false;
    }


    private void getContactInfo() {
        getManager().getThreadPool().execute(new Runnable() {
            // This snapshot of the callback makes the queued task answer the request that
            // scheduled it.
            final BridgeCallback mCallback = GetContactInfos.this.mCallback;
            @Override
            public void run() {
                try{
                    JSONObject object = ContactsManager.getInstance(getActivity().getApplicationContext()).displayContacts();
                    mCallback.success(object);
                } catch (JSONException e){
                    mCallback.error("JSONException error");
                }
            }
        });
    }

    @Override
    public void onRequestPermissionResult(int requestCode, String permissions[], int[] grantResults) throws JSONException {
        // Any denied entry reports "permission denied" and returns early.
        for(int i : grantResults) {
            if(i == PackageManager.PERMISSION_DENIED) {
                mCallback.sendResult(new BridgeResult(BridgeResult.Status.ERROR, "permission denied"));
                return;
            }
        }
        switch (requestCode){
            case 0 :
                getContactInfo();
                break;
        }
    }

}
