/*
 * Handles Firebase Cloud Messaging messages, and only while App.isAppVisible() reports true turns
 * a message's notification title and body into a local notification. The tap intent comes from
 * Utils.getIntentToStart, using the data payload converted to a Bundle. It also passes a flag that
 * is true when the payload's customer_shortname differs from the customer saved in preferences. A
 * message with no notification payload, or with an empty body, posts nothing.
 */
package com.belmelia.comunidade.notification;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.belmelia.comunidade.application.App;
import com.belmelia.comunidade.utils.PreferencesUtil;
import com.belmelia.comunidade.utils.Utils;

import java.util.Random;

public class NotificationService extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        Log.wtf("remoteMessage whats happening?", ""+remoteMessage.toString());

        String title = "";
        String body = "";

        if(App.isAppVisible())
        {
            // This default is kept only when there is no notification payload. If a payload exists
            // without a title, the title becomes null.
            title = "Sample Mobile";

            if (remoteMessage.getNotification() != null) {
                title = remoteMessage.getNotification().getTitle();
            }

            body = "";
            if (remoteMessage.getNotification() != null) {
                body = remoteMessage.getNotification().getBody();
            }

            if (body != null && !body.isEmpty()) {
                Random random = new Random();
                // The random value, from 0 to 998998 inclusive, serves as both the notification id
                // and the PendingIntent request code. Different values keep separate notifications
                // from replacing each other.
                int notificationId = random.nextInt(999999);

                Intent notificationIntent;

                Bundle bundle = Utils.MapToBundle(remoteMessage.getData());
                // A missing key yields "", which differs from any non-empty saved customer and so
                // sets the flag to true.
                String customerShortName = bundle.getString("customer_shortname", "");
                String customer = PreferencesUtil.getCustomer(getApplicationContext());

                notificationIntent = Utils.getIntentToStart(getApplicationContext(), bundle, !customerShortName.equals(customer));

                Log.wtf("intent", ""+notificationIntent);

                // FLAG_ONE_SHOT allows the PendingIntent to be sent only once.
                PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), notificationId, notificationIntent, PendingIntent.FLAG_ONE_SHOT);

                NotificationBuilder.getInstance().Build(getApplicationContext(), notificationId, title, body, pendingIntent);
            }
        }
    }
}
