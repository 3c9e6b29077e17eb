/*
 * Looks up detailed records for a list of contact ids and returns them as one JSON array through
 * the bridge callback. jsToNative stores the callback and the "contactIds" array. It runs the
 * lookup on the manager's thread pool right away when READ_CONTACTS is held, or requests the
 * permission with code 0 and lets onRequestPermissionResult start the same lookup after a grant.
 */
package com.alvaza.core.hybrid.bridges.contact;

import android.Manifest;
import android.content.pm.PackageManager;

import com.alvaza.core.common.ContactsManager;
import com.alvaza.core.hybrid.Bridge;
import com.alvaza.core.hybrid.BridgeCallback;
import com.alvaza.core.hybrid.BridgeResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetDetailContactInfos extends Bridge {
    BridgeCallback mCallback;
    JSONArray mIds;
    public GetDetailContactInfos(){

    }

    @Override
    public boolean jsToNative(String functionName, JSONObject param, BridgeCallback callback) throws JSONException {
        if(getFunctionName().equals(functionName)) {
            mCallback = callback;
            // getJSONArray throws if "contactIds" is missing or is not an array, and this happens
            // before any permission request.
            mIds = param.getJSONArray("contactIds");
            boolean readContact = getManager().hasPermission(Manifest.permission.READ_CONTACTS);
            if(readContact){
                getDetailContactInfos();
            } else {
                getManager().requestPermission(this, 0, Manifest.permission.READ_CONTACTS);
            }
            return true;
        }

        return false;
    }

    private void getDetailContactInfos() {

        getManager().getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                try{
                    if(mIds != null){
                        JSONArray resultArr = new JSONArray();
                        int length = mIds.length();
                        for(int i=0; i < length; i++){
                            // Each element is cast to String, so ids are expected as JSON strings.
                            String id = (String)mIds.get(i);
                            JSONObject resultObj = ContactsManager.getInstance(getActivity().getApplicationContext()).displayDetailContacts(id);
                            // Ids with no detail record are skipped, so three ids with one unknown
                            // yield a two-element array, and an empty id array yields an empty
                            // success result.
                            if(resultObj != null){
                                resultArr.put(resultObj);
                            }
                        }

                        mCallback.success(resultArr);
                    } else {
                        mCallback.error("ids error");
                    }
                } catch (JSONException e){
                    mCallback.error("JSONException error");
                }
            }
        });
    }

    @Override
    public void onRequestPermissionResult(int requestCode, String permissions[], int[] grantResults) throws JSONException {
        // One denied entry sends the error and stops.
        for(int i : grantResults) {
            if(i == PackageManager.PERMISSION_DENIED) {
                mCallback.sendResult(new BridgeResult(BridgeResult.Status.ERROR, "permission denied"));
                return;
            }
        }
        switch (requestCode){
            case 0 :
                getDetailContactInfos();
                break;
        }
    }
}
