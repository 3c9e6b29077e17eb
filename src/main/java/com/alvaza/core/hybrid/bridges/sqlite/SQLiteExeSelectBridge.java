/*
 * Runs a query from the page on an existing database under external storage and returns every row
 * as a JSON array of objects keyed by column name. jsToNative keeps the callback in mCallback for
 * the send helpers, checks that the file exists, opens it read-write and walks the cursor. One
 * finally block closes the cursor and the database on every return path. A missing file is
 * reported as SQLite_DatabaseNotExist; other failures, including a rejected path or a bad
 * statement, are reported as SQLite_Fail without a message.
 */
package com.alvaza.core.hybrid.bridges.sqlite;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.alvaza.core.hybrid.Bridge;
import com.alvaza.core.hybrid.BridgeCallback;

import java.io.File;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SQLiteExeSelectBridge extends Bridge {

    private static final String TAG = SQLiteExeSelectBridge.class.getSimpleName();

    private BridgeCallback mCallback;

    public SQLiteExeSelectBridge() {
    }

    /**
     * @param param "database"  - database name to be loaded like xxxx.sqlite
     *              "statement" - sql text
     */
    @Override
    public boolean jsToNative(String name, JSONObject param, BridgeCallback callback) throws JSONException {
        if (getFunctionName().equals(name)) {
            // Declared outside the try so that the finally block can close whatever was opened,
            // even after an early return or an exception.
            SQLiteDatabase db = null;
            Cursor cursor = null;
            try {
                mCallback = callback;

                String databaseName = null;
                String statement = null;

                if (param.has("database"))
                    databaseName = param.getString("database");

                if (param.has("statement"))
                    statement = param.getString("statement");

                if (!isExistDatabase(databaseName)) {
                    sendError(ConfigSQLite.SQLite_DatabaseNotExist);
                    return true;
                }

                db = SQLiteDatabase.openDatabase(getDatabasePath(databaseName), null, SQLiteDatabase.OPEN_READWRITE);
                if (db == null) {
                    sendError(ConfigSQLite.SQLite_Fail);
                    return true;
                }

                cursor = db.rawQuery(statement, null);
                if (cursor == null) {
                    sendError(ConfigSQLite.SQLite_Fail);
                    return true;
                }

                JSONArray result = new JSONArray();
                // An empty result skips the loop and still counts as success, with result set to
                // an empty array.
                if (cursor.moveToFirst()) {
                    // The column count is the same for every row of the cursor, so it is read once
                    // before the row loop.
                    int columns = cursor.getColumnCount();
                    do {
                        JSONObject record = new JSONObject();
                        for (int i = 0; i < columns; i++) {
                            // Each value keeps its SQLite storage type: a row (id=1, name="a",
                            // score=NULL) becomes {"id":1,"name":"a","score":null}; a later column
                            // with the same name replaces the earlier key in the object.
                            switch (cursor.getType(i)) {
                                case Cursor.FIELD_TYPE_NULL:
                                    // JSONObject.NULL is used because putting a Java null would
                                    // remove the key instead of storing a null value.
                                    record.put(cursor.getColumnName(i), JSONObject.NULL);
                                    break;
                                case Cursor.FIELD_TYPE_INTEGER:
                                    // Integers are read as long, so values beyond the int range
                                    // are not truncated.
                                    record.put(cursor.getColumnName(i), cursor.getLong(i));
                                    break;
                                case Cursor.FIELD_TYPE_FLOAT:
                                    record.put(cursor.getColumnName(i), cursor.getDouble(i));
                                    break;
                                case Cursor.FIELD_TYPE_STRING:
                                    record.put(cursor.getColumnName(i), cursor.getString(i));
                                    break;
                                case Cursor.FIELD_TYPE_BLOB:
                                    record.put(cursor.getColumnName(i), cursor.getBlob(i));
                                    break;
                            }
                        }
                        result.put(record);
                    } while (cursor.moveToNext());
                }
                sendResult(ConfigSQLite.SQLiteSuccess, result);

            } catch (Exception e) {
                // This reply carries no error message; if it throws JSONException, the exception
                // leaves the method after the finally block runs.
                sendError(ConfigSQLite.SQLite_Fail);
                e.printStackTrace();
            } finally {
                if (cursor != null)
                    cursor.close();
                if (db != null)
                    db.close();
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
     * A name that resolves outside the storage root, such as "../a.sqlite", throws
     * IllegalArgumentException here.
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

    private void sendResult(int resultCode, String result) throws JSONException {
        JSONObject response = new JSONObject();
        response.put("resultCode", resultCode);
        response.put("result", result);
        mCallback.success(response);
    }

    private void sendResult(int resultCode, JSONArray result) throws JSONException {
        JSONObject response = new JSONObject();
        response.put("resultCode", resultCode);
        response.put("result", result);
        mCallback.success(response);
    }

    private void sendError(int resultCode) throws JSONException {
        JSONObject result = new JSONObject();
        result.put("resultCode", resultCode);
        mCallback.error(result);
    }

    private void sendError(int resultCode, String result) throws JSONException {
        JSONObject response = new JSONObject();
        response.put("resultCode", resultCode);
        response.put("result", result);
        mCallback.error(response);
    }
}
