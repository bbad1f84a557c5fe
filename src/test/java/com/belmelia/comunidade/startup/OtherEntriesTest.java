package com.belmelia.comunidade.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.belmelia.comunidade.Host;
import com.belmelia.comunidade.R;
import com.belmelia.comunidade.activities.FatherActivity;
import com.belmelia.comunidade.activities.MainActivity;
import com.belmelia.comunidade.activities.settings.StartupActivity;
import com.belmelia.comunidade.fileexplorer.FileExplorerActivity;
import com.belmelia.comunidade.notification.NotificationService;
import com.belmelia.comunidade.utils.PreferencesUtil;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Jobs 9-11: a push notification, the form's hidden parts, and FatherActivity started by intent. */
@RunWith(RobolectricTestRunner.class)
public class OtherEntriesTest {
    private Host host;

    @Before
    public void start() throws Exception {
        host = new Host();
    }

    @After
    public void stop() {
        host.stop();
    }

    @Test
    public void notificationWhileVisibleOpensItsScreen() {
        host.register("ana@example.pt");
        RemoteMessage message = new RemoteMessage.Builder("sender@fcm.googleapis.com")
                .addData("gcm.n.e", "1").addData("gcm.n.title", "Freguesia").addData("gcm.n.body", "Nova reunião")
                .addData("customer_shortname", "JFE").addData("nottype", "simple").build();
        Robolectric.buildService(NotificationService.class).create().get().onMessageReceived(message);

        NotificationManager nm = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Nova reunião", shadowOf(n).getContentText().toString());
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        host.launch(open);
        assertTrue(host.settle() instanceof MainActivity);
    }

    @Test
    public void hiddenTestIdentifierAndFileExplorer() {
        host.launch(StartupActivity.class);
        host.settle();
        Activity form = host.chooseEntity("Município de Exemplo", "Junta de Freguesia de Exemplo");
        for (int i = 0; i < 6; i++) host.tap(R.id.txtVersao);
        assertEquals(View.VISIBLE, form.findViewById(R.id.btnShowExplorer).getVisibility());
        host.tap(R.id.btnShowExplorer);
        Activity files = host.settle();
        assertTrue(files instanceof FileExplorerActivity);
        assertTrue(Host.texts(files.getWindow().getDecorView()).contains("shared_prefs/"));
        files.finish();

        for (int i = 0; i < 10; i++) host.tap(R.id.cbAssentimento);
        assertTrue(PreferencesUtil.getTestIdentifier(host.app));
        assertTrue(host.settle() instanceof StartupActivity || host.launched.stream()
                .filter(c -> c.get() instanceof StartupActivity).count() == 2);
    }

    @Test
    public void fatherActivityStartedByIntentShowsTheGrid() {
        host.register("ana@example.pt");
        Activity father = host.launch(FatherActivity.class);
        host.settle();
        RecyclerView list = (RecyclerView) father.findViewById(R.id.list);
        assertEquals(20, list.getAdapter().getItemCount());
        assertEquals("Áreas", Screens.rows(list).get(0));
    }
}
