/*
 * Posts a notification with a title, body and tap action through the system NotificationManager,
 * on one fixed channel. On Android O and later every Build call first creates that channel,
 * because a notification posted to a channel that does not exist is not shown. getInstance lazily
 * creates and then returns one shared builder.
 */
package com.belmelia.comunidade.notification;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.belmelia.comunidade.R;

public class NotificationBuilder {
    /**
     * This one id is used both when creating the channel and when building notifications, so the
     * two must stay equal.
     */
    private final String channelId = "COMUNIDADE_NOTIFICATION_ID";

    private static NotificationBuilder instance;

    public static NotificationBuilder getInstance() {
        if(instance == null) {
            instance = new NotificationBuilder();
        }
        return instance;
    }

    /**
     * Posting again with an id that is already shown replaces that notification rather than adding
     * a new one.
     */
    public void Build(Context context, int notificationId, String title, String body, PendingIntent pendingIntent) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            setupChannels(notificationManager);
        }

        // setAutoCancel removes the notification when it is tapped. BigTextStyle shows the full
        // body when the notification is expanded, while the collapsed view shows setContentText.
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(context, channelId)
                        .setSmallIcon(R.drawable.ic_os_notification_fallback_white_24dp)
                        .setContentTitle(title)
                        .setContentText(body)
                        .setAutoCancel(true)
                        .setContentIntent(pendingIntent)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(body));

        // getSystemService can return null, and in that case nothing is posted.
        if(notificationManager != null)
            notificationManager.notify(notificationId, notificationBuilder.build());
    }

    @TargetApi(26)
    private void setupChannels(NotificationManager notificationManager){
        CharSequence notificationName = "COMUNIDADE_NOTIFICATION_NAME";
        String notificationDescription  = "COMUNIDADE_NOTIFICATION_DESC";

        // Low importance shows the notification without making a sound.
        int notificationImportance = NotificationManager.IMPORTANCE_LOW;

        // Creating a channel whose id already exists does not reset its importance, because the
        // user controls that after the channel is first created. Only its name and description are
        // updated.
        NotificationChannel newChannel = new NotificationChannel(channelId, notificationName, notificationImportance);
        newChannel.setDescription(notificationDescription);
        newChannel.enableLights(true);
        newChannel.setLightColor(Color.GREEN);
        newChannel.enableVibration(true);

        if(notificationManager != null) {
            notificationManager.createNotificationChannel(newChannel);
        }
    }
}
