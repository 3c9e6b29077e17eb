/*
 * Keeps a set of configuration values (server, portal and dev addresses, the dev-address flag,
 * sender ID, registration ID and auth key) in memory and mirrors them in a private
 * SharedPreferences file. getInstance builds one shared instance and loads every value from the
 * file once; each setter then writes through a single shared editor and updates its field only
 * when the commit succeeds, so the field and the stored value stay in step. loadAppData must have
 * run before any setter, because the setters all build their editor from mPreference. The static
 * modify flag is the one value kept only in memory.
 */
package com.alvaza.core;

import android.content.Context;
import android.content.SharedPreferences;

public class AppConfig {

    private static final String PREFERENCE_FILENAME = "KempConfig";

    public static final String PREFERENCE_ID = "PI";
    public static final String PREFERENCE_ID_HIDDEN = "PRIH";
    public static final String PREFERENCE_REMEMBERID = "PRA";

    public static final String PREFERENCE_SERVER_ADDRESS = "KaonSA";
    public static final String PREFERENCE_PORTAL_ADDRESS = "PPA";
    public static final String PREFERENCE_SENDERID = "PS";
    public static final String PREFERENCE_GCM_REGISTRATIONID = "gcmID";

    public static final String CHANNEL_ID = "kemp_channel_id";
    public static final String CHANNEL_NAME = "KEMP 채널";

    public static final String BUNDLE_CHANNEL_ID = "kemp_bundle_channel_id";
    public static final String BUNDLE_CHANNEL_NAME = "KEMP 그룹 채널";

    /**
     * Default sender ID, returned by loadAppData when no sender ID has been stored yet.
     */
    public static final String KEMP_SENDERID = "YOUR_GCM_SENDER_ID";
    public static final String KEMP_PORTAL_ADDRESS = "";

    public static final String PREFERENCE_DEV_ADDRESS = "DEV";
    public static final String PREFERENCE_DEV_ADDRESS_SET = "DEV_SET";

    public static final String DOWNLOAD_SAVE_HOME = "DSH";
    public static final String PREFERENCE_AUTHKEY = "AK";

    private String mPortalURL;
    private String mServerURL;
    private String mSenderID;

    private String mGCMRegistrationID;

    private String mDevURL;
    private boolean mDevURL_Set;

    private String mAuthKey;

    private SharedPreferences mPreference;
    /**
     * Created on the first write and then reused by every setter; each commit writes whatever is
     * pending on it.
     */
    private SharedPreferences.Editor mEditor;

    private Context mContext;

