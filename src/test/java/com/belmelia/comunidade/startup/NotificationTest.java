/*
 * Tests NotificationService by handing it a RemoteMessage built from a Bundle, the form in which
 * Firebase delivers it, and reading what the shadow NotificationManager received. A message with a
 * body while the app is visible posts a notification whose content intent opens MainActivity. An
 * empty body, or the app in the background, posts nothing.
 */
package com.belmelia.comunidade.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.belmelia.comunidade.Host;
import com.belmelia.comunidade.activities.MainActivity;
import com.belmelia.comunidade.application.App;
import com.belmelia.comunidade.notification.NotificationService;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 9: a push message, as Firebase hands it to NotificationService. */
@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
    private Host host;
    /**
     * Read through its shadow to list the notifications posted.
     */
    private NotificationManager manager;

    @Before
    public void registered() throws Exception {
        host = new Host();
        host.register("ana@example.pt");
        manager = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @After
    public void stop() {
        host.stop();
    }

    /**
     * The title and body travel in gcm.n.title and gcm.n.body, with the customer short name and a
     * notification type beside them.
     */
    private static RemoteMessage message(String body) {
        Bundle data = new Bundle();
        data.putString("gcm.n.e", "1");
        data.putString("gcm.n.title", "Junta informa");
        data.putString("gcm.n.body", body);
        data.putString("customer_shortname", "JFE");
        data.putString("nottype", "simple");
        return new RemoteMessage(data);
    }

    @Test
    public void aMessageWhileTheAppIsVisiblePostsANotificationThatOpensItsScreen() {
        // The app is visible after registration, which this case needs.
        assertTrue(App.isAppVisible());
        // setupService builds the service and runs its onCreate before the message is handed in.
        Robolectric.setupService(NotificationService.class).onMessageReceived(message("Reunião às 21h"));

        Notification n = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Junta informa", shadowOf(n).getContentTitle().toString());
        assertEquals("Reunião às 21h", shadowOf(n).getContentText().toString());
        // The intent saved inside the PendingIntent is what a tap on the notification would send.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        // Launching that intent does yield MainActivity.
        assertTrue(host.launch(open) instanceof MainActivity);
    }

    @Test
    public void nothingIsPostedInTheBackgroundOrWithoutABody() {
        // An empty body is dropped even while the app is visible.
        Robolectric.setupService(NotificationService.class).onMessageReceived(message(""));
        ((App) host.app).appInBackgroud();
        // After appInBackgroud marks the app as backgrounded, a message with a body posts nothing
        // either.
        Robolectric.setupService(NotificationService.class).onMessageReceived(message("Reunião às 21h"));
        // Neither message produced a notification.
        assertEquals(0, shadowOf(manager).getAllNotifications().size());
    }
}
