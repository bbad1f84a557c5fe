/*
 * Tests InactivoActivity, the screen reached after registration when the account is not usable.
 * With confirmNewUsers on, an unconfirmed user can resend the e-mail and recheck until the server
 * marks the user confirmed. A user made inactive sees the status with both action buttons hidden.
 * Each case is set up by changing the server's settings and user records directly through
 * host.server.
 */
package com.belmelia.comunidade.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.belmelia.comunidade.Host;
import com.belmelia.comunidade.R;
import com.belmelia.comunidade.activities.MainActivity;
import com.belmelia.comunidade.activities.settings.ConfigActivity;
import com.belmelia.comunidade.activities.settings.InactivoActivity;
import com.belmelia.comunidade.activities.settings.StartupActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 4: a user who must confirm the e-mail, and one the entity made inactive. */
@RunWith(RobolectricTestRunner.class)
public class InactiveUserTest {
    private Host host;

    @Before
    public void start() throws Exception {
        host = new Host();
        // Set before any registration, so each test starts with confirmation required;
        // inactiveUserSeesNoButtons turns it off again.
        host.server.settings.setProperty("confirmNewUsers", "true");
    }

    @After
    public void stop() {
        host.stop();
    }

    @Test
    public void unconfirmedUserConfirmsAndReachesTheGrid() {
        Activity waiting = host.register("rui@example.pt");
        // Registering while confirmation is required lands on the waiting screen instead of the
        // grid.
        assertTrue(waiting instanceof InactivoActivity);
        assertEquals(host.app.getString(R.string.user_waiting_validation), text(waiting, R.id.txtTitle));
        assertEquals(host.app.getString(R.string.status_validate_email, "rui@example.pt"), text(waiting, R.id.txtValue));

        // not confirmed yet: checking again leaves the screen as it is
        host.tap(R.id.btnValidateUser);
        // The same instance: the recheck neither opened nor restarted a screen.
        assertTrue(host.settle() == waiting);

        host.tap(R.id.btnSendConfirmationEMail);
        host.settle();
        assertEquals(host.app.getString(R.string.email_sent_go_check), Screens.toast());

        // The confirmation is made on the server side, which reports it as done.
        assertTrue(host.server.confirm("JFE", "rui@example.pt"));
        host.tap(R.id.btnValidateUser);
        assertTrue(host.settle() instanceof MainActivity);
    }

    @Test
    public void resendFailsForAnUnknownUserAndReconfigureOpensTheForm() {
        Activity waiting = host.register("rui@example.pt");
        // With the server's users emptied, the resend has no user to mail.
        host.server.users.clear();
        host.tap(R.id.btnSendConfirmationEMail);
        host.settle();
        assertEquals(host.app.getString(R.string.invalid_data), Screens.toast());

        host.tap(R.id.btnReconfigure);
        Activity form = host.settle();
        assertTrue(form instanceof ConfigActivity);
        // The form opens prefilled with the registered e-mail, and the waiting screen is kept
        // beneath it.
        assertEquals("rui@example.pt", text(form, R.id.dfEmail));
        assertTrue(!waiting.isFinishing());
    }

    @Test
    public void inactiveUserSeesNoButtons() {
        host.server.settings.setProperty("confirmNewUsers", "false");
        host.register("rui@example.pt");
        // Deactivation is applied after registration, so only the next startup sees it.
        host.server.user("JFE", "rui@example.pt").active = false;
        host.launch(StartupActivity.class);
        // Runs until startup hands over to another screen, whichever it is.
        Activity inactive = host.runUntil(() -> !(host.current() instanceof StartupActivity));
        assertTrue(inactive instanceof InactivoActivity);
        assertEquals(host.app.getString(R.string.inactive_user), text(inactive, R.id.txtTitle));
        assertEquals(host.app.getString(R.string.status_is_invalid), text(inactive, R.id.txtValue));
        // With nothing to validate or resend, both buttons are gone.
        assertEquals(View.GONE, inactive.findViewById(R.id.btnValidateUser).getVisibility());
        assertEquals(View.GONE, inactive.findViewById(R.id.btnSendConfirmationEMail).getVisibility());
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
