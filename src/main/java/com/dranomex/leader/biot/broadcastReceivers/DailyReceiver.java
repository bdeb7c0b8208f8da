/*
 * Posts a lecture reminder notification when an alarm broadcast arrives, reading the exposition
 * id, program item id, title, text and display time from intent extras. Title and text are
 * stripped of HTML markup first. Tapping the notification opens MainActivity with both ids, and
 * the notification id is derived from the program id so each lecture's reminder replaces only its
 * own earlier one.
 */
package com.dranomex.leader.biot.broadcastReceivers;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.os.Build;
import android.text.Html;

import com.dranomex.leader.biot.MainActivity;
import com.dranomex.leader.biot.R;

public class DailyReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        // Both ids default to -1 when the extra is missing.
        long expoId = intent.getLongExtra("expositionId", -1);
        long lectureId = intent.getLongExtra("expoProgramId", -1);
        String title = intent.getStringExtra("notificationTitle");
        String description = intent.getStringExtra("notificationDesc");

        // fromHtml turns markup and entities into plain text; if it throws, the string not yet
        // converted keeps its raw value.
        try {
            if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                title = Html.fromHtml(title, Html.FROM_HTML_MODE_LEGACY).toString();
                description = Html.fromHtml(description,Html.FROM_HTML_MODE_LEGACY).toString();
            }else{
                title = Html.fromHtml(title).toString();
                description = Html.fromHtml(description).toString();
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        // 0 when the extra is missing, and that value is then shown as the notification time.
        long notificationWhen = intent.getLongExtra("notificationWhen", 0);

        // The 7580 offset gives one id per lecture: lecture 42 gets 7622 and a missing id (-1)
        // gives 7579. The long is truncated to int before the addition.
        int id = 7580 + (int) lectureId;
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Notification.Builder notificationBuilder = null;

        // The channel is created on every broadcast; creating an existing channel id again does
        // not change its sound or vibration settings.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //If on Oreo then notification required a notification channel.
            String CHANNEL_ID = "notification_lecture";
            String CHANNEL_NAME = context.getResources().getString(R.string.app_name);
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.enableLights(true);
            notificationChannel.enableVibration(true);
            // Wait 0 ms, vibrate 1 s, pause 0.5 s, vibrate 1 s.
            notificationChannel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
            AudioAttributes attributes = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build();
            notificationChannel.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION),attributes);
            notificationManager.createNotificationChannel(notificationChannel);
            notificationBuilder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            // If earlier version channel ID is not used
            notificationBuilder = new Notification.Builder(context);
        }

        // MainActivity receives the ids under keys other than the ones this receiver reads.
        Intent notificationIntent = new Intent(context,MainActivity.class);
        notificationIntent.putExtra("exposition_id", expoId);
        notificationIntent.putExtra("expo_program_id", lectureId);

        PendingIntent contentIntent = null;
        // FLAG_IMMUTABLE only exists from API 23, hence the split.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The notification id as request code gives each lecture its own PendingIntent, so
            // FLAG_UPDATE_CURRENT only refreshes that lecture's ids.
            contentIntent =  PendingIntent.getActivity(context, id, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }
        else {
            contentIntent =  PendingIntent.getActivity(context, id, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        // The notification is dismissed once tapped.
        notificationBuilder.setAutoCancel(true);

        notificationBuilder.setContentTitle(title);
        notificationBuilder.setContentText(description);
        notificationBuilder.setWhen(notificationWhen);
        notificationBuilder.setSmallIcon(R.drawable.ic_stat_logo_symbol);
        notificationBuilder.setContentIntent(contentIntent);
        // Sound set on the builder applies below Android O; from O on, the channel's sound is
        // used.
        notificationBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        notificationBuilder.setShowWhen(true);

        // build() exists from API 16; older releases use getNotification().
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            notificationManager.notify(id, notificationBuilder.build());
        }
        else {
            notificationManager.notify(id, notificationBuilder.getNotification());
        }
    }
}
