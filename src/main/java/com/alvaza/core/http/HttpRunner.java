/*
 * Sends the app's HTTP calls to two configured base addresses (a server URL and a portal URL) and
 * hands each outcome to a processor callback. Every request goes through one shared OkHttpClient,
 * whose cookie jar keeps cookies per scheme and host in a static map and copies them into the
 * WebView CookieManager. Cookies set by one response are therefore sent on later requests to the
 * same host. Each operation first reads and checks its base URL from AppConfig, builds form
 * parameters about the device, posts them on the io scheduler, and delivers either the result or
 * an ErrorResult on the main thread. Most operations have two overloads: one for IJsonProcessor
 * that goes through runPostHttp and yields a raw JSONObject, and one that parses the response into
 * a model class. Push registration first obtains and stores a registration token when none is
 * stored, then registers it and keeps the returned auth key, which runInitBadgeCount later sends.
 */
package com.alvaza.core.http;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.webkit.CookieManager;

import com.androidnetworking.error.ANError;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.alvaza.core.AppConfig;
import com.alvaza.core.common.Utils;
import com.alvaza.core.http.error.ErrorCode;
import com.alvaza.core.http.error.ErrorResult;
import com.alvaza.core.http.model.ChangePassword;
import com.alvaza.core.http.model.Login;
import com.alvaza.core.http.model.Provisioning;
import com.alvaza.core.http.model.Push;
import com.alvaza.core.http.model.WhiteLabeling;
import com.alvaza.core.http.model.param.ChangePasswordParam;
import com.alvaza.core.http.model.param.LoginParam;
import com.alvaza.core.http.model.param.ProvisiningParam;
import com.alvaza.core.http.model.param.PushParam;
import com.alvaza.core.http.processor.IChangePasswordProcessor;
import com.alvaza.core.http.processor.IJsonProcessor;
import com.alvaza.core.http.processor.ILoginProcessor;
import com.alvaza.core.http.processor.IProcessor;
import com.alvaza.core.http.processor.IProvisioningProcessor;
import com.alvaza.core.http.processor.IPushProcessor;
import com.alvaza.core.http.processor.IWhiteLabelingProcessor;
import com.rx2androidnetworking.Rx2ANRequest;
import com.rx2androidnetworking.Rx2AndroidNetworking;

import io.reactivex.Observer;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

import org.json.JSONObject;

public class HttpRunner {
    private static final String TAG = "KEMP HttpRunner";

    private static HashMap<String, List<Cookie>> mCookieStore = new HashMap<>();
    /**
     * OkHttp calls saveFromResponse with the cookies parsed from each response, and loadForRequest
     * before each request is sent; both use the same key so that saved cookies come back on the
     * next call to that host.
     */
    static CookieJar cookieJar =  new CookieJar() {
        @Override
        public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
            // The key ignores port and path, so every request to the same scheme and host shares
            // one cookie list. A cookie in a response replaces the stored cookie with the same
            // name; other stored cookies for that host are kept.
            String key = url.scheme()+"://"+url.host(); //url.scheme()+"://"+url.host() 키값을 중복되지 않을만한거로...
            // The read, merge and write are done under one lock so that two responses for the same
            // host arriving on different io threads cannot each start from the old list and drop
            // the other's cookies.
            synchronized (mCookieStore) {
                List<Cookie> merged = new ArrayList<>();
                List<Cookie> old = mCookieStore.get(key);
                if (old != null) {
                    for (Cookie c : old) {
                        boolean replaced = false;
                        for (Cookie n : cookies) {
                            if (n.name().equals(c.name())) { replaced = true; break; }
                        }
                        if (!replaced) merged.add(c);
                    }
                }
                // New cookies go after the kept old ones. Example: stored [a=1, b=2] and a
                // response with [b=3, c=4] give the merged list [a=1, b=3, c=4].
                merged.addAll(cookies);
                // A new list replaces the old one rather than editing it, so a list already handed
                // out by loadForRequest does not change under a request in flight.
                mCookieStore.put(key, merged);
            }
            // The WebView cookie store is updated only on API 21 and above. Only name and value
            // are written, so attributes such as path, expiry or secure are not carried over.
            if(android.os.Build.VERSION.SDK_INT >= 21 && cookies != null && cookies.size() > 0) {
                int n = cookies.size();
                for (int i = 0; i < n; i++) {
                    // A cookie named sid with value x is written as "sid=x" under the bare host
                    // string, the same host the OkHttp store is keyed by.
                    CookieManager.getInstance().setCookie(url.host(), cookies.get(i).name() + "=" + cookies.get(i).value());
                }
            }
        }

