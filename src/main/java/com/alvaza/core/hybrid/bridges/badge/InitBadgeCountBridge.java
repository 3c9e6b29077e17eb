/*
 * Resets the app's unread badge. It posts device and user identifiers to the portal's read-message
 * endpoint. On a resultCode of 0 or 3 it stores 0 under "badge", broadcasts a badge-count update
 * naming this package's launcher activity, and forwards the response to the page. Response and
 * HTTP errors go to the callback's error path with their message. The static launcher lookup
 * supplies the class name the broadcast needs.
 */
package com.alvaza.core.hybrid.bridges.badge;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.provider.Settings;

import com.alvaza.core.AppConfig;
import com.alvaza.core.AppData;
import com.alvaza.core.common.SharedPreferenceHelper;
import com.alvaza.core.common.Utils;
import com.alvaza.core.http.HttpHelper;
import com.alvaza.core.http.error.ErrorResult;
import com.alvaza.core.http.processor.IJsonProcessor;
import com.alvaza.core.hybrid.Bridge;
import com.alvaza.core.hybrid.BridgeCallback;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class InitBadgeCountBridge extends Bridge {

    private String TAG = InitBadgeCountBridge.class.getSimpleName();
    private JSONObject mParam;
    private BridgeCallback mCallback;

    @Override
    public boolean jsToNative(String functionName, JSONObject param, BridgeCallback callback) {
        // Assigned before the name check, so any call, even for another function name, replaces
        // the callback that a pending request's handlers will use.
        this.mCallback = callback;

        if (this.getFunctionName().equals(functionName)) {
            try {
                // The Android ID secure setting serves as the device identifier sent below.
                String deviceId = Settings.Secure.getString(this.getActivity().getApplicationContext().getContentResolver(), "android_id");
                String pushId = AppConfig.getInstance(this.getActivity().getApplicationContext()).getAuthKey();
                String phoneNumber = Utils.getPhoneNumber(this.getActivity().getApplicationContext());
                String url = AppConfig.getInstance(this.getActivity().getApplicationContext()).getPortalURL() + "/mobile/userByReadMessage";
                String userId = AppData.getInstance().getUserID();

                HashMap<String, String> queryMap = new HashMap<String, String>();
                queryMap.put("packageName", Utils.getPackageName(this.getActivity().getApplicationContext()));
                queryMap.put("deviceID", deviceId);
                queryMap.put("pushID", pushId);
                queryMap.put("userID", userId);
                queryMap.put("os", "Android");
                queryMap.put("osVersion", Build.VERSION.RELEASE);
                queryMap.put("mdn", phoneNumber);
                queryMap.put("manufacturer", Build.MANUFACTURER);
                queryMap.put("model", Utils.getModelName());
                queryMap.put("targetType", "device");

                // The page's callback is reached only through these handlers. A success response
                // with any other resultCode, or with no launcher found, produces no callback at
                // all.
                HttpHelper.runPostHttp(url, queryMap, new IJsonProcessor() {
                    @Override
                    public void httpResponse(JSONObject response) {
                        try {
                            // Codes 0 and 3 both count as success. For example, resultCode 1 skips
                            // the reset, the broadcast and the callback.
                            if (response.has("resultCode") && ((response.getInt("resultCode") == 0) || (response.getInt("resultCode") == 3))) {
                                int badgeCount = 0;
                                // The stored count is zeroed before the launcher lookup, so it is
                                // reset even when no broadcast follows.
                                SharedPreferenceHelper.setSharedPreferenceInt(getActivity().getApplicationContext(), "badge", badgeCount);

                                final String launcherClassName = getLauncherClassName(getActivity().getApplicationContext());
                                if (launcherClassName == null) {
                                    // Returning here also skips mCallback.success, so the page
                                    // gets no reply.
                                    return;
                                }

                                Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
                                intent.putExtra("badge_count", badgeCount);
                                intent.putExtra("badge_count_package_name", getActivity().getApplicationContext().getPackageName());
                                intent.putExtra("badge_count_class_name", launcherClassName);
                                getActivity().getApplicationContext().sendBroadcast(intent);

                                mCallback.success(response);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void responseError(ErrorResult error) {
                        mCallback.error(error.errorMessage);
                    }

                    @Override
                    public void httpError(ErrorResult error) {
                        mCallback.error(error.errorMessage);
                    }
                });
            } catch (Exception e) {
                // A failure while gathering identifiers is only printed. The method still returns
                // true and no callback is sent.
                e.printStackTrace();
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Queries every activity that answers MAIN with category LAUNCHER and returns the name of the
     * first one whose package matches this context's package, ignoring case. Returns null when
     * none matches.
     */
    public static String getLauncherClassName(Context context) {

        PackageManager pm = context.getPackageManager();

        //create the intent with default action and category
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);

        //come up with the list of ACTIVITIES corresponds to your intent
        List<ResolveInfo> resolveInfos = pm.queryIntentActivities(intent, 0);

        for (ResolveInfo info : resolveInfos) {

            //get the pkg name and activity(or ui widget name)
            String pkgName = info.activityInfo.applicationInfo.packageName;

            if (pkgName.equalsIgnoreCase(context.getPackageName())) {
                String className = info.activityInfo.name;
                return className;
            }
        }

        return null;
    }
}
