/*
 * Shows one request's details, fetched from the server, in three switchable panels: field values,
 * images and history. onCreate records the request id and the opening panel, shows the loading
 * panel and sends a detail request. CommCall parses the XML reply into process and posts
 * resetScreen to the main looper. resetScreen fills all three lists and then applies modo through
 * setLayouts. The four buttons switch panels directly, and a successful comment sets modo to 2 and
 * fetches the details again, so the rebuilt screen opens on the history.
 */
package com.belmelia.comunidade.activities.status;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belmelia.comunidade.R;
import com.belmelia.comunidade.activities.ZoomActivity;
import com.belmelia.comunidade.application.App;
import com.belmelia.comunidade.connect.DataComm;
import com.belmelia.comunidade.connect.ProcessXml;
import com.belmelia.comunidade.data.DBHelper;
import com.belmelia.comunidade.data.Request;
import com.belmelia.comunidade.globals.Globals;
import com.belmelia.comunidade.listadapters.HorizontalListView;
import com.belmelia.comunidade.listadapters.LogDetailImgListAdapter;
import com.belmelia.comunidade.listadapters.LogDetailListAdapter;
import com.belmelia.comunidade.listeners.ICommFeedback;
import com.belmelia.comunidade.services.FieldValue;
import com.belmelia.comunidade.services.ImageFile;
import com.belmelia.comunidade.services.ServerProcess;
import com.belmelia.comunidade.services.ServerProcessDetail;
import com.belmelia.comunidade.utils.ColorUtils;
import com.belmelia.comunidade.utils.CustomToastUtils;
import com.belmelia.comunidade.utils.ImageUtils;
import com.belmelia.comunidade.utils.PreferencesUtil;
import com.belmelia.comunidade.utils.Utils;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Implements ICommFeedback so DataComm replies for this screen arrive in CommCall, told apart by
 * action name.
 */
@Deprecated
public class DetailActivity extends Activity implements ICommFeedback {

    /**
     * Parsed detail reply, null until the first detailrequest reply. resetScreen reads it without
     * a check, so resetScreen may only run after CommCall has assigned it.
     */
    private ServerProcess process;
    private Bitmap bmp = null;
    /**
     * Local request looked up by id. When it is null the image panel is hidden and no image
     * adapter is set.
     */
    private Request req;
    private String rid;
    private List<FieldValue> values = new ArrayList<>();
    private String target;
    /**
     * Panel to show after each rebuild: 0 for field values, 2 for history. It is set to no other
     * value, and setLayouts treats anything other than 0 or 1 as history.
     */
    private int modo = 0;
    /**
     * Lets the anonymous listeners and runnables reach the activity, where this would name the
     * inner object.
     */
    private Activity act = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature and fullscreen flags are set before setContentView, which Android
        // requires for requestWindowFeature.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_detail);

        Utils.setPageImages(this);

        Bundle extras = getIntent().getExtras();
        ((TextView) findViewById(R.id.labtitle)).setText("Dados do Registo");
        ColorUtils.setTitleColor((TextView) findViewById(R.id.labtitle), null, "status");
        // The intent must carry extras with the request id, since a null bundle makes this call
        // throw NullPointerException. LogActivity sends only request, so target is null and modo
        // stays 0.
        rid = extras.getString("request");
        target = extras.getString("target");
        req = DBHelper.get().getRequest(rid);

        // Only the exact string comment opens on history; a null or any other target opens on the
        // field values.
        if(target != null && target.equals("comment")) {
            modo = 2;
        } else {
            modo = 0;
        }

        // The loading panel stays up and the list row stays hidden until resetScreen swaps them; a
        // failed or unparseable reply leaves them this way.
        setLoadingVisibility(true);
        setListVisibility(false);
        DataComm.detailRequest(this, PreferencesUtil.getCustomer(this), rid);

        ImageUtils.setDefaultButtonImage(this, (Button)findViewById(R.id.btndados));
        ImageUtils.setDefaultButtonImage(this, (Button)findViewById(R.id.btnimagens));
        ImageUtils.setDefaultButtonImage(this, (Button)findViewById(R.id.btnhistorico));
        ImageUtils.setDefaultButtonImage(this, (Button)findViewById(R.id.btncomment));

