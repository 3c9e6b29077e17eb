/*
 * Lets JavaScript resume GPS polling and receive a fix. jsToNative reads an optional interval and
 * checks fine-location permission. Without permission it answers at once with resultCode 1 and
 * zero coordinates; with it, startGPSInfo makes sure the database file exists, arms isCallBack and
 * sends the interval to GpsService. Each service tick then enters callbackData, which writes
 * through addDB using the static mDBHelper. startGPSInfo or the later branch of callbackData
 * therefore has to have set that helper before the first insert.
 */
package com.alvaza.core.hybrid.bridges.gpsService;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import com.alvaza.core.common.Utils;
import com.alvaza.core.hybrid.Bridge;
import com.alvaza.core.hybrid.BridgeCallback;
import com.alvaza.core.hybrid.BridgeResult;

import org.chromium.content.browser.JavascriptInterface;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Restarts GpsService with the resume action. The first non-zero fix is returned to JS; later
 * fixes are stored and stop polling once the last stored date is no longer today. Callback and
 * flag are static, shared with the service's calls.
 */
public class GpsServiceResumeBridge extends Bridge
{
    private static BridgeCallback mCallback;
    /**
     * Starts true, so fixes that arrive before any startGPSInfo take the store-and-compare branch;
     * startGPSInfo sets it false and the first accepted fix sets it back, so each call receives
     * one fix.
     */
    private static boolean  isCallBack = true;

    /**
     * Interval in seconds, sent to the service as gpsTime; a param time of 30 gives 30 × 1000 ms
     * ticks there.
     */
    private long mTimes = 10; // default -> 10sec
    private static GpsServiceDBHelper mDBHelper;

    public GpsServiceResumeBridge()
    {
        super();
    }

