/*
 * Collects shared constants: request codes, result codes, a broadcast action name, Intent extra
 * keys and dialog identifiers. Interface fields are implicitly public static final, so these are
 * compile-time constants copied into the code that uses them.
 */
package com.alvaza.ui.common;

/**
 * 공통 상수 정의
 */

public interface StaticCode  {
    int REQUESTID_QRSCAN = 1000;
    int REQUESTID_PERMISSION = 1001;

    int REQUESTID_MYINFO = 4100;
    int REQUESTID_LOGIN = 4101;
    int REQUESTID_APP = 4102;
    int REQUESTID_FILE = 4103;

    int RESULT_LOGOUT = 2048;
    int RESULT_SETTINGS = 2304;

    String ACTION_LOGOUT = "com.alvaza.logout";

    /**
     * The string value, not the field name, is the key stored in an Intent, so changing it stops
     * extras written with the old value from being read.
     */
    String Extra_LoginData = "loginData";
    String Extra_Version = "ver";
    String Extra_HomeURL = "hu";
    String Extra_UseLogin = "eu";
    String Extra_AppList = "al";
    String Extra_OpenURL = "openUrl";

    String Extra_UserModel = "um";
    String Extra_UserID = "id";

    String Extra_Badge = "badge";
    String Extra_PushData = "pushData";
    String Extra_PushExcuteURL = "executeUrl";
    String Extra_PushStartClass = "startClass";
    String Extra_PushType = "pushType";
    String Extra_PushMessageID = "messageID";

    int CONFIRM_QR_SETTING = 100;
    int CONFIRM_WRONG_VERSION = 101;
    int CONFIRM_EXIT = 102;
    int APP_EXIT = 103;  //앱을 종료 시켜야한다.
    int CONFIRM_LOGIN_ERROR = 104;
    int CONFIRM_UPDATE_TYPE = 105;
    int CONFIRM_PROVISINING_ERROR = 106;
    int CONFIRM_NETWORK_ERROR = 107;
    int CONFIRM_LOGOUT = 108;
    int CONFIRM_SETTINGS = 109;
    int CONFIRM_HOMEURL_ERROR = 110;
    int CONFIRM_XWALK_WARNING = 111;//웹뷰 지원 안될때
    int CONFIRM_DOWNLOAD_APP_ERROR = 112;//APP다운로드 에러
    int CONFIRM_ROOTING = 99;//루팅

}
