/*
 * Result codes that the SQLite bridges send back to the page as resultCode.
 */
package com.alvaza.core.hybrid.bridges.sqlite;

public interface ConfigSQLite {

    int SQLiteSuccess = 0;

    int SQLite_AlreadyExist = 1;

    int SQLite_DatabaseNotExist = -1;

    int SQLite_Fail = -2;
}
