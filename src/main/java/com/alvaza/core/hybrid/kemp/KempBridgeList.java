/*
 * Builds, per instance, an insertion-ordered map from dotted bridge function names such as
 * "kemp.contact.add" to the bridge classes that handle them. The KEMP_LIST enum drives it: each
 * value's ordinal is the index into both KEMP_LIST_FUNC_NAME and KEMP_LIST_CLASS, so the three
 * must keep the same order and length. The constructors pass a chosen set of enum values to init,
 * and remove, removeAll and getList then edit or expose that map. A separate static table,
 * KEMP_OLD_BRIDGE_LIST, translates older bridge names into the dotted names, but no method in this
 * class reads it.
 */
package com.alvaza.core.hybrid.kemp;

import com.alvaza.core.hybrid.bridges.backPressed.BackPressedBridge;
import com.alvaza.core.hybrid.bridges.badge.GetBadgeCountBridge;
import com.alvaza.core.hybrid.bridges.badge.InitBadgeCountBridge;
import com.alvaza.core.hybrid.bridges.badge.SetBadgeCountBridge;
import com.alvaza.core.hybrid.bridges.beacon.ScanBeaconBridge;
import com.alvaza.core.hybrid.bridges.bluetooth.BluetoothBridge;
import com.alvaza.core.hybrid.bridges.callBrowser.CallBrowserBridge;
import com.alvaza.core.hybrid.bridges.camera.cordova.CameraBridge;
import com.alvaza.core.hybrid.bridges.contact.AddContact;
import com.alvaza.core.hybrid.bridges.contact.DeleteContact;
import com.alvaza.core.hybrid.bridges.contact.EditContact;
import com.alvaza.core.hybrid.bridges.contact.GetContactInfos;
import com.alvaza.core.hybrid.bridges.cryptograph.DecryptBridge;
import com.alvaza.core.hybrid.bridges.cryptograph.EncryptBridge;
import com.alvaza.core.hybrid.bridges.deviceBrightness.getDeviceBrightnessBridge;
import com.alvaza.core.hybrid.bridges.deviceBrightness.setDeviceBrightnessBridge;
import com.alvaza.core.hybrid.bridges.deviceInfo.DeviceInfo;
import com.alvaza.core.hybrid.bridges.finishApp.FinishAppBridge;
import com.alvaza.core.hybrid.bridges.gps.GPSInfoBridge;
import com.alvaza.core.hybrid.bridges.gps.GPSSettingsBridge;
import com.alvaza.core.hybrid.bridges.gpsService.GpsServiceStartBridge;
import com.alvaza.core.hybrid.bridges.gpsService.GpsServiceStopBridge;
import com.alvaza.core.hybrid.bridges.homeURL.HomeURLBridge;
import com.alvaza.core.hybrid.bridges.isInstalledPackage.InstalledPackageBridge;
import com.alvaza.core.hybrid.bridges.isInstalledPackage.IsInstalledPackageBridge;
import com.alvaza.core.hybrid.bridges.launchApp.LaunchApp;
import com.alvaza.core.hybrid.bridges.lifeCycle.LifeCycleBridge;
import com.alvaza.core.hybrid.bridges.myApps.GetMyAppsBridge;
import com.alvaza.core.hybrid.bridges.notification.GetNotificationStateBridge;
import com.alvaza.core.hybrid.bridges.orientation.ChangeOrientationBridge;
import com.alvaza.core.hybrid.bridges.playSound.PlaySoundBridge;
import com.alvaza.core.hybrid.bridges.pushRegister.PushRegisterBridge;
import com.alvaza.core.hybrid.bridges.settings.OpenAppAlarmBridge;
import com.alvaza.core.hybrid.bridges.settings.OpenAppSettingsBridge;
import com.alvaza.core.hybrid.bridges.sharedPreferences.SharedPreferencesBridge;
import com.alvaza.core.hybrid.bridges.sitesInfo.SitesInfoBridge;
import com.alvaza.core.hybrid.bridges.sqlite.SQLiteDropDatabaseBridge;
import com.alvaza.core.hybrid.bridges.sqlite.SQLiteExeCountBridge;
import com.alvaza.core.hybrid.bridges.sqlite.SQLiteExeSelectBridge;
import com.alvaza.core.hybrid.bridges.sqlite.SQLiteExeStatementBridge;
import com.alvaza.core.hybrid.bridges.sqlite.SQLiteExeStatementsBridge;
import com.alvaza.core.hybrid.bridges.sqlite.SQLiteOpenDatabaseBridge;
import com.alvaza.core.hybrid.bridges.toastMessage.ToastMessageBridge;
import com.alvaza.core.hybrid.bridges.userLanguage.GetUserLanguageBridge;
import com.alvaza.core.hybrid.bridges.userLanguage.SetUserLanguageBridge;
import com.alvaza.core.hybrid.bridges.userModel.AddUserModelBridge;
import com.alvaza.core.hybrid.bridges.userModel.ClearUserModelBridge;
import com.alvaza.core.hybrid.bridges.userModel.EditUserModelBridge;
import com.alvaza.core.hybrid.bridges.userModel.GetUserModelBridge;
import com.alvaza.core.hybrid.bridges.userModel.RemoveUserModelBridge;
import com.alvaza.core.hybrid.bridges.vibrate.VibrationBridge;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Holds no shared mutable state besides the public static tables, so each instance's map can be
 * trimmed independently of the others.
 */
