/*
 * Returns every stored fix to JavaScript together with a separate row count. Both queries go
 * through GpsServiceDBHelper. A missing file or an empty table is reported as an error with
 * resultCode -1, count 0, and result set to the text "[]".
 */
package com.alvaza.core.hybrid.bridges.gpsService;

import com.alvaza.core.hybrid.Bridge;
import com.alvaza.core.hybrid.BridgeCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GpsServiceLocationListBridge extends Bridge
{
    private static BridgeCallback mCallback;
    private static GpsServiceDBHelper mDBHelper;

    @Override
    public boolean jsToNative(String functionName, JSONObject param, BridgeCallback callback) throws JSONException
    {
        // No function-name check is made, so every call routed here is handled and returns true
        // unless an exception occurs.
        try {
            mCallback = callback;
            mDBHelper = new GpsServiceDBHelper(getActivity().getApplicationContext());

            // gps data
            String query = GpsServiceDBHelper.SELECT_ALL_COLUMN_QUERY;
            JSONArray result = mDBHelper.onSQLiteExeSelectDatabase(query);

            // gps db record count
            String countQuery = GpsServiceDBHelper.COUNT_COLUMN_QUERY;
            // The count comes from a second query that opens the file again after the select, so
            // it is read separately from result.length().
            int count = mDBHelper.onSQLiteExeCountDatabase(countQuery);

            if( result == null ) {
                JSONObject content = new JSONObject();
                content.put("resultCode", -1);
                content.put("count", 0);
                // Here result is the string "[]", whereas the success path puts the JSONArray
                // itself.
                content.put("result", "[]");
                mCallback.error(content);
            }

            else if (result.length() > 0 ) {
                JSONObject content = new JSONObject();
                content.put("resultCode", 0);
                content.put("result",result);
                content.put("count", count);
                mCallback.success(content);

            } else {
                JSONObject content = new JSONObject();
                content.put("resultCode", -1);
                content.put("count", 0);
                content.put("result", "[]");
                mCallback.error(content);
            }
        } catch (Exception e) {
            e.printStackTrace();

            // On an exception the callback is not called and false is returned.
            return false;
        }

        return true;
    }
}
