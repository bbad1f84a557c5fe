package com.belmelia.comunidade.contest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.BlendModeColorFilter;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belmelia.comunidade.Host;
import com.belmelia.comunidade.R;
import com.belmelia.comunidade.activities.contest.ContestActivity;
import com.belmelia.comunidade.activities.contest.ContestQuestionActivity;
import com.belmelia.comunidade.data.DBHelper;
import com.belmelia.comunidade.participo.Taps;
import com.github.mikephil.charting.charts.PieChart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.List;
import java.util.TreeMap;

import standin.PollMethods;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ContestTest {
    private Host host;

    @Before
    public void start() throws Exception {
        DBHelper.closedb();
        host = new Host();
        host.register("ana@example.org");
        Taps.tap(host, "Jogos");
        host.settle();
    }

    @After
    public void stop() {
        host.stop();
    }

    /** Taps an option; what the tap paints is looked at before the screen is laid out again. */
    private void answer(String option) {
        Taps.tap(host, option);
    }

    private void next() {
        host.tap(R.id.next_question_button);
        host.settle();
        Taps.returnResults(host);
    }

    private String question() {
        return ((TextView) host.current().findViewById(R.id.txtQuestion)).getText().toString();
    }

    private int colour(String option) {
        return ((TextView) Taps.find(host.current().getWindow().getDecorView(), option)).getCurrentTextColor();
    }

    private View row(String game) {
        return (View) Taps.find(host.current().getWindow().getDecorView(), game).getParent().getParent();
    }

    /** The colour that the row's icon is tinted with. */
    private int tint(String game) {
        return ((BlendModeColorFilter) ((ImageView) row(game).findViewById(R.id.imgQuestionIcon)).getDrawable().getColorFilter()).getColor();
    }

    private String dialog() {
        return Host.texts(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView()).toString();
    }

    @Test
    public void aGameLeftHalfWayContinuesWhereItWasAndEndsWithTheResults() {
        assertTrue(host.current() instanceof ContestActivity);
        assertTrue(host.describe(), host.describe().contains("Ambiente em jogo\n  Três perguntas sobre a freguesia verde\n  Cultura à prova"));
        TextView game = row("Ambiente em jogo").findViewById(R.id.txtTitle);
        assertTrue(Host.readable(game.getCurrentTextColor(), game));

        Taps.tap(host, "Ambiente em jogo");
        host.settle();
        assertEquals("Quantos jardins tem a freguesia?", question());
        answer("Dois");
        // immediate feedback: the wrong choice in the game's wrong colour, the right one in its right colour
        assertEquals(0xFFD50000, colour("Dois"));
        assertEquals(0xFF00C853, colour("Três"));
        next();

        // leaving asks first, then sends the give-up of the question on screen
        host.current().onBackPressed();
        assertTrue(dialog().contains("Tem a certeza que pretende desistir?"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        host.settle();
        Taps.returnResults(host);
        assertTrue(host.current() instanceof ContestActivity);
        assertEquals(2, host.called("saveanswerevaluationquestionoption"));

        Taps.tap(host, "Ambiente em jogo");
        host.settle();
        assertEquals("Qual é a árvore da praça?", question());
        answer("Jacarandá");
        next();

        // one of three right: the wrong first answer and the given-up second count as wrong
        assertTrue(dialog(), dialog().contains("Respondeu correctamente a 33% das perguntas do concurso \"Ambiente em jogo\"."));
        assertNotNull(Taps.first(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), PieChart.class));
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        // the list came back with the game closed
        Taps.tap(host, "Ambiente em jogo");
        host.settle();
        assertTrue(host.current() instanceof ContestActivity);
        assertEquals("Já respondeu a esta pergunta.", Taps.toasts(host).get(Taps.toasts(host).size() - 1));
    }

    @Test
    public void aTimedOutQuestionCountsWrongAndTheNextIsChosenThenSent() {
        Taps.tap(host, "Cultura à prova");
        host.runUntil(() -> host.current() instanceof ContestQuestionActivity);
        // chosen, not sent: the first question's 5 s (and 2 s of grace) run out on the looper clock
        answer("1990");
        host.settle();
        assertTrue(host.current() instanceof ContestQuestionActivity);
        assertEquals("Quem pintou o mural da escola?", question());
        // the send button went with the question that timed out
        assertEquals(View.GONE, host.current().findViewById(R.id.next_question_button).getVisibility());
        // the time-out's colours stay on the question that timed out
        assertEquals(colour("Um artista"), colour("Alunos"));

        answer("Um artista");
        host.settle();
        answer("Alunos");
        host.settle();
        host.tap(R.id.next_question_button);
        // sent: right, in the right colour, then on to the results
        assertEquals(0xFF97C000, colour("Alunos"));
        next();
        assertTrue(dialog(), dialog().contains("Respondeu correctamente a 50% das perguntas do concurso \"Cultura à prova\"."));
        assertEquals(2, host.called("saveanswerevaluationquestionoption"));
    }

    @Test
    public void givingUpAGameThatCantContinueSendsTheChoiceOnlyForTheQuestionOnScreen() throws Exception {
        Taps.tap(host, "Cultura à prova");
        host.runUntil(() -> host.current() instanceof ContestQuestionActivity);
        answer("1990");
        host.current().onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        host.settle();
        assertEquals(2, host.called("saveanswerevaluationquestionoption"));
        Field f = StandInServer.class.getDeclaredField("methods");
        f.setAccessible(true);
        for (Object m : (List<?>) f.get(host.server)) {
            if (m instanceof PollMethods) assertEquals("{21=211, 22=}", new TreeMap<>(((PollMethods) m).played.get("JFE/ana@example.org")).toString());
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aClosedGameIsNotPlayedAndAFailedLoadSaysSo() {
        // each row's icon keeps the colour its own game gives it (under native graphics, where the rows' drawables
        // of one resource share their state as on a device)
        assertNotEquals(tint("Ambiente em jogo"), tint("Desporto de 2023"));
        Taps.tap(host, "Desporto de 2023");
        host.settle();
        assertEquals("[Já respondeu a esta pergunta.]", Taps.toasts(host).toString());

        host.server.stop();
        Taps.tap(host, "Ambiente em jogo");
        host.settle();
        assertTrue(host.current() instanceof ContestActivity);
        assertEquals("[Já respondeu a esta pergunta., Não foi possível comunicar com o servidor]", Taps.toasts(host).toString());
    }
}