public class KempBridgeList {

    private static String TAG = "Kemp BridgeList";
    /**
     * Each dotted name is the key a bridge is registered under; the constants are plain public
     * statics, so both the arrays below and KEMP_OLD_BRIDGE_LIST copy their values when the class
     * is initialized.
     */
    public static String KEMP_BROWSER_OPEN = "kemp.browser.open";
    public static String KEMP_CAMERA_TAKEPHOTE = "kemp.camera.takePhoto";
    public static String KEMP_LISTENER_BACKPRESS = "kemp.listener.backPressed";
    public static String KEMP_INFO_DEVICE = "kemp.info.device";
    public static String KEMP_SETTING_ORIENTATION = "kemp.setting.orientation";
    public static String KEMP_APP_OPEN = "kemp.app.open";
    public static String KEMP_CONTACT_GET_INFOS = "kemp.contact.getInfos";
    public static String KEMP_CONTACT_DELETE = "kemp.contact.delete";
    public static String KEMP_CONTACT_ADD = "kemp.contact.add";
    public static String KEMP_CONTACT_EDIT = "kemp.contact.edit";
    public static String KEMP_CONTAINER_FINISH = "kemp.container.finish";
    public static String KEMP_INFO_MYAPPS = "kemp.info.myApps";
    public static String KEMP_INFO_USERMODEL_GET = "kemp.info.userModel.get";
    public static String KEMP_INFO_USERMODEL_SET = "kemp.info.userModel.set";
    public static String KEMP_INFO_USERMODEL_EDIT = "kemp.info.userModel.edit";
    public static String KEMP_INFO_USERMODEL_DELETE = "kemp.info.userModel.delete";
    public static String KEMP_INFO_USERMODEL_CLEAR = "kemp.info.userModel.clear";
    public static String KEMP_INFO_HOMEURL = "kemp.info.homeUrl";
    public static String KEMP_INFO_SITE_INFO = "kemp.info.siteInfo";
    public static String KEMP_DATA_SHAREDPREFERENCE_GET = "kemp.data.sharedPreference.get";
    public static String KEMP_SETTING_LANGUAGE_GET = "kemp.setting.language.get";
    public static String KEMP_SETTING_LANGUAGE_SET = "kemp.setting.language.set";
    public static String KEMP_GPS_PERMISSION = "kemp.gps.permission";
    public static String KEMP_GPS_SERVICE_START = "kemp.gps.service.start";
    public static String KEMP_GPS_SERVICE_STOP = "kemp.gps.service.stop";
    public static String KEMP_CRYPTO_ENCRYPT = "kemp.crypto.encrypt";
    public static String KEMP_CRYPTO_DECRYPT = "kemp.crypto.decrypt";
    /**
     * Paired with InstalledPackageBridge, while the "isInstall" name below is paired with
     * IsInstalledPackageBridge; the two are separate entries at indexes 27 and 28.
     */
    public static String KEMP_APP_INSTALL = "kemp.app.install";
    public static String KEMP_APP_IS_INSTALL = "kemp.app.isInstall";
    public static String KEMP_LISTENER_LIFECYCLE = "kemp.listener.lifeCycle";
    public static String KEMP_GPS_LOCATION = "kemp.gps.location";
    public static String KEMP_PUSH_REGISTER = "kemp.push.register";
    public static String KEMP_PUSH_BADGE_SET = "kemp.push.badge.set";
    public static String KEMP_PUSH_BADGE_GET = "kemp.push.badge.get";
    /**
     * Served by GetNotificationStateBridge through its slot in the arrays below, not by a class
     * named after push permission.
     */
    public static String KEMP_PUSH_PERMISSION = "kemp.push.permission";
    public static String KEMP_SYSTEM_SETTING_APP_OPEN = "kemp.system.settings.app.open";
    public static String KEMP_SYSTEM_ALARM_OPEN = "kemp.system.alarm.open";
    public static String KEMP_CONTAINER_TOAST_SHOW = "kemp.container.toast.show";
    public static String KEMP_DATA_DB_OPEN = "kemp.data.db.open";
    public static String KEMP_DATA_DB_DROP = "kemp.data.db.drop";
    public static String KEMP_DATA_DB_EXESELECT = "kemp.data.db.exeSelect";
    public static String KEMP_DATA_DB_EXESTATEMENT = "kemp.data.db.exeStatement";
    public static String KEMP_DATA_DB_EXESTATEMENTS = "kemp.data.db.exeStatements";
    public static String KEMP_BLUETOOTH = "kemp.bluetooth";
    public static String KEMP_CONTAINER_SOUND = "kemp.container.sound";
    public static String KEMP_CONTAINER_VIBRATE = "kemp.container.vibrate";
    /**
     * Appears only as the target of the "popupURL" entry in KEMP_OLD_BRIDGE_LIST; it has no slot
     * in KEMP_LIST_FUNC_NAME, so init never puts it in any instance's map.
     */
    public static String KEMP_CONTAINER_WEBVIEW_NEW = "kemp.container.webview.new";
    public static String KEMP_DATA_DB_EXECOUNT = "kemp.data.db.exeCount";
    public static String KEMP_PUSH_BADGE_INIT = "kemp.push.badge.init";
    /**
     * Like the "popupURL" target above, this name is reached only through KEMP_OLD_BRIDGE_LIST
     * ("push") and never becomes a key of mBridgeMap.
     */
    public static String KEMP_PUSH_GET = "kemp.push.get";
    public static String KEMP_SETTING_BRIGHTNESS_GET = "kemp.setting.brightness.get";
    public static String KEMP_SETTING_BRIGHTNESS_SET = "kemp.setting.brightness.set";
    /**
     * This name, and the service app, floating menu, login, logout, Google Docs, splash and
     * white-labeling names below, appear only as KEMP_OLD_BRIDGE_LIST targets; none has an index
     * in the parallel arrays, so getList never returns them.
     */
    public static String KEMP_CAMERA_SCAN_QRCODE = "kemp.camera.scanQRCode";
    public static String KEMP_CONTAINER_SERVICEAPP_OPEN = "kemp.container.serviceApp.open";
    public static String KEMP_SETTING_FLOATING_MENU = "kemp.setting.floatingMenu";
    public static String KEMP_CONTAINER_USER_LOGIN = "kemp.container.user.login";
    public static String KEMP_CONTAINER_USER_LOGOUT = "kemp.container.user.logout";
    public static String KEMP_CONTAINER_GOOGLEDOCS_OPEN = "kemp.container.googleDocs.open";
    public static String KEMP_CONTAINER_HWP_OPEN = "kemp.container.hwp.open";
    public static String KEMP_CONTAINER_SPLASH = "kemp.container.splash";
    public static String KEMP_SETTING_WHITELABELING = "kemp.setting.whiteLabeling";
    /**
     * Its dotted name ends in "scanStart", and it sits at index 49, just before the plain
     * Bluetooth entry at the end of the table.
     */
    public static String KEMP_BLUETOOTH_BEACON_START = "kemp.bluetooth.beacon.scanStart";

