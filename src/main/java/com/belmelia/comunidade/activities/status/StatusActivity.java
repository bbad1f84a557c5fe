/*
 * Shows a pie chart that counts requests by state, merging requests stored in the local database
 * with process summaries listed by the server, and lets the user hide states through a checkbox
 * dialog. onCreate reads the ServiceData extra and starts prepareStatusTask, which loads local
 * requests in the background and then asks DataComm for the state list and the server request
 * list. Replies come back through CommCall, which fills statesList and lstreq and posts
 * updateEntries to the main thread; updateEntries filters, groups with myPie and draws the chart.
 * The static statesList carries each state's checked flag between the filter dialog and
 * updateEntries, and the map and list buttons open MapActivity or LogActivity, whose result codes
 * onActivityResult uses to switch between them.
 */
package com.belmelia.comunidade.activities.status;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.belmelia.comunidade.R;
import com.belmelia.comunidade.activities.DocumentActivity;
import com.belmelia.comunidade.activities.NavigationDrawerActivityBase;
import com.belmelia.comunidade.connect.DataComm;
import com.belmelia.comunidade.connect.ProcessXml;
import com.belmelia.comunidade.data.DBHelper;
import com.belmelia.comunidade.data.Request;
import com.belmelia.comunidade.data.States;
import com.belmelia.comunidade.data.SyncedRequest;
import com.belmelia.comunidade.globals.Globals;
import com.belmelia.comunidade.listeners.ICommFeedback;
import com.belmelia.comunidade.services.ProcessSinopse;
import com.belmelia.comunidade.services.ServiceData;
import com.belmelia.comunidade.utils.ColorUtils;
import com.belmelia.comunidade.utils.CustomToastUtils;
import com.belmelia.comunidade.utils.LoadingPanelUtil;
import com.belmelia.comunidade.utils.PreferencesUtil;
import com.belmelia.comunidade.utils.Utils;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Implements ICommFeedback so DataComm can report each finished call to CommCall with its command
 * name, a success flag and the raw reply.
 */
@Deprecated
public class StatusActivity extends NavigationDrawerActivityBase implements ICommFeedback {

    /**
     * Alias of this, used where the code needs the activity as an Activity or Context.
     */
    private Activity act = this;
    /**
     * Local requests read with DBHelper getRequests(true) on the background thread; updateEntries
     * iterates it without a null check, so it must be set before the list reply is handled.
     */
    private List<Request> locreq;
    /**
     * Server-side summaries from the last "listrequests" reply; swapped as a whole on each reply.
     */
    private List<ProcessSinopse> lstreq;
    /**
     * Merged and filtered list rebuilt by every updateEntries call; the map and list buttons
     * refuse to open while it is null or empty.
     */
    private List<SyncedRequest> entries;
    /**
     * Found only when there is something to chart, so the no-results branch checks it for null.
     */
    private PieChart mChart;

