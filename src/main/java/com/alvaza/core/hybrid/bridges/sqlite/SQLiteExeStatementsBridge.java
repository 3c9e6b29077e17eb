/*
 * Executes a list of SQL statements from the page inside one transaction on an existing database
 * under external storage, so either all of them take effect or none do. The callback is kept in
 * mCallback for the send helpers. The statements array is built from the JSON input, the file is
 * checked and opened read-write, and the finally block ends the transaction before the database is
 * closed.
 */
package com.alvaza.core.hybrid.bridges.sqlite;

import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.alvaza.core.hybrid.Bridge;
import com.alvaza.core.hybrid.BridgeCallback;

import java.io.File;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SQLiteExeStatementsBridge extends Bridge {

    private static final String TAG = SQLiteExeStatementsBridge.class.getSimpleName();

    private BridgeCallback mCallback;

    public SQLiteExeStatementsBridge() {
    }

    /**
     * @param param "database"  - database name to be loaded like xxxx.sqlite
     *              "statements" - sql text array
     */
    @Override
    public boolean jsToNative(String name, JSONObject param, BridgeCallback callback) throws JSONException {
        if (getFunctionName().equals(name)) {
            SQLiteDatabase db = null;
            try {
                mCallback = callback;

                String databaseName = null;
                String[] statements = null;

                if (param.has("database"))
                    databaseName = param.getString("database");

                if (param.has("statements")) {
                    JSONArray sts = param.getJSONArray("statements");
                    // Statements keep their JSON order, which is the order in which they run.
                    statements = new String[sts.length()];
                    for (int i = 0; i < sts.length(); i++)
                        statements[i] = sts.getString(i);
                }

                if (!isExistDatabase(databaseName)) {
                    sendError(ConfigSQLite.SQLite_DatabaseNotExist);
                    return true;
                }

                db = SQLiteDatabase.openDatabase(getDatabasePath(databaseName), null, SQLiteDatabase.OPEN_READWRITE);
                if (db == null) {
                    sendError(ConfigSQLite.SQLite_Fail);
                    return true;
                }

                // setTransactionSuccessful is reached only when every execSQL returns; if one
                // throws, endTransaction in the finally block rolls back the earlier ones too. For
                // example, with three statements where the second fails, the first is undone and
                // nothing is committed.
                db.beginTransaction();
                // Without a statements key the array is null, so this loop throws and the call is
                // reported as SQLite_Fail; an empty array commits an empty transaction and
                // succeeds.
                for (String statement : statements
                     ) {
                    db.execSQL(statement);
                }
                db.setTransactionSuccessful();
                sendResult(ConfigSQLite.SQLiteSuccess);
            } catch (Exception e) {
                sendError(ConfigSQLite.SQLite_Fail, e.getMessage());
                e.printStackTrace();
            } finally {
                // db is non-null only after a successful open, which is followed at once by
                // beginTransaction, so endTransaction always pairs with a transaction that has
                // begun.
                if (db != null)
                    db.endTransaction();
            }
            // Closing comes after endTransaction so that the transaction is finished on this
            // connection before the connection is released.
            if (db != null)
                db.close();

            return true;
        }
        return false;
    }

    private boolean isExistDatabase(String databaseName) {
        File databaseFile = new File(getDatabasePath(databaseName));
        return databaseFile.exists();
    }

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

    private void sendError(int resultCode, String result) throws JSONException {
        JSONObject response = new JSONObject();
        response.put("resultCode", resultCode);
        response.put("result", result);
        mCallback.error(response);
    }
}