    // Indexed by KEMP_LIST ordinal, parallel to KEMP_LIST_CLASS
    public static String[] KEMP_LIST_FUNC_NAME = {
            KEMP_BROWSER_OPEN,
            KEMP_CAMERA_TAKEPHOTE,
            KEMP_LISTENER_BACKPRESS,
            KEMP_INFO_DEVICE,
            KEMP_SETTING_ORIENTATION,
            KEMP_APP_OPEN,
            KEMP_CONTACT_GET_INFOS,
            KEMP_CONTACT_DELETE,
            KEMP_CONTACT_ADD,
            KEMP_CONTACT_EDIT,
            KEMP_CONTAINER_FINISH,
            KEMP_INFO_MYAPPS,
            KEMP_INFO_USERMODEL_GET,
            KEMP_INFO_USERMODEL_SET,
            KEMP_INFO_USERMODEL_EDIT,
            KEMP_INFO_USERMODEL_DELETE,
            KEMP_INFO_USERMODEL_CLEAR,
            KEMP_INFO_HOMEURL,
            KEMP_INFO_SITE_INFO,
            KEMP_DATA_SHAREDPREFERENCE_GET,
            KEMP_SETTING_LANGUAGE_GET,
            KEMP_SETTING_LANGUAGE_SET,
            KEMP_GPS_PERMISSION,
            KEMP_GPS_SERVICE_START,
            KEMP_GPS_SERVICE_STOP,
            KEMP_CRYPTO_ENCRYPT,
            KEMP_CRYPTO_DECRYPT,
            KEMP_APP_INSTALL,
            KEMP_APP_IS_INSTALL,
            KEMP_LISTENER_LIFECYCLE,
            KEMP_GPS_LOCATION,
            KEMP_PUSH_REGISTER,
            KEMP_PUSH_BADGE_SET,
            KEMP_PUSH_BADGE_GET,
            KEMP_PUSH_BADGE_INIT,
            KEMP_PUSH_PERMISSION,
            KEMP_SYSTEM_SETTING_APP_OPEN,
            KEMP_SYSTEM_ALARM_OPEN,
            KEMP_CONTAINER_TOAST_SHOW,
            KEMP_DATA_DB_OPEN,
            KEMP_DATA_DB_DROP,
            KEMP_DATA_DB_EXESELECT,
            KEMP_DATA_DB_EXESTATEMENT,
            KEMP_DATA_DB_EXESTATEMENTS,
            KEMP_DATA_DB_EXECOUNT,
            KEMP_SETTING_BRIGHTNESS_GET,
            KEMP_SETTING_BRIGHTNESS_SET,
            KEMP_CONTAINER_SOUND,
            KEMP_CONTAINER_VIBRATE,
            KEMP_BLUETOOTH_BEACON_START,
            KEMP_BLUETOOTH
    };
    /**
     * Parallel to KEMP_LIST_FUNC_NAME: the class at index i serves the name at index i, e.g. index
     * 8 pairs "kemp.contact.add" with AddContact. The classes are only stored, never instantiated
     * here, and the raw Class type puts no bound on what they extend.
     */
    public static Class[] KEMP_LIST_CLASS = {
            CallBrowserBridge.class,
            CameraBridge.class,
            BackPressedBridge.class,
            DeviceInfo.class,
            ChangeOrientationBridge.class,
            LaunchApp.class,
            GetContactInfos.class,
            DeleteContact.class,
            AddContact.class,
            EditContact.class,
            FinishAppBridge.class,
            GetMyAppsBridge.class,
            GetUserModelBridge.class,
            AddUserModelBridge.class,
            EditUserModelBridge.class,
            RemoveUserModelBridge.class,
            ClearUserModelBridge.class,
            HomeURLBridge.class,
            SitesInfoBridge.class,
            SharedPreferencesBridge.class,
            GetUserLanguageBridge.class,
            SetUserLanguageBridge.class,
            GPSSettingsBridge.class,
            GpsServiceStartBridge.class,
            GpsServiceStopBridge.class,
            EncryptBridge.class,
            DecryptBridge.class,
            InstalledPackageBridge.class,
            IsInstalledPackageBridge.class,
            LifeCycleBridge.class,
            GPSInfoBridge.class,
            PushRegisterBridge.class,
            SetBadgeCountBridge.class,
            GetBadgeCountBridge.class,
            InitBadgeCountBridge.class,
            GetNotificationStateBridge.class,
            OpenAppSettingsBridge.class,
            OpenAppAlarmBridge.class,
            ToastMessageBridge.class,
            SQLiteOpenDatabaseBridge.class,
            SQLiteDropDatabaseBridge.class,
            SQLiteExeSelectBridge.class,
            SQLiteExeStatementBridge.class,
            SQLiteExeStatementsBridge.class,
            SQLiteExeCountBridge.class,
            getDeviceBrightnessBridge.class,
            setDeviceBrightnessBridge.class,
            PlaySoundBridge.class,
            VibrationBridge.class,
            ScanBeaconBridge.class,
            BluetoothBridge.class
    };

