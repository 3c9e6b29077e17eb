/*
 * Answers every media query with one row holding the path of the static sImage file and an
 * orientation of 90, and reports every type as image/jpeg.
 */
package com.alvaza;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * The gallery's media store: a picked image's file and orientation. Robolectric has no media
 * provider of its own.
 */
public class MediaProvider extends ContentProvider {
    static File sImage;

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.ImageColumns.ORIENTATION});
        // sImage must be set before any query, or getPath throws a NullPointerException; the row
        // is the same whatever the URI, projection or selection.
        cursor.addRow(new Object[]{sImage.getPath(), 90});
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Inserts return null and updates and deletes report zero rows, so nothing is ever stored.
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }
}
