/*
 * Creates a new database file under external storage for the page, refusing when a file with that
 * name already exists. The callback is kept in mCallback for the send helpers. The name is
 * resolved through getDatabasePath, and the database is opened with CREATE_IF_NECESSARY only to
 * make the file, then closed at once.
 */
package com.alvaza.core.hybrid.bridges.sqlite;

import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.alvaza.core.hybrid.Bridge;
import com.alvaza.core.hybrid.BridgeCallback;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class SQLiteOpenDatabaseBridge extends Bridge {

    private static final String TAG = SQLiteOpenDatabaseBridge.class.getSimpleName();

    private BridgeCallback mCallback;

    public SQLiteOpenDatabaseBridge() {
    }

    /**
     * @param param "database"  - database name to be loaded like xxxx.sqlite
     */
    @Override
    public boolean jsToNative(String name, JSONObject param, BridgeCallback callback) {
        if (getFunctionName().equals(name)) {
            try {
                mCallback = callback;

                String databaseName = null;

                if (param.has("database"))
                    databaseName = param.getString("database");

                // An existing file is answered with SQLite_AlreadyExist through the error
                // callback, so opening an existing database is never reported as success.
                if (isExistDatabase(databaseName))
                    sendError(ConfigSQLite.SQLite_AlreadyExist);
                else {
                    // CREATE_IF_NECESSARY makes an empty database file at the path; this call is
                    // what creates the file.
                    SQLiteDatabase db = SQLiteDatabase.openDatabase(getDatabasePath(databaseName), null, SQLiteDatabase.CREATE_IF_NECESSARY);
                    if (db == null)
                        sendError(ConfigSQLite.SQLite_DatabaseNotExist);
                    else
                        sendResult(ConfigSQLite.SQLiteSuccess);
                    db.close();
                }
            } catch (Exception e) {
                // Any failure here, including a rejected path or a creation error, is reported as
                // SQLite_DatabaseNotExist rather than SQLite_Fail; a JSONException from that reply
                // is caught because this method declares none.
                e.printStackTrace();
                try {
                    sendError(ConfigSQLite.SQLite_DatabaseNotExist);
                } catch (JSONException je) {
                    je.printStackTrace();
                }
            }
            return true;
        }
        return false;
    }

    private boolean isExistDatabase(String databaseName) {
        File databaseFile = new File(getDatabasePath(databaseName));
        return databaseFile.exists();
    }

    /**
     * With "data/a.sqlite" the canonical path lies under the storage root and is returned; with
     * "../a.sqlite" it does not, and the IllegalArgumentException thrown is reported by
     * jsToNative's catch.
     */
    private String getDatabasePath(String database) {
        String basePath = Environment.getExternalStorageDirectory().getAbsolutePath();
        String path = basePath + "/" + database;
        try {
            String canonicalBase = new File(basePath).getCanonicalPath();
            String canonicalPath = new File(path).getCanonicalPath();
            if (!canonicalPath.startsWith(canonicalBase + File.separator))
                throw new IllegalArgumentException("Database path is outside of the storage directory");
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
        return path;
    }

    private void sendResult(int resultCode) throws JSONException {
        JSONObject result = new JSONObject();
        result.put("resultCode", resultCode);
        mCallback.success(result);
    }

    private void sendError(int resultCode) throws JSONException {
        JSONObject result = new JSONObject();
        result.put("resultCode", resultCode);
        mCallback.error(result);
    }
}