    // Maps legacy bridge names to the current function names
    public static LinkedHashMap<String, String> KEMP_OLD_BRIDGE_LIST = new LinkedHashMap<>();

    /**
     * Ordinals 0 through 50 index both tables, so a new value must be added at the same position
     * in the enum and in both arrays. If the enum gains a value the arrays lack, init throws
     * ArrayIndexOutOfBoundsException; if the positions drift, names get paired with the wrong
     * classes. Enum names need not match the constant names: INFO_USERMODEL_ADD pairs with
     * KEMP_INFO_USERMODEL_SET and AddUserModelBridge.
     */
    public enum KEMP_LIST {
        BROWSER_OPEN,
        CAMERA_TAKEPHOTO,
        LISTENER_BACK_PRESSED,
        INFO_DEVICE,
        SETTING_ORIENTATION,
        APP_OPEN,
        CONTACT_GETINFOS,
        CONTACT_DELETE,
        CONTACT_ADD,
        CONTACT_EDIT,
        CONTAINER_FINISH,
        INFO_MYAPPS,
        INFO_USERMODEL_GET,
        INFO_USERMODEL_ADD,
        INFO_USERMODEL_EDIT,
        INFO_USERMODEL_DELETE,
        INFO_USERMODEL_CLEAR,
        INFO_HOMEURL,
        INFO_SITESINFO,
        DATA_SHARED_PREFERENCES_GET,
        SETTING_LANGUAGE_GET,
        SETTING_LANGUAGE_SET,
        GPS_PERMISSION,
        GPS_SERVIE_START,
        GPS_SERVIE_STOP,
        CRYPTO_ENCRYPT,
        CRYPTO_DECRYPT,
        APP_INSTALL,
        APP_IS_INSTALL,
        LISTENER_LIFECYCLE,
        GPS_LOCATION,
        PUSH_REGISTER,
        PUSH_BADGE_SET,
        PUSH_BADGE_GET,
        PUSH_BADGE_INIT,
        PUSH_PERMISSION,
        SYSTEM_SETTINGS_APP_OPEN,
        SYSTEM_ALARM_OPEN,
        CONTAINER_TOAST_SHOW,
        DATA_DB_OPEN,
        DATA_DB_DROP,
        DATA_DB_EXESELECT,
        DATA_DB_EXESTATEMENT,
        DATA_DB_EXESTATEMENTS,
        DATA_DB_EXECOUNT,
        SETTING_BRIGHTNESS_GET,
        SETTING_BRIGHTNESS_SET,
        CONTAINER_SOUND,
        CONTAINER_VIBRATE,
        BEACON_SCAN_START,
        BLUETOOTH
    }

