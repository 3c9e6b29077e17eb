/*
 * Serves the bridge call matching this bridge's function name by launching a QR-code scanner and
 * returning its outcome to the page through the stored callback. The callback and parameters are
 * kept in fields because the flow is asynchronous: a camera permission request may come first,
 * answered in onRequestPermissionResult, then the scanner is started for a result, and
 * onActivityResult sends back resultCode and result. A denied permission ends the flow with an
 * error result instead.
 */
package com.alvaza.ui.bridges.scanQRCode;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.alvaza.core.hybrid.Bridge;
import com.alvaza.core.hybrid.BridgeCallback;
import com.alvaza.core.hybrid.BridgeResult;
import com.alvaza.ui.common.PackageHelper;

import org.chromium.base.ContextUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class ScanQRCodeBridge extends Bridge {
    private static final String TAG = "ScanQRCodeBridge";
    /**
     * Request code for the camera permission request.
     */
    private static final int TAKE_PIC_SEC = 0;

    BridgeCallback mCallback;
    JSONObject mParam;

    /**
     * Request code that identifies the scanner's answer in onActivityResult.
     */
    private final int RequestID_QRScan = 0x1003;

    @Override
    public boolean jsToNative(String functionName, JSONObject param, BridgeCallback callback) {
        if (getFunctionName().equals(functionName)) {

            // 선언한 권한 중 Dangerous permission 인지 확인
            mCallback = callback;
            mParam = param;
            boolean granted = getManager().hasPermission(android.Manifest.permission.CAMERA);
            // When CAMERA is not held, it is requested only if the manifest declares it; if the
            // package's requested permissions omit CAMERA or cannot be read, the scanner starts
            // without asking.
            if (!granted) {
                granted = true;
                try {
                    PackageManager pm = getActivity().getApplicationContext().getPackageManager();
                    String[] permissions = pm.getPackageInfo(getActivity().getApplicationContext().getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
                    if (permissions != null) {
                        for (String p : permissions) {
                            if (p.equals(android.Manifest.permission.CAMERA)) {
                                granted = false;
                                break;
                            }
                        }
                    }

                } catch (PackageManager.NameNotFoundException e1) {
                }
            }

            if (granted) {
                scanQRCode(mParam);
            } else {
                // The answer arrives in onRequestPermissionResult with TAKE_PIC_SEC.
                getManager().requestPermission(this, TAKE_PIC_SEC, android.Manifest.permission.CAMERA);
            }

            return true;
        } else {
            // 처리 안함
            return false;
        }
    }

    @Override
    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        // Any one denied grant ends the flow with an ERROR result; an empty grantResults array
        // counts as all granted and starts the scanner.
        for (int r : grantResults) {
            if (r == PackageManager.PERMISSION_DENIED) { // 사용자가 거부한 권한이 있음
                mCallback.sendResult(new BridgeResult(BridgeResult.Status.ERROR, "permission denied"));
                return;
            }
        }

        switch (requestCode) {
            case TAKE_PIC_SEC:
                scanQRCode(mParam);
                break;

        }
    }

    public void scanQRCode(JSONObject param) {
        // Uses the class PackageHelper.getActiveClass returns for ".QrCodeScannerActivity",
        // falling back to the built-in QrCodeScannerActivity when it returns null.
        Class<?> qrClazz = PackageHelper.getActiveClass(ContextUtils.getApplicationContext(), ".QrCodeScannerActivity", 0);
        if (qrClazz == null) {
            qrClazz = QrCodeScannerActivity.class;
        }

        Intent intent = new Intent(getActivity(), qrClazz);
        // Scanner options: windowed rather than full screen, interval 1000, focus on touch, no
        // image picker.
        intent.putExtra("fullScreen", false);
        intent.putExtra("interval", 1000);
        intent.putExtra("focusOnTouch", true);
        intent.putExtra("imagePickerEnabled", false);
        getManager().startActivityForResult(this, intent, RequestID_QRScan);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Results for other request codes are ignored.
        if (requestCode == RequestID_QRScan) {
            JSONObject jo = new JSONObject();

            // RESULT_OK gives resultCode 0 with the scanned text. Any other code, such as a
            // cancel, gives resultCode 1 with the intent's result extra, or null when no intent
            // came back.
            if (resultCode == Activity.RESULT_OK) {


                String result = intent.getStringExtra("result");
                try {
                    jo.put("resultCode", 0);
                    jo.put("result", result);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    String result = intent != null ? intent.getStringExtra("result") : null;
                    jo.put("resultCode", 1);
                    jo.put("result", result);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Both outcomes are reported through success; only a permission denial produces an
            // error result.
            mCallback.success(jo);
        }

    }
}
