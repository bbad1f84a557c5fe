/*
 * Shows the request types (ProcessData) of one service, taken from the intent, as rows with two
 * buttons each, and opens the one the user picks. A background task builds the drawer and loads
 * the list, and then resetScreen fills the list or shows the empty message. A tap, or a
 * notification intent with fromNotify, sets processData and asks the server for that request type.
 * The reply comes back in CommCall, which replaces processData with the parsed copy and can first
 * show a consent dialog whose answer also returns through CommCall. nextPage then chooses between
 * ProcessActivity, CardActivity and a message; services of type "cartao" also check local pending
 * requests and wait for an image field to load.
 */
package com.belmelia.comunidade.activities.process;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belmelia.comunidade.R;
import com.belmelia.comunidade.activities.NavigationDrawerActivityBase;
import com.belmelia.comunidade.connect.DataComm;
import com.belmelia.comunidade.connect.DataList;
import com.belmelia.comunidade.connect.ProcessXml;
import com.belmelia.comunidade.data.DBHelper;
import com.belmelia.comunidade.globals.Globals;
import com.belmelia.comunidade.layouts.SquareButton;
import com.belmelia.comunidade.listadapters.MainRowProcesses;
import com.belmelia.comunidade.listeners.ICommFeedback;
import com.belmelia.comunidade.services.ImageFile;
import com.belmelia.comunidade.services.ProcessData;
import com.belmelia.comunidade.services.ProcessDataFields;
import com.belmelia.comunidade.services.ServiceData;
import com.belmelia.comunidade.utils.ColorUtils;
import com.belmelia.comunidade.utils.CustomToastUtils;
import com.belmelia.comunidade.utils.HtmlUtils;
import com.belmelia.comunidade.utils.ImageUtils;
import com.belmelia.comunidade.utils.LoadingPanelUtil;
import com.belmelia.comunidade.utils.PreferencesUtil;
import com.belmelia.comunidade.utils.Utils;

