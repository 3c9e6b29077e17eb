/*
 * Static entry points for the app's server calls: each method checks AppData state where needed,
 * wraps the caller's callback in a processor and hands both to HttpRunner, which sends the
 * request. Most calls come in two overloads, one taking a typed processor interface and one taking
 * IJsonProcessor, each with its own processor class of the same simple name, hence the fully
 * qualified names. Provisioning, white-labeling and the JSON login run only while
 * AppData.needProvisioning() is true; otherwise the callback gets httpResponse(null) at once. The
 * typed login reports refusals through responseError, and push, password, logout, badge and POST
 * calls go straight to HttpRunner.
 */
package com.alvaza.core.http;

import android.content.Context;

import com.alvaza.core.AppData;
import com.alvaza.core.http.error.ErrorCode;
import com.alvaza.core.http.error.ErrorResult;
import com.alvaza.core.http.processor.IChangePasswordProcessor;
import com.alvaza.core.http.processor.IJsonProcessor;
import com.alvaza.core.http.processor.ILoginProcessor;
import com.alvaza.core.http.processor.IProvisioningProcessor;
import com.alvaza.core.http.processor.IPushProcessor;
import com.alvaza.core.http.processor.IWhiteLabelingProcessor;
import com.alvaza.core.http.processor.implementation.ChnagePasswordProcessor;
import com.alvaza.core.http.processor.implementation.InitBadgeCountProcessor;
import com.alvaza.core.http.processor.implementation.Json.ProvisioningProcessor;
import com.alvaza.core.http.processor.implementation.Json.PushProcessor;
import com.alvaza.core.http.processor.implementation.Json.WhiteLabelingProcessor;
import com.alvaza.core.http.processor.implementation.LoginProcessor;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpHelper {
    /**
     * Numeric result codes published for callers; the refusals that runLogin reports use ErrorCode
     * values, not these.
     */
    public static final int RESULT_PASSWORD_NOT_MATCH = 20481;
    public static final int RESULT_NO_AUTHORITY = 20484;
    public static final int RESULT_ACCOUNT_BLOCKED = 20485;

    public static final int RESULT_CODE_SUCCESS = 0;


    /**
      * 프로비저닝 실행
      */
    public static void runProvisioning(final Context context, final IJsonProcessor iProcessor) {
        if(AppData.getInstance().needProvisioning()) {
            ProvisioningProcessor processor = new ProvisioningProcessor(context, iProcessor);
            HttpRunner.runProvisining(context, processor);
        } else {
            // No request is made, and the callback runs on the caller's thread before this method
            // returns, so callbacks must handle a null response.
            iProcessor.httpResponse(null);
        }
    }

    public static void runProvisioning(final Context context, final IProvisioningProcessor iProcessor) {
        if(AppData.getInstance().needProvisioning()) {
            com.alvaza.core.http.processor.implementation.ProvisioningProcessor processor
                    = new com.alvaza.core.http.processor.implementation.ProvisioningProcessor
                    (context, iProcessor);
            HttpRunner.runProvisining(context, processor);
        } else {
            iProcessor.httpResponse(null);
        }
    }

    /**
     * 프로비저닝을 완료한 후에 로그인 실행
     */
    public static void runLogin(final Context context, final String id
                                , final String pw, final ILoginProcessor iProcessor) {
        // Both conditions must hold to send a request. The branches are tried in order, so when
        // useLogin() is false RESULT_NO_NEED_LOGIN is reported even if provisioning is incomplete,
        // and RESULT_REQUEST_PROVISIONING only when login is used but provisioning is not
        // complete.
        if(AppData.getInstance().isProvisioningComplete() && AppData.getInstance().useLogin() ){//프로비저닝 완료 후 login 필요한 경우
            LoginProcessor processor = new LoginProcessor(context, iProcessor);
            HttpRunner.runLogIn(context, id, pw, processor);
        } else if(!AppData.getInstance().useLogin()) { //로그인이 필요 없는 경우
            ErrorResult result = new ErrorResult();
            result.resultCode = ErrorCode.RESULT_NO_NEED_LOGIN;
            // Refusals are delivered synchronously through responseError, and httpResponse is not
            // called on these paths.
            iProcessor.responseError(result);
        } else { // 프로비저닝이 되지 않은 경우.
            ErrorResult result = new ErrorResult();
            result.resultCode = ErrorCode.RESULT_REQUEST_PROVISIONING;
            iProcessor.responseError(result);
        }
    }


    /**
     * 화이트라벨링 실행
     */
    public static void runWhiteLabeling(final Context context, final IJsonProcessor iProcessor) {
        // Gated on needProvisioning like provisioning itself, so white-labeling is fetched only in
        // the same state that allows provisioning.
        if(AppData.getInstance().needProvisioning()) {
            WhiteLabelingProcessor processor = new WhiteLabelingProcessor(context, iProcessor);
            HttpRunner.runWhiteLabeling(context, processor);
        } else {
            iProcessor.httpResponse(null);
        }
    }

    public static void runWhiteLabeling(final Context context, final IWhiteLabelingProcessor iProcessor) {
        if(AppData.getInstance().needProvisioning()) {
            com.alvaza.core.http.processor.implementation.WhiteLabelingProcessor processor
                    = new com.alvaza.core.http.processor.implementation.WhiteLabelingProcessor(context, iProcessor);
            HttpRunner.runWhiteLabeling(context, processor);
        } else {
            iProcessor.httpResponse(null);
        }
    }

    /**
     * 로그인 실행
     */
    public static void runLogin(final Context context, final String id
                        , final String pw, final IJsonProcessor iProcessor) {
        // Unlike the ILoginProcessor overload, this one checks only needProvisioning and answers
        // httpResponse(null) instead of an error when it is false.
        if(AppData.getInstance().needProvisioning()) {
            com.alvaza.core.http.processor.implementation.Json.LoginProcessor processor
                    = new com.alvaza.core.http.processor.implementation.Json.LoginProcessor(context, iProcessor);
            HttpRunner.runLogIn(context, id, pw, processor);
        } else {
            iProcessor.httpResponse(null);
        }
    }

    /**
     * 푸시등록
     */
    public static void runRegistPush(final Context context, final String userID, final IPushProcessor processor) {
        // No AppData check and no wrapping: the typed processor goes straight to HttpRunner, which
        // takes it before userID, the reverse of the JSON path below.
        HttpRunner.runRegistPush(context, processor, userID);

    }

    /**
     * 푸시등록
     */
    public static void runRegistPush(final Context context, final IJsonProcessor processor) {
        JSONObject userModel = AppData.getInstance().getUserModelJson();
        String userID = null;
        if (userModel != null) {
            try {
                // getString throws JSONException when "userID" is missing; the exception is only
                // printed, so registration still goes ahead with a null user ID.
                userID = userModel.getString("userID");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        //userModel이 없으면 null로 등록
        runRegistPush(context, userID, processor);
    }

    public static void runRegistPush(final Context context, final String userID, final IJsonProcessor processor) {
        // The JSON callback is wrapped in PushProcessor, which HttpRunner receives after userID.
        PushProcessor pushProcessor = new PushProcessor(context, processor);
        HttpRunner.runRegistPush(context, userID, pushProcessor);
    }

    /**
     * 암호변경
     */
    public static void runChangePassword(final Context context, final String account, final String password
                                            , final String newPassword, final IChangePasswordProcessor iProcessor) {
        // Sent without checking provisioning or login state.
        ChnagePasswordProcessor processor = new ChnagePasswordProcessor(context, iProcessor);
        HttpRunner.runChangePassword(context, account, password, newPassword, processor);
    }

    public static void runChangePassword(final Context context, final String account, final String password
            , final String newPassword, final IJsonProcessor iProcessor) {
        com.alvaza.core.http.processor.implementation.Json.ChnagePasswordProcessor processor
                = new com.alvaza.core.http.processor.implementation.Json.ChnagePasswordProcessor(context, iProcessor);
        HttpRunner.runChangePassword(context, account, password, newPassword, processor);
    }

    /**
     * 로그아웃
     */
    public static void runLogOut(final Context context) {
        // No callback is taken, so the caller is not told how logout ends.
        HttpRunner.runLogOut(context);
    }

    /**
     * 뱃지 초기화
     */
    public static void runInitBadgeCount(final Context context, String id, final IJsonProcessor iProcessor) {
        InitBadgeCountProcessor processor = new InitBadgeCountProcessor(context, iProcessor);
        // The id goes to HttpRunner together with the wrapped callback, with no AppData check.
        HttpRunner.runInitBadgeCount(context, id, processor);
    }

    public static void runPostHttp(final String url, final Map<String, String> params,
                                   final IJsonProcessor processor){
        // The caller's processor is passed unwrapped and no Context is needed, so the URL and
        // params map go out as given.
        HttpRunner.runPostHttp(url, params, processor);
    }

    /**
     * cookie 요청
     */
    public static HashMap<String, List<Cookie>> getCookie() {
        // Delegates to HttpRunner; each String key maps to a list of OkHttp Cookie objects.
        return HttpRunner.getCookie();
    }
}
