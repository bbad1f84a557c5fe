/*
 * Lists a customer's requests, merging those stored locally with those listed by the server, and
 * filters them by state. onCreate starts prepareLogTask, which loads the local requests and then
 * asks the server for the request list and the state list. CommCall parses each XML reply on its
 * calling thread. The request reply fills lstreq and posts updateEntries to rebuild the list,
 * while the state reply replaces the static StatusActivity.statesList shared with the filter
 * dialog. Closing that dialog runs updateEntries again with the new check marks, and tapping a row
 * opens DetailActivity for its request id.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belmelia.comunidade.R;
import com.belmelia.comunidade.activities.NavigationDrawerActivityBase;
import com.belmelia.comunidade.application.App;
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
 * Implements ICommFeedback so DataComm replies land in CommCall, told apart by action name.
 */
@Deprecated
public class LogActivity extends NavigationDrawerActivityBase implements ICommFeedback {

    /**
     * Requests from the local database, loaded in the background task. updateEntries iterates it
     * without a null check.
     */
    private List<Request> locreq;
    /**
     * Server sinopses, replaced whole by each successful listrequests reply. It starts empty so
     * that updateEntries has something to iterate before a reply arrives.
     */
    private List<ProcessSinopse> lstreq = new ArrayList<>();
    /**
     * Merged list that both the adapter and the row click read; every updateEntries call rebuilds
     * it.
     */
    private List<SyncedRequest> entries;
    private Activity act = this;
    /**
     * Service settings from the launching intent, used for the drawer, the colours and the Close
     * button text.
     */
    private ServiceData serviceData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fullscreen flags and the no-title feature are set before setContentView, as
        // requestWindowFeature requires.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_log);

        Bundle extras = getIntent().getExtras();
        // The intent must carry extras, since a null bundle throws here. A missing servicedata
        // entry leaves serviceData null.
        serviceData = (ServiceData) extras.getSerializable("servicedata");

        // Replies to the requests this task sends reach the views only through posts to the main
        // thread, so list filling runs after onCreate returns.
        new prepareLogTask().execute();

        Utils.setPageImages(this);

        TextView labtitle = (TextView) findViewById(R.id.txtTitle);
        labtitle.setText("Registos");
        ColorUtils.setTitleColor(labtitle, serviceData, "status");
        ColorUtils.setTitleColor(findViewById(R.id.title1), serviceData, "status");
        ColorUtils.setTitleColor(findViewById(R.id.title2), serviceData, "status");
        ColorUtils.setTitleColor(findViewById(R.id.title3), serviceData, "status");
        ColorUtils.setTitleColor(findViewById(R.id.title4), serviceData, "status");
        ColorUtils.setTitleColor(findViewById(R.id.title5), serviceData, "status");

        LinearLayout lnrTopHeaders = (LinearLayout) findViewById(R.id.topHeaders);

