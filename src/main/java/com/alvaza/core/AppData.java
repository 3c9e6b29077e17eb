/*
 * Holds process-wide state in memory only: provisioning results, login-session data (home URL with
 * its company and project, download URL, app list and user model), the user ID and the cryptograph
 * key and IV. getInstance creates the single instance and clears it through the two reset methods,
 * which callers can also use later to drop the provisioning or the login state. Setters keep the
 * references they are given, and nothing here is written to storage.
 */
package com.alvaza.core;

import com.alvaza.core.http.model.App;
import com.alvaza.core.http.model.Provisioning;
import com.alvaza.core.http.model.UserModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppData {

    private static AppData mInstance;

    private ArrayList<App> mAppList;

    private String mDownLoadUrl;
    private String mHomeURL;
    private String mHomeCompany;
    private String mHomeProject;

    /**
     * Starts true and is set back to true by provisioningReset; no method in this class sets it to
     * false.
     */
    private boolean mNeedProvisioning = true;

    private boolean mUseLogin = false;

    private Provisioning mProvisioning;
    private JSONObject mProvisioningJson;
    private boolean mProvisioningComplete = false;

    private JSONArray mAppListJSONArray;

    private boolean isWhiteLabelingComplete = false;

    private UserModel mUserModel;
    private JSONObject mUserModelJson;

    private String mCryptographKey;
    private byte[] mCryptographIV;

    private String mUserID;

    private AppData() {

    }

    /**
     * The resets run only after mInstance is assigned, because they dereference it; calling either
     * reset before the first getInstance would throw a NullPointerException.
     */
    public static AppData getInstance() {
        if (mInstance == null) {
            mInstance = new AppData();

            provisioningReset();
            loginReset();
        }
        return mInstance;
    }

    /**
     * Clears the provisioning state and the user ID but leaves the session fields and the
     * cryptograph values untouched.
     */
    public static void provisioningReset() {
        mInstance.mNeedProvisioning = true;
        mInstance.mProvisioningComplete = false;
        mInstance.mUseLogin = false;
        mInstance.mProvisioning = null;
        mInstance.mProvisioningJson = null;
        mInstance.mUserID = null;
    }

    /**
     * Clears the session fields and the user ID but keeps the provisioning and cryptograph values,
     * so a logout does not require provisioning again.
     */
    public static void loginReset() {
        mInstance.mDownLoadUrl = null;
        mInstance.mHomeURL = null;
        mInstance.mHomeCompany = null;
        mInstance.mHomeProject = null;
        mInstance.mAppList = null;
        mInstance.mAppListJSONArray = null;
        mInstance.mUserModel = null;
        mInstance.mUserModelJson = null;
        mInstance.mUserID = null;
    }

    public UserModel getUserModel() {
        return mUserModel;
    }

    public JSONObject getUserModelJson() {
        return mUserModelJson;
    }

    /**
     * Stores only the JSON; no method in this class assigns mUserModel, so getUserModel keeps
     * returning what a reset left there, which is null.
     */
    public void setUserModel(JSONObject userModelJson) {
        mUserModelJson = userModelJson;
    }


    public String getHomeURL() {
        return mHomeURL;
    }

    /**
     * When the URL does not match the expected pattern, the company and project from any earlier
     * URL are kept rather than cleared.
     */
    public void setHomeURL(String HomeURL) {
        this.mHomeURL = HomeURL;
        setHomeCompanyAndProject(this.mHomeURL);
    }

    public String getHomeCompany() {
        return mHomeCompany;
    }

    public String getHomeProject() {
        return mHomeProject;
    }

    public JSONArray getAppListJSONArray() {
        return mAppListJSONArray;
    }

    /**
     * This overload and the ArrayList one fill separate fields; setting one does not update the
     * other.
     */
    public void setAppList(JSONArray appListJson) {
        mAppListJSONArray = appListJson;
    }

    public ArrayList<App> getAppList() {
        return mAppList;
    }

    public void setAppList(ArrayList<App> appList) {
        this.mAppList = appList;
    }

    public String getDownLoadUrl() {
        return mDownLoadUrl;
    }

    public void setDownLoadUrl(String downloadURL) {
        this.mDownLoadUrl = downloadURL;
    }

    public boolean useLogin() {
        return mUseLogin;
    }

    public void setUseLogin(boolean isUseLogin) {
        this.mUseLogin = isUseLogin;
    }

    public boolean needProvisioning() {
        return mNeedProvisioning;
    }

    public void setProvisioningComplete(boolean process) {
        this.mProvisioningComplete = process;
    }

    public boolean isProvisioningComplete() {
        return mProvisioningComplete;
    }

    private Provisioning getProvisioning() {
        return mProvisioning;
    }

    public JSONObject getProvisioningJson() {
        return mProvisioningJson;
    }

    public void setProvisioningJson(JSONObject json) {
        this.mProvisioningJson = json;
    }

    public void setProvisioning(Provisioning provisioning) {
        this.mProvisioning = provisioning;
    }

    // Extracts company and project from a URL of the form ".../sites/<company>/<project>/<x>/index.html"
    private void setHomeCompanyAndProject(String homeURL) {
        if (homeURL == null) {
            return;
        }

        // Accepts only "sites/" or "Sites/"; other casings such as "SITES/" stop here even though
        // the lowercase search below would find them.
        if (!(homeURL.contains("sites/") || homeURL.contains("Sites/"))){
            return;
        }

        // Both indices come from a lowercased copy but are applied to the original string; for
        // ASCII text the positions are the same.
        int start = homeURL.toLowerCase().lastIndexOf("sites/");
        int end = homeURL.toLowerCase().lastIndexOf("/index.html");
        // A URL without "/index.html" gives end = -1, which is below start, so it returns here.
        if (end < start) {
            return;
        }

        // For ".../sites/acme/web/v1/index.html" this gives "sites/acme/web/v1", which splits into
        // ["sites", "acme", "web", "v1"], so the company is "acme" and the project is "web".
        String temp = homeURL.substring(start, end);

        String[] tempArr = temp.split("/");

        // Exactly four segments are required; ".../sites/acme/web/index.html" splits into three,
        // and the company and project are left unchanged.
        if (tempArr == null || tempArr.length != 4) {
            return;
        }

        mHomeCompany = tempArr[1];
        mHomeProject = tempArr[2];
    }


    public String getCryptographKey() {
        return mCryptographKey;
    }

    public byte[] getCryptographIV() {
        return mCryptographIV;
    }

    /**
     * KempApplication passes the first 32 characters of the stored value as the key and the bytes
     * of the remaining characters as the IV; both are stored as given.
     */
    public void setCryptograph(String key, byte[] iv) {
        mCryptographKey = key;
        mCryptographIV = iv;
    }


    public String getUserID() {
        return mUserID;
    }

    public void setUserID(String userID) {
        mUserID = userID;
    }

}