        @Override
        public List<Cookie> loadForRequest(HttpUrl url) {
            List<Cookie> cookies;
            synchronized (mCookieStore) {
                // The lookup matches any port and path on the same scheme and host, as the key
                // built when saving does.
                cookies = mCookieStore.get(url.scheme()+"://"+url.host());
            }
            // An empty list is returned for a host with no stored cookies, since the jar must hand
            // OkHttp a list.
            return cookies != null ? cookies : new ArrayList<Cookie>();
        }
    };

    /**
     * Built once when the class loads and passed to every request below. This shared client is
     * what makes all calls use the cookie jar, rather than a client without it.
     */
    static OkHttpClient okHttpClient = new OkHttpClient.Builder()
            .cookieJar(cookieJar)
            .build();

    /**
     * Posts params as form body fields. The request runs on the io scheduler and both callbacks
     * run on the main thread. processor may be null, as runLogOut passes; then the outcome is only
     * logged. The Disposable from subscribe is not kept.
     */
    static void runPostHttp(String url, Map<String, String> params,
                             final IJsonProcessor processor){
        Log.i(TAG, "url : " + url);
        // Only the parameter names are logged, not their values.
        if(params != null)  Log.i(TAG, "params : " + params.keySet().toString());


        Rx2ANRequest.PostRequestBuilder builder = Rx2AndroidNetworking.post(url).setOkHttpClient(okHttpClient);
        // With null params the POST is sent with no body fields.
        if(params != null) builder.addBodyParameter(params);
        builder.build().getJSONObjectObservable().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        new Consumer<JSONObject>() {
                            @Override
                            public void accept(JSONObject result) throws Exception {
                                Log.d(TAG, "runPostHttp result : " + result.toString());
                                if(processor != null) processor.httpResponse(result);
                            }
                        },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable e) throws Exception {
                                Log.d(TAG, "runPostHttp error : " + e.toString());
                                // Any failure, whether a network error, an HTTP error status or a
                                // parse error, is turned into an ErrorResult by getErrorResult
                                // before it reaches the processor.
                                if(processor != null) processor.httpError(getErrorResult(e));
                            }
                        }
                );
    }

    /**
     * Sends a GET: each path parameter replaces its {name} placeholder in url, and the query
     * parameters are appended. processor is called without a null check, so callers must pass one.
     */
    static void runGetHttp(String url, Map<String, String> pathParameter, Map<String, String> queryParameter,
                           final IJsonProcessor processor){
        Rx2ANRequest.GetRequestBuilder builder = Rx2AndroidNetworking.get(url).setOkHttpClient(okHttpClient);
        builder.addPathParameter(pathParameter).addQueryParameter(queryParameter)
                .build().getJSONObjectObservable()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        new Consumer<JSONObject>() {
                            @Override
                            public void accept(JSONObject result) throws Exception {
                                processor.httpResponse(result);
                            }
                        },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable e) throws Exception {
                                processor.httpError(getErrorResult(e));
                            }
                        }
                );
    }

    /*-----------------------------------------------------------------------
        프로비저닝
    -----------------------------------------------------------------------*/
    static void runProvisining(Context context, final IJsonProcessor processor){
        // getServerURL has already reported a bad URL to the processor when it returns null, so
        // the method only needs to stop here.
        String serverURL = getServerURL(context, processor);
        if(serverURL == null) return;

        // These six fields are the device description shared by provisioning, white labeling and
        // sign-in; isAgent goes as the string "true".
        HashMap<String, String> param = new HashMap<>();
        param.put("packageName", context.getPackageName());
        param.put("os", "Android");
        param.put("osVersion", Build.VERSION.RELEASE);
        param.put("model", Utils.getModelName());
        param.put("manufacturer", android.os.Build.MANUFACTURER);
        param.put("isAgent", "true");

        String url = serverURL + "/App/KEMPAppApi/provisioning";
        runPostHttp(url, param, processor);
    }

    /**
     * Sends the same request as the IJsonProcessor overload, but the library turns the
     * ProvisiningParam object into the body fields and parses the JSON reply into Provisioning.
     */
    static void runProvisining(Context context, final IProvisioningProcessor processor) {

        String url = getServerURL(context, processor);
        if(url == null) return;

        ProvisiningParam param = new ProvisiningParam();
        param.setPackageName(context.getPackageName());
        param.setOs("Android");
        param.setOsVersion(Build.VERSION.RELEASE);
        param.setModel(Utils.getModelName());
        param.setManufacturer(android.os.Build.MANUFACTURER);
        param.setAgent(true);
        Rx2AndroidNetworking.post(url+"/App/KEMPAppApi/provisioning")
                .setOkHttpClient(okHttpClient)
                .addBodyParameter(param)
                .build().getObjectObservable(Provisioning.class)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Provisioning>() {
                    // Nothing is done with the Disposable, so the request runs to its end once
                    // subscribed.
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Provisioning provisioning) {
                        Log.d(TAG, "Provisioning : " + provisioning.toString());
                        // A single request emits at most one parsed object, so the processor gets
                        // one response followed by onComplete, or only onError.
                        processor.httpResponse(provisioning);
                    }

                    @Override
                    public void onError(Throwable e) {
                        processor.httpError(getErrorResult(e));
                    }

                    @Override
                    public void onComplete() {
                        Log.d(TAG, "onComplete");
                    }
                });
    }

    /*-----------------------------------------------------------------------
        모바일 App White Labeling
    -----------------------------------------------------------------------*/
    static void runWhiteLabeling(Context context, final IJsonProcessor processor){
        String  serverURL = getServerURL(context, processor);
        if(serverURL == null) return;

        HashMap<String, String> param = new HashMap<>();
        param.put("packageName", context.getPackageName());
        param.put("os", "Android");
        param.put("osVersion", Build.VERSION.RELEASE);
        param.put("model", Utils.getModelName());
        param.put("manufacturer", android.os.Build.MANUFACTURER);
        param.put("isAgent", "true");

        String url = serverURL + "/App/KEMPAppApi/whiteLabeling";
        runPostHttp(url, param, processor);
    }

    /**
     * The fields and handling match runWhiteLabeling's JSON overload, and the reply is parsed into
     * WhiteLabeling.
     */
    static void runWhiteLabeling(Context context, final IWhiteLabelingProcessor processor) {

        String url = getServerURL(context, processor);
        if(url == null) return;

        // ProvisiningParam is reused because white labeling sends the same six fields as
        // provisioning.
        ProvisiningParam param = new ProvisiningParam();
        param.setPackageName(context.getPackageName());
        param.setOs("Android");
        param.setOsVersion(Build.VERSION.RELEASE);
        param.setModel(Utils.getModelName());
        param.setManufacturer(android.os.Build.MANUFACTURER);
        param.setAgent(true);
        Rx2AndroidNetworking.post(url+"/App/KEMPAppApi/whiteLabeling")
                .setOkHttpClient(okHttpClient)
                .addBodyParameter(param)
                .build().getObjectObservable(WhiteLabeling.class)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<WhiteLabeling>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(WhiteLabeling whiteLabeling) {
                        Log.d(TAG, "WhiteLabeling : " + whiteLabeling.toString());
                        processor.httpResponse(whiteLabeling);
                    }

                    @Override
                    public void onError(Throwable e) {
                        processor.httpError(getErrorResult(e));
                    }

                    @Override
                    public void onComplete() {
                        Log.d(TAG, "onComplete");
                    }
                });
    }

    /*-----------------------------------------------------------------------
        로그인
    -----------------------------------------------------------------------*/
    static void runLogIn(Context context, String id, String pw, final IJsonProcessor processor){
        // Sends the same device fields as provisioning plus the account and password, so the
        // server can tie the sign-in to the device.
        String  serverURL = getServerURL(context, processor);
        if(serverURL == null) return;

        HashMap<String, String> param = new HashMap<>();
        param.put("packageName", context.getPackageName());
        param.put("os", "Android");
        param.put("osVersion", Build.VERSION.RELEASE);
        param.put("model", Utils.getModelName());
        param.put("manufacturer", android.os.Build.MANUFACTURER);
        param.put("isAgent", "true");
        param.put("account", id);
        param.put("password", pw);

        String url = serverURL + "/App/KEMPAppApi/SignIn";
        runPostHttp(url, param, processor);
    }

    /**
     * The typed form of sign-in. A Set-Cookie in the reply passes through the shared cookie jar,
     * so later calls to the same host carry it.
     */
    static void runLogIn(Context context, String id, String pw, final ILoginProcessor processor) {
        String url = getServerURL(context, processor);
        if(url == null) return;

        LoginParam param = new LoginParam();
        param.setPackageName(context.getPackageName());
        param.setOs("Android");
        param.setOsVersion(Build.VERSION.RELEASE);
        param.setModel(Utils.getModelName());
        param.setManufacturer(android.os.Build.MANUFACTURER);
        param.setAgent(true);
        param.setAccount(id);
        param.setPassword(pw);

        Rx2AndroidNetworking.post(url+"/App/KEMPAppApi/SignIn")
                .setOkHttpClient(okHttpClient)
                .addBodyParameter(param)
                .build().getObjectObservable(Login.class)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Login>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Login login) {
                        Log.d(TAG, "Login : " + login.toString());
                        processor.httpResponse(login);
                    }

                    @Override
                    public void onError(Throwable e) {
                        processor.httpError(getErrorResult(e));
                    }

                    @Override
                    public void onComplete() {
                        Log.d(TAG, "onComplete");
                    }
                });
    }
        /*-----------------------------------------------------------------------
        푸시등록
    -----------------------------------------------------------------------*/
    static void runRegistPush(final Context context, final String userID, final String regID, final IJsonProcessor processor){
        // Push registration goes to the portal URL, not the server URL used by provisioning,
        // sign-in and password change.
        String  serverURL = getPortalURL(context, processor);
        if(serverURL == null) return;

        // ANDROID_ID is the per-device identifier read from secure settings and sent as deviceID.
        String deviceID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String phoneNumber = Utils.getPhoneNumber(context);

        HashMap<String, String> param = new HashMap<>();
        param.put("deviceID", deviceID);
        param.put("osVersion", android.os.Build.VERSION.RELEASE);
        param.put("mdn", phoneNumber);
        param.put("manufacturer", Build.MANUFACTURER);
        // Build.MODEL is sent as is, whereas the server-URL calls send Utils.getModelName.
        param.put("model", Build.MODEL);
        param.put("pushID", regID);
        // The userID field is left out entirely when no user is known.
        if(userID != null)  param.put("userID", userID);
        param.put("packageName", Utils.getPackageName(context));
        param.put("os", "Android");

        String url = serverURL + "/mobile/register";
        runPostHttp(url, param, processor);
    }

    /**
     * Registers for push in two steps: first get a registration ID, from storage or freshly
     * issued, then post it through the four-argument overload. Without Google Play services the
     * processor gets RESULT_GOOGLE_PLAY_SERVICE_ERROR and nothing is sent.
     */
    static void runRegistPush(final Context context, final String userID,  final IJsonProcessor processor){
        if(!checkPlayServices(context)){
            ErrorResult result = new ErrorResult();
            result.resultCode = ErrorCode.RESULT_GOOGLE_PLAY_SERVICE_ERROR;
            processor.httpError(result);
            return;
        }

        final String regID = AppConfig.getInstance(context).getGCMRegistrationID();
        // The stored registration ID is expected to be non-null. An empty string means no ID has
        // been stored yet: the push service issues one, which is stored for later registrations.
        if(regID.length() == 0){
            // getToken blocks on a network call, so it is wrapped in a Single and run on the io
            // scheduler. An IOException from it arrives in the error consumer and becomes
            // RESULT_UNKNOWN_ERROR.
            Single.create(new SingleOnSubscribe<String>() {
                @Override
                public void subscribe(SingleEmitter<String> emitter) throws IOException {
                    String token = InstanceID.getInstance(context).getToken(AppConfig.getInstance(context).getSenderID(), GoogleCloudMessaging.INSTANCE_ID_SCOPE);
                    // The token is stored before it is emitted, so a later registration finds it
                    // and skips this fetch.
                    AppConfig.getInstance(context).setGCMRegistrationID(token);
                    emitter.onSuccess(token);
                }
            })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<String>() {
                        @Override
                        public void accept(String token) throws Exception {
                            Log.e(TAG, token);
                            // Runs on the main thread with the new token and continues as if the
                            // ID had been stored all along.
                            HttpRunner.runRegistPush(context, userID, token, processor);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable e) throws Exception {
                            processor.httpError(getErrorResult(e));
                        }
                    });

        }else{
            runRegistPush(context, userID, regID, processor);
        }
    }

    /**
     * The same two-step flow as the IJsonProcessor overload, with the processor placed before
     * userID so the two three-argument signatures stay distinct. It ends in the typed
     * four-argument overload.
     */
    static void runRegistPush(final Context context,  final IPushProcessor processor,
                              final String userID){
        if(!checkPlayServices(context)){
            ErrorResult result = new ErrorResult();
            result.resultCode = ErrorCode.RESULT_GOOGLE_PLAY_SERVICE_ERROR;
            processor.httpError(result);
            return;
        }

        final String regID = AppConfig.getInstance(context).getGCMRegistrationID();
        if(regID.length() == 0){
            Single.create(new SingleOnSubscribe<String>() {
                @Override
                public void subscribe(SingleEmitter<String> emitter) throws IOException {
                    String token = InstanceID.getInstance(context).getToken(AppConfig.getInstance(context).getSenderID(), GoogleCloudMessaging.INSTANCE_ID_SCOPE);
                    AppConfig.getInstance(context).setGCMRegistrationID(token);
                    emitter.onSuccess(token);
                }
            })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<String>() {
                        @Override
                        public void accept(String token) throws Exception {
                            Log.e(TAG, token);
                            HttpRunner.runRegistPush(context, processor, userID, token);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable e) throws Exception {
                            processor.httpError(getErrorResult(e));
                        }
                    });

        }else{
            runRegistPush(context, processor, userID, regID);
        }
    }

    /**
     * Posts the typed registration to the portal. Unlike the JSON overload, userID is set on the
     * param even when it is null.
     */
    static void runRegistPush(final Context context, final IPushProcessor processor,
                              final String userID, final String regID){
        String  serverURL = getPortalURL(context, processor);
        if(serverURL == null) return;

        String deviceID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String phoneNumber = Utils.getPhoneNumber(context);

        PushParam param = new PushParam();
        param.setDeviceID(deviceID);
        param.setOsVersion(android.os.Build.VERSION.RELEASE);
        param.setMdn(phoneNumber);
        param.setManufacturer(Build.MANUFACTURER);
        param.setModel(Build.MODEL);
        param.setUserID(userID);
        param.setPackageName(Utils.getPackageName(context));
        param.setOs("Android");
        param.setPushID(regID);

        String url = serverURL + "/mobile/register";
        Rx2AndroidNetworking.post(url)
                .setOkHttpClient(okHttpClient)
                .addBodyParameter(param)
                .build().getObjectObservable(Push.class)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        new Consumer<Push>() {
                            @Override
                            public void accept(Push push) throws Exception {
                                // The auth key from the reply is saved before the processor is
                                // told, so runInitBadgeCount can read it as soon as registration
                                // succeeds.
                                AppConfig.getInstance(context).setAuthKey(push.getAuthKey());
                                processor.httpResponse(push);
                            }
                        },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable e) throws Exception {
                                processor.httpError(getErrorResult(e));
                            }
                        }
                );
    }

    /**
     * Returns true only for ConnectionResult.SUCCESS. A problem the user could resolve also
     * returns false, without showing a dialog; only problems that cannot be resolved are logged.
     */
    static boolean checkPlayServices(Context context){
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(context);
        if(resultCode != ConnectionResult.SUCCESS){
            if(!apiAvailability.isUserResolvableError(resultCode)){
                Log.e(TAG, "This device is not supported.");
            }
            return false;
        }else{
            return true;
        }
    }

    /*-----------------------------------------------------------------------
        패스워드 변경
    -----------------------------------------------------------------------*/
    static void runChangePassword(Context context, String account, String password,
                                   String newPassword,
                                   final IJsonProcessor processor){
        // Password change sends just the account, the current password and the new one, with none
        // of the device fields.
        String  serverURL = getServerURL(context, processor);
        if(serverURL == null) return;

        HashMap<String, String> param = new HashMap<>();
        param.put("account", account);
        param.put("password", password);
        param.put("newPassword", newPassword);

        String url = serverURL + "/App/KEMPAppApi/ChangePW";
        runPostHttp(url, param, processor);
    }

    /**
     * The typed form of password change; the reply is parsed into ChangePassword.
     */
    static void runChangePassword(Context context, String account, String password,
                                   String newPassword,
                                   final IChangePasswordProcessor processor){
        String  serverURL = getServerURL(context, processor);
        if(serverURL == null) return;

        ChangePasswordParam param = new ChangePasswordParam();
        param.setAccount(account);
        param.setNewPassword(newPassword);
        param.setPassword(password);

        String url = serverURL + "/App/KEMPAppApi/ChangePW";
        Rx2AndroidNetworking.post(url)
                .setOkHttpClient(okHttpClient)
                .addBodyParameter(param)
                .build().getObjectObservable(ChangePassword.class)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        new Consumer<ChangePassword>() {
                            @Override
                            public void accept(ChangePassword changePassword) throws Exception {
                                processor.httpResponse(changePassword);
                            }
                        },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable e) throws Exception {
                                processor.httpError(getErrorResult(e));
                            }
                        }
                );
    }

    /*-----------------------------------------------------------------------
        Logout
    -----------------------------------------------------------------------*/
    static void runLogOut(Context context){
        // Passes a null processor, so a bad URL returns silently and the sign-out outcome is only
        // logged. The POST has no body fields; the shared cookie jar still attaches the host's
        // stored cookies. Those cookies are not cleared here.
        String serverURL = getServerURL(context, null);
        if(serverURL == null) return;

        String url = serverURL + "/App/KEMPAppApi/SignOut";
        runPostHttp(url, null, null);
    }

    /*-----------------------------------------------------------------------
        앱 메세지 읽음 처리
    -----------------------------------------------------------------------*/
    static  void runInitBadgeCount(Context context,
                                   String id,
                                  final IJsonProcessor processor){
        // getPortalURL runs before the other checks, so a bad URL is reported to processor. A
        // missing id or auth key returns silently, without calling processor.
        String serverURL = getPortalURL(context, processor);
        String authKey = AppConfig.getInstance(context).getAuthKey();
        if(serverURL == null || id == null || authKey == null) return;

        String deviceID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String phoneNumber = Utils.getPhoneNumber(context);

        HashMap<String, String> param = new HashMap<>();
        param.put("packageName", context.getPackageName());
        param.put("deviceID", deviceID);
        // The pushID field carries the auth key saved at push registration, not the registration
        // token.
        param.put("pushID", authKey);
        param.put("userID", id);
        param.put("mdn", phoneNumber);
        param.put("os", "Android");
        param.put("osVersion", Build.VERSION.RELEASE);
        param.put("manufacturer", Build.MANUFACTURER);
        param.put("model", Build.MODEL);
        param.put("targetType", "device");

        String url = serverURL + "/mobile/readMessage";
        runPostHttp(url, param, processor);

    }

    /**
     * Gives callers the live cookie map, the same one the jar locks on.
     */
    static HashMap<String,List<Cookie>> getCookie(){
        return mCookieStore;
    }

    /**
     * Only the "http" prefix is checked, so both http and https URLs pass, while an empty string
     * or "server/app" fails with RESULT_BAD_URL_ERROR and "SERVER URL  : " plus the value. With a
     * null processor the failure is silent.
     */
    private static String getServerURL(Context context, IProcessor processor){
        String url = AppConfig.getInstance(context).getServerURL();
        if(!url.startsWith("http")){
            if(processor != null){
                ErrorResult result = new ErrorResult();
                result.resultCode = ErrorCode.RESULT_BAD_URL_ERROR;
                result.errorMessage = "SERVER URL  : " + url;
                processor.httpError(result);
            }
            return null;
        }
        return url;
    }

    /**
     * Applies the same prefix check to the portal URL, but reports the failure without a null
     * check, so processor must be non-null.
     */
    private static String getPortalURL(Context context, IProcessor processor){
        String url = AppConfig.getInstance(context).getPortalURL();
        if(!url.startsWith("http")){
            ErrorResult result = new ErrorResult();
            result.resultCode = ErrorCode.RESULT_BAD_URL_ERROR;
            result.errorMessage = "SERVER URL  : " + url;
            processor.httpError(result);
            return null;
        }
        return url;
    }


    /**
     * Turns a stream error into an ErrorResult. For an ANError, only status 404 maps to
     * RESULT_NOT_FOUND_ERROR; code 0 and every other code map to RESULT_UNKNOWN_ERROR.
     */
    private static ErrorResult getErrorResult(Throwable e){
        ErrorResult result = new ErrorResult();
        if(e instanceof ANError){
            ANError anError = (ANError)e;
            if(anError.getErrorCode() == 0){
                result.resultCode = ErrorCode.RESULT_UNKNOWN_ERROR;
            }else if(anError.getErrorCode() == 404){
                result.resultCode = ErrorCode.RESULT_NOT_FOUND_ERROR;
            }else{
                result.resultCode = ErrorCode.RESULT_UNKNOWN_ERROR;
            }
            // The parts are joined with no separators. For a 500 error the message starts
            // "ERROR_CODE :  500MESSAGE : ", then the library message, then the result code name.
            result.errorMessage = "ERROR_CODE :  " + anError.getErrorCode() + "MESSAGE : " + anError.getMessage() + "ERROR_MEESAGE : " + result.resultCode.toString();

            Log.e(TAG, "result.resultCode : " + anError.getErrorCode());
            Log.e(TAG, "result.getMessage : " + anError.getMessage());
            Log.e(TAG, "result.resultMessage : " + result.resultCode.toString());
        }else{
            // Any other Throwable, such as an IOException from getToken, becomes
            // RESULT_UNKNOWN_ERROR with the exception's own message, which may be null.
            result.resultCode = ErrorCode.RESULT_UNKNOWN_ERROR;
            result.errorMessage = e.getMessage();
        }
        return result;
    }
}
