/*
 * Holds the relative request paths the HTTP layer calls: four under /mobile with PORTAL names, and
 * five under /App/KEMPAppApi, one of which, the whitelabel path, also has a PORTAL name.
 */
package com.alvaza.core.http.common;

public class ApiURL {
    /**
     * Each path starts with a slash and has no host, so a base address must be joined in front of
     * it.
     */
    public static final String REQUEST_PORTAL_REGISTER_PUSH = "/mobile/register";
    public static final String REQUEST_PORTAL_GET_PUSH_MESSAGE = "/mobile/getMessage";
    public static final String REQUEST_PORTAL_READ_PUSH_MESSAGE = "/mobile/readMessage";
    public static final String REQUEST_PORTAL_ERROR_REPORT = "/mobile/report";

    public static final String REQUEST_ENGINE_CHANGE_PASSWORD = "/App/KEMPAppApi/ChangePW";
    public static final String REQUEST_ENGINE_PROVISINING = "/App/KEMPAppApi/provisioning";
    public static final String REQUEST_ENGINE_LOGOUT = "/App/KEMPAppApi/SignOut";
    public static final String REQUEST_ENGINE_LOGIN = "/App/KEMPAppApi/SignIn";
    public static final String REQUEST_PORTAL_WHITELABEL = "/App/KEMPAppApi/whiteLabeling";
}