    @Override
    @JavascriptInterface
    public boolean jsToNative(String functionName, JSONObject param, BridgeCallback callback)
    {
        if(getFunctionName().equals(functionName))
        {
            try {
                mCallback = callback;
                if(param.has("time") ) {
                    mTimes = param.getLong("time");
                }

                boolean hasPermission =  getManager().hasPermission("android.permission.ACCESS_FINE_LOCATION");
                if( hasPermission ) {
                    try {
                        startGPSInfo();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        JSONObject result = new JSONObject();
                        // resultCode 1 with zero coordinates and an empty date marks missing
                        // permission within the success channel, unlike a stored fix's 0.
                        result.put("resultCode" , 1);
                        result.put("latitude", "0");
                        result.put("longitude", "0");
                        result.put("date", "");
                        mCallback.success(result);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();

                mCallback.error(e.toString());
            }

            // Returns true for the matching function name even when startGPSInfo fails, since it
            // reports its own errors through the callback.
            return true;
        }

        return false;
    }

    private void startGPSInfo()
    {
        try {
            mDBHelper = new GpsServiceDBHelper(getActivity().getApplicationContext());
            // Creates the file only when it is absent, so stored history survives a resume;
            // without the file every insert would be dropped by the helper.
            mDBHelper.onSQLiteOpenDatabase();

            // Cleared before the intent is sent, so the first accepted tick from the new loop is
            // delivered to this call's callback.
            isCallBack = false;

            Intent serviceStartIntent = new Intent(getActivity().getApplicationContext(), GpsService.class);
            // The class makes the intent explicit; gpsTime carries mTimes in seconds, which the
            // service multiplies by 1000.
            serviceStartIntent.setPackage(getActivity().getApplicationContext().getPackageName());
            serviceStartIntent.setAction(GpsService.Action_ResumeMonitor);
            serviceStartIntent.putExtra("gpsTime",mTimes);
            getActivity().getApplicationContext().startService(serviceStartIntent);

        } catch (Exception e) {
            e.printStackTrace();

            mCallback.error(e.toString());
        }
    }

    /**
     * Sends the stop action; the service then releases its tracker and cancels the loop, while the
     * service itself keeps running.
     */
    private static void stopGPSInfo(Context context) throws JSONException
    {
        JSONObject content = new JSONObject();

        try {
            Intent serviceStartIntent = new Intent(context, GpsService.class);
            serviceStartIntent.setPackage(context.getPackageName());
            serviceStartIntent.setAction(GpsService.Action_StopMonitor);
            context.startService(serviceStartIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) throws JSONException
    {
        // Any single denied permission fails the whole request with an error result; an empty
        // grantResults array falls through to the switch.
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                mCallback.sendResult(new BridgeResult(BridgeResult.Status.ERROR, "permission denied"));
                return;
            }
        }

        switch (requestCode) {
            // Request code 0 restarts the resume flow once permission has been granted.
            case 0 : {
                startGPSInfo();
            }
            break;
        }
    }

    public static void callbackData(Context context, double latitude , double longitude )
    {
        // Only fixes with both coordinates non-zero pass this check.
        if( (latitude  == 0.0 ) || ( longitude == 0.0) ) {
            java.lang.String msg = "Skip addDB("+latitude +", " + longitude + ")";
            Log.d("GpsServiceStartBridge", msg);
            return;
         }

        // First accepted fix after startGPSInfo: the flag is reset before addDB so later ticks do
        // not answer again, and the inner non-zero test repeats the guard above.
        if( !isCallBack )
        {
            if( latitude != 0.0 && longitude !=0.0) {
                java.lang.String msg = "addDB("+latitude +", " + longitude + ")";
                Log.d("GpsServiceStartBridge", msg);

                isCallBack = true;
                JSONObject content = addDB(latitude, longitude );
                mCallback.success(content);
            } else {
                java.lang.String msg = "Skip addDB("+latitude +", " + longitude + ")";
                Log.d("GpsServiceStartBridge", msg);
            }
        } else {
            try {
                // recent data
                mDBHelper = new GpsServiceDBHelper(context);
                String query = GpsServiceDBHelper.SELECT_ALL_LAST_COLUMN_QUERY ;
                JSONArray result = mDBHelper.onSQLiteExeSelectDatabase(query);

                // fails before storing when there is no recent record
                result.getJSONObject(0).get("latitude").toString();
                result.getJSONObject(0).get("longitude").toString();

                // currnet to db
                JSONObject content = addDB(latitude, longitude);

                // currnet data
                java.lang.String date = Utils.getCurrentDate();

                // recent data
                java.lang.String resultDate = result.getJSONObject(0).get("date").toString();

                // current day vs recent day

                if( !resultDate.startsWith(date) ) {
                    // resultDate was read before the insert, so this checks the previously stored
                    // fix, not the one just written. The stop is sent when that text does not
                    // begin with Utils.getCurrentDate's text, and the new fix stays stored either
                    // way.
                    Log.d("GpsServiceStartBridge", "gpsServiceStop");
                    stopGPSInfo( context );
                } else {
                    Log.d("GpsServiceStartBridge", "gpsService Continue");
                }

            } catch (Exception e) {
                // Any exception, including one from an empty table or a missing file, ends this
                // tick without stopping the service loop.
                e.printStackTrace();
            }
        }
    }

    public static JSONObject addDB(double latitude, double longitude) {

        // The JS result and the INSERT are built from the same values, so the returned date
        // matches the stored one.
        JSONObject result = new JSONObject();

        try {
            java.lang.String date = Utils.getCurrentTime();

            result.put("resultCode" , 0);
            result.put("latitude",latitude);
            result.put("longitude",longitude);
            result.put("date", date );

            // db add
            String query = "INSERT INTO " +
                    GpsServiceDBHelper.TABLE_NAME + "(" +
                    GpsServiceDBHelper._LATITUDE + ", " +
                    GpsServiceDBHelper._LONGITUDE + ", " +
                    GpsServiceDBHelper._DATE + ")" + " VALUES ('" +
                    latitude + "', '" +
                    longitude + "', '" +
                    date + "')";
            // Doubles are concatenated with Java's default conversion and quoted, so 37.5 becomes
            // '37.5', matching the TEXT columns; the write goes through the static mDBHelper,
            // which must already be set.
            mDBHelper.onSQLiteExeStatementDatabase(query);


        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Returned even if building the JSON failed partway, in which case it may lack some keys.
        return result;
    }
}
