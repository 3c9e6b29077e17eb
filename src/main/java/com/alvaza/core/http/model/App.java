/*
 * Holds one entry of the app lists that Login and Provisioning return; every field is a String, so
 * callers must parse flags such as IS_HOME and ONLY_AGENT and the VERSION themselves.
 */
package com.alvaza.core.http.model;

public class App {
    /**
     * These fields are package-private and have no setters, so code outside this package can fill
     * them only by reflection.
     */
    String APPKEY;
    String DESCRIPTION;
    String FILE_URL;
    String HASH;
    String HOMEURL;
    String ICON_URL;
    String IS_HOME;
    String MEERUE_APP_ID;
    String NAME;
    String ONLY_AGENT;
    String UPDATED;
    String VERSION;

    @Override
    public String toString() {
        return "App{" +
                "MEERUE_APP_ID='" + MEERUE_APP_ID + '\'' +
                ", NAME='" + NAME + '\'' +
                ", APPKEY='" + APPKEY + '\'' +
                ", VERSION='" + VERSION + '\'' +
                ", DESCRIPTION='" + DESCRIPTION + '\'' +
                ", HASH='" + HASH + '\'' +
                ", IS_HOME='" + IS_HOME + '\'' +
                ", ONLY_AGENT='" + ONLY_AGENT + '\'' +
                ", UPDATED='" + UPDATED + '\'' +
                ", ICON_URL='" + ICON_URL + '\'' +
                ", HOMEURL='" + HOMEURL + '\'' +
                ", FILE_URL='" + FILE_URL + '\'' +
                '}';
    }
}
