/*
 * Answers a JavaScript call with the most recent stored fix. It runs the newest-row query through
 * GpsServiceDBHelper. It reports success with resultCode 0 plus latitude, longitude and date, or
 * an error with resultCode -1 when the database file is missing or holds no rows.
 */
package com.alvaza.core.hybrid.bridges.gpsService;

import com.alvaza.core.hybrid.Bridge;
import com.alvaza.core.hybrid.BridgeCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GpsServiceCheckBridge extends Bridge
{
    private String TAG = GpsServiceCheckBridge.class.getSimpleName();
    /**
     * Static, so the callback of the latest call replaces any earlier one.
     */
    private static BridgeCallback mCallback;
    private static GpsServiceDBHelper mDBHelper;

    public GpsServiceCheckBridge()
    {
        super();
    }

    @Override
    public boolean jsToNative(String functionName, JSONObject param, BridgeCallback callback) throws JSONException
    {
        if(getFunctionName().equals(functionName)) {
            try {
                mCallback = callback;
                mDBHelper = new GpsServiceDBHelper(getActivity().getApplicationContext());

                // recent data
                String query = GpsServiceDBHelper.SELECT_ALL_LAST_COLUMN_QUERY ;
                JSONArray result = mDBHelper.onSQLiteExeSelectDatabase(query);

                // The helper returns null only when the database file does not exist.
                if( result == null ) {
                    JSONObject content = new JSONObject();
                    content.put("resultCode", -1);
                    mCallback.error(content);
                }

                else if (result.length() > 0 ) {
                    JSONObject content = new JSONObject();
                    content.put("resultCode", 0);
                    // The values come back as the stored text, since the columns are TEXT.
                    content.put("latitude",result.getJSONObject(0).get("latitude"));
                    content.put("longitude",result.getJSONObject(0).get("longitude"));
                    content.put("date",result.getJSONObject(0).get("date"));

                    mCallback.success(content);

                } else {
                    JSONObject content = new JSONObject();
                    content.put("resultCode", -1);
                    mCallback.error(content);
                }

            } catch (Exception e) {
                e.printStackTrace();

                // Any failure, including a JSONException while building the content, is reported
                // as the exception text.
                mCallback.error(e.toString());
            }

            return true;
        }

        // Calls for other function names are left unhandled.
        return false;
    }
}
