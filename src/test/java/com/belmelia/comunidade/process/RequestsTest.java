package com.belmelia.comunidade.process;

import static com.belmelia.comunidade.process.Screen.row;
import static com.belmelia.comunidade.process.Screen.rows;
import static com.belmelia.comunidade.process.Screen.tap;
import static com.belmelia.comunidade.process.Screen.toast;
import static com.belmelia.comunidade.process.Screen.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;

import com.belmelia.comunidade.Host;
import com.belmelia.comunidade.R;
import com.belmelia.comunidade.activities.process.ProcessActivity;
import com.belmelia.comunidade.activities.process.ProcessesActivity;
import com.belmelia.comunidade.data.DBHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The request jobs, each from the app's start as a user runs it (a tall screen shows every row of a form). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class RequestsTest {
    private Host host;

    @Before
    public void start() throws Exception {
        DBHelper.closedb(); // the helper outlives the test's application
        host = new Host();
    }

    @After
    public void stop() {
        host.stop();
        DBHelper.closedb();
    }

    @Test
    public void chooseATypeConsentAndFileTheForm() throws Exception {
        host.register("ana@example.org");
        tap(host, "Balcão");
        assertTrue(host.current() instanceof ProcessesActivity);
        assertTrue(host.describe(), host.describe().contains("Atestado de residência\n  Segunda via de recibo"));

        tap(host, "Atestado de residência");
        assertTrue(host.describe(), host.describe().contains("dialog:\n  Não\n  Sim"));
        tap(host, "Sim");
        Activity form = host.current();
        assertTrue(form instanceof ProcessActivity);
        assertEquals("S", Screen.requests(host.server).consents.get("JFE/ana@example.org/701"));

        // V title, S name, N NIF, T notes, D date, H time, O vertical radios, M horizontal checks, P title
        type(form, 1, "Ana Silva");
        type(form, 2, "123456789");
        type(form, 3, "Para a escola");
        row(form, 4).findViewById(R.id.txt_text).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(2024, 4, 3);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        row(form, 5).findViewById(R.id.txt_text).performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(9, 5);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle();
        tap(host, "Escola");
        tap(host, "Fatura");
        tap(host, "Recibo");
        tap(host, "Enviar");

        assertEquals(host.app.getString(R.string.data_saved_trying_to_sent_server), toast());
        assertTrue(form.isFinishing());
        assertEquals("[701|Atestado de residência|Ana Silva|null|null|null]",
                rows("select type, stype, title, rid, sentdate, latitude from requests").toString());
        assertEquals("Nome: Ana Silva\nNIF: 123456789\nObservações: Para a escola\nData de entrada: 03-05-2024\n"
                + "Hora preferida: 09:05\nFinalidade: Escola\nDocumentos entregues: Fatura, Recibo",
                rows("select description from requests").get(0));
    }
}