    /**
     * Per-instance registry keyed by dotted function name; being a LinkedHashMap, it iterates in
     * the order init first inserted each key, not in enum order.
     */
    private final LinkedHashMap<String, Class> mBridgeMap = new LinkedHashMap<>();

    static {
        // Static initializers run in textual order, so KEMP_OLD_BRIDGE_LIST and every constant
        // above are already assigned when these puts execute. Keys are exact, case-sensitive
        // legacy names, and several keys may share one target.
        KEMP_OLD_BRIDGE_LIST.put("callBrowser", KEMP_BROWSER_OPEN);
        KEMP_OLD_BRIDGE_LIST.put("takePhoto", KEMP_CAMERA_TAKEPHOTE);
        KEMP_OLD_BRIDGE_LIST.put("backPressed", KEMP_LISTENER_BACKPRESS);
        KEMP_OLD_BRIDGE_LIST.put("deviceInfo", KEMP_INFO_DEVICE);
        KEMP_OLD_BRIDGE_LIST.put("changeOrientation", KEMP_SETTING_ORIENTATION);
        KEMP_OLD_BRIDGE_LIST.put("launchApp", KEMP_APP_OPEN);
        // Second legacy name for the same target, so both "launchApp" and "launchCustomAppWithUrl"
        // translate to "kemp.app.open".
        KEMP_OLD_BRIDGE_LIST.put("launchCustomAppWithUrl", KEMP_APP_OPEN);
        KEMP_OLD_BRIDGE_LIST.put("getContactInfos", KEMP_CONTACT_GET_INFOS);
        // Both the plain and the detailed contact lookups collapse onto "kemp.contact.getInfos",
        // leaving no separate dotted name for the detailed form.
        KEMP_OLD_BRIDGE_LIST.put("getDetailContactInfos", KEMP_CONTACT_GET_INFOS);
        KEMP_OLD_BRIDGE_LIST.put("deleteContact", KEMP_CONTACT_DELETE);
        KEMP_OLD_BRIDGE_LIST.put("addContact", KEMP_CONTACT_ADD);
        KEMP_OLD_BRIDGE_LIST.put("editContact", KEMP_CONTACT_EDIT);
        KEMP_OLD_BRIDGE_LIST.put("finishApp", KEMP_CONTAINER_FINISH);
        // "finishApp" and "exitApp" both resolve to "kemp.container.finish" and so to
        // FinishAppBridge once looked up in a map that holds it.
        KEMP_OLD_BRIDGE_LIST.put("exitApp", KEMP_CONTAINER_FINISH);
        KEMP_OLD_BRIDGE_LIST.put("getMyApps", KEMP_INFO_MYAPPS);
        KEMP_OLD_BRIDGE_LIST.put("userModel", KEMP_INFO_USERMODEL_GET);
        KEMP_OLD_BRIDGE_LIST.put("addUserModel", KEMP_INFO_USERMODEL_SET);
        KEMP_OLD_BRIDGE_LIST.put("editUserModel", KEMP_INFO_USERMODEL_EDIT);
        KEMP_OLD_BRIDGE_LIST.put("removeUserModel", KEMP_INFO_USERMODEL_DELETE);
        KEMP_OLD_BRIDGE_LIST.put("clearUserModel", KEMP_INFO_USERMODEL_CLEAR);
        KEMP_OLD_BRIDGE_LIST.put("homeURL", KEMP_INFO_HOMEURL);
        KEMP_OLD_BRIDGE_LIST.put("sitesInfo", KEMP_INFO_SITE_INFO);
        KEMP_OLD_BRIDGE_LIST.put("sharedPreferences", KEMP_DATA_SHAREDPREFERENCE_GET);
        KEMP_OLD_BRIDGE_LIST.put("getUserLanguage", KEMP_SETTING_LANGUAGE_GET);
        KEMP_OLD_BRIDGE_LIST.put("setUserLanguage", KEMP_SETTING_LANGUAGE_SET);
        KEMP_OLD_BRIDGE_LIST.put("gpsSettings", KEMP_GPS_PERMISSION);
        KEMP_OLD_BRIDGE_LIST.put("gpsServiceStart", KEMP_GPS_SERVICE_START);
        KEMP_OLD_BRIDGE_LIST.put("gpsServiceStop", KEMP_GPS_SERVICE_STOP);
        KEMP_OLD_BRIDGE_LIST.put("encrypt", KEMP_CRYPTO_ENCRYPT);
        KEMP_OLD_BRIDGE_LIST.put("decrypt", KEMP_CRYPTO_DECRYPT);
        KEMP_OLD_BRIDGE_LIST.put("installedPackage", KEMP_APP_INSTALL);
        KEMP_OLD_BRIDGE_LIST.put("isInstalledPackage", KEMP_APP_IS_INSTALL);
        KEMP_OLD_BRIDGE_LIST.put("lifeCycle", KEMP_LISTENER_LIFECYCLE);
        KEMP_OLD_BRIDGE_LIST.put("getCurrentLocation", KEMP_GPS_LOCATION);
        KEMP_OLD_BRIDGE_LIST.put("pushRegister", KEMP_PUSH_REGISTER);
        KEMP_OLD_BRIDGE_LIST.put("setBadgeCount", KEMP_PUSH_BADGE_SET);
        KEMP_OLD_BRIDGE_LIST.put("getBadgeCount", KEMP_PUSH_BADGE_GET);
        KEMP_OLD_BRIDGE_LIST.put("getNotificationState", KEMP_PUSH_PERMISSION);
        KEMP_OLD_BRIDGE_LIST.put("openAppSettings", KEMP_SYSTEM_SETTING_APP_OPEN);
        KEMP_OLD_BRIDGE_LIST.put("openAppAlarm", KEMP_SYSTEM_ALARM_OPEN);
        KEMP_OLD_BRIDGE_LIST.put("toastMessage", KEMP_CONTAINER_TOAST_SHOW);
        KEMP_OLD_BRIDGE_LIST.put("SQLiteOpenDatabase", KEMP_DATA_DB_OPEN);
        KEMP_OLD_BRIDGE_LIST.put("SQLiteDropDatabase", KEMP_DATA_DB_DROP);
        KEMP_OLD_BRIDGE_LIST.put("SQLiteExeSelect", KEMP_DATA_DB_EXESELECT);
        KEMP_OLD_BRIDGE_LIST.put("SQLiteExeStatement", KEMP_DATA_DB_EXESTATEMENT);
        KEMP_OLD_BRIDGE_LIST.put("SQLiteExeStatements", KEMP_DATA_DB_EXESTATEMENTS);
        KEMP_OLD_BRIDGE_LIST.put("scanQRCode", KEMP_CAMERA_SCAN_QRCODE);
        KEMP_OLD_BRIDGE_LIST.put("openGoogleDocs", KEMP_CONTAINER_GOOGLEDOCS_OPEN);
        KEMP_OLD_BRIDGE_LIST.put("onAppClicked", KEMP_CONTAINER_SERVICEAPP_OPEN);
        KEMP_OLD_BRIDGE_LIST.put("signin", KEMP_CONTAINER_USER_LOGIN);
        KEMP_OLD_BRIDGE_LIST.put("logout", KEMP_CONTAINER_USER_LOGOUT);
        // Duplicates the "sitesInfo" entry's target, so both spellings reach KEMP_INFO_SITE_INFO;
        // because the keys differ, neither put overwrites the other.
        KEMP_OLD_BRIDGE_LIST.put("siteInfo", KEMP_INFO_SITE_INFO);
        KEMP_OLD_BRIDGE_LIST.put("enableKaonBizMenu", KEMP_SETTING_FLOATING_MENU);
        KEMP_OLD_BRIDGE_LIST.put("whitelabel", KEMP_SETTING_WHITELABELING);
        KEMP_OLD_BRIDGE_LIST.put("splash", KEMP_CONTAINER_SPLASH);
        KEMP_OLD_BRIDGE_LIST.put("playSound", KEMP_CONTAINER_SOUND);
        KEMP_OLD_BRIDGE_LIST.put("vibration", KEMP_CONTAINER_VIBRATE);
        KEMP_OLD_BRIDGE_LIST.put("popupURL", KEMP_CONTAINER_WEBVIEW_NEW);
        KEMP_OLD_BRIDGE_LIST.put("SQLiteExeCount", KEMP_DATA_DB_EXECOUNT);
        KEMP_OLD_BRIDGE_LIST.put("initBadgeCount", KEMP_PUSH_BADGE_INIT);
        KEMP_OLD_BRIDGE_LIST.put("push", KEMP_PUSH_GET);
        KEMP_OLD_BRIDGE_LIST.put("getDeviceBrightness", KEMP_SETTING_BRIGHTNESS_GET);
        KEMP_OLD_BRIDGE_LIST.put("setDeviceBrightness", KEMP_SETTING_BRIGHTNESS_SET);
        KEMP_OLD_BRIDGE_LIST.put("scanBeacon", KEMP_BLUETOOTH_BEACON_START);
        // The key is capitalized "Bluetooth", so a lookup of "bluetooth" finds nothing in this
        // map.
        KEMP_OLD_BRIDGE_LIST.put("Bluetooth", KEMP_BLUETOOTH);
    }

