/*
 * Receives broadcasts that carry a JSON push in the "pushMsg" extra and posts a system
 * notification for each one. onPushMessage parses the JSON to choose a title and text by message
 * type. showNotification then builds a notification whose tap opens PushHanderActivity with the
 * original JSON, which hands the message on to the pending-push handling there. The
 * NotificationManager is kept in a static field that onReceive fills, so showNotification depends
 * on onReceive having run at least once.
 */
package com.torderix.kr.car.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.torderix.kr.car.R;
import com.torderix.kr.car.bean.PushMessageBean;
import com.torderix.kr.car.utils.JsonUtils;

public class PushReceiver extends BroadcastReceiver {
    private static NotificationManager notificationManager = null;
    /**
     * The same id is used to build the notification and to create the channel on Android O and
     * later; the two must match there.
     */
    private static String channelId = "carlink";


    private void showNotification(Context context, String data, String titleText, String contentText) {
        if (contentText == null) {
            return;
        }
        if ("".equals(contentText)) {
            return;
        }


        // The current time cast to int is both the notification id and the PendingIntent request
        // code. Each push therefore gets its own notification, and FLAG_UPDATE_CURRENT does not
        // overwrite the "pushMsg" extra of an earlier pending tap.
        int id = (int) System.currentTimeMillis();
        Intent broadcastIntent = new Intent(context, PushHanderActivity.class);
        broadcastIntent.putExtra("pushMsg", data);

        PendingIntent pendingIntent = PendingIntent.getActivity(context, id, broadcastIntent, PendingIntent.FLAG_UPDATE_CURRENT);


        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);
        builder.setContentTitle(titleText);
        builder.setContentText(contentText);
        builder.setSmallIcon(R.mipmap.ic_launcher);
        builder.setContentIntent(pendingIntent);

        Notification notification = builder.build();
        notification.icon = R.mipmap.ic_launcher;

        notification.tickerText = titleText;
        notification.when = System.currentTimeMillis();
        // These fields are set after build(): sound and vibration defaults apply, and
        // FLAG_AUTO_CANCEL removes the notification once it is tapped.
        notification.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId, PushReceiver.class.getSimpleName(), NotificationManager.IMPORTANCE_DEFAULT);
            channel.enableLights(true);
            channel.setLightColor(Color.GREEN);
            channel.setShowBadge(true);
            // Creating a channel whose id already exists does not add a second one, so this call
            // can repeat for every notification.
            notificationManager.createNotificationChannel(channel);
        }
        notificationManager.notify(id, notification);
    }

    /**
     * JSON that cannot be parsed, or that has no type, is shown as raw text under the default
     * title. OFFLINE_PUSH, NAVIGATION_PUSH and NOTICE_PUSH need an attach with content.
     * APPOINT_PUSH needs only an attach, so its content can be null, and then nothing is shown.
     * Every other case falls back to msg. Example: {"type":"notice_push","attach":{"content":"X"}}
     * shows "X" under the default title.
     */
    public void onPushMessage(Context context, String data) {
        if (context == null) {
            return;
        }

        if (TextUtils.isEmpty(data)) {
            return;
        }


        String showContent = null;
        String showTitle = "友情提示";

        PushMessageBean info = JsonUtils.fromJson(data, PushMessageBean.class);
        if (info == null || info.getType() == null) {
            showNotification(context, data, showTitle, data);
            return;
        }

        if ((info.getAttach() != null) && (info.getAttach().getContent() != null) && (info.getType().equalsIgnoreCase("OFFLINE_PUSH") || info.getType().equalsIgnoreCase("NAVIGATION_PUSH"))) {

            if (!TextUtils.isEmpty(info.getAttach().getTitle())) {
                showTitle = info.getAttach().getTitle();
            }
            showContent = info.getAttach().getContent();

        } else if ((info.getAttach() != null) && (info.getAttach().getContent() != null) && info.getType().equalsIgnoreCase("NOTICE_PUSH")) {

            if (!TextUtils.isEmpty(info.getAttach().getTitle())) {
                showTitle = info.getAttach().getTitle();
            }
            showContent = info.getAttach().getContent();

        } else if ((info.getAttach() != null) && info.getType().equalsIgnoreCase("APPOINT_PUSH")) {
            if (!TextUtils.isEmpty(info.getAttach().getTitle())) {
                showTitle = info.getAttach().getTitle();
            }
            showContent = info.getAttach().getContent();

        } else {
            if (info.getMsg() != null) {

                showContent = info.getMsg();

            }
        }

        showNotification(context, data, showTitle, showContent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {


        if (null == notificationManager) {
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        Bundle extras = intent.getExtras();
        if ((extras != null) && (extras.containsKey("pushMsg"))) {
            String pushMsg = extras.getString("pushMsg");
            onPushMessage(context, pushMsg);

        }


    }

}
