/*
 * Wraps a single SQLite file, GPS_INFO.db in the app's files directory, holding a GPSDATA table
 * with latitude, longitude and date text columns. Each operation checks that the file exists,
 * opens it for that call only, and closes it afterwards, so no connection is kept between calls.
 * onSQLiteOpenDatabase creates the file, the statement and query methods return early while it is
 * absent, and onSQLiteDropDatabase deletes it outright. Errors are printed and swallowed rather
 * than thrown, so callers see only the return value: null, an empty array, 0, or nothing.
 */
package com.alvaza.core.hybrid.bridges.gpsService;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

public class GpsServiceDBHelper
{
    private String TAG = GpsServiceDBHelper.class.getSimpleName();

    private Context mContext;

    /**
     * getDatabasePath below resolves this name against getFilesDir, not the usual databases
     * directory.
     */
    static final String DB_NAME = "GPS_INFO.db";

    public static final String TABLE_NAME = "GPSDATA";
    public static final String _ID = "_id";
    public static final String _LATITUDE  = "latitude";
    public static final String _LONGITUDE = "longitude";
    public static final String _DATE = "date";

    public static final String DELETE_QUERY = "DELETE FROM " + TABLE_NAME;
    public static final String SELECT_ALL_COLUMN_QUERY = "SELECT * FROM " + TABLE_NAME;
    /**
     * Orders by the autoincrement id and limits to one row, so the select result holds zero or one
     * object, the newest row.
     */
    public static final String SELECT_ALL_LAST_COLUMN_QUERY = "SELECT " + _LATITUDE + ", " + _LONGITUDE + ", " + _DATE + " FROM " + TABLE_NAME + " ORDER BY " + _ID + " DESC" + " LIMIT 1";
    public static final String COUNT_COLUMN_QUERY = "SELECT COUNT(*) FROM " + TABLE_NAME;

    /**
     * All three value columns are TEXT NOT NULL; addDB in GpsServiceResumeBridge quotes the
     * numbers to match.
     */
    public static final String CREATE_TABLE = "CREATE TABLE "
            + TABLE_NAME + "("
            + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + _LATITUDE + " TEXT NOT NULL, "
            + _LONGITUDE + " TEXT NOT NULL, "
            + _DATE + " TEXT NOT NULL"
            + ");";

    public static final String DROP_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME;

    public GpsServiceDBHelper(Context context)
    {
        mContext = context;
    }