        setupScreen();
    }

    /**
     * Loads the map, filter and chart button images by their keys.
     */
    private void setupScreen() {
        Utils.setImageViewerImage(act, (ImageView) act.findViewById(R.id.open_map_button), "status.map");
        Utils.setImageViewerImage(act, (ImageView) act.findViewById(R.id.filter_chart_button), "status.filter");
        Utils.setImageViewerImage(act, (ImageView) act.findViewById(R.id.open_chart_button), "status.graph");
    }

    /**
     * Runs off the main thread: drawer setup, the database read, then both server requests, in
     * that order.
     */
    private class prepareLogTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... nothing) {
            onCreateDrawer(serviceData);

            // locreq is assigned before the list request goes out, so it is set by the time that
            // reply posts updateEntries.
            locreq = DBHelper.get().getRequests(true);
            getListRequests();
            getStatusList();

            return null;
        }
    }

    private void getListRequests() {
        DataComm.listRequests(this, PreferencesUtil.getCustomer(this));
    }

    private void getStatusList() {
        DataComm.getStatusList(this);
    }

    @Override
    protected void onResume() {
        Globals.setCurrentActivity(this);
        super.onResume();
    }

    /**
     * Rebuilds entries with local requests first, then server items, skipping any whose name
     * matches an unchecked state's title. Local requests are matched on type name and server items
     * on state. With statesList null or empty, nothing is filtered. Example: an unchecked state
     * titled X drops a local request of type X and a server item in state X, while a checked X, or
     * no state named X, keeps both.
     */
    private void updateEntries() {
        entries = new ArrayList<>();

        // The label lets the inner loop skip straight to the next request as soon as one unchecked
        // match is found.
        req:
        for (Request req : locreq) {
            if(StatusActivity.statesList != null && !StatusActivity.statesList.isEmpty()) {
                for (States state : StatusActivity.statesList) {
                    if (req.getTypeName().equals(state.getTitle()) && !state.isChecked()) {
                        continue req;
                    }
                }
            }
            entries.add(new SyncedRequest(req));
        }

        req:
        for (ProcessSinopse item : lstreq) {
            if(StatusActivity.statesList != null && !StatusActivity.statesList.isEmpty()) {
                for (States state : StatusActivity.statesList) {
                    if (item.getState().equals(state.getTitle()) && !state.isChecked()) {
                        continue req;
                    }
                }
            }
            entries.add(new SyncedRequest(item));
        }

        // The filter button is shown whenever states exist, even if every entry was filtered out.
        if(StatusActivity.statesList != null && !StatusActivity.statesList.isEmpty()) {
            findViewById(R.id.filter_chart_button).setVisibility(View.VISIBLE);
        }

        // A new adapter and click listener replace the old ones on each call, so both read the
        // freshly built entries.
        if (!entries.isEmpty()) {
            ListView lvlocal = (ListView) this.findViewById(R.id.list);
            myAdapter adp = new myAdapter(this, entries);
            lvlocal.setAdapter(adp);

            lvlocal.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {

                    SyncedRequest entry = entries.get(position);

                    // Only the request id is passed, with no target, so DetailActivity fetches the
                    // rest itself and opens on its field panel.
                    Intent intent = new Intent(App.getAppContext(), DetailActivity.class);
                    intent.putExtra("request", entry.getRid());
                    act.startActivity(intent);
                }
            });

            LoadingPanelUtil.hidePanel(this);
            findViewById(R.id.secondRow).setVisibility(View.VISIBLE);
            findViewById(R.id.list).setVisibility(View.VISIBLE);

            View noResultsMsg = findViewById(R.id.no_results_message);
            if(noResultsMsg.getVisibility() == View.VISIBLE) {
                noResultsMsg.setVisibility(View.GONE);
            }
        } else {
            // With no rows, the message replaces the list. INVISIBLE rather than GONE keeps the
            // row and the list holding their layout space.
            View noResultsMsg = findViewById(R.id.no_results_message);
            if(noResultsMsg.getVisibility() == View.GONE) {
                noResultsMsg.setVisibility(View.VISIBLE);
            }

            LoadingPanelUtil.hidePanel(this);
            findViewById(R.id.secondRow).setVisibility(View.INVISIBLE);
            findViewById(R.id.list).setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void CommCall(String actionName, boolean success, Object data) {
        // A successful listrequests reply whose XML doesn't parse does nothing, which leaves the
        // loading panel up; a failed one closes the screen with an error message.
        if (success && actionName.equals("listrequests")) {

            Document doc = ProcessXml.getDocumentFromXmlString((String) data);
            if (doc != null) {
                Node dataNode = ProcessXml.getNode(doc, "/data/requests");
                NodeList nlist = ProcessXml.getNodeList(dataNode, "request");

                // A new list replaces lstreq, so an earlier reply's items are dropped rather than
                // merged.
                lstreq = new ArrayList<>();
                for (int i = 0; i < nlist.getLength(); i++) {
                    lstreq.add(new ProcessSinopse(nlist.item(i)));
                }

                // updateEntries touches views, so it is posted to the main looper.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        updateEntries();
                    }
                });
            }
        } else if (actionName.equals("listrequests")) {
            Utils.finishAndClose(this, getString(R.string.unable_comunicate_with_server), true);
        }

        // A successful reply replaces the shared static statesList with objects built from the
        // reply. The shown list is not refiltered here, only at the next updateEntries.
        if (actionName.equals("getcustomerstates")) {
            if (success) {
                Document doct = ProcessXml.getDocumentFromXmlString((String) data);
                if (doct != null) {
                    Node node = ProcessXml.getNode(doct, "/states");
                    NodeList states = ProcessXml.getNodeList(node, "state");

                    // A null node list leaves the previous statesList in place and the filter
                    // button unchanged.
                    if (states != null) {
                        StatusActivity.statesList = new ArrayList<>();
                        for (int i = 0; i < states.getLength(); i++) {
                            StatusActivity.statesList.add(new States(states.item(i)));
                        }

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                findViewById(R.id.filter_chart_button).setVisibility(View.VISIBLE);
                            }
                        });
                    }
                }
            } else {
                // On failure, only a toast is shown and statesList keeps whatever it held before.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        CustomToastUtils.getInstance().makeToast(LogActivity.this, getString(R.string.filter_not_created), Toast.LENGTH_SHORT);
                    }
                });
            }
        }
    }

    /**
     * Finishes without calling super, so no base-class back handling runs.
     */
    @Override
    public void onBackPressed() {
        this.finish();
    }

    /**
     * The map button finishes with result code 456 for the caller; any other view routed here only
     * shows a toast.
     */
    public void openMapView(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.open_map_button:
                setResult(456);
                finish();
                break;

            default:
                CustomToastUtils.getInstance().makeToast(getApplicationContext(), getString(R.string.no_incident_to_show), Toast.LENGTH_SHORT);
                break;

        }
    }

    /**
     * The chart button finishes with no result set; other views routed here do nothing.
     */
    public void openChartView(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.open_chart_button:
                finish();
                break;
        }
    }

    /**
     * Builds the filter dialog with one checkbox per state, each starting from that state's
     * checked flag. It needs statesList to be non-null, and this class makes the button visible
     * only once the list is filled. Ticking a box updates the shared state at once, but the list
     * is refiltered only when Close runs updateEntries. The dialog is not cancelable, so Close is
     * its only way out and the filter is reapplied on every close.
     */
    public void filterLog(View view) {
        int id = view.getId();

        switch (id) {
            case R.id.filter_chart_button:
                final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                LayoutInflater inflater = getLayoutInflater();
                final View dialogView = inflater.inflate(R.layout.alertdialog_filter, null);
                Drawable background = Utils.getBackground(this);

                LinearLayout checksList = (LinearLayout) dialogView.findViewById(R.id.lnrChecksList);

                if(background != null) {
                    dialogView.findViewById(R.id.alertdialog_background).setBackground(background);
                }

                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // Margins and padding are in pixels, while setTextSize takes scaled pixels.
                param.setMargins(35, 20, 0, 10);

                for (States state : StatusActivity.statesList) {
                    CheckBox chkState = new CheckBox(this);
                    chkState.setChecked(state.isChecked());
                    chkState.setId((int) state.getId());
                    chkState.setText(state.getTitle());
                    chkState.setTextColor(ColorUtils.getColor(state.getColor()));
                    chkState.setPadding(15, 10, 15, 10);
                    chkState.setLayoutParams(param);
                    chkState.setTextSize(16F);
                    chkState.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            // The listener finds the state by matching the box's text to a title
                            // and updates only the first match, so with duplicate titles the later
                            // states keep their old flag.
                            for (States state : StatusActivity.statesList) {
                                if(buttonView.getText().equals(state.getTitle())) {
                                    state.setChecked(isChecked);
                                    break;
                                }
                            }
                        }
                    });
                    checksList.addView(chkState);
                }

                final Button btnClose = (Button) dialogView.findViewById(R.id.btnClose);
                // An empty service colour leaves the Close button's default text colour.
                if(!serviceData.getColor().equals("")) {
                    btnClose.setTextColor(ColorUtils.getColor(serviceData.getColor(), Color.WHITE));
                }

                btnClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();

                        updateEntries();
                    }
                });

                alertDialog.setCancelable(false);
                alertDialog.setView(dialogView);
                alertDialog.show();
                break;
        }

    }

    /**
     * Log row adapter. It inflates a fresh row per position and ignores convertView, so hiding the
     * icon on one row cannot carry over to another.
     */
    public class myAdapter extends ArrayAdapter<SyncedRequest> {
        /**
         * getView reads this field, while ArrayAdapter counts rows from the list given to super,
         * which setItems leaves unchanged.
         */
        private List<SyncedRequest> items = null;
        private final Activity context;

        public myAdapter(Activity context, List<SyncedRequest> items) {

            super(context, R.layout.listlog, items);

            this.context = context;
            setItems(items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = context.getLayoutInflater();
            View v = inflater.inflate(R.layout.listlog, null, true);

            final SyncedRequest itm = items.get(position);

            ImageView detailIcon = (ImageView) v.findViewById(R.id.logdetailsicon);

            TextView txtid = (TextView) v.findViewById(R.id.txtid);
            txtid.setText(itm.getRid());
            ColorUtils.setTitleColor(txtid, serviceData, "status");

            TextView txttitulo = (TextView) v.findViewById(R.id.txttitulo);
            txttitulo.setText(itm.getTitle());
            ColorUtils.setLabelColor(txttitulo, serviceData, "status");

            TextView txttipo = (TextView) v.findViewById(R.id.txttipo);
            txttipo.setText(itm.getType());
            ColorUtils.setLabelColor(txttipo, serviceData, "status");

            TextView txtdata = (TextView) v.findViewById(R.id.txtdata);
            String creation = itm.getCreation();
            // Values longer than 16 characters keep only their first 16; shorter or null values
            // pass through unchanged.
            if(creation != null && creation.length() > 16) {
                creation = creation.substring(0, 16);
            }
            txtdata.setText(creation);
            ColorUtils.setLabelColor(txtdata, serviceData, "status");

            TextView txtestado = (TextView) v.findViewById(R.id.txtestado);
            txtestado.setText(itm.getState());
            Utils.setImageViewerImage(act, (ImageView) v.findViewById(R.id.logdetailsicon), "status.detail");

            // A null or blank colour leaves the state label's background as it was. An exception
            // from parsing is caught and ignored, which has the same result.
            if(itm.getColor() != null && itm.getColor().trim().length() > 0) {
                try {
                    txtestado.setBackgroundColor(ColorUtils.getColor(itm.getColor(), Color.WHITE));
                } catch (Exception ex) {

                }
            }

            // Requests not yet sent show no detail icon, though the list's click listener still
            // opens them.
            if (!itm.isSent()) {
                detailIcon.setVisibility(View.GONE);
            }

            v.setBackgroundColor(ColorUtils.getColor("#00000000"));

            return (v);
        }

        /**
         * Returns an empty string for null, otherwise the first 16 characters of the timestamp's
         * string form.
         */
        private String getDate(Timestamp time) {
            if (time == null)
                return ("");
            else
                return ("" + time).substring(0, 16);
        }

        public void refresh() {
            // Redraws the rows from the adapter's current data.
            this.notifyDataSetChanged();
        }

        public List<SyncedRequest> getItems() {
            return items;
        }

        public void setItems(List<SyncedRequest> items) {
            this.items = items;
        }
    }

}
