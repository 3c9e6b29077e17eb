/*
 * Updates an existing device contact with the id and fields from the JavaScript parameters, and
 * reports the outcome through the bridge callback. jsToNative keeps the callback and parameter
 * object in fields. It runs the update at once when WRITE_CONTACTS is held, or requests the
 * permission with code 0, in which case a grant reaches editContact through
 * onRequestPermissionResult. The update itself is submitted to the manager's thread pool.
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

public class EditContact extends Bridge {
    BridgeCallback mCallback;
    JSONObject mParam;

    public EditContact(){

    }

    @Override
    public boolean jsToNative(String functionName, JSONObject param, BridgeCallback callback) throws JSONException {
        if(getFunctionName().equals(functionName)) {
            mCallback = callback;
            mParam = param;
            boolean readContact = getManager().hasPermission(Manifest.permission.WRITE_CONTACTS);
            if(readContact){
                editContact();
            } else {
                getManager().requestPermission(this, 0, Manifest.permission.WRITE_CONTACTS);
            }
            return true;
        }

        return false;
    }

    private void editContact(){
        getManager().getThreadPool().execute(new Runnable() {
            // These values are captured when the Runnable is created, so a newer request that
            // arrives before the task runs cannot swap its parameters or callback.
            final JSONObject mParam = EditContact.this.mParam;
            final BridgeCallback mCallback = EditContact.this.mCallback;
            @Override
            public void run() {
                try{
                    if(mParam != null){
                        // Unlike DeleteContact, which reads its id in jsToNative, this bridge
                        // reads every field, "contactId" included, inside the task. Missing keys
                        // therefore surface as a "JSONException error" callback rather than as an
                        // exception from jsToNative.
                        String id = mParam.getString("contactId");
                        String firstName = mParam.getString("firstName");
                        String lastName = mParam.getString("lastName");
                        String mobilePhone = mParam.getString("mobileNumber");
                        String workphone = mParam.getString("workNumber");
                        String homePhone = mParam.getString("homeNumber");
                        String email = mParam.getString("homeEmail");
                        String workEmail = mParam.getString("workEmail");
                        String image = mParam.getString("image");

                        // The nine values go to updateContact in the same order they are read, id
                        // first.
                        JSONObject result = ContactsManager.getInstance(getActivity().getApplicationContext()).updateContact(id, firstName, lastName, mobilePhone, workphone, homePhone, email, workEmail, image);
                        mCallback.success(result);
                    } else {
                        mCallback.error("param error");
                    }
                } catch (JSONException e){
                    mCallback.error("JSONException error");
                }
            }
        });
    }

    @Override
    public void onRequestPermissionResult(int requestCode, String permissions[], int[] grantResults) throws JSONException {
        // A single denial ends the request with an error result, and code 0 matches the request
        // made in jsToNative.
        for(int i : grantResults) {
            if(i == PackageManager.PERMISSION_DENIED) {
                mCallback.sendResult(new BridgeResult(BridgeResult.Status.ERROR, "permission denied"));
                return;
            }
        }
        switch (requestCode){
            case 0 :
                editContact();
                break;
        }
    }
}
