/*
 * Holds download-related state in static fields that any code in the process can read and replace
 * through plain getters and setters. The state covers the home JSON, the app key and version, the
 * app-list array, the compression URL and type, the output path, the file name and a list of path
 * names. Nothing is validated or copied: getters return the stored objects themselves, so a change
 * one caller makes to the array or list is seen by every other caller. Instances separately carry
 * only a type code and a message, both set in the constructor.
 */
package com.alvaza.ui.common;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DownloadHelper {

    private static String saveHome;
    private static JSONObject saveHomeObj;
    private static String saveAppKey;
    private static String saveAppVersion;

    private static String saveAppListHome;
    private static String saveAppListAppKey;
    private static String saveAppListAppVersion;
    /**
     * Starts as an empty array rather than null, so getSaveAppListArr returns a usable array
     * before any setter runs; setSaveAppListArr can still store null.
     */
    private static JSONArray saveAppListArr = new JSONArray();
    private static JSONObject saveAppListHomeObj;

    public static String getSaveHome() {
        return saveHome;
    }

    public static void setSaveHome(String saveHome) {
        DownloadHelper.saveHome = saveHome;
    }

    public static JSONObject getSaveHomeObj() {
        return saveHomeObj;
    }

    public static void setSaveHomeObj(JSONObject saveHomeObj) {
        DownloadHelper.saveHomeObj = saveHomeObj;
    }

    public static String getSaveAppKey() {
        return saveAppKey;
    }

    public static void setSaveAppKey(String saveAppKey) {
        DownloadHelper.saveAppKey = saveAppKey;
    }

    public static String getSaveAppVersion() {
        return saveAppVersion;
    }

    public static void setSaveAppVersion(String saveAppVersion) {
        DownloadHelper.saveAppVersion = saveAppVersion;
    }

    public static JSONArray getSaveAppListArr() {
        return saveAppListArr;
    }

    public static void setSaveAppListArr(JSONArray saveAppListArr) {
        DownloadHelper.saveAppListArr = saveAppListArr;
    }

    /**
     * Replaced or read as a whole object; callers that edit the returned JSONObject change the
     * shared copy.
     */
    private static JSONObject homeObj;
    public static JSONObject getHomeObj() {
        return homeObj;
    }

    public static void setHomeObj(JSONObject homeObj) {
        DownloadHelper.homeObj = homeObj;
    }

    private static String compressUrl;
    private static String compressType;

    public static String getCompressUrl() {
        return compressUrl;
    }

    public static void setCompressUrl(String compressUrl) {
        DownloadHelper.compressUrl = compressUrl;
    }

    public static String getCompressType() {
        return compressType;
    }

    public static void setCompressType(String compressType) {
        DownloadHelper.compressType = compressType;
    }

    private static String appKey;
    private static String appVersion;

    public static String getAppKey() {
        return appKey;
    }

    public static void setAppKey(String appKey) {
        DownloadHelper.appKey = appKey;
    }

    public static String getAppVersion() {
        return appVersion;
    }

    public static void setAppVersion(String appVersion) {
        DownloadHelper.appVersion = appVersion;
    }

    private static String outputPath;
    private static String fileName;
    /**
     * Raw, untyped list that starts empty; element types are not checked, so readers must cast
     * whatever they take out.
     */
    private static ArrayList pathName = new ArrayList();

    public static String getOutputPath() {
        return outputPath;
    }

    public static void setOutputPath(String outputPath) {
        DownloadHelper.outputPath = outputPath;
    }

    public static String getFileName() {
        return fileName;
    }

    public static void setFileName(String fileName) {
        DownloadHelper.fileName = fileName;
    }

    public static ArrayList getPathName() {
        return pathName;
    }

    public static void setPathName(ArrayList pathName) {
        DownloadHelper.pathName = pathName;
    }

    /**
     * Per-instance fields, independent of all the static state above; both are public and can be
     * changed after construction.
     */
    public int type;
    public String msg;

    public DownloadHelper(int type, String msg) {
        this.type = type;
        this.msg = msg;
    }
}
