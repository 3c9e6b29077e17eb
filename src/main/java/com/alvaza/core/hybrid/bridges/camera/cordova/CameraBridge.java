/*
 * Takes or picks a photo for the page through the Camera singleton and reports it through the
 * stored callback. A page call saves the callback and starts the photo; the outcome comes back
 * through onActivityResult, sorted by request code: 4096 after a camera capture, which goes on to
 * cropImage, 4097 after a gallery pick, and 4098, which goes straight to the upload step. Success
 * answers with resultCode 0 and the photo under "PHOTO". Errors answer with 1 when a screen did
 * not return RESULT_OK and 2 when Camera returned no data.
 */
package com.alvaza.core.hybrid.bridges.camera.cordova;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.alvaza.core.common.Camera;
import com.alvaza.core.hybrid.Bridge;
import com.alvaza.core.hybrid.BridgeCallback;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class CameraBridge extends Bridge {

    /**
     * Replaced on every page call, so a result that arrives later goes to the callback of the
     * latest call.
     */
    private BridgeCallback mCallback;
    private static String TAG = "CameraBridge";

    public CameraBridge() {

    }

    @Override
    public boolean jsToNative(String functionName, JSONObject param, BridgeCallback callback) throws JSONException {
        if(getFunctionName().equals(functionName)) {
            mCallback = callback;
            // With no "type" in the parameters the type is 1; either way the value is passed to
            // Camera.takePhoto unchanged.
            int type = 1;
            if(param.has("type")){
                type = param.getInt("type");
            }
            takePhoto(type);
            return true;
        }

        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) throws JSONException {
        Log.d(TAG, "requestCode : " + requestCode + " resultCode : " + resultCode);
        // Request codes other than these three are ignored, and the page gets no answer from them.
        switch (requestCode){
            case 4096 :
                onCameraCaptured(resultCode);
                break;
            case 4097:
                onPhotoSelectedFromGallery(resultCode, intent);
                break;
            case 4098 :
                uploadCameraData(resultCode);
                break;
        }
    }

    private void takePhoto(int type) {
        Camera.getInstance().takePhoto(type, this, getManager());
    }

    private void onCameraCaptured(int resultCode) throws JSONException {
        if(resultCode != Activity.RESULT_OK) {
            sendError(1);
            // A cancelled capture may leave the file at Camera's temp path, so it is deleted here
            // after the error is sent.
            File f = new File(Camera.getInstance().getTempFilePath());
            if(f.exists()) f.delete();
            return;
        }
        // No answer is sent on this path; the page hears nothing until a later activity result
        // reaches this bridge.
        Camera.getInstance().cropImage(resultCode, this, getManager());
    }

    private void onPhotoSelectedFromGallery(int resultCode, Intent data) throws JSONException {
        if(resultCode != Activity.RESULT_OK) {
            sendError(1);
            return;
        }

        boolean result = Camera.getInstance().getPhotoSelectedFromGalleryData(resultCode, data.getData(), getActivity().getApplicationContext());
        if(result) {
            // A gallery pick skips cropping and goes straight to the upload step with the same OK
            // result code.
            uploadCameraData(resultCode);
        } else {
            sendError(2);
        }
    }

    private void uploadCameraData(int resultCode) throws JSONException {
        if(resultCode != Activity.RESULT_OK) {
            sendError(1);
        } else {
            // A null result from Camera means no photo data could be produced, which is reported
            // as error 2.
            String cropResult = Camera.getInstance().getUploadCameraData(resultCode, getActivity().getApplicationContext());
            if(cropResult != null) {
                JSONObject object = new JSONObject();
                object.put("resultCode", 0);
                object.put("PHOTO", cropResult);
                mCallback.success(object);
            } else {
                sendError(2);
            }
        }
    }

    /**
     * The error object keeps the "PHOTO" key, set to "", so the page gets the same shape as on
     * success.
     */
    private void sendError(int resultCode) throws JSONException {
        JSONObject object = new JSONObject();
        object.put("resultCode", resultCode);
        object.put("PHOTO", "");
        mCallback.error(object);
    }


}
