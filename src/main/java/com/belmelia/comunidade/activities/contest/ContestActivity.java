/*
 * Lists the contests (evaluations) for the customer's filtered interests and launches a quiz for
 * the one picked. onStart asks DataComm for the list, and the reply comes back through CommCall by
 * name, where it is parsed and handed to updateEntries on the main looper. Tapping an open or
 * repeatable contest requests its questions and records it in the static currentEvaluation. The
 * questions reply goes to goToQuiz, which stores the questions as JSON through DBHelper and starts
 * ContestQuestionActivity for a result. When that activity returns finished with a boolean score
 * per question, onActivityResult counts the correct answers and shows them as a percentage with a
 * pie chart.
 */
package com.belmelia.comunidade.activities.contest;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BlendMode;
import android.graphics.BlendModeColorFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.google.gson.Gson;
import com.belmelia.comunidade.R;
import com.belmelia.comunidade.activities.NavigationDrawerActivityBase;
import com.belmelia.comunidade.connect.DataComm;
import com.belmelia.comunidade.connect.ProcessXml;
import com.belmelia.comunidade.data.DBHelper;
import com.belmelia.comunidade.globals.Globals;
import com.belmelia.comunidade.listeners.ICommFeedback;
import com.belmelia.comunidade.objects.Evaluation;
import com.belmelia.comunidade.objects.EvaluationQuestion;
import com.belmelia.comunidade.objects.Question;
import com.belmelia.comunidade.services.ServiceData;
import com.belmelia.comunidade.utils.ColorUtils;
import com.belmelia.comunidade.utils.CustomToastUtils;
import com.belmelia.comunidade.utils.LoadingPanelUtil;
import com.belmelia.comunidade.utils.PreferencesUtil;
import com.belmelia.comunidade.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ContestActivity extends NavigationDrawerActivityBase implements ICommFeedback {

    /**
     * This activity itself, kept so the adapter, click listener and posted runnables can inflate
     * rows, find views and show toasts.
     */
    private Activity context;
    /**
     * ServiceData read from the "servicedata" extra. It may be null, and is passed on to the quiz
     * intent and to ColorUtils for title and label colours.
     */
    private ServiceData father;
    private myAdapter adapter;
    /**
     * Contest picked most recently. It is set on tap, sent with the quiz intent, used in the
     * results text, and cleared when loading its questions fails. Being static, it outlives a
     * single instance of the activity.
     */
    private static Evaluation currentEvaluation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        context.requestWindowFeature(Window.FEATURE_NO_TITLE);
        context.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        context.setContentView(R.layout.activity_contest);
        this.father = (ServiceData) (getIntent().getExtras()).getSerializable("servicedata");
        // The task only builds the navigation drawer, and only when service data was supplied.
        new prepareContestTask().execute();

        Utils.setPageImages(this);

        TextView title = (TextView) findViewById(R.id.txtTitle);
        if (father != null) {
            title.setText(father.getTitle());
        }
        // "jogos" is the section key ColorUtils uses for this screen's colours, the same one the
        // adapter uses for row labels.
        ColorUtils.setTitleColor(title, father, "jogos");

        // Without service data there is no drawer content, so the menu button is hidden and the
        // drawer is locked shut so it can't be swiped open.
        if (father == null) {
            View openMenuImage = findViewById(R.id.open_drawer);
            openMenuImage.setVisibility(View.INVISIBLE);
            DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Fetching in onStart reloads the list each time the activity becomes visible again,
        // including on return from the quiz.
        getEvaluationsByArea();
    }

    private void getEvaluationsByArea() {
        // Asynchronous; the reply reaches CommCall under the name "getevaluationsbyareas".
        DataComm.GetEvaluationsByAreas(this, PreferencesUtil.getCustomer(context), PreferencesUtil.getInterestsFiltered(context));
    }

    private void getEvaluationsQuestionWithOptions(String EvaluationId) {
        // The reply reaches CommCall under the name "getevaluationquestionswithoptions", and on
        // success leads to goToQuiz.
        DataComm.GetEvaluationQuestionsWithOptions(this, PreferencesUtil.getCustomer(context), EvaluationId);
    }

    /**
     * Only doInBackground does work, building the drawer from father; onPostExecute is empty.
     */
    private class prepareContestTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPostExecute(Void result) {
        }

        @Override
        protected Void doInBackground(Void... params) {
            if (ContestActivity.this.father != null) {
                ContestActivity.this.onCreateDrawer(ContestActivity.this.father);
            }
            return null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Globals.setCurrentActivity(this);
        // The adapter stays null until the first list reply arrives. After that, redrawing makes
        // the rows pick up any changed state of their evaluations.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Runs on the main thread. It builds one Evaluation per node and installs a new adapter each
     * time, so a reload replaces the whole list.
     */
    private void updateEntries(Document doc) {

        final List<Evaluation> evaluations = new ArrayList<Evaluation>();
        final ListView list = (ListView) findViewById(R.id.list);

        XPathFactory xpfactory = XPathFactory.newInstance();

        XPath xpath = xpfactory.newXPath();

        try {

            // Matches evaluation elements under data/evaluations at any depth. If parsing throws
            // part way, the evaluations read so far are still shown.
            Object result = xpath.compile("//data/evaluations/evaluation").evaluate(doc, XPathConstants.NODESET);
            NodeList nodes = (NodeList) result;

            for (int i = 0; i < nodes.getLength(); i++) {
                Node node = nodes.item(i);
                evaluations.add(new Evaluation(node));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        adapter = new myAdapter(context, evaluations);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Evaluation evaluation = (Evaluation) adapterView.getAdapter().getItem(position);
                // Same test the adapter uses to give a row its normal icon; any other contest only
                // gets a toast.
                if (evaluation.isAvailable() || evaluation.isRepeatable()) {
                    getEvaluationsQuestionWithOptions(String.valueOf(evaluation.getId()));
                    // Setting this just after the request is enough. The reply handler is posted
                    // to the main looper, so it cannot run before this click handler returns.
                    currentEvaluation = evaluation;
                } else {
                    CustomToastUtils.getInstance().makeToast(getApplicationContext(), getString(R.string.question_already_asked), Toast.LENGTH_LONG);
                }
            }
        });

        //Set der o View do Layout, no caso não existem entries
        View noResultsMessage = context.findViewById(R.id.no_results_message);
        // Toggles the "no results" view only when its state has to change: hidden when there is at
        // least one contest, shown when the list is empty.
        if (evaluations.size() > 0) {
            if (noResultsMessage.getVisibility() == View.VISIBLE) {
                noResultsMessage.setVisibility(View.GONE);
            }
        } else {
            if (noResultsMessage.getVisibility() == View.GONE) {
                noResultsMessage.setVisibility(View.VISIBLE);
            }
        }
    }

    private void goToQuiz(String xml) {
        boolean alreadySaved = false;
        // Parsed here only to store the questions; the raw XML itself is what goes to the quiz
        // activity.
        EvaluationQuestion evaluation = getEvaluationQuestionFromXml(xml);
        // A reply whose questions can't be read is a failed load: nothing is stored or started.
        if (evaluation == null) {
            CustomToastUtils.getInstance().makeToast(context, "Não foi possível comunicar com o servidor", Toast.LENGTH_LONG);
            currentEvaluation = null;
            return;
        }
        // True when this evaluation ID was already in the database and its questions were
        // overwritten; sent to the quiz as "saved".
        alreadySaved = saveToDB(evaluation);
        Intent intent = new Intent(context, ContestQuestionActivity.class);
        intent.putExtra("xml", xml);
        intent.putExtra("servicedata", father);
        intent.putExtra("currentEvaluation", currentEvaluation);
        intent.putExtra("saved", alreadySaved);
        // The outcome arrives in onActivityResult, which does not check this request code.
        startActivityForResult(intent, 0);
        context.overridePendingTransition(R.anim.move_right_in_activity, R.anim.move_left_out_activity);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result that was not cancelled and carries data is handled; only a result flagged
        // "finished" with a score array shows the dialog.
        if (resultCode != RESULT_CANCELED && data != null) {
            boolean finished = data.getBooleanExtra("finished", false);
            if (finished) {
                // One flag per question, true when answered correctly. For {true, false, true,
                // true} the count is 3.
                boolean[] answers = (boolean[]) data.getSerializableExtra("score");
                if (answers != null) {
                    int count = 0;
                    for (boolean b : answers) {
                        if (b) {
                            count++;
                        }
                    }
                    showResultsDialog(count, answers);
                }
            }
        }
    }

    private void showResultsDialog(int count, boolean[] answers) {
        LayoutInflater inflater = getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.layout_contest_results_dialog, null);
        TextView resultsTextview = dialogLayout.findViewById(R.id.results_message);
        PieChart pieChart = dialogLayout.findViewById(R.id.chart);
        if(currentEvaluation != null){
            // Integer percentage, truncated: 3 of 4 gives 300 / 4 = 75, and 2 of 3 gives 200 / 3 =
            // 66. The contest title is added only while currentEvaluation is still set.
            resultsTextview.setText("Respondeu correctamente a " + ((count * 100) / answers.length) + "% das perguntas do concurso \"" + currentEvaluation.getTitle() + "\".");
        }
        else{
            resultsTextview.setText("Respondeu correctamente a " + ((count * 100) / answers.length) + "% das perguntas do concurso.");
        }
        setChart(pieChart, count, answers);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogLayout);
        builder.setTitle("Resultados");
        builder.setPositiveButton("Ok", null);
        Dialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Sets up a non-rotating donut chart with no legend or description, showing the wrong and
     * correct counts as labelled slices.
     */
    private void setChart(PieChart pieChart, int count, boolean[] answers) {
        pieChart.getDescription().setEnabled(false);
        pieChart.setExtraOffsets(5, 10, 5, 5);
        pieChart.setDragDecelerationFrictionCoef(0.95f);
        pieChart.setDrawHoleEnabled(true);
        pieChart.setHoleColor(Color.TRANSPARENT);
        pieChart.setTransparentCircleColor(Color.WHITE);
        pieChart.setDrawingCacheBackgroundColor(Color.WHITE);
        pieChart.setTransparentCircleAlpha(110);
        pieChart.setHoleRadius(58f);
        pieChart.setTransparentCircleRadius(61f);
        pieChart.setRotationAngle(0);
        pieChart.setRotationEnabled(false);
        pieChart.setHighlightPerTapEnabled(true);
        // Percent mode is off, so slice values are raw answer counts, and this formatter prints
        // them as whole numbers, e.g. "3" rather than "3.0".
        IValueFormatter formatter = new IValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                return (int) value + "";
            }
        };
        PieDataSet dataSet = setDataSet(count, answers);
        dataSet.setValueFormatter(formatter);
        pieChart.setUsePercentValues(false);
        PieData data = new PieData(dataSet);
        data.setValueTextSize(11f);
        data.setValueTextColor(Color.BLACK);
        pieChart.setData(data);
        // Clears any highlight before the entry animation runs.
        pieChart.highlightValues(null);
        pieChart.animateY(1400, Easing.EasingOption.EaseInOutQuad);
        Legend l = pieChart.getLegend();
        l.setEnabled(false);
        pieChart.setEntryLabelColor(Color.BLACK);
        pieChart.setEntryLabelTextSize(12f);
        pieChart.invalidate();
    }

    /**
     * Builds two slices in a fixed order, wrong then correct, coloured by position: red for
     * "Erradas" and green for "Correctas". For 3 correct out of 4, the slices are 1 and 3.
     */
    private PieDataSet setDataSet(int count, boolean[] answers) {
        ArrayList<PieEntry> entries = new ArrayList<>();
        ArrayList<Integer> colors = new ArrayList<>();
        colors.add(Color.RED);
        colors.add(Color.GREEN);
        entries.add(new PieEntry(answers.length - count, "Erradas"));
        entries.add(new PieEntry(count, "Correctas"));
        PieDataSet dataSet = new PieDataSet(entries, "Respostas dadas");
        dataSet.setSliceSpace(3f);
        dataSet.setSelectionShift(5f);
        colors.add(ColorTemplate.getHoloBlue());
        dataSet.setColors(colors);
        return dataSet;
    }

    private String convertQuestionsToJson(List<Question> questions) {
        Gson converter = new Gson();
        // Gson writes the question list as a JSON array; this string is what DBHelper stores.
        return converter.toJson(questions);
    }

    /**
     * Upserts by evaluation ID. An existing row only has its questions JSON replaced, while a new
     * row is inserted with the area ID too. Returns whether the row already existed.
     */
    private boolean saveToDB(EvaluationQuestion evaluation) {
        boolean alreadySaved = false;
        String questionsToJson = convertQuestionsToJson(evaluation.getQuestions());
        if (DBHelper.get().checkEvaluationExists(evaluation.getEvaluationId())) {
            DBHelper.get().updateEvaluation(evaluation.getEvaluationId(), questionsToJson);
            alreadySaved = true;
        } else {
            DBHelper.get().addEvaluation(evaluation.getAreaId(), evaluation.getEvaluationId(), questionsToJson);
            alreadySaved = false;
        }
        return alreadySaved;
    }

    /**
     * Builds the quiz from the first "data" element. Any exception, whether from parsing or from
     * the EvaluationQuestion constructor, is caught and gives null, which goToQuiz treats as a
     * failed load.
     */
    private EvaluationQuestion getEvaluationQuestionFromXml(String xml) {
        EvaluationQuestion evaluation = null;
        try {
            Document doc = ProcessXml.getDocumentFromXmlString(xml);
            XPathFactory xpfactory = XPathFactory.newInstance();
            XPath xpath = xpfactory.newXPath();
            Object result = xpath.compile("//data").evaluate(doc, XPathConstants.NODESET);
            NodeList nodes = (NodeList) result;
            Node node = nodes.item(0);
            evaluation = new EvaluationQuestion(node);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return evaluation;
    }

    private class myAdapter extends ArrayAdapter<Evaluation> {

        public myAdapter(Context context, List<Evaluation> listContests) {
            super(context, R.layout.participo_questions_entry, listContests);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Evaluation evaluation = getItem(position);
            // Each call inflates a fresh row, so every view is built from the current evaluation
            // state with no leftover tint or colour.
            View view = ContestActivity.this.context.getLayoutInflater().inflate(R.layout.participo_questions_entry, parent, false);
            if (evaluation != null) {
                // Set icon
                ImageView imgIcon = (ImageView) view.findViewById(R.id.imgQuestionIcon);
                // Open or repeatable contests get the question icon, tinted with the evaluation's
                // icon colour when one is set and left as drawn otherwise.
                if (evaluation.isAvailable() || evaluation.isRepeatable()) {
                    // mutate gives this row its own drawable state, so the tint does not spread to
                    // other rows sharing the same resource.
                    Drawable questionIcon = getResources().getDrawable(R.drawable.ic_contest_question).mutate();
                    if (evaluation.getIconsColor() != null && !evaluation.getIconsColor().isEmpty()) {
                        // BlendModeColorFilter is the API from Android Q on; older versions use
                        // the PorterDuff overload with the same SRC_ATOP effect.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            questionIcon.setColorFilter(new BlendModeColorFilter(Color.parseColor(evaluation.getIconsColor()), BlendMode.SRC_ATOP));
                        } else {
                            questionIcon.setColorFilter(Color.parseColor(evaluation.getIconsColor()), PorterDuff.Mode.SRC_ATOP);
                        }
                    }
                    imgIcon.setImageDrawable(questionIcon);
                } else {
                    // Closed contests are tinted red first. If an already-answered colour is set,
                    // the second setColorFilter replaces the red with that colour in MULTIPLY
                    // mode.
                    Drawable questionIcon = getResources().getDrawable(R.drawable.ic_contest_question).mutate();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        questionIcon.setColorFilter(new BlendModeColorFilter(Color.RED, BlendMode.SRC_ATOP));
                    } else {
                        questionIcon.setColorFilter(Color.RED, PorterDuff.Mode.SRC_ATOP);
                    }
                    String color = evaluation.getAlreadyAnsweredColor();
                    if (color != null && !color.isEmpty()) {
                        questionIcon.setColorFilter(Color.parseColor(color), PorterDuff.Mode.MULTIPLY);
                        imgIcon.setImageDrawable(questionIcon);
                    } else {
                        imgIcon.setImageDrawable(questionIcon);
                    }
                }
                // Set title
                String titleColor = evaluation.getTitleColor();
                TextView txtTitle = (TextView) view.findViewById(R.id.txtTitle);
                if (txtTitle != null) {
                    txtTitle.setText(evaluation.getTitle());
                    if (titleColor != null && !titleColor.isEmpty()) {
                        txtTitle.setTextColor(Color.parseColor(titleColor));
                    } else {
                        ColorUtils.setLabelColor(txtTitle, father, "jogos");
                    }
                }
                // Set description
                TextView txtDescription = (TextView) view.findViewById(R.id.txtDescription);
                if (txtDescription != null) {
                    txtDescription.setText(evaluation.getDescription());
                    txtDescription.setVisibility(View.VISIBLE);
                    if (titleColor != null && !titleColor.isEmpty()) {
                        txtDescription.setTextColor(Color.parseColor(titleColor));
                    } else {
                        ColorUtils.setLabelColor(txtDescription, father, "jogos");
                    }
                }
            }
            return view;
        }
    }

    @Override
    public void CommCall(String name, boolean success, Object data) {
        // Dispatches on the request name; each reply matches at most one of the two branches.
        if (name.equals("getevaluationsbyareas")) {
            if (success) {
                // XML is parsed on the calling thread and only the UI update is posted to the main
                // looper. A reply that doesn't parse leaves the list as it was.
                final Document doc = ProcessXml.getDocumentFromXmlString((String) data);
                if (doc != null) {
                    Handler mHandler = new Handler(Looper.getMainLooper());
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            updateEntries(doc);
                            LoadingPanelUtil.hidePanel(context);
                        }
                    });
                }
            } else {
                // Failing to load the contest list closes the screen with an error message, since
                // there is nothing to show.
                Utils.finishAndClose(this, "Não foi possível comunicar com o servidor", true);
            }
        }
        if (name.equals("getevaluationquestionswithoptions")) {
            if (success) {
                // The raw XML string is passed on unparsed; goToQuiz reads it on the main thread.
                final String xml = (String) data;
                if (xml != null) {
                    Handler mHandler = new Handler(Looper.getMainLooper());
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            goToQuiz(xml);
                            LoadingPanelUtil.hidePanel(context);
                        }
                    });
                }
            } else {
                // Failing to load questions keeps the list open and only shows a toast on the UI
                // thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        CustomToastUtils.getInstance().makeToast(context, "Não foi possível comunicar com o servidor", Toast.LENGTH_LONG);
                    }
                });
                // Cleared so a later results dialog does not name a contest whose quiz never
                // started.
                currentEvaluation = null;
            }
        }
    }
}
