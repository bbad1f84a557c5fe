/*
 * Shows one event, taken whole from the intent extra "edition" or, failing that, fetched by the id
 * in "editionid" and built from the XML reply. Both paths end in resetScreen, which fills the
 * title, date, optional synopsis, HTML description and image. The content layout is revealed by
 * makePageVisible once the description page finishes loading, or at once when there is no
 * description. The fetched reply arrives through CommCall, which hands resetScreen to the main
 * looper. The edition field is the state that resetScreen and previewImage both read.
 */
package com.belmelia.comunidade.activities.event;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.belmelia.comunidade.R;
import com.belmelia.comunidade.connect.DataComm;
import com.belmelia.comunidade.connect.ProcessXml;
import com.belmelia.comunidade.globals.Globals;
import com.belmelia.comunidade.listeners.ICommFeedback;
import com.belmelia.comunidade.services.EventsEntry;
import com.belmelia.comunidade.services.ImageFile;
import com.belmelia.comunidade.utils.ColorUtils;
import com.belmelia.comunidade.utils.DocumentUtils;
import com.belmelia.comunidade.utils.HtmlUtils;
import com.belmelia.comunidade.utils.ImageUtils;
import com.belmelia.comunidade.utils.LoadingPanelUtil;
import com.belmelia.comunidade.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.w3c.dom.Document;

/**
 * Activity to display a specific event
 */
public class EventActivity extends Activity implements ICommFeedback {
    /**
     * Set from the extras in onCreate or replaced by the parsed reply in CommCall.
     */
    private EventsEntry edition; // the event to be displayed

