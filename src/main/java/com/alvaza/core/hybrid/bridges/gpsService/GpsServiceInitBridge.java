/*
 * Clears stored fixes on a JavaScript call: deletes every row, then deletes the database file, and
 * reports resultCode 0 with result OK.
 */
package com.alvaza.core.hybrid.bridges.gpsService;

import com.alvaza.core.hybrid.Bridge;
import com.alvaza.core.hybrid.BridgeCallback;

import org.json.JSONObject;

public class GpsServiceInitBridge extends Bridge
{
    private BridgeCallback mCallback;
    private static GpsServiceDBHelper mDBHelper;

    public GpsServiceInitBridge()
    {
        super();
    }

    @Override
    public boolean jsToNative(String functionName, JSONObject param, BridgeCallback callback)
    {
        if(getFunctionName().equals(functionName)) {
            try {
                mCallback = callback;
                mDBHelper = new GpsServiceDBHelper(getActivity().getApplicationContext());
                // Both helper calls swallow their own errors, so success is reported even if the
                // file was absent or could not be deleted; afterwards
                // GpsServiceResumeBridge.startGPSInfo has to recreate the file before fixes can be
                // stored.
                mDBHelper.onSQLiteExeStatementDatabase(GpsServiceDBHelper.DELETE_QUERY);
                mDBHelper.onSQLiteDropDatabase();

                JSONObject content = new JSONObject();
                content.put("resultCode", 0);
                content.put("result", "OK");

                mCallback.success(content);

            } catch (Exception e) {
                e.printStackTrace();

                mCallback.error(e.toString());
            }
            return true;
        }

        return false;
    }

}