import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class ProcessesActivity extends NavigationDrawerActivityBase implements ICommFeedback {

    /**
     * Service whose request types are listed; its type "cartao" selects the card path, and it also
     * gives the title and colours.
     */
    private ServiceData father;
    /**
     * pdfid, requesttypeid, requestid, messageResult and fromNotify come from the intent and are
     * read by prepareNotify.
     */
    private String pdfid;
    private String requesttypeid;
    private String requestid;
    private String entry = "";
    private String messageResult;
    private boolean fromNotify = false;
    /**
     * Current selection: set by a button tap or prepareNotify, then replaced in CommCall by the
     * object parsed from the server reply.
     */
    private ProcessData processData;
    /**
     * Timer and attempt counter for the image wait in checkImageFile; they are fields so the
     * timer's callback can restart and count itself.
     */
    private CountDownTimer countDownTimer;
    private int times = 0;


    /**
     * Filled on the background thread; null until prepareProcessesTask has run doInBackground.
     */
    List<ProcessData> entries;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_processes);
        Utils.setPageImages(this);

        // Must run before the task starts, because doInBackground reads father.
        startProcess(getIntent());
        new prepareProcessesTask().execute();

        Globals.openApplicationStream();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Re-reads the extras and redraws from the entries already loaded; the list is not fetched
        // again.
        startProcess(intent);
        resetScreen();
    }

    private void startProcess(Intent intent) {
        // Missing string extras default to "" and fromNotify defaults to false.
        Bundle bundle = intent.getExtras();
        this.father = (ServiceData) bundle.getSerializable("servicedata");
        this.pdfid = bundle.getString("pdfid", "");
        this.requesttypeid = bundle.getString("requesttypeid", "");
        this.requestid = bundle.getString("requestid", "");
        this.messageResult = bundle.getString("message_result", "");
        this.fromNotify = bundle.getBoolean("fromNotify", false);
    }

    private void resetScreen() {
        if (entries != null && entries.size() != 0) {
            ListView list;
            list = findViewById(R.id.list);
            // Rows are built from entries, and the adapter reads a left and a right item from each
            // row.
            list.setAdapter(new ProcessesGridAdapter(this, MainRowProcesses.build(entries, 1)));

            TextView title = findViewById(R.id.txtTitle);
            title.setText(this.father.getTitle());
            ColorUtils.setTitleColor(title, this.father, "pedidos");

            list.setDividerHeight(0);

            LoadingPanelUtil.hidePanel(this);

            // Notification handling waits until the list exists, because prepareNotify searches
            // entries.
            if (fromNotify) {
                prepareNotify();
            }
        } else {
            View view = findViewById(R.id.no_results_message);
            if (view.getVisibility() == View.GONE) {
                view.setVisibility(View.VISIBLE);
            }

            LoadingPanelUtil.hidePanel(this);
        }
    }

    private void prepareNotify() {

        Log.wtf("fromNotify", pdfid + " " + requesttypeid + " " + requestid);

        ProcessData processData = null;
        for (ProcessData item : this.entries) {
            // requesttypeid is parsed as a Long and matched against each entry's id; the first
            // match wins.
            if (item.getId().equals(Long.valueOf(this.requesttypeid))) {
                processData = item;
                break;
            }
        }
        if (processData != null) {
            // With no pdfid, only a message is shown: the intent's message_result, or a default
            // text when that is empty.
            if (pdfid == null || pdfid.isEmpty()) {
                String message = "";
                if (messageResult.isEmpty())
                    message = processData + " em estado de processamento.";
                else
                    message = messageResult;
                getDefaultDialog(message, false, true).show();
            } else {
                // With a pdfid, the same path as a button tap is followed.
                this.processData = processData;
                getRequestsType(processData.getId());
            }
        } else {
            CustomToastUtils.getInstance().makeToast(getApplicationContext(), getString(R.string.error_found_call_entity), Toast.LENGTH_LONG);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        Globals.setCurrentActivity(this);
    }

    private void getRequestsType(long requestTypeId) {
        // The reply is handled in CommCall under the call name "getrequeststype".
        DataComm.getRequestsType(this, String.valueOf(requestTypeId));
    }

    private void setRequestTypeAuthorization(long requestTypeId, String result) {
        // Sends "S" or "N" for the stored customer; CommCall continues only on success with the
        // result "S".
        DataComm.setRequestTypeAuthorization(this, PreferencesUtil.getCustomer(this), requestTypeId, result);
    }

    private void checkConsent(final ProcessData processData) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);

        final View dialogLayout = View.inflate(this, R.layout.alertdialog_consent, null);
        final WebView webview = (WebView) dialogLayout.findViewById(R.id.webview);
        webview.getSettings().setSupportZoom(true);
        webview.getSettings().setBuiltInZoomControls(false);
        webview.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
        webview.getSettings().setLoadWithOverviewMode(true);
        webview.getSettings().setUseWideViewPort(true);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.setBackgroundColor(ColorUtils.getColor("#00000000"));
        webview.setPadding(0, 0, 0, 0);
        // The wrapped HTML is Base64-encoded and passed with the "base64" encoding, so characters
        // such as '#' or '%' in the message are not read as URL syntax.
        webview.loadData(Base64.encodeToString(HtmlUtils.wrap(processData.getMsgAuthorization()).getBytes(), Base64.DEFAULT), "text/html; charset=utf-8", "base64");

        // Not cancelable, so the dialog closes only through Sim or Não, and each of them sends an
        // answer.
        builder.setCancelable(false);

        builder.setView(dialogLayout);

        builder.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                setRequestTypeAuthorization(processData.getId(), "S");
            }
        });

        builder.setNegativeButton("Não", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                setRequestTypeAuthorization(processData.getId(), "N");
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * For "cartao": if an approved type is set and nothing is pending, "P" or "R" shows the result
     * message (with no message, nothing opens), and any other value opens CardActivity; for
     * example "A" with no pending request opens the card. Otherwise a pending request shows the
     * processing dialog, and no pending request goes on to checkImageFile. Services of any other
     * type go straight to checkImageFile.
     */
    private void nextPage() {
        if (this.father.getType().equals("cartao")) {

            if (this.processData.getCurrentRequestApprovedType() != null && !this.processData.getCurrentRequestApprovedType().isEmpty()
                    && !isRequestPending()) {
                if (this.processData.getCurrentRequestApprovedType().equals("P") || this.processData.getCurrentRequestApprovedType().equals("R")) {
                    if (this.processData.getResultMsg() != null && !this.processData.getResultMsg().isEmpty())
                        processDialog(this.processData.getResultMsg(), false);
                } else
                    openCard(this.processData, this.father, this.processData.getPdfID());
            } else {
                if (isRequestPending()) {
                    processDialog(this.processData.getTitle() + " em estado de processamento.", true);
                } else {
                    checkImageFile();
                }
            }
        } else
            checkImageFile();
    }

    /**
     * The button continues to checkImageFile only when the message is not about a pending request.
     */
    private void processDialog(String message, final boolean isPending) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(R.string.warning);
        builder.setMessage(message);
        builder.setNeutralButton(R.string.confirmation, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (!isPending)
                    checkImageFile();
                dialog.dismiss();
            }
        });

        AlertDialog alertDialog = builder.create();

        alertDialog.show();
    }

    /**
     * For "cartao", only the first field of type "I" is handled, and the break ends the loop after
     * it. An empty value opens the process at once, and an image already loaded is swapped for its
     * file path first.
     */
    private void checkImageFile() {
        if (this.father.getType().equals("cartao")) {
            for (ProcessDataFields pdf : this.processData.getFields()) {
                if (pdf.getType().equals("I")) {
                    if (!pdf.getFieldValue().isEmpty()) {
                        final ImageFile holderImageFile = new ImageFile(pdf.getFieldValue(), "jpeg");
                        if (holderImageFile.isLoaded()) {
                            pdf.setValue(holderImageFile.getFilePath());
                            openProcess();
                        } else {
                            // Has no buttons and cannot be cancelled, so only the timer closes it.
                            final AlertDialog ad = getDefaultDialog(getString(R.string.wait_a_moment), false, false);
                            // Verifica a imagem a cada 2 segundos, até 5 tentativas
                            countDownTimer = new CountDownTimer(2000L, 1000) {

                                @Override
                                public void onFinish() {
                                    if (times < 5) {
                                        if (holderImageFile.isLoaded()) {
                                            // The field value becomes the local file path before
                                            // ProcessActivity receives processData.
                                            pdf.setValue(holderImageFile.getFilePath());
                                            openProcess();
                                            if (ad.isShowing()) {
                                                ad.dismiss();
                                            }
                                            countDownTimer.cancel();
                                        } else {
                                            times++;
                                            countDownTimer.start();
                                        }
                                    } else {
                                        countDownTimer.cancel();
                                        if (ad.isShowing()) {
                                            ad.dismiss();
                                        }
                                        getDefaultDialog(getString(R.string.error_found_call_entity), false, true).show();
                                    }
                                }

                                @Override
                                public void onTick(long millisUntilFinished) {
                                }
                            };
                            ad.show();
                            // Reset before each wait, so every image check starts with five
                            // attempts.
                            times = 0;
                            countDownTimer.start();
                        }
                    } else
                        openProcess();
                    break;
                }
            }
        } else
            openProcess();
    }


    /**
     * Non-cancelable dialog. subProcess adds a button that reruns checkImageFile, and forSkip adds
     * one that only dismisses. Both use the neutral button, so with both true the forSkip button
     * replaces the other; with both false the dialog has no button.
     */
    private AlertDialog getDefaultDialog(String message, boolean subProcess, boolean forSkip) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(R.string.warning);
        builder.setMessage(message);
        builder.setCancelable(false);
        if (subProcess)
            builder.setNeutralButton(R.string.confirmation, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    checkImageFile();
                }
            });
        if (forSkip)
            builder.setNeutralButton(R.string.confirmation, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

        return builder.create();
    }

    private void openProcess() {
        Intent intent = new Intent(this, ProcessActivity.class);
        // Sends the current selection, including any image path set by checkImageFile.
        intent.putExtra("processdata", processData);
        intent.putExtra("servicedata", father);
        startActivity(intent);
    }

    private void openCard(ProcessData processData, ServiceData currentData, String pdfId) {
        Intent intent = new Intent(this, CardActivity.class);
        intent.putExtra("processdata", processData);
        intent.putExtra("servicedata", currentData);
        intent.putExtra("pdfid", pdfId);
        startActivity(intent);
    }

    private boolean isRequestPending() {
        // Pending means the local database returns at least one request for this request type id.
        return !DBHelper.get().getRequests(true, this.processData.getId().longValue()).isEmpty();
    }

    @Override
    public void CommCall(String call, boolean success, Object result) {
        if (success && call.equals("setrequesttypeauthorization") && result.equals("S"))
            getMainNextPage();
        if (call.equals("getrequeststype")) {
            if (success) {
                // Reads the first /data/requests/request node of the reply; a parse failure or a
                // missing node ends the flow with no message.
                Document doc = ProcessXml.getDocumentFromXmlString((String) result);
                if (doc != null) {
                    Node node = ProcessXml.getNode(doc, "/data/requests/request");
                    // A reply whose id differs from the current selection is ignored, so only the
                    // request type chosen last moves on.
                    if (node != null && String.valueOf(processData.getId()).equals(ProcessXml.get(node, "id"))) {
                        // Later steps, nextPage included, read this parsed copy instead of the
                        // list entry.
                        this.processData = new ProcessData(node);
                        if (this.processData.getIsAuthorization().equals("S") && !this.processData.getMsgAuthorization().isEmpty())
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    checkConsent(processData);
                                }
                            });
                        else
                            getMainNextPage();
                    }
                }
            } else {
                // If the lookup fails, services other than "cartao" continue with the local data,
                // and "cartao" stops.
                if (!this.father.getType().equals("cartao"))
                    getMainNextPage();
            }
        }
    }

    private void getMainNextPage() {
        // nextPage shows dialogs and starts activities, so it is posted to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                nextPage();
            }
        });
    }

    private class prepareProcessesTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {
            // Drawer setup runs here with the data fetch, before onPostExecute draws the list.
            onCreateDrawer(father);

            // The key is "id" plus the service id; for example, service 12 gives "id12".
            entries = DataList.getProcesses("id" + String.valueOf(father.getId()));

            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            resetScreen();
        }
    }

    public class ProcessesGridAdapter extends ArrayAdapter<MainRowProcesses> {
        private final Activity context;

        private List<MainRowProcesses> items = null;

        ProcessesGridAdapter(Activity context, List<MainRowProcesses> items) {
            super(context, R.layout.listprocesses, items);
            this.items = items;
            this.context = context;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // A fresh row layout is inflated for every position.
            view = context.getLayoutInflater().inflate(R.layout.listmain, parent, false);

            Utils.setDividersColor(view, "pedidos");

            // Both buttons pass dividerId 0, so the dividerId branches below change nothing.
            setButton(view, items.get(position).getLeft(), R.id.btnItemLeft, 0, position);
            setButton(view, items.get(position).getRight(), R.id.btnItemRight, 0, position);
            return view;
        }

        private void setButton(View view, final ProcessData data, int buttonId,
                               int dividerId, int position) {
            SquareButton button = view.findViewById(buttonId);

            // A null item hides its button.
            if (data != null) {
                button.setSelected(true);
                button.setText(data.getTitle());

                // An empty colour falls back to the service's label colour for "pedidos".
                if (!data.getColor().equals(""))
                    button.setTextColor(ColorUtils.getColor(data.getColor(), Color.WHITE));
                else
                    ColorUtils.setLabelColor(button, father, "pedidos");

                if (dividerId != 0) {
                    View divider = view.findViewById(dividerId);
                    divider.setVisibility(View.VISIBLE);
                }

                button.setVisibility(View.VISIBLE);
                // Only the first image file is loaded into the button.
                if (data.getImageFiles() != null && data.getImageFiles().size() > 0) {
                    ImageFile imageFile = data.getImageFiles().get(0);
                    imageFile.load(ImageUtils.getButtonImageSetter(button));
                }
                // On the last row (for example position 2 of 3), both side dividers are hidden.
                if (position >= items.size() - 1) {
                    View dividerLeft = view.findViewById(R.id.divider_left);
                    dividerLeft.setVisibility(View.GONE);
                    View dividerRight = view.findViewById(R.id.divider_right);
                    dividerRight.setVisibility(View.GONE);
                }

                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Stores the tapped item before the request, because CommCall compares the
                        // reply's id with processData.
                        processData = data;
                        getRequestsType(processData.getId());
                    }
                });
            } else {
                if (dividerId != 0) {
                    View divider = view.findViewById(dividerId);
                    divider.setVisibility(View.GONE);
                }

                button.setVisibility(View.GONE);
            }
        }
    }
}
