/*
 * Turns an incoming push into system notifications and offers helpers for updating the launcher
 * badge, checking whether the app is in front, finding its top activity and opening a web address.
 * notification parses the push JSON, makes sure both notification channels exist, then builds a
 * group summary and a per-message child. Tapping either one sends a broadcast that carries the
 * push type and raw data, to an action named after the package. The child is posted at once, or
 * after its image downloads, while the summary always uses one fixed id, so each push replaces it.
 */
package com.alvaza.ui.common;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.BitmapRequestListener;
import com.alvaza.core.common.SharedPreferenceHelper;
import com.alvaza.ui.R;

import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class PushHelper {

    /**
     * 푸쉬 노티 표시
     *
     * @param context    컨텍스트
     * @param pushType   푸쉬 종류
     * @param pushData   푸쉬 데이터
     * @param badgeCount 음수이면 pushData.badge 사용
     */
    public static void notification(Context context, String pushType, String pushData, int badgeCount) {
        final NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Used both as the summary's PendingIntent request code and as its notify id. With
        // FLAG_UPDATE_CURRENT the summary's extras become the latest push's; each message's own
        // notification gets a PendingIntent of its own below, on a copy of the intent, so that
        // updating the summary leaves it alone.
        int bundleNotificationId = 100;

        // Group key shared by the summary and every child, so the system stacks all pushes under
        // one summary.
        final String bundle_notification_id 	=	"kemp_bundle_notification" +"_" + bundleNotificationId;
        // Action name built from the package name; setPackage limits delivery to this app's own
        // receivers.
        Intent intent = new Intent(context.getPackageName()+".notification");
        intent.setPackage(context.getPackageName());
        intent.putExtra("pushType",pushType);
        intent.putExtra("pushData",pushData);

        final PendingIntent contentIntent = PendingIntent.getBroadcast(context,bundleNotificationId,intent,PendingIntent.FLAG_UPDATE_CURRENT);

        // 26 버전 이상
        if (Build.VERSION.SDK_INT >= 26)
        {

            // Bundle Notification Channel 만들기.

            if (notificationManager.getNotificationChannels().size() < 2)
            {

                // Bundle Notification Channel Description
                String bundleChannelId = "kemp_bundle_channel_id";

                // Both channels are set up only while fewer than two channels exist, so once they
                // are registered later pushes skip this whole block.
                String bundleChannelDescription = "KEMP 그룹 채널";

                // 26 버전 이상
                if (Build.VERSION.SDK_INT >= 26)
                {

                    NotificationChannel bundleNotificationChannel = new NotificationChannel(bundleChannelId, bundleChannelDescription, NotificationManager.IMPORTANCE_HIGH);
                    notificationManager.createNotificationChannel(bundleNotificationChannel);

                    bundleNotificationChannel.setShowBadge(true);
                }

                // Notification Channel Description
                String ChannelId = "kemp_channel_id";
                String ChannelDescription = "KEMP 채널";

                    // 26 버전 이상
                    if (Build.VERSION.SDK_INT >= 26) {
                        // Channel for the per-message children; the summary uses the other channel
                        // id, so the two can be configured apart in system settings.
                        NotificationChannel notificationChannel = new NotificationChannel( ChannelId, ChannelDescription, NotificationManager.IMPORTANCE_HIGH);
                        notificationManager.createNotificationChannel(notificationChannel);
                        notificationChannel.setShowBadge(true);
                      }

            }
        }

        try {
            // Invalid JSON throws here and is caught at the end, so nothing is posted; the
            // channels above have already been created by then.
            JSONObject jsonObject = new JSONObject(pushData);
            // Missing fields stay empty strings, so a push without a title or body still shows,
            // just with blank text.
            String title = "";
            String body = "";
            String messageID = "";
            if (jsonObject.has("title")) {
                title = jsonObject.getString("title");
            }
            if (jsonObject.has("body")) {
                body = jsonObject.getString("body");
            }
            if (jsonObject.has("messageID")) {
                messageID = jsonObject.getString("messageID");
            }

            NotificationCompat.Builder summaryNotificationBuilder = null;
            //여러개 알람을 한번에 그룹으로 띄우기 위한 noti
            summaryNotificationBuilder = new NotificationCompat.Builder(context, "kemp_bundle_channel_id");
            summaryNotificationBuilder.setGroup(bundle_notification_id);
            summaryNotificationBuilder.setGroupSummary(true);
            summaryNotificationBuilder.setTicker(title);
            summaryNotificationBuilder.setContentTitle(title);
            summaryNotificationBuilder.setContentText(body);
            // Only the summary sets sound and vibration defaults; the child builder below does
            // not.
            summaryNotificationBuilder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
            summaryNotificationBuilder.setSmallIcon(R.mipmap.noti);
            // Uses the PendingIntent with request code 100, so tapping the summary delivers the
            // newest push's data.
            summaryNotificationBuilder.setContentIntent(contentIntent);
            summaryNotificationBuilder.setWhen(System.currentTimeMillis());
            NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle();
            bigText.bigText(body);
            summaryNotificationBuilder.setStyle(bigText);
            summaryNotificationBuilder.setAutoCancel(true);
            // Priority governs below API 26, where channels do not exist; from 26 on the channel
            // importance applies instead.
            summaryNotificationBuilder.setPriority(Notification.PRIORITY_HIGH);


            final NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "kemp_channel_id");
            builder.setGroup(bundle_notification_id);
            builder.setTicker(title);
            builder.setContentTitle(title);
            builder.setContentText(body);
            builder.setSmallIcon(R.mipmap.noti);
            builder.setGroupSummary(false);
            // The request code comes from the messageID's hash, so pushes with the same messageID
            // share and update one PendingIntent, while different ones normally get their own.
            builder.setContentIntent(PendingIntent.getBroadcast(context,messageID.hashCode(),new Intent(intent),PendingIntent.FLAG_UPDATE_CURRENT));
            builder.setWhen(System.currentTimeMillis());
            NotificationCompat.BigTextStyle bigTextB = new NotificationCompat.BigTextStyle();
            bigTextB.bigText(body);
            builder.setStyle(bigTextB);
            builder.setAutoCancel(true);
            builder.setPriority(Notification.PRIORITY_HIGH);

            // A negative badgeCount lets the push decide: with badgeCount -1 and badge 5 in the
            // JSON, setBadge(5) runs, while with badgeCount 3 the JSON value is ignored. If the
            // count stays negative, the badge is left unchanged.
            if (badgeCount < 0) {
                if (jsonObject.has("badge")) {
                    badgeCount = jsonObject.getInt("badge");
                }
            }

            if (badgeCount >= 0) {
                setBadge(context, badgeCount);
            }

            // With an imageUrl, the child is posted from the download callback instead of from the
            // block further down.
            if (jsonObject.has("imageUrl")) {
                String filePath = jsonObject.getString("imageUrl");
                // Copied into final locals so that the anonymous callback can capture them.
                final String finalTitle = title;
                final String finalBody = body;
                // Binding the style to the builder replaces the BigTextStyle set earlier on the
                // child.
                final NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle(builder);
                final NotificationManager finalNotificationManager = notificationManager;
                final NotificationCompat.Builder finalBuilder = builder;
                final String finalMessageID = messageID;
                AndroidNetworking.get(filePath)
                        .setTag("imageRequestTag")
                        .setPriority(Priority.HIGH)
                        .setBitmapConfig(Bitmap.Config.ARGB_8888)
                        .build()
                        .getAsBitmap(new BitmapRequestListener() {
                            @Override
                            public void onResponse(Bitmap bitmap) {
                                if (bitmap != null) {
                                    bigPictureStyle.bigPicture(bitmap).setBigContentTitle(finalTitle).setSummaryText(finalBody);
                                }
                                Random random = new Random();
                                // Posted with the messageID as tag, so it never replaces the
                                // untagged summary or an untagged message's notification.
                                int NOTIFICATION_ID = random.nextInt(500);
                                finalNotificationManager.notify(finalMessageID, NOTIFICATION_ID, finalBuilder.build());
                            }

                            @Override
                            public void onError(ANError error) {
                            }
                        });
            }

            // messageID should parse as an int. For an empty or non-numeric value the child is
            // not posted, but the summary still is. The child is posted before its summary; with
            // an image it is posted once the image has arrived.
            if (!jsonObject.has("imageUrl")) {
                try {
                    notificationManager.notify(Integer.parseInt(messageID), builder.build());
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
            // Fixed id 100 and no tag, so each push replaces the previous summary rather than
            // adding another one.
            notificationManager.notify(bundleNotificationId, summaryNotificationBuilder.build());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Finds this app's process by comparing process names with the package name, ignoring case. It
     * returns true only when that process has foreground importance; an empty list or no matching
     * name gives false. Processes with other names are not considered.
     */
    public static boolean isForeground(Context context){
        ActivityManager myActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningProcesses = myActivityManager.getRunningAppProcesses();

        if(runningProcesses.isEmpty()) return false;

        for (ActivityManager.RunningAppProcessInfo processInfo : runningProcesses) {
            if(context.getPackageName().equalsIgnoreCase(processInfo.processName)){
                return processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }


    public static Class<?> getTopActivity(Context context)
    {
        String classNameWithPath = "";

        ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);

        ComponentName cn = null;

        // From API 23, reads the first of this app's own tasks; older versions ask for the single
        // most recent running task.
        if (Build.VERSION.SDK_INT >= 23) {
            List<ActivityManager.AppTask> task = am.getAppTasks();
            if (task != null && !task.isEmpty()) {
                cn = task.get(0).getTaskInfo().topActivity;
            }
        } else {
            List<ActivityManager.RunningTaskInfo> task = am.getRunningTasks(1);
            if (task != null && !task.isEmpty()) {
                cn = task.get(0).topActivity;
            }
        }

        Class<?> activityClass = null;

        if (cn != null)
        {
            classNameWithPath = cn.getClassName();

            try {
                // Loads the top activity's class by name. An unknown name is printed and gives
                // null, just as finding no task does.
                activityClass = Class.forName(classNameWithPath);

            } catch (ClassNotFoundException e1) {
                e1.printStackTrace();
            }
        }
        return activityClass;
    }

    public static void excuteURL(Context context, String url)
    {
        if(url.startsWith("http") == false && url.startsWith("https") == false)
        {
            url = "http://" + url;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // NEW_TASK lets the activity start from a context that may not be an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    public static void setBadge(Context context, int count) {
        // The count is saved before the launcher lookup, so it is stored even when no broadcast
        // can be sent.
        SharedPreferenceHelper.setSharedPreferenceInt(context, "badge", count);
        String launcherClassName = getLauncherClassName(context);
        if (launcherClassName == null) {
            return;
        }
        // Broadcast carrying the count, this package and its launcher activity; it takes effect
        // only where a launcher handles this action.
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", count);
        intent.putExtra("badge_count_package_name", context.getPackageName());
        intent.putExtra("badge_count_class_name", launcherClassName);
        context.sendBroadcast(intent);
    }

    public static String getLauncherClassName(Context context) {

        PackageManager pm = context.getPackageManager();

        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);

        // Lists the launcher activities on the device and returns the first one that belongs to
        // this package, or null when there is none.
        List<ResolveInfo> resolveInfos = pm.queryIntentActivities(intent, 0);
        for (ResolveInfo resolveInfo : resolveInfos) {
            String pkgName = resolveInfo.activityInfo.applicationInfo.packageName;
            if (pkgName.equalsIgnoreCase(context.getPackageName())) {
                String className = resolveInfo.activityInfo.name;
                return className;
            }
        }
        return null;
    }



    public static void openUrl(Context mContext, String url) {
        if(url.startsWith("http") == false && url.startsWith("https") == false)
        {
            url = "http://" + url;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mContext.startActivity(intent);
    }
}