    public void onSQLiteOpenDatabase()
    {
        try
        {
            // Does nothing when the file already exists; otherwise CREATE_IF_NECESSARY creates an
            // empty file and the handle is closed right away.
            if(isExistDatabase(DB_NAME))
            {
                Log.d(TAG, "isExistDatabase(" + DB_NAME + ")");
                return;
            }

            SQLiteDatabase db= SQLiteDatabase.openDatabase(getDatabasePath(DB_NAME), null, SQLiteDatabase.CREATE_IF_NECESSARY);
            if(db==null)
            {
                Log.d(TAG, "db == null");
            }
            else
            {
                Log.d(TAG, "success");
            }
            db.close();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    public void onSQLiteExeStatementDatabase(String query)
    {
        SQLiteDatabase db = null;
        try
        {
            // While the file is absent the statement is dropped with only a log line, so inserts
            // and deletes before onSQLiteOpenDatabase or after a drop have no effect.
            if(!isExistDatabase(DB_NAME))
            {
                Log.d(TAG, "onSQLiteExeStatementDatabase() -> !isExistDatabase(DB_NAME)");
                return;
            }

            db= SQLiteDatabase.openDatabase(getDatabasePath(DB_NAME), null, SQLiteDatabase.OPEN_READWRITE);
            if(db==null)
            {
                Log.d(TAG, "onSQLiteExeStatementDatabase() -> db == null");
            } 

            db.execSQL(query);
            Log.d(TAG, "onSQLiteExeStatementDatabase() -> success");

            if(db!=null)
            {
                db.close();
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            // Covers the exception path; on success the handle was already closed above, and the
            // isOpen check prevents a second close.
            if(db!=null && db.isOpen())
                db.close();
        }
    }

    public JSONArray onSQLiteExeSelectDatabase(String query)
    {
        // null marks a missing file and an empty array marks no rows; if an exception occurs
        // mid-read, the rows collected so far are still returned.
        JSONArray rows = new JSONArray();

        SQLiteDatabase db = null;
        Cursor cursor = null;

        try
        {
            if(!isExistDatabase(DB_NAME))
            {
                Log.d(TAG, "onSQLiteExeSelectDatabase() -> !isExistDatabase(DB_NAME)");
                return null;
            }

            db = SQLiteDatabase.openDatabase(getDatabasePath(DB_NAME), null, SQLiteDatabase.OPEN_READWRITE);
            if(db==null) {
                Log.d(TAG, "onSQLiteExeSelectDatabase() -> db == null");
            }

            cursor = db.rawQuery(query, null);
            if(cursor == null)
                Log.d(TAG, "onSQLiteExeSelectDatabase() -> cursor == null");

            // Each row becomes one JSONObject keyed by column name, so the latest-row query yields
            // for example [{latitude, longitude, date}].
            if(cursor.moveToFirst())
            {
                int count = cursor.getColumnCount();
                do
                {
                    JSONObject row = new JSONObject();
                    for(int i=0; i<count; i++)
                    {
                        // Values are copied by their stored SQLite type: TEXT comes back as a
                        // string, INTEGER as an int and FLOAT at float precision.
                        int type = cursor.getType(i);
                        switch(type)
                        {
                            case Cursor.FIELD_TYPE_NULL:
                                // JSONObject.put with a null value removes the key, so a NULL
                                // column is absent from the row rather than present as null.
                                row.put(cursor.getColumnName(i), null);
                                break;
                            case Cursor.FIELD_TYPE_INTEGER:
                                row.put(cursor.getColumnName(i), cursor.getInt(i));
                                break;
                            case Cursor.FIELD_TYPE_FLOAT:
                                row.put(cursor.getColumnName(i), cursor.getFloat(i));
                                break;
                            case Cursor.FIELD_TYPE_STRING:
                                row.put(cursor.getColumnName(i), cursor.getString(i));
                                break;
                            case Cursor.FIELD_TYPE_BLOB:
                                row.put(cursor.getColumnName(i), cursor.getBlob(i));
                                break;
                        }
                    }
                    rows.put(row);
                }while( cursor.moveToNext() );
            }
            Log.d(TAG, "rows : "+ rows);

            if(db!=null)
                db.close();

            if(cursor!=null)
                cursor.close();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            // Closes the cursor and then the database on every path, including the exception path.
            if(cursor!=null)
                cursor.close();
            if(db!=null && db.isOpen())
                db.close();
        }

        return rows;
    }

    public int onSQLiteExeCountDatabase(String query)
    {
        SQLiteDatabase db = null;
        Cursor cursor = null;

        // Stays 0 when the file is missing, the database cannot be opened, no row is returned, or
        // an exception occurs.
        int result  = 0;

        try
        {
            if(!isExistDatabase(DB_NAME))
            {
                Log.d(TAG, "onSQLiteExeCountDatabase() -> !isExistDatabase(DB_NAME)" );
                return result;
            }

            db = SQLiteDatabase.openDatabase(getDatabasePath(DB_NAME), null, SQLiteDatabase.OPEN_READWRITE);
            if(db==null)
            {
                Log.d(TAG, "onSQLiteExeCountDatabase() -> db == null");
                return result;
            }

            cursor = db.rawQuery(query, null);
            if (cursor != null && cursor.moveToFirst())
            {
                Log.d(TAG, "onSQLiteExeCountDatabase() -> sucess");
                // For COUNT(*) the single cell is the row count; for example, 3 stored fixes give
                // 3.
                result = (cursor.getCount() > 0 && cursor.getColumnCount() > 0) ? cursor.getInt(0) : 0;
                Log.d(TAG, "result : " + String.valueOf(result));

                if(db!=null)
                    db.close();

                if(cursor!=null)
                    cursor.close();
            }
            else
            {
                Log.d(TAG, "onSQLiteExeCountDatabase() -> A cursor is null or a error occured on moving to first");
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if(cursor!=null)
                cursor.close();
            if(db!=null && db.isOpen())
                db.close();
        }
        return result;
    }

    public void onSQLiteDropDatabase()
    {
        try
        {
            // Deletes the file itself rather than dropping the table; afterwards every other
            // method treats the database as absent until onSQLiteOpenDatabase recreates it.
            File dbfile = new File(getDatabasePath(DB_NAME));
            if(dbfile.exists())
            {
                boolean result = dbfile.delete();
                if(result)
                    Log.d(TAG, "onSQLiteDropDatabase() success");
                else
                    Log.d(TAG, "onSQLiteDropDatabase() fail");
            }
            else
            {
                Log.d(TAG, "onSQLiteDropDatabase() !dbFile.exists()");
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    private String getDatabasePath(String dbName)
    {
        // Plain string join giving <filesDir>/GPS_INFO.db; every method builds its path through
        // here.
        return mContext.getFilesDir()+"/"+dbName;
    }

    private boolean isExistDatabase(String databaseName)
    {
        File dbFile = new File(getDatabasePath(databaseName));
        return dbFile.exists();
    }

}