    /**
     * "Constructor" of the activity, receives the data to be shown in it
     *
     * @param icicle saved instance state
     */
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_event);
        Utils.setPageImages(this);

        // The starting intent must carry extras, because getExtras returns null when there are
        // none and the next line would then throw.
        Bundle extras = getIntent().getExtras();
        edition = (EventsEntry) extras.getSerializable("edition");

        if (edition != null) {
            resetScreen();
        } else {
            // When there is neither an edition nor a non-empty id, no load starts and the screen
            // keeps the state its layout gives it.
            String editionid = (String) extras.getSerializable("editionid");
            if (editionid != null && !"".equals(editionid)) {
                // Runs the fetch off the UI thread. The answer comes back through CommCall with
                // the command "getnew".
                new prepareEventTask(editionid, this).execute();
            }

        }

    }

    /**
     * Populate the screen with the data of the edition to be displayed
     */
    private void resetScreen() {

        TextView e = (TextView) findViewById(R.id.txtTitle);

        e.setText(edition.getTitle());

        ColorUtils.setTitleColorWhiteBack(e);
        e = (TextView) findViewById(R.id.txtdate);
        // Two spaces separate the day/month/year part from the 24-hour time.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy  HH:mm", Locale.getDefault());
        e.setText(sdf.format(edition.getEventDate()));
        // An empty synopsis leaves its view as the layout defines it, so only non-empty text is
        // made visible.
        if (!("".equals(edition.getSinopse()))) {
            e = (TextView) findViewById(R.id.txtsinopse);
            e.setText(edition.getSinopse());
            e.setVisibility(View.VISIBLE);
        }

        ImageView imageView = (ImageView) findViewById(R.id.imgicon);
        final WebView mywebview = ((WebView) findViewById(R.id.webview));
        final WebSettings webSettings = mywebview.getSettings();
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setJavaScriptEnabled(true);
        mywebview.setBackgroundColor(ColorUtils.getColor("#00000000"));

        mywebview.setPadding(0, 0, 0, 0);
        if (edition.getDescription() != null && !edition.getDescription().equals("")) {
            // The wrapped HTML goes through loadData as Base64, so characters such as '#' or '%'
            // in the description are not read as URL syntax. Android's default charset is UTF-8,
            // which matches the declared charset.
            String encodedText = Base64.encodeToString(HtmlUtils.wrap(edition.getDescription()).getBytes(), Base64.DEFAULT);
            mywebview.loadData(encodedText, "text/html; charset=utf-8", "base64");
            // Every link tapped in the description is handed to another app through ACTION_VIEW.
            // Returning true keeps the WebView itself from navigating. If no app can open the URL,
            // the ActivityNotFoundException is printed and the tap does nothing.
            mywebview.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    if (Build.VERSION.SDK_INT < 24) {
                        // WebView calls only this overload below API level 24; open the link in an external app
                        try {
                            Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(it);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                    return true; // the link is always handled here instead of inside the WebView
                }

                @TargetApi(Build.VERSION_CODES.N)
                @Override
                public boolean shouldOverrideUrlLoading(final WebView view, final WebResourceRequest request) {
                    if (Build.VERSION.SDK_INT >= 24) {
                        // WebView calls this overload only from API level 24 (Android 7.0)
                        try {
                            Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(request.getUrl().toString()));
                            startActivity(it);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                    return true; // the link is always handled here instead of inside the WebView
                }

                // The content stays hidden behind the loading panel until the description has
                // rendered.
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    makePageVisible();
                }
            });

        } else {
            makePageVisible();
        }

        findViewById(R.id.divider_top).setVisibility(View.VISIBLE);
        // The second image is preferred. The first is used only when there is one image or the
        // second slot is null. For example, a list [a, null] has size 2, but index 1 is null, so a
        // is shown.
        if (edition.getImageFiles() != null) {
            if (edition.getImageFiles().size() > 1 && edition.getImageFiles().get(1) != null) {
                edition.getImageFiles().get(1).load(ImageUtils.getImageViewSetter(imageView));
            } else if (edition.getImageFiles().get(0) != null) {
                edition.getImageFiles().get(0).load(ImageUtils.getImageViewSetter(imageView));
            }
        }
    }

    // remove the loading panel
    private void makePageVisible(){
        // The visibility check means repeated calls leave the layout unchanged after the first.
        LoadingPanelUtil.hidePanel(this);
        View visibleLayout = findViewById(R.id.edition_content);
        if (visibleLayout.getVisibility() != View.VISIBLE) { // "unhides" content screen
            visibleLayout.setVisibility(View.VISIBLE);
        }
    }
    protected void onResume() {
        super.onResume();
        // Registers this screen as the current activity each time it returns to the foreground.
        Globals.setCurrentActivity(this);
    }

    /**
     * Listener for when the user clicks the edition's image
     *
     * @param v The clicked view component
     */
    public void previewImage(View v) {
        // Uses the same selection rule as resetScreen, so the preview opens the image that is
        // displayed. If opening fails, the error is only printed.
        ImageFile file = null;
        if (edition.getImageFiles() != null) {
            if (edition.getImageFiles().size() > 1 && edition.getImageFiles().get(1) != null) {
                file = edition.getImageFiles().get(1);
            } else if (edition.getImageFiles().get(0) != null) {
                file = edition.getImageFiles().get(0);
            }
        }
        if (file != null) {
            File f = file.getFile();
            try {
                DocumentUtils.openFile(this, f);
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

    }

    @Override
    public void CommCall(String comando, boolean ok, Object adicional) {
        // Only successful "getnew" replies are handled. Failures, other commands and XML that does
        // not parse leave the screen as it was.
        if (ok && comando.equals("getnew") ) {
            Document doc = ProcessXml.getDocumentFromXmlString((String) adicional);
            if (doc != null) {
                // The event is built from the node at /data/new in the reply.
                edition = new EventsEntry(ProcessXml.getNode(doc, "/data/new"));
                // The callback can arrive on a background thread, and views may only be changed on
                // the UI thread, so resetScreen is posted to the main looper.
                Handler mainHandler = new Handler(Looper.getMainLooper());
                Runnable myRunnable = new Runnable() {
                    @Override
                    public void run() {
                            resetScreen();
                    }
                };
                mainHandler.post(myRunnable);
            }
        }
    }

    /**
     * We need this one because NetworkOnMainThreadException is thrown when using internet connection in the UI thread
     */
    private static class prepareEventTask extends AsyncTask<Void, Void, Void> {

        private String editionId; // the id of the event to be loaded
        private ICommFeedback feedback; // the callback for getNew

        /**
         * Constructor for the task passing necessary data
         *
         * @param editionId The id of the event to be loaded
         * @param feedback  the callback for getNew
         */
        prepareEventTask(String editionId, ICommFeedback feedback) {
            this.editionId = editionId;
            this.feedback = feedback;
        }

        /**
         * The result is not returned here. getNew reports it to the activity through
         * feedback.CommCall, which is why this returns null.
         */
        protected Void doInBackground(Void... params) {
            DataComm.getNew(feedback, editionId);
            return null;
        }
    }
}
