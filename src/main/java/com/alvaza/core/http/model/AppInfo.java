package com.alvaza.core.http.model;

/**
 * The "appInfo" object of provisioning and sign-in replies: the server's app version, its
 * download path and the update type (1 forces the update).
 */
public class AppInfo {
    String version;
    String path;
    int updateType;

    public String getVersion() {
        return version;
    }

    public String getPath() {
        return path;
    }

    public int getUpdateType() {
        return updateType;
    }

    @Override
    public String toString() {
        return "AppInfo{" +
                "version='" + version + '\'' +
                ", path='" + path + '\'' +
                ", updateType=" + updateType +
                '}';
    }
}
