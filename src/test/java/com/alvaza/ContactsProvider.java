/*
 * An in-memory ContentProvider that tests register under the contacts authority, so the contact
 * bridges run against SQLite tables laid out like raw_contacts and data. onCreate builds the
 * schema, and insert makes each raw contact a contact of its own. query, update and delete work
 * through a view that joins every data row to its raw contact's contact_id.
 */
package com.alvaza;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * The device's contacts, as the platform's contacts provider keeps them: raw contacts, their data
 * rows (name, phones, emails, photo) and the contacts they make up. Robolectric has no contacts
 * provider of its own.
 */
public class ContactsProvider extends ContentProvider {
    /**
     * The data table has no contact_id column, so this join lends it one; selections and
     * projections passed by callers may then filter on contact_id.
     */
    private static final String DATA_VIEW = "(SELECT d.*, r.contact_id AS contact_id FROM data d JOIN raw_contacts r ON d.raw_contact_id = r._id)";
    private SQLiteDatabase mDb;

    @Override
    public boolean onCreate() {
        // A null path opens an in-memory database, so each provider instance starts empty and
        // nothing is kept between tests.
        mDb = SQLiteDatabase.create(null);
        mDb.execSQL("CREATE TABLE raw_contacts(_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER, account_type TEXT, account_name TEXT)");
        StringBuilder data = new StringBuilder("CREATE TABLE data(_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER, mimetype TEXT");
        // Adds data1 through data15; only data15 is a BLOB so photo bytes are stored as binary,
        // and the rest are TEXT.
        for (int i = 1; i <= 15; i++) data.append(", data").append(i).append(i == 15 ? " BLOB" : " TEXT");
        mDb.execSQL(data.append(")").toString());
        return true;
    }

    private String table(Uri uri) {
        return uri.getPathSegments().get(0);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        // A contacts URI with three path segments, such as contacts/7/photo, asks for a contact's
        // photo; segment 1 is the contact id used to select the photo row's data15.
        if (table(uri).equals("contacts") && uri.getPathSegments().size() == 3) {
            return mDb.rawQuery("SELECT data15 FROM " + DATA_VIEW + " WHERE contact_id = ? AND mimetype = 'vnd.android.cursor.item/photo'",
                    new String[]{uri.getPathSegments().get(1)});
        }
        if (table(uri).equals("contacts")) {
            // Builds one display name per contact from its name rows: data3, a space, then data2,
            // trimmed; data3 B with data2 A gives "B A", and a missing data3 leaves just "A".
            return mDb.rawQuery("SELECT contact_id AS _id, group_concat(trim(coalesce(data3, '') || ' ' || coalesce(data2, '')), ' ') AS display_name FROM " + DATA_VIEW
                    + " WHERE mimetype = 'vnd.android.cursor.item/name' GROUP BY contact_id", null);
        }
        // Any other URI reads the joined view, so callers may select or sort on contact_id as well
        // as on data columns.
        return mDb.query(DATA_VIEW, projection, selection, args, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = mDb.insert(table(uri), null, values);
        if (table(uri).equals("raw_contacts")) {
            // Copies the new row id into contact_id, so a raw contact inserted as _id 3 belongs to
            // contact 3.
            mDb.execSQL("UPDATE raw_contacts SET contact_id = _id WHERE _id = " + id);
        }
        return Uri.withAppendedPath(uri, String.valueOf(id));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        // Only data rows are changed, whatever the URI; matching through the view lets the
        // selection name contact_id.
        return mDb.update("data", values, "_id IN (SELECT _id FROM " + DATA_VIEW + " WHERE " + selection + ")", args);
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        // Data rows are deleted first because the view finds them through their raw contacts;
        // deleting raw_contacts first would leave the join empty and the data rows behind.
        mDb.delete("data", "_id IN (SELECT _id FROM " + DATA_VIEW + " WHERE " + selection + ")", args);
        return mDb.delete("raw_contacts", selection, args);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
