/*
 * Robolectric tests of the Participo polls, driven through a Host with a registered user. The
 * helpers choose an option by clicking the radio button or checkbox of its row, submit an answer,
 * and read each list row's answered mark as "x" or "o". Tests open polls by category, from a quiz
 * notification passed through the startup screen, or from the service's menu of recent and older
 * polls. Each test checks the screens that follow, the toasts shown and how many times the
 * server's saveanswer method was called. Some tests also stop the server to check a load failure.
 */
package com.belmelia.comunidade.participo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import android.widget.ListView;

import com.belmelia.comunidade.Host;
import com.belmelia.comunidade.R;
import com.belmelia.comunidade.activities.participo.ParticipoActivity;
import com.belmelia.comunidade.activities.participo.ParticipoAnswerActivity;
import com.belmelia.comunidade.activities.participo.ParticipoQuestionActivity;
import com.belmelia.comunidade.activities.participo.ParticipoQuestionByCategoryActivity;
import com.belmelia.comunidade.activities.settings.StartupActivity;
import com.belmelia.comunidade.connect.DataList;
import com.belmelia.comunidade.data.DBHelper;
import com.belmelia.comunidade.services.ServiceData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ParticipoTest {
    private Host host;

    @Before
    public void start() throws Exception {
        // Closes any database left from an earlier test before the new host is built and the user
        // registered.
        DBHelper.closedb();
        // One Host per test, stopped in stop, so no state carries between tests.
        host = new Host();
        host.register("ana@example.org");
    }

    @After
    public void stop() {
        host.stop();
    }

    private void choose(String option) {
        // An option's label sits two levels below its row. The row's radio button is clicked when
        // visible, otherwise its checkbox, so the helper handles single and multiple choice.
        View row = (View) Taps.find(host.current().getWindow().getDecorView(), option).getParent().getParent();
        row.findViewById(((View) row.findViewById(R.id.radBtn)).getVisibility() == View.VISIBLE ? R.id.radBtn : R.id.chkBtn).performClick();
    }

    private void send() {
        // Submits, lets the screen settle, then hands finished screens' results back so the next
        // screen reflects the answer.
        host.tap(R.id.submit_button);
        host.settle();
        Taps.returnResults(host);
    }

    /** The answered mark of each question row of the list in front. */
    private String marks() {
        // Only rows currently laid out are read, and rows without the icon are skipped; "xxo"
        // means the first two rows show the answered mark and the third does not.
        StringBuilder b = new StringBuilder();
        ListView list = host.current().findViewById(R.id.list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View mark = list.getChildAt(i).findViewById(R.id.answered_icon);
            if (mark != null) b.append(mark.getVisibility() == View.VISIBLE ? "x" : "o");
        }
        return b.toString();
    }

    @Test
    public void aCategorysPollsAreAnsweredOneQuestionAfterTheOther() {
        Taps.tap(host, "Participo");
        host.settle();
        Taps.tap(host, "Ambiente");
        // settle returns the activity in front, here the category's question list.
        Activity list = host.settle();
        assertTrue(list instanceof ParticipoQuestionByCategoryActivity);
        assertEquals("[Participo, Jardins da freguesia, Gosta do novo jardim?, Que melhorias quer no jardim?, "
                + "Recolha do lixo, Como avalia a recolha do lixo?]", Host.texts(list.findViewById(R.id.drawer_layout)).toString());
        TextView question = (TextView) Taps.find(list.getWindow().getDecorView(), "Gosta do novo jardim?");
        // Question text must be readable against its background.
        assertTrue(Host.readable(question.getCurrentTextColor(), question));

        Taps.tap(host, "Gosta do novo jardim?");
        host.settle();
        choose("Sim");
        send();
        // the poll's next unanswered question opened by itself
        assertTrue(host.current() instanceof ParticipoAnswerActivity);
        assertTrue(host.describe(), host.describe().contains("Que melhorias quer no jardim?"));
        // Both are checked, as the question allows several options.
        choose("Bancos");
        choose("Sombras");
        send();

        assertTrue(host.describe().contains("Respondeu a todas as perguntas do questionário \"Jardins da freguesia\".\nObrigado pela sua colaboração."));
        assertEquals("[Opção guardada., Opção guardada., Opção guardada., Opção guardada.]", Taps.toasts(host).toString());
        // Both garden questions are marked answered; the refuse-collection question is not.
        assertEquals("xxo", marks());
        assertEquals(4, host.called("saveanswer"));

        // with the server gone the question says its load failed, instead of loading for ever
        ShadowDialog.getLatestDialog().dismiss();
        host.server.stop();
        Taps.tap(host, "Como avalia a recolha do lixo?");
        host.settle();
        assertEquals(View.GONE, host.current().findViewById(R.id.loadingPanel).getVisibility());
        assertTrue(host.describe().contains("Erro no carregamento da questão"));
    }

    @Test
    public void aNotificationOpensTheQuestionItNames() {
        // Builds the intent a tapped quiz notification starts: startup screen with the quiz,
        // label, question and area ids.
        Intent tapped = new Intent(host.app, StartupActivity.class).putExtra("customer_shortname", "JFE").putExtra("nottype", "quiz")
                .putExtra("quizid", "3").putExtra("labelid", "118").putExtra("questionid", "301").putExtra("areaid", "1");
        host.launch(tapped);
        // the splash shows its images first
        Activity question = host.settle();
        // At most five more settles while the splash is still in front, so a stuck splash fails
        // the assertion instead of looping.
        for (int i = 0; i < 5 && question instanceof StartupActivity; i++) question = host.settle();
        assertTrue(host.describe(), question instanceof ParticipoAnswerActivity);
        assertTrue(host.describe().contains("Como avalia a recolha do lixo?"));
        // the emoticons of the options' titles became icons
        assertTrue(host.describe().contains("Muito boa\n  Razoável\n  Má"));
    }

    @Test
    public void theOlderPollsMenuCountsAndListsTheOpenQuestions() {
        ServiceData participo = null;
        // Takes the service whose type is "participo"; the last match wins if several exist.
        for (ServiceData s : DataList.get(null)) if ("participo".equals(s.getType())) participo = s;
        host.launch(new Intent(host.app, ParticipoActivity.class).putExtra("servicedata", participo));
        host.settle();
        // Three recent open questions and one older are counted in the menu labels.
        assertTrue(host.describe().contains("Mais Recentes ( 3 )\n  Mais Antigas ( 1 )\n  Áreas de Interesse"));

        Taps.tap(host, "Mais Recentes ( 3 )");
        assertTrue(host.settle() instanceof ParticipoQuestionActivity);
        // newest poll first
        assertEquals("[Mais Recentes, Festas de verão, Quer concertos nas festas?, Jardins da freguesia, Gosta do novo jardim?, "
                + "Que melhorias quer no jardim?]", Host.texts(host.current().findViewById(R.id.drawer_layout)).toString());
        Taps.tap(host, "Quer concertos nas festas?");
        host.settle();
        choose("Não");
        send();
        // Only the first row, the festival question, is marked answered.
        assertEquals("xoo", marks());

        host.current().onBackPressed();
        Taps.returnResults(host);
        // Returning to the menu after one answer recounts the recent open questions from 3 to 2.
        assertTrue(host.describe().contains("Mais Recentes ( 2 )"));
    }
}
