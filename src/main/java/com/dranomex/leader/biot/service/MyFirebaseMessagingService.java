/*
 * Handles Firebase Cloud Messaging callbacks. A new token is saved locally, and then
 * ServiceDranomexApi is asked to run ONLY_UPLOAD_NEW_DATA. Each data message becomes a system
 * notification whose title and body come from the payload and whose tap target depends on
 * click_action. OPEN_URL opens the url, any other action opens MainActivity with exposition and
 * item id extras on a back stack, and no action opens StartActivity. Any exception is printed and
 * the message is dropped without a notification.
 */
package com.dranomex.leader.biot.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.dranomex.leader.biot.MainActivity;
import com.dranomex.leader.biot.R;
import com.dranomex.leader.biot.StartActivity;
import com.dranomex.leader.biot.utils.AuxManager;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService{

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        try {
            // The token is stored before the service is started with the upload command, which the
            // service maps to SyncDataProcessor.
            AuxManager.getInstance(getApplicationContext()).saveLocalPushToken(token);
            Intent intent = new Intent(this, ServiceDranomexApi.class)
                    .putExtra(ServiceDranomexApi.COMMAND_NAME, ServiceDranomexApi.ONLY_UPLOAD_NEW_DATA);
            startService(intent);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        try {
            Map<String, String> messageData = remoteMessage.getData();
            // The same id is used for notify and as the request code of the MainActivity
            // PendingIntent. That keeps one message's PendingIntent separate from others, so
            // FLAG_UPDATE_CURRENT does not overwrite the extras of an earlier notification.
            int notId = remoteMessage.hashCode() + 7580;
            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            Notification notification = null;
            Notification.Builder builder = null;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Every message posts to one channel; creating it again does nothing. On
                // Android O and later, sound, vibration and importance come from that channel.
                String notificationChannelId = "notification_push";
                CharSequence channelName = getResources().getString(R.string.app_name);
                int importance = NotificationManager.IMPORTANCE_HIGH;
                NotificationChannel notificationChannel =
                        new NotificationChannel(notificationChannelId, channelName, importance);
                notificationChannel.enableLights(true);
                notificationChannel.enableVibration(true);
                notificationChannel.setVibrationPattern(new long[]{500});
                AudioAttributes attributes = new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .build();
                // On Android O and later, sound and vibration come from these channel settings.
                // The builder's setSound further down only matters on older versions.
                notificationChannel.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), attributes);

                notificationManager.createNotificationChannel(notificationChannel);
                builder = new Notification.Builder(this, notificationChannelId);
            } else {
                builder = new Notification.Builder(this);
            }
            // Only the data payload is read; a missing key gives null.
            String clickAction = messageData.get("click_action");
            String url = messageData.get("url");
            String expoId = messageData.get("expo_id");
            String id = messageData.get("id");

            // An absent or empty click_action falls to the else branch, which opens StartActivity.
            if (!TextUtils.isEmpty(clickAction)) {
                switch (clickAction) {
                    // The switch matches "OPEN_URL" exactly, case included. When url is empty, no
                    // tap action is attached.
                    case "OPEN_URL": {
                        if (!TextUtils.isEmpty(url)) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(url));

                            // FLAG_IMMUTABLE exists only from API 23, hence the version check.
                            // Newer Android versions require a PendingIntent to declare its
                            // mutability.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                builder.setContentIntent(
                                        PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
                            }else {
                                builder.setContentIntent(
                                        PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
                            }
                        }
                    }
                    break;
                    // Every click_action other than an exact "OPEN_URL" lands here, unknown ones
                    // included. If expo_id is missing or not a number, Long.valueOf throws
                    // NumberFormatException, the outer catch swallows it, and no notification is
                    // shown.
                    default: {
                        Intent intent = new Intent(this, MainActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("exposition_id", Long.valueOf(expoId));

                        if (!TextUtils.isEmpty(id)) {
                            // Unlike the switch, these checks ignore case. A non-numeric id throws
                            // the same way as expo_id does.
                            if (clickAction.equalsIgnoreCase("OPEN_EXPO_PROGRAM")) {
                                intent.putExtra("expo_program_id", Long.valueOf(id));
                            } else if (clickAction.equalsIgnoreCase("OPEN_NEWS")) {
                                intent.putExtra("news_id", Long.valueOf(id));
                            } else if (clickAction.equalsIgnoreCase("OPEN_LAYOUT")) {
                                // OPEN_LAYOUT and OPEN_DRIVING_DIRECTIONS put the id under the
                                // same key. The click_action extra added below is what tells them
                                // apart.
                                intent.putExtra("mob_app_image", Long.valueOf(id));
                            }else if (clickAction.equalsIgnoreCase("OPEN_DRIVING_DIRECTIONS")) {
                                intent.putExtra("mob_app_image", Long.valueOf(id));
                            }
                        }
                        intent.putExtra("click_action", clickAction);

                        // Puts the parent activities declared for StartActivity and for
                        // MainActivity under the target intent, so Back from the opened screen
                        // walks up that stack.
                        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
                        stackBuilder.addParentStack(StartActivity.class);
                        stackBuilder.addNextIntentWithParentStack(intent);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            builder.setContentIntent(
                                    stackBuilder.getPendingIntent(notId, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
                        }else {
                            builder.setContentIntent(
                                    stackBuilder.getPendingIntent(notId, PendingIntent.FLAG_UPDATE_CURRENT));
                        }
                    }
                    break;
                }
            }else {
                // Uses the same back-stack setup as the default branch, but with request code 0
                // and no extras.
                Intent intent = new Intent(this, StartActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
                stackBuilder.addParentStack(StartActivity.class);
                stackBuilder.addNextIntentWithParentStack(intent);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    builder.setContentIntent(
                            stackBuilder.getPendingIntent(0, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
                }else {
                    builder.setContentIntent(
                            stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT));
                }
            }

            // Auto-cancel removes the notification once it is tapped.
            builder.setAutoCancel(true);
            builder.setContentTitle(remoteMessage.getData().get("title"));
            builder.setContentText(remoteMessage.getData().get("body"));
            builder.setSmallIcon(R.drawable.ic_stat_logo_symbol);
            builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            builder.setShowWhen(true);

            // Notification.Builder.build() exists from API 16; getNotification() is its older
            // equivalent.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                notification = builder.build();
                notificationManager.notify(notId, notification);
            } else {
                notification = builder.getNotification();
                notificationManager.notify(notId, notification);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