    /**
     * Registers every bridge: the array lists all 51 enum values in declaration order, so the
     * resulting map iterates in the same order as the two tables.
     */
    public KempBridgeList() {
        KEMP_LIST[] list = new KEMP_LIST[]{
                KEMP_LIST.BROWSER_OPEN,
                KEMP_LIST.CAMERA_TAKEPHOTO,
                KEMP_LIST.LISTENER_BACK_PRESSED,
                KEMP_LIST.INFO_DEVICE,
                KEMP_LIST.SETTING_ORIENTATION,
                KEMP_LIST.APP_OPEN,
                KEMP_LIST.CONTACT_GETINFOS,
                KEMP_LIST.CONTACT_DELETE,
                KEMP_LIST.CONTACT_ADD,
                KEMP_LIST.CONTACT_EDIT,
                KEMP_LIST.CONTAINER_FINISH,
                KEMP_LIST.INFO_MYAPPS,
                KEMP_LIST.INFO_USERMODEL_GET,
                KEMP_LIST.INFO_USERMODEL_ADD,
                KEMP_LIST.INFO_USERMODEL_EDIT,
                KEMP_LIST.INFO_USERMODEL_DELETE,
                KEMP_LIST.INFO_USERMODEL_CLEAR,
                KEMP_LIST.INFO_HOMEURL,
                KEMP_LIST.INFO_SITESINFO,
                KEMP_LIST.DATA_SHARED_PREFERENCES_GET,
                KEMP_LIST.SETTING_LANGUAGE_GET,
                KEMP_LIST.SETTING_LANGUAGE_SET,
                KEMP_LIST.GPS_PERMISSION,
                KEMP_LIST.GPS_SERVIE_START,
                KEMP_LIST.GPS_SERVIE_STOP,
                KEMP_LIST.CRYPTO_ENCRYPT,
                KEMP_LIST.CRYPTO_DECRYPT,
                KEMP_LIST.APP_INSTALL,
                KEMP_LIST.APP_IS_INSTALL,
                KEMP_LIST.LISTENER_LIFECYCLE,
                KEMP_LIST.GPS_LOCATION,
                KEMP_LIST.PUSH_REGISTER,
                KEMP_LIST.PUSH_BADGE_SET,
                KEMP_LIST.PUSH_BADGE_GET,
                KEMP_LIST.PUSH_BADGE_INIT,
                KEMP_LIST.PUSH_PERMISSION,
                KEMP_LIST.SYSTEM_SETTINGS_APP_OPEN,
                KEMP_LIST.SYSTEM_ALARM_OPEN,
                KEMP_LIST.CONTAINER_TOAST_SHOW,
                KEMP_LIST.DATA_DB_OPEN,
                KEMP_LIST.DATA_DB_DROP,
                KEMP_LIST.DATA_DB_EXESELECT,
                KEMP_LIST.DATA_DB_EXESTATEMENT,
                KEMP_LIST.DATA_DB_EXESTATEMENTS,
                KEMP_LIST.DATA_DB_EXECOUNT,
                KEMP_LIST.SETTING_BRIGHTNESS_GET,
                KEMP_LIST.SETTING_BRIGHTNESS_SET,
                KEMP_LIST.CONTAINER_SOUND,
                KEMP_LIST.CONTAINER_VIBRATE,
                KEMP_LIST.BEACON_SCAN_START,
                KEMP_LIST.BLUETOOTH
        };
        // Called on a freshly constructed, empty map, so the result holds exactly the 51 listed
        // entries.
        init(list);
    }