    /**
     * Only the first call uses its context to build and load the instance; later calls return that
     * same instance and ignore the context they are given.
     */
    public static AppConfig getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new AppConfig(context);
            mInstance.loadAppData(context);
        }
        return mInstance;
    }

    private static AppConfig mInstance;

    /**
     * An instance made directly has no preferences until loadAppData is called on it.
     */
    public AppConfig(Context context) {
        mContext = context;
    }

    /**
     * Static and never written to preferences, so it reads false again after each process start.
     */
    private static boolean is_SettngModify = false;

    /**
     * Defaults applied by loadAppData when the keys are absent; because both are empty, a fresh
     * install starts with an empty server URL, which is the one case initServerURL acts on.
     */
    private static String KEMP_SERVER_ADDRESS	= "";
    private static String KMEP_DEV_HOME_ADDRESS = "";

    public void loadAppData(Context context) {

        // Loads at most once per instance; later calls keep the cached fields and do not reread
        // the file.
        if (mPreference != null)
            return;

        mPreference = context.getSharedPreferences(PREFERENCE_FILENAME, Context.MODE_PRIVATE);
        mPortalURL = mPreference.getString(PREFERENCE_PORTAL_ADDRESS, "");
        mServerURL = mPreference.getString(PREFERENCE_SERVER_ADDRESS, KEMP_SERVER_ADDRESS);
        mDevURL    = mPreference.getString(PREFERENCE_DEV_ADDRESS, KMEP_DEV_HOME_ADDRESS);
        mDevURL_Set = mPreference.getBoolean(PREFERENCE_DEV_ADDRESS_SET, false);
        mGCMRegistrationID = mPreference.getString(PREFERENCE_GCM_REGISTRATIONID, "");
        // Unlike the other strings, the auth key defaults to null, so callers must expect null
        // before one is saved.
        mAuthKey = mPreference.getString(PREFERENCE_AUTHKEY, null);
        mSenderID = mPreference.getString(PREFERENCE_SENDERID, KEMP_SENDERID);
    }

    public String getServerURL() {
        return mServerURL;
    }

    /**
     * Writes only while the stored server URL is empty; for example, on a fresh install "" is
     * replaced by serverURL, and after that every call does nothing, so changes must go through
     * setServerURL.
     */
    public void initServerURL(String serverURL) {
        // server address
        if (mServerURL.length() == 0) {
            if (mEditor == null)
                mEditor = mPreference.edit();

            mEditor.putString(PREFERENCE_SERVER_ADDRESS, serverURL);
            if (mEditor.commit())
                mServerURL = serverURL;
        }
    }

    /**
     * Returns false both when the value equals the cached one, with nothing written, and when the
     * commit fails; it returns true only when a new value was stored. A null value skips the
     * comparison and is written.
     */
    public boolean setServerURL(String serverURL) {
        if (serverURL != null && serverURL.equals(mServerURL))
            return false;

        if (mEditor == null)
            mEditor = mPreference.edit();

        mEditor.putString(PREFERENCE_SERVER_ADDRESS, serverURL);
        if (mEditor.commit()) {
            mServerURL = serverURL;
            return true;
        }
        return false;
    }

    public String getPortalURL() {
        return mPortalURL;
    }

    public boolean setPortalURL(String portalURL) {
        if (portalURL != null && portalURL.equals(mPortalURL))
            return false;

        if (mEditor == null)
            mEditor = mPreference.edit();

        mEditor.putString(PREFERENCE_PORTAL_ADDRESS, portalURL);
        if (mEditor.commit()) {
            mPortalURL = portalURL;
            return true;
        }
        return false;
    }

    public String getSenderID() {
        return mSenderID;
    }

    public boolean setSenderID(String senderID) {
        if (senderID != null && senderID.equals(mSenderID))
            return false;

        if (mEditor == null)
            mEditor = mPreference.edit();

        mEditor.putString(PREFERENCE_SENDERID, senderID);
        if (mEditor.commit()) {
            mSenderID = senderID;
            return true;
        }
        return false;
    }

    public String getGCMRegistrationID() {
        return mGCMRegistrationID;
    }

    /**
     * Unlike the server, portal, sender and dev setters, an unchanged value returns true here, so
     * the result means "the stored value matches" rather than "something changed".
     */
    public boolean setGCMRegistrationID(String gcmRegID) {
        if (gcmRegID != null && gcmRegID.equals(mGCMRegistrationID))
            return true;

        if (mEditor == null)
            mEditor = mPreference.edit();

        mEditor.putString(PREFERENCE_GCM_REGISTRATIONID, gcmRegID);
        if (mEditor.commit()) {
            mGCMRegistrationID = gcmRegID;
            return true;
        }
        return false;
    }

    public String getAuthKey() {
        return mAuthKey;
    }

    /**
     * Same convention as setGCMRegistrationID: an equal key returns true without writing.
     */
    public boolean setAuthKey(String authKey) {
        if (authKey != null && authKey.equals(mAuthKey))
            return true;

        if (mEditor == null)
            mEditor = mPreference.edit();

        mEditor.putString(PREFERENCE_AUTHKEY, authKey);
        if (mEditor.commit()) {
            mAuthKey = authKey;
            return true;
        }
        return false;
    }

    public boolean getDevURL_Set() {
        return mDevURL_Set;
    }

    /**
     * No equality check, so every call commits, even when the flag is unchanged.
     */
    public boolean setDevURL_Set(boolean devURL_Set) {

        if (mEditor == null)
            mEditor = mPreference.edit();

        mEditor.putBoolean(PREFERENCE_DEV_ADDRESS_SET, devURL_Set);
        if (mEditor.commit()) {
            mDevURL_Set = devURL_Set;
            return true;
        }
        return false;
    }

    public String getDevURL() {
        return mDevURL;
    }

    public boolean setDevURL(String devServerURL) {
        if (devServerURL != null && devServerURL.equals(mDevURL))
            return false;

        if (mEditor == null)
            mEditor = mPreference.edit();

        mEditor.putString(PREFERENCE_DEV_ADDRESS, devServerURL);
        if (mEditor.commit()) {
            mDevURL = devServerURL;
            return true;
        }
        return false;
    }

    public static void setIsModifySetting(boolean is_Modify) {
        is_SettngModify = is_Modify;
    }

    public static boolean isModifySetting() {
        return is_SettngModify;
    }
}
