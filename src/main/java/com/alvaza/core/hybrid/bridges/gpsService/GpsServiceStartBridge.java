/*
 * Starts a background location service when the web page asks, after it checks fine-location
 * permission or asks for it, and stores the fixes the service reports in a SQLite table.
 * jsToNative saves the callback and the polling interval. startGPSInfo then resets the GPSDATA
 * table, clears isCallBack and sends a start action to GpsService. The service reports fixes
 * through the static callbackData, which shares the static callback and database helper. The first
 * stored fix after a start answers the page. Later fixes are added until the newest earlier row is
 * from another day, and then a stop action is sent.
 */
package com.alvaza.core.hybrid.bridges.gpsService;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.alvaza.core.common.KempLog;
import com.alvaza.core.common.Utils;
import com.alvaza.core.hybrid.Bridge;
import com.alvaza.core.hybrid.BridgeCallback;
import com.alvaza.core.hybrid.BridgeResult;

import org.chromium.content.browser.JavascriptInterface;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GpsServiceStartBridge extends Bridge {

    /**
     * Static so callbackData, which has no instance, can answer the page that started the service.
     * Each new start call replaces it.
     */
    private static BridgeCallback 		mCallback;

    /**
     * Shared by startGPSInfo, callbackData and addDB. callbackData replaces it with a new helper
     * on its own context before it reads or writes.
     */
    private static GpsServiceDBHelper 	mDBHelper;
    /**
     * False from a start until the first stored fix, which sets it back to true, so only that fix
     * goes to the page. It starts as true, so fixes that arrive before any start take the
     * stop-check path.
     */
    private static boolean 				isCallBack = true;
	/**
	 * Interval sent to the service as the gpsTime extra. It defaults to 10 and keeps the last
	 * value given, because a call without "time" does not reset it.
	 */
	private	long						mTimes = 10;
    @JavascriptInterface
    @Override
    public boolean jsToNative(String functionName, JSONObject jsonObject, BridgeCallback callback) {
        if (getFunctionName().equals(functionName)) {
			try {
                mCallback = callback;
                if(jsonObject.has("time")) mTimes = jsonObject.getLong("time");
				boolean accessFineLocationState = getManager().hasPermission(
					android.Manifest.permission.ACCESS_FINE_LOCATION) ;
				if(accessFineLocationState) {
					try {
						startGPSInfo();
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					// Request code 0 is matched in onRequestPermissionResult, which starts the
					// service once every entry is granted.
					getManager().requestPermission(this, 0, android.Manifest.permission.ACCESS_FINE_LOCATION);
				}
			} catch (Exception e) {

				e.printStackTrace();
				// Failures while reading the arguments or checking permission are reported as
				// resultCode 1 with zero coordinates and an empty date.
				try{
					JSONObject obj = new JSONObject();
					obj.put("resultCode", 1);
					obj.put("latitude", "0");
					obj.put("longitude", "0");
					obj.put("date", "");

					mCallback.error(obj);
				}catch (JSONException e1) {
					e.printStackTrace();
				}
			}

			return true;
        }

        return false;
    }

    private void startGPSInfo() {
        try {

            mDBHelper = new GpsServiceDBHelper(getActivity().getApplicationContext());

            mDBHelper.onSQLiteOpenDatabase();

            // The table is created and then emptied, so rows from an earlier run never reach the
            // date check in callbackData.
            mDBHelper.onSQLiteExeStatementDatabase("CREATE TABLE GPSDATA(_id INTEGER PRIMARY KEY AUTOINCREMENT, latitude TEXT NOT NULL, longitude TEXT NOT NULL, date TEXT NOT NULL);");
            mDBHelper.onSQLiteExeStatementDatabase("DELETE FROM GPSDATA");

            // Set before the service starts so the first fix it reports goes to the page.
            isCallBack = false;

            Intent serviceStartIntent = new Intent(getActivity().getApplicationContext(), GpsService.class);
            serviceStartIntent.setPackage(getActivity().getApplicationContext().getPackageName());
            // Start action. The stop path sends the stopMonitor action to the same service.
            serviceStartIntent.setAction("com.alvaza.container.startMonitor");
			serviceStartIntent.putExtra("gpsTime", mTimes);
            getActivity().getApplicationContext().startService(serviceStartIntent);

        }catch (Exception e){
            e.printStackTrace();
            mCallback.error(e.toString());
        }
    }
    /**
     * Sends the stop action to GpsService through the given context. If the intent fails to start,
     * the failure is only logged and the page is not told.
     */
    private static void stopGPSInfo(Context context) throws JSONException {
        JSONObject obj = new JSONObject();

        try {
            Intent serviceStartIntent = new Intent(context, GpsService.class);
            serviceStartIntent.setPackage(context.getPackageName());
            serviceStartIntent.setAction("com.alvaza.container.stopMonitor");
            context.startService(serviceStartIntent);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) throws JSONException {
        // One denied entry fails the whole request. An empty grantResults array, as when the
        // dialog is cancelled, fails it too.
        if (grantResults.length == 0) {
            mCallback.sendResult(new BridgeResult(BridgeResult.Status.ERROR, "permission denied"));
            return;
        }
        for(int i : grantResults) {
            if (i == PackageManager.PERMISSION_DENIED) {
                mCallback.sendResult(new BridgeResult(BridgeResult.Status.ERROR, "permission denied"));
                return;
            }
        }

        // Only request code 0, which jsToNative sends, is acted on. Any other code is ignored even
        // when every entry is granted.
        switch(requestCode) {
            case 0:
                startGPSInfo();
                break;
        }
    }

    /**
     * Called by the service for each fix. A fix with a 0 latitude or longitude is only
     * logged, never stored.
     */
    public static void callbackData(Context context, double latitude, double longitude) {

        if(latitude == 0 || longitude == 0){
            String msg = "Skip addDB(" + latitude + ", " + longitude + ")";
            KempLog.d("GpsServiceStartBridge", msg);
        }else {
            // First stored fix after a start: it is inserted and returned to the page as
            // resultCode 0 with the coordinates and the current time.
            if (isCallBack == false) {
                if (latitude == 0 || longitude == 0) {
                    String msg = "Skip addDB(" + latitude + ", " + longitude + ")";
                    KempLog.d("GpsServiceStartBridge", msg);
                } else {
                    String msg = "addDB(" + latitude + ", " + longitude + ")";
                    KempLog.d("GpsServiceStartBridge", msg);
                    isCallBack = true;
                    JSONObject jsonObj = addDB(latitude, longitude);
                    mCallback.success(jsonObj);
                }
            } else {
                try {
                    // stop check
                    mDBHelper = new GpsServiceDBHelper(context);

                    // Reads the newest row before the current fix is inserted, so the date
                    // compared below belongs to the previous stored fix.
                    String selectQuery = "SELECT latitude, longitude, date FROM GPSDATA ORDER BY _id DESC LIMIT 1";

                    JSONArray jArray = mDBHelper.onSQLiteExeSelectDatabase(selectQuery);

                    String lastLatitude = "" + latitude;
                    String lastLongitude = "" + longitude;

                    // If no row comes back, reading index 0 throws before the insert, and the
                    // catch only logs it, so the fix is not stored.
                    lastLatitude = jArray.getJSONObject(0).get("latitude").toString();
                    lastLongitude = jArray.getJSONObject(0).get("longitude").toString();

                    // write db
                    addDB(latitude, longitude);

                    String curDate = Utils.getCurrentDate();
                    String lastDate = "" + jArray.getJSONObject(0).get("date").toString();
                    // The previous row's date must begin with today's date string. A row written
                    // on an earlier day stops the service, but the current fix has already been
                    // stored by then.
                    if (lastDate.startsWith(curDate) == false) {
                        KempLog.d("GpsServiceStartBridge", "gpsServiceStop");
                        stopGPSInfo(context);
                    } else {
                        KempLog.d("GpsServiceStartBridge", "gpsService Continue");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Inserts one row stamped with Utils.getCurrentTime and returns the same values as JSON with
     * resultCode 0. A JSONException skips the remaining puts and the insert. Coordinates are
     * written as their Java text, so 37.5 is stored as '37.5'.
     */
    public static JSONObject addDB(double latitude, double longitude) {

        JSONObject jsonObj = new JSONObject();
        try {
            String currentTime = Utils.getCurrentTime();
            jsonObj.put("resultCode", 0);
            jsonObj.put("latitude", latitude);
            jsonObj.put("longitude", longitude);
            jsonObj.put("date", currentTime);

            String query = "INSERT INTO GPSDATA(latitude, longitude, date) VALUES ('"
                    + latitude
                    + "', '"
                    + longitude
                    + "', '"
                    + currentTime
                    + "')";

            mDBHelper.onSQLiteExeStatementDatabase(query);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObj;
    }
}