    /**
     * Registers only the given values, in the given order, letting a host leave out bridges it
     * does not want. Repeated values collapse to one entry; a null array makes the for-each throw
     * NullPointerException.
     */
    public KempBridgeList(KEMP_LIST[] list) {
        init(list);
    }

    /**
     * Adds to the existing map without clearing it first, so calling it on a populated instance
     * merges. For example, CONTACT_ADD has ordinal 8, so it inserts "kemp.contact.add" mapped to
     * AddContact.class. An empty array leaves the map unchanged.
     */
    public void init(KEMP_LIST[] list) {
        for (KEMP_LIST status : list) {
            // A null element throws NullPointerException here, before anything for that element is
            // inserted; entries from earlier elements stay in the map.
            int index = status.ordinal();
            // Putting a key already present replaces its class with the same value and keeps its
            // original position, so duplicates neither grow nor reorder the map.
            mBridgeMap.put(KEMP_LIST_FUNC_NAME[index], KEMP_LIST_CLASS[index]);
        }
    }

    /**
     * Looks up the key through the same ordinal indexing as init; removing a value that was never
     * added, or was already removed, leaves the map unchanged. Adding it back later with init
     * appends it at the end of the iteration order.
     */
    public void remove(KEMP_LIST status) {
        mBridgeMap.remove(KEMP_LIST_FUNC_NAME[status.ordinal()]);
    }

    /**
     * Removes each value in turn; a null array or null element throws NullPointerException
     * partway, after earlier elements are already gone.
     */
    public void remove(KEMP_LIST[] list) {
        for (KEMP_LIST status : list) {
            remove(status);
        }
    }

    /**
     * Empties only this instance's map; the static name and class tables are untouched, so init
     * can repopulate it.
     */
    public void removeAll() {
        mBridgeMap.clear();
    }

    /**
     * Returns the internal map itself, typed as HashMap but still a LinkedHashMap, so iteration
     * follows insertion order and any put or remove by the caller changes this instance's
     * registry.
     */
    public HashMap<String, Class> getList() {
        return mBridgeMap;
    }

}