    /**
     * Static, so it outlives this instance; a null or empty list means no state filtering is
     * applied.
     */
    public static List<States> statesList;
    /**
     * Taken from the "servicedata" extra and passed on to every activity this screen opens.
     */
    private ServiceData serviceData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, otherwise Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);


        setContentView(R.layout.activity_status);

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();

        // The activity expects the launching intent to carry a serializable "servicedata" extra.
        serviceData = (ServiceData)bundle.getSerializable("servicedata");

        // onPostExecute runs on the UI thread only after onCreate returns, so the views set below
        // are ready by then.
        new prepareStatusTask().execute();

        Utils.setPageImages(this);

        TextView txtTitle = (TextView)findViewById(R.id.txtTitle);
        txtTitle.setText(serviceData.getTitle());
        // Hidden until updateEntries finds entries to chart.
        txtTitle.setVisibility(View.INVISIBLE);
        // An empty color string keeps the layout's own text color.
        if (!serviceData.getColor().equals(""))
            txtTitle.setTextColor(ColorUtils.getColor(serviceData.getColor(), Color.WHITE));

        setupScreen();
    }

    private void setupScreen() {
        // Each button image is looked up by a string key.
        Utils.setImageViewerImage(act,(ImageView)act.findViewById(R.id.filter_chart_button), "status.filter");
        Utils.setImageViewerImage(act,(ImageView)act.findViewById(R.id.open_map_button), "status.map");
        Utils.setImageViewerImage(act,(ImageView)act.findViewById(R.id.open_list_button), "status.listing");
    }

    private void getStatusList() {
        // The reply arrives asynchronously in CommCall.
        DataComm.getStatusList(this);
    }

    private void getListRequests() {
        // Lists requests for the customer stored in preferences; the reply is handled under
        // "listrequests" in CommCall.
        DataComm.listRequests(this, PreferencesUtil.getCustomer(this));
    }


    @Override
    protected void onResume() {
        Globals.setCurrentActivity(this);

        // On the first resume neither list is loaded and the "listrequests" callback draws the
        // chart instead; on later resumes the chart is rebuilt with the current filter.
        if (locreq != null && lstreq != null)
            updateEntries();

        super.onResume();
    }

    /**
     * Local requests are matched to states by getTypeName and server summaries by getState; an
     * entry is dropped only when a state with the same title exists and is unchecked. Example:
     * with states A checked and B unchecked, a request of type B is skipped, while one of type C,
     * absent from the list, is kept.
     */
    private void updateEntries() {
        entries = new ArrayList<SyncedRequest>();

        for(Request r : locreq) {
            // skip entries whose state is unchecked in the filter
            if (statesList != null && !statesList.isEmpty()) {
                boolean show = true;
                for (States st : statesList) {
                    if (r.getTypeName().equals(st.getTitle()) && !st.isChecked()) {
                        show = false;
                        break;
                    }
                }

                if (!show)
                    continue;
            }

            entries.add(new SyncedRequest(r));
        }

        // Same filter as above, applied to the server summaries.
        for (ProcessSinopse p : lstreq) {
            if (statesList != null && !statesList.isEmpty()) {
                boolean show = true;
                for (States st : statesList) {
                    if (p.getState().equals(st.getTitle()) && !st.isChecked()) {
                        show = false;
                        break;
                    }
                }

                if (!show)
                    continue;
            }

            entries.add(new SyncedRequest(p));
        }

        // Groups the surviving entries into one slice per state.
        myPie p = new myPie();
        if (statesList != null && !statesList.isEmpty())
            findViewById(R.id.filter_chart_button).setVisibility(View.VISIBLE);

        if (entries != null && entries.size() > 0) {
            // Slices are grouped by SyncedRequest getState, so each slice's size is the number of
            // entries sharing that state.
            for (SyncedRequest s : entries)
                p.add(s.getState(),s.getColor());

            mChart = (PieChart) findViewById(R.id.piechart);
            mChart.getDescription().setEnabled(false);

            mChart.setExtraOffsets(5, 10, 5, 5);

            mChart.setDragDecelerationFrictionCoef(0.95f);

            mChart.setDrawHoleEnabled(true);
            mChart.setHoleColor(Color.TRANSPARENT);

            mChart.setTransparentCircleColor(Color.WHITE);
            mChart.setDrawingCacheBackgroundColor(Color.WHITE);
            mChart.setTransparentCircleAlpha(110);

            mChart.setHoleRadius(48f);
            mChart.setTransparentCircleRadius(51f);

            mChart.setRotationAngle(0);
            // rotation of the chart by touch is disabled
            mChart.setRotationEnabled(false);
            mChart.setHighlightPerTapEnabled(true);


            // Slice labels show whole counts, so 3.0 is drawn as "3".
            IValueFormatter formatter = new IValueFormatter() {
                @Override
                public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                    return ""+(int) value;
                }
            };

            PieDataSet ds = setDataSet(p);
            ds.setValueFormatter(formatter);

            // Values stay raw counts rather than percentages of the total.
            mChart.setUsePercentValues(false);
            PieData data = new PieData(ds);
            data.setValueTextSize(11f);
            data.setValueTextColor(Color.BLACK);
            mChart.setData(data);

            // Clears any slice highlight left from the previous data.
            mChart.highlightValues(null);

            mChart.animateY(1400, Easing.EasingOption.EaseInOutQuad);

            mChart.getLegend().setEnabled(false);
            mChart.setEntryLabelColor(Color.BLACK);
            mChart.setEntryLabelTextSize(12f);

            mChart.invalidate();
            LoadingPanelUtil.hidePanel(this);
            mChart.setVisibility(View.VISIBLE);

            View vNoResults = findViewById(R.id.no_results_message);
            if(vNoResults.getVisibility() == View.VISIBLE) {
                vNoResults.setVisibility(View.GONE);
            }

            TextView txtTitle = (TextView)findViewById(R.id.txtTitle);
            txtTitle.setVisibility(View.VISIBLE);
        } else {

            // Nothing passed the filter, or both lists were empty: show the message instead of the
            // chart.
            View vNoResults = findViewById(R.id.no_results_message);
            if (vNoResults.getVisibility() == View.GONE) {
                vNoResults.setVisibility(View.VISIBLE);
            }

            // mChart is still null if no data has ever been charted.
            if (mChart != null)
                mChart.setVisibility(View.INVISIBLE);

            LoadingPanelUtil.hidePanel(this);

            if (!serviceData.getColor().equals("")) {
                if (findViewById(R.id.txtNoResultsMsg) != null) {
                    TextView txtNoResultsMsg = (TextView) findViewById(R.id.txtNoResultsMsg);
                    txtNoResultsMsg.setTextColor(ColorUtils.getColor(serviceData.getColor(), Color.WHITE));
                }
            }
        }

        // Enabled only after the first load, so the buttons do nothing before data exists.
        findViewById(R.id.open_map_button).setClickable(true);
        findViewById(R.id.open_list_button).setClickable(true);
    }

    /**
     * Builds one PieEntry per myData in first-seen order, with a color list built in the same loop
     * so that slice i and color i belong together.
     */
    private PieDataSet setDataSet(myPie p) {


        ArrayList<PieEntry> yVals1 = new ArrayList<PieEntry>();
        ArrayList<Entry> values = new ArrayList<Entry>();
        List<myData> d = p.getEntries();
        ArrayList<Integer> colors = new ArrayList<Integer>();
        for(int i = 0; i < d.size(); i++) {
            colors.add(ColorUtils.getColor(d.get(i).getColor(), Color.WHITE));
            yVals1.add(new PieEntry(d.get(i).getCount(), d.get(i).getState()));
        }

        PieDataSet dataSet = new PieDataSet(yVals1, "Ocorrências");
        dataSet.setSliceSpace(3f);
        dataSet.setSelectionShift(5f);

        colors.add(ColorTemplate.getHoloBlue());

        dataSet.setColors(colors);

        return dataSet;
    }

    /**
     * Tally for one state: its label, the color of the first entry seen with it, and how many
     * entries it has.
     */
    public class myData {
        private String state;
        private String color;
        private int count;

        public myData() {
            // Starts at zero; myPie calls inc once for every entry added, so the count is always
            // at least one once the tally is listed.
            count = 0;
        }

        public void inc() {
            count++;
        }

        public String getState() {
            return state;
        }

        public void setState(String state) {
            this.state = state;
        }

        public String getColor() {
            return color;
        }

        public void setColor(String color) {
            this.color = color;
        }

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }
    }

    /**
     * Ordered list of tallies keyed by state text; lookup is a linear search, so adding n entries
     * costs O(n times states).
     */
    public class myPie {
        public myPie() {
            lst = new ArrayList<>();
        }

        List<myData> lst;

        public List<myData> getEntries() {
            return lst;
        }

        /**
         * Null states are grouped under "Sem Estado" with white, and later entries never change an
         * existing tally's color. Example: add("X","#f00"), add("X","#0f0"), add(null,c) yields X
         * with count 2 and color #f00, then Sem Estado with count 1 and #ffffff.
         */
        public void add(String state, String color) {
            if (state == null) {
                state = "Sem Estado";
                color = "#ffffff";
            }

            myData d = null;
            for (myData existing: lst) {
                if (existing.getState().equals(state)) {
                    d = existing;
                    break;
                }
            }

            if (d == null) {
                d = new myData();
                d.setState(state);
                d.setColor(color);

                lst.add(d);
            }

            d.inc();
        }
    }




    /**
     * Runs the database read off the UI thread, then starts both server calls from onPostExecute,
     * which guarantees locreq is set before the list reply reaches updateEntries.
     */
    private class prepareStatusTask extends AsyncTask<Void, Void, Void> {


        @Override
        protected Void doInBackground(Void... params) {
            onCreateDrawer(serviceData);
            locreq = DBHelper.get().getRequests(true);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            getStatusList();
            getListRequests();
        }
    }

    /**
     * Adapter showing SyncedRequest rows in the listlog layout; the list passed in is kept as
     * items and read by position.
     */
    public class myAdapter extends ArrayAdapter<SyncedRequest> {

        private final Activity context;
        private List<SyncedRequest> items = null;

        public myAdapter(Activity context, List<SyncedRequest> t) {
            super(context, R.layout.listlog, t);
            this.context = context;
            setItems(t);
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            LayoutInflater inflater = context.getLayoutInflater();
            // A new row is inflated on every call and the recycled view argument is not reused.
            View rowView = inflater.inflate(R.layout.listlog, null, true);
            SyncedRequest logdet = items.get(position);

            ImageView logdetailsicon = (ImageView) rowView.findViewById(R.id.logdetailsicon);
            ((TextView) rowView.findViewById(R.id.txtid)).setText(logdet.getRid());
            ((TextView) rowView.findViewById(R.id.txttitulo)).setText(logdet.getTitle());
            ((TextView) rowView.findViewById(R.id.txttipo)).setText(logdet.getType());
            TextView txtdate = ((TextView) rowView.findViewById(R.id.txtdata));
            String sdate = logdet.getCreation();

            // Keeps the first 16 characters, which for a "yyyy-MM-dd HH:mm:ss" string leaves
            // "yyyy-MM-dd HH:mm"; shorter or null values are shown unchanged.
            if (sdate != null && sdate.length() > 16)
                txtdate.setText(sdate.substring(0, 16));
            else
                txtdate.setText(sdate);

            TextView txtstate = (TextView) rowView.findViewById(R.id.txtestado);
            txtstate.setText(logdet.getState());
            // Only a non-blank color is applied, and any exception while parsing or setting it is
            // ignored so the row still renders.
            if (logdet.getColor() != null && logdet.getColor().trim().length() > 0) {
                try {
                    txtstate.setBackgroundColor(ColorUtils.getColor(logdet.getColor(), Color.WHITE));
                } catch (Exception ignored) {}
            }

            // The details icon is hidden for requests that were not sent.
            if (!logdet.isSent())
                logdetailsicon.setVisibility(View.GONE);

            return rowView;
        }

        /**
         * Timestamp toString gives "yyyy-mm-dd hh:mm:ss.fffffffff", so the first 16 characters
         * keep the date and the time to the minute; null yields an empty string.
         */
        private String getDate(Timestamp t) {

            if (t == null)
                return "";

            String tmp = "" + t;

            return tmp.substring(0, 16);
        }


        public void refresh() {
            notifyDataSetChanged();
        }

        public List<SyncedRequest> getItems() {
            return items;
        }

        public void setItems(List<SyncedRequest> items) {
            this.items = items;
        }
    }

    /**
     * Dispatches on the command name; UI changes are posted to the main thread through a Handler
     * or runOnUiThread rather than made directly here.
     */
    @Override
    public void CommCall(String command, boolean succ, Object obj) {
        if (command.equals("listrequests")) {
            if (succ) {
                Document doc = ProcessXml.getDocumentFromXmlString((String)obj);

                // An unparsable reply returns silently, leaving the loading panel as it was.
                if (doc == null)
                    return;

                Node n = ProcessXml.getNode(doc, "/data/requests");

                NodeList nodes = ProcessXml.getNodeList(n, "request");

                // Replaces rather than appends, so each response fully defines the server-side
                // set.
                // Filled before it is published, as onResume may read lstreq meanwhile.
                List<ProcessSinopse> list = new ArrayList<>();

                for (int i = 0; i < nodes.getLength(); i++) {
                    Node data = nodes.item(i);

                    ProcessSinopse p = new ProcessSinopse(data);
                    list.add(p);
                }
                lstreq = list;

                // updateEntries touches views, so it is posted to the main looper.
                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        updateEntries();
                    }
                });
            }
            else {
                // A failed list call closes this screen with an error message.
                Utils.finishAndClose(this, getString(R.string.unable_comunicate_with_server), true);
            }
        }

        if (command.equals("getcustomerstates")) {
            if (succ) {
                Document doc = ProcessXml.getDocumentFromXmlString((String)obj);
                if (doc == null)
                    return;

                // A null node list returns early, leaving any earlier statesList untouched.
                NodeList nodes = ProcessXml.getNodeList(ProcessXml.getNode(doc, "/states"), "state");
                if (nodes == null)
                    return;

                // A fresh list replaces the old one, so checked flags chosen earlier are not
                // carried over.
                statesList = new ArrayList<>();
                for (int i = 0; i < nodes.getLength(); i++) {
                    Node data = nodes.item(i);
                    States s = new States(data);
                    statesList.add(s);
                }

                this.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        findViewById(R.id.filter_chart_button).setVisibility(View.VISIBLE);
                    }
                });

            } else {
                // A failed state call only shows a toast; the chart still works without filtering.
                this.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        CustomToastUtils.getInstance().makeToast(StatusActivity.this, getString(R.string.unable_to_create_filter), Toast.LENGTH_SHORT);
                    }
                });
            }
        }
    }

    /**
     * Request code 0 marks the map; onActivityResult relies on it to know which screen returned.
     */
    public void openMapView(View view) {
        if (view.getId() == R.id.open_map_button) {
            if (entries == null || entries.size() <= 0) {
                CustomToastUtils.getInstance().makeToast(this.getApplicationContext(), this.getString(R.string.no_incident_to_show), Toast.LENGTH_SHORT);
                return;
            }
            Intent intent = new Intent(this, MapActivity.class);
            intent.putExtra("servicedata", serviceData);
            startActivityForResult(intent, 0);
        }
    }

    /**
     * Request code 1 marks the list screen.
     */
    public void openListView(View view) {
        if (view.getId() == R.id.open_list_button) {
            if (entries == null || entries.size() <= 0) {
                CustomToastUtils.getInstance().makeToast(this.getApplicationContext(), this.getString(R.string.no_incident_to_show), Toast.LENGTH_SHORT);
                return;
            }
            Intent intent = new Intent(this, LogActivity.class);
            intent.putExtra("servicedata", serviceData);
            startActivityForResult(intent, 1);
        }
    }

    public void openStatistics(View view) {
        Intent intent = new Intent(act, DocumentActivity.class);
        intent.putExtra("servicedata", serviceData);
        intent.putExtra("info", "GLOBSTATS");
        intent.putExtra("titulo", "Estatísticas Globais");
        intent.putExtra("descid", "GLOBSTAT");
        startActivity(intent);
    }

    /**
     * RESULT_OK from either child closes this screen as well; result code 456 asks to switch
     * views, so a return from the map (0) opens the list (1) and a return from the list opens the
     * map.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK)
            finish();
        else if (resultCode == 456) {

            if (requestCode == 0) {
                Intent intent = new Intent(StatusActivity.this, LogActivity.class);
                intent.putExtra("servicedata", serviceData);
                startActivityForResult(intent, 1);
            }

            if (requestCode == 1) {
                Intent intent = new Intent(StatusActivity.this, MapActivity.class);
                intent.putExtra("servicedata", serviceData);
                startActivityForResult(intent, 0);
            }
        }
    }
    /**
     * Builds one checkbox per state, writes each toggle straight into statesList, and rebuilds the
     * chart when the dialog is closed.
     */
    public void filterChart(View view) {
        if (view.getId() == R.id.filter_chart_button) {

            final AlertDialog dialog = new AlertDialog.Builder(this).create();
            LayoutInflater inflater = getLayoutInflater();
            View dialogLayout = inflater.inflate(R.layout.alertdialog_filter, null);

            Drawable background = Utils.getBackground(this);

            LinearLayout lnrFiltrosChecks = (LinearLayout)dialogLayout.findViewById(R.id.lnrChecksList);

            if (background != null)
                dialogLayout.findViewById(R.id.alertdialog_background).setBackground(background);

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Margins are in pixels; one params object is shared by every checkbox.
            lp.setMargins(35, 20, 0, 10);

            for(States st : statesList) {

                CheckBox cb = new CheckBox(this);
                cb.setChecked(st.isChecked());
                // The view id is the state's id narrowed to int.
                cb.setId((int)st.getId());
                cb.setText(st.getTitle());
                cb.setTextColor(ColorUtils.getColor(st.getColor()));
                cb.setPadding(15,10,15,10);
                cb.setLayoutParams(lp);
                cb.setTextSize(16);

                cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        for(States st : statesList) {
                            // States are matched by title, so when two states share a title only
                            // the first is updated.
                            if (compoundButton.getText().equals(st.getTitle())) {
                                st.setChecked(b);
                                break;
                            }
                        }
                    }
                });

                lnrFiltrosChecks.addView(cb);
            }

            Button btnClose = (Button)dialogLayout.findViewById(R.id.btnClose);

            if (!serviceData.getColor().equals(""))
                btnClose.setTextColor(ColorUtils.getColor(serviceData.getColor(), Color.WHITE));

            btnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    updateEntries();
                }
            });

            // Not cancelable, so the dialog can only be left through the close button, which
            // always reruns updateEntries.
            dialog.setCancelable(false);
            dialog.setView(dialogLayout);
            dialog.show();
        }
    }
}