        ColorUtils.setTitleColor(findViewById(R.id.btndados), null, "status");
        ColorUtils.setTitleColor(findViewById(R.id.btnimagens), null, "status");
        ColorUtils.setTitleColor(findViewById(R.id.btnhistorico), null, "status");
        ColorUtils.setTitleColor(findViewById(R.id.btncomment), null, "status");
    }

    /**
     * GONE rather than INVISIBLE, so the hidden panel frees its layout space.
     */
    private void setLoadingVisibility(boolean visibility) {
        LinearLayout LoadingPanel = (LinearLayout) findViewById(R.id.loadingPanel);
        LoadingPanel.setVisibility(visibility ? View.VISIBLE : View.GONE);
    }

    private void setListVisibility(boolean visibility) {
        LinearLayout listPanel = (LinearLayout) findViewById(R.id.secondRow);
        listPanel.setVisibility(visibility ? View.VISIBLE : View.GONE);
    }

    /**
     * Rebuilds every panel from process. The field list is ordered id, type, the server's fields,
     * then the creation date. A new list replaces values each time, so repeated replies do not
     * append duplicates.
     */
    private void resetScreen() {
        values = new ArrayList<>();
        values.add(new FieldValue(0L, "Id", "id", rid, ""));
        values.add(new FieldValue(0L, "Tipo", "tipo", process.getType(), ""));
        values.addAll(process.getFields());
        values.add(new FieldValue(0L, "Data Emiss\u00e3o", "dataemissao", process.getCreation(), ""));

        LogDetailListAdapter values_adapter = new LogDetailListAdapter(this, values);
        ListView lvdetail = (ListView) this.findViewById(R.id.list);
        lvdetail.setAdapter(values_adapter);

        HorizontalListView listimg = (HorizontalListView) findViewById(R.id.listimg);

        // Whether the image panel is offered depends on the local request existing, not on whether
        // the reply holds any images.
        if (req != null) {
            if(findViewById(R.id.imagelayout) != null) {
                findViewById(R.id.imagelayout).setVisibility(View.VISIBLE);
            }

            final List<ImageFile> images = process.getImages();
            LogDetailImgListAdapter image_Adapter = new LogDetailImgListAdapter(this, images);
            listimg.setAdapter(image_Adapter);

            listimg.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                    // The images the adapter shows: a later reply replaces process on its own
                    // thread before the posted rebuild runs.
                    zoomClick(null, images.get(position));
                }
            });
        } else {
            if(findViewById(R.id.imagelayout) != null) {
                findViewById(R.id.imagelayout).setVisibility(View.GONE);
            }
        }

        // With no history entries the adapter is not replaced, so a history list filled by an
        // earlier reply stays as it was.
        if (process.getEntries() != null && process.getEntries().size() > 0) {
            myAdapter adp = new myAdapter(this, process.getEntries());
            ListView lstHistory = (ListView) this.findViewById(R.id.listhistory);
            lstHistory.setAdapter(adp);
        }
        // Runs after the image branch above and overrides its visibility; since modo is only 0 or
        // 2, the image panel ends up GONE after every rebuild.
        setLayouts(modo);

        // Loading and list are swapped last, so the panels are already filled when they appear.
        setLoadingVisibility(false);
        setListVisibility(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers this activity in Globals each time it comes to the front.
        Globals.setCurrentActivity(this);
    }

    @Override
    public void CommCall(String actionName, boolean success, Object data) {
        // Parsing happens on the calling thread, and only the view work is posted to the main
        // looper, so the views are touched only there. A null document does nothing, leaving the
        // loading panel showing.
        if (success && actionName.equals("detailrequest")) {

            Document doc = ProcessXml.getDocumentFromXmlString((String) data);
            if (doc != null) {
                Node dataNode = ProcessXml.getNode(doc, "/data");
                process = new ServerProcess(dataNode);

                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        resetScreen();
                    }
                });
            }
        }

        // modo is set to 2 before the detail request is resent, so the rebuild from that reply
        // lands on the history panel.
        if (success && actionName.equals("commentrequest")) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    modo = 2;

                    CustomToastUtils.getInstance().makeToast(act, getString(R.string.coment_sent_with_sucess), Toast.LENGTH_SHORT);
                    DataComm.detailRequest((ICommFeedback) act, PreferencesUtil.getCustomer(act), rid);
                }
            });
        }
    }

    /**
     * Shows exactly one of the three panels and retitles the screen to match. Example: flag 1
     * makes the images visible, sets list and history to GONE, and sets the title to Imagens do
     * Registo.
     */
    private void setLayouts(int flag) {
        View list = findViewById(R.id.list);
        View images = findViewById(R.id.imagelayout);
        View history = findViewById(R.id.historycontainer);

        list.setVisibility(flag == 0 ? View.VISIBLE : View.GONE);
        images.setVisibility(flag == 1 ? View.VISIBLE : View.GONE);
        history.setVisibility(flag == 2 ? View.VISIBLE : View.GONE);

        ((TextView) findViewById(R.id.labtitle)).setText(flag == 0 ? "Dados do Registo" : flag == 1 ? "Imagens do Registo" : "Hist\u00f3rico do Registo");
    }

    /**
     * These handlers change only the visible panel, not modo, so the next rebuild returns to
     * modo's panel.
     */
    public void onClickDados(View v) {
        setLayouts(0);
    }

    public void onClickImagens(View v) {
        setLayouts(1);
    }

    public void onClickHistorico(View v) {
        setLayouts(2);
    }

    /**
     * Builds a non-cancelable dialog from the prompts layout, so back or an outside touch does not
     * close it. OK sends the typed text as it is, empty included, and the outcome is handled in
     * CommCall under commentrequest.
     */
    public void onClickComment(View v) {
        LayoutInflater li = LayoutInflater.from(this);
        View promptsView = li.inflate(R.layout.prompts, null);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        // set prompts.xml to alertdialog builder
        alertDialogBuilder.setView(promptsView);

        final EditText userInput = (EditText) promptsView.findViewById(R.id.editTextDialogUserInput);

        alertDialogBuilder
                .setCancelable(false)
                .setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // send the user input as a comment on this request
                                String value = userInput.getText().toString();
                                DataComm.commentRequest((ICommFeedback) act, PreferencesUtil.getCustomer(act), rid, value);
                            }
                        })
                .setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();
    }

    /**
     * History row adapter. getView inflates a fresh row for every position and ignores
     * convertView, so no row state carries over between positions.
     */
    public class myAdapter extends ArrayAdapter<ServerProcessDetail> {
        /**
         * getView reads this field, while ArrayAdapter counts rows from the list passed to super.
         * setItems changes only this field.
         */
        private List<ServerProcessDetail> items = null;
        private final Activity context;

        public myAdapter(Activity context, List<ServerProcessDetail> items) {

            super(context, R.layout.listdetail, items);

            this.context = context;
            setItems(items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = context.getLayoutInflater();
            View v = inflater.inflate(R.layout.listdetail, parent, false);

            final ServerProcessDetail itm = items.get(position);

            TextView txttipo = (TextView) v.findViewById(R.id.txttype);
            txttipo.setText(itm.getType());
            ColorUtils.setLabelColor(txttipo, null, "status");

            TextView txttitulo = (TextView) v.findViewById(R.id.txttitle);
            txttitulo.setText(itm.getTitle());
            ColorUtils.setLabelColor(txttitulo, null, "status");

            TextView txtdata = (TextView) v.findViewById(R.id.txtdate);
            ColorUtils.setLabelColor(txtdata, null, "status");
            String creation = itm.getCreation();
            // Values longer than 16 characters are cut to their first 16, so a 19-character value
            // loses its last 3; shorter or null values pass through unchanged.
            if(creation != null && creation.length() > 16) {
                creation = creation.substring(0, 16);
            }
            txtdata.setText(creation);

            TextView txtdesc = (TextView) v.findViewById(R.id.txtdescription);
            txtdesc.setText(itm.getDescription());
            ColorUtils.setLabelColor(txtdesc, null, "status");

            TextView txtuser = (TextView) v.findViewById(R.id.txtuser);
            txtuser.setText(itm.getUser());
            ColorUtils.setLabelColor(txtuser, null, "status");

            // Fully transparent background, so the screen's own background shows behind each row.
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

        public List<ServerProcessDetail> getItems() {
            return items;
        }

        public void setItems(List<ServerProcessDetail> items) {
            this.items = items;
        }
    }

    /**
     * Hands the image to App.save before launching ZoomActivity; the intent itself carries no
     * extras.
     */
    public void zoomClick(View v, ImageFile img) {
        App.save(img.getBitmap(), img.getFilePath());

        Intent intent = new Intent(this, ZoomActivity.class);
        startActivity(intent);
    }
}
