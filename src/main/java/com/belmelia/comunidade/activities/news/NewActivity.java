/*
 * Shows one news item full screen: its title, date, optional synopsis, an HTML body in a WebView,
 * one image and an optional share bar. The item either arrives whole as a serialized NewsEntry in
 * the intent extras and is drawn at once by resetScreen, or arrives as an id string, in which case
 * a background task asks DataComm for it. CommCall then parses the XML reply into the edition
 * field and posts resetScreen to the main thread. makePageVisible hides the loading panel and
 * reveals the content once the WebView finishes the body, or at once when there is no body. All
 * the view-filling and click methods read the edition field.
 */
package com.belmelia.comunidade.activities.news;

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
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.belmelia.comunidade.R;
import com.belmelia.comunidade.application.App;
import com.belmelia.comunidade.connect.DataComm;
import com.belmelia.comunidade.connect.ProcessXml;
import com.belmelia.comunidade.globals.Config;
import com.belmelia.comunidade.globals.Globals;
import com.belmelia.comunidade.listeners.ICommFeedback;
import com.belmelia.comunidade.services.ImageFile;
import com.belmelia.comunidade.services.NewsEntry;
import com.belmelia.comunidade.utils.ColorUtils;
import com.belmelia.comunidade.utils.DocumentUtils;
import com.belmelia.comunidade.utils.HtmlUtils;
import com.belmelia.comunidade.utils.ImageUtils;
import com.belmelia.comunidade.utils.LoadingPanelUtil;
import com.belmelia.comunidade.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.w3c.dom.Document;

public class NewActivity extends Activity implements ICommFeedback {

    /**
     * Set from the intent extra or from the parsed server reply. It stays null until one of them
     * arrives, and every method that fills views or handles a click dereferences it.
     */
    private NewsEntry edition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_new);

        Utils.setPageImages(this);

        // The activity expects extras, because both branches below read from this bundle without
        // checking it.
        Bundle bundle = getIntent().getExtras();

        edition = (NewsEntry) bundle.getSerializable("edition");
        if (edition != null) {
            resetScreen();
        } else {
            // The id is read with getSerializable and cast to String. A missing or empty id starts
            // no request, so the screen is never filled.
            String id = (String) bundle.getSerializable("editionid");
            if (id != null && !"".equals(id)) {
                // The activity is passed as the feedback target, so the server reply comes back
                // through CommCall.
                new prepareNewTask(id, this).execute();
            }
        }
    }

    private void resetScreen() {
        TextView title = findViewById(R.id.txtTitle);
        title.setText(edition.getTitle());
        ColorUtils.setTitleColorWhiteBack(title);

        title = findViewById(R.id.txtdate);
        // Formats as two-digit day/month, four-digit year, two spaces, then 24-hour hours:minutes.
        DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy  HH:mm", Locale.getDefault());
        title.setText(dateFormat.format(edition.getDate()));

        // The synopsis view is changed only when the text is not exactly empty; otherwise it keeps
        // the visibility from the layout.
        if (!"".equals(edition.getSinopse())) {
            TextView txtview = findViewById(R.id.txtsinopse);
            txtview.setText(edition.getSinopse());
            ColorUtils.setLabelColorWhiteBack(txtview);
            txtview.setVisibility(View.VISIBLE);
        }

        ImageView img = findViewById(R.id.imgicon);

        final WebView webview = findViewById(R.id.webview);
        webview.getSettings().setSupportZoom(true);
        webview.getSettings().setBuiltInZoomControls(false);
        // Together with the wide viewport and overview mode below, these settings make the page
        // fit the screen width with zoom allowed but no on-screen zoom buttons.
        webview.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
        webview.getSettings().setLoadWithOverviewMode(true);
        webview.getSettings().setUseWideViewPort(true);
        webview.getSettings().setJavaScriptEnabled(true);
        // Fully transparent, so the activity's own background shows behind the article.
        webview.setBackgroundColor(ColorUtils.getColor("#00000000"));
        webview.setPadding(0, 0, 0, 0);

        if (edition.getDescription() != null && !edition.getDescription().equals("")) {
            // The wrapped HTML is base64-encoded so loadData treats it as one encoded payload. The
            // bytes come from the platform default charset, which is UTF-8 on Android and matches
            // the declared charset.
            String base64Encoded = Base64.encodeToString(HtmlUtils.wrap(edition.getDescription()).getBytes(), Base64.DEFAULT);
            webview.loadData(base64Encoded,"text/html; charset=utf-8", "base64");
            // Links inside the article open in an external app instead of the WebView
            webview.setWebViewClient(new WebViewClient(){
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // WebView calls this String overload only below API N and the request overload
                    // from N up. Each checks the SDK so a link is launched once. Returning true
                    // keeps the WebView on the article; when no app handles the link, the error is
                    // only logged.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                    return true;
                }

                @TargetApi(Build.VERSION_CODES.N)
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(request.getUrl().toString()));
                            startActivity(intent);
                        }  catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                    return true;
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // Reveals the content only after the body has rendered, so a half-drawn page
                    // is not shown.
                    makePageVisible();
                }
            });
        } else {
            // With no body, nothing will fire onPageFinished, so the page must be revealed here.
            makePageVisible();
        }

        findViewById(R.id.divider_top).setVisibility(View.VISIBLE);

        // The second image is preferred when the list holds more than one and it is non-null;
        // otherwise the first is used. With three images, index 1 is shown. With one image, size >
        // 1 fails and index 0 is shown.
        if (edition.getImageFiles() != null) {
            if (edition.getImageFiles().size() > 1 && edition.getImageFiles().get(1) != null) {
                ImageFile image = edition.getImageFiles().get(1);
                image.load(ImageUtils.getImageViewSetter(img));
            } else if (edition.getImageFiles().get(0) != null) {
                ImageFile image = edition.getImageFiles().get(0);
                image.load(ImageUtils.getImageViewSetter(img));
            }
        }

        setupToolbar();

        BottomNavigationView navbar = findViewById(R.id.navigation);
        Config conf = null;
        if (Globals.getStructure() != null) {
            conf = Globals.getStructure().getConfig("comunica.sharing");
        }

        // Sharing defaults to off when there is no loaded structure, no "comunica.sharing" config
        // or no value.
        String value = "n";
        if (conf != null && conf.getValue() != null) value = conf.getValue();
        value = value.toLowerCase();

        // The match is case-insensitive because of the lowercasing above. "Sim" becomes "sim" and
        // shows the bar; any other value, such as "no", hides it.
        boolean dosharing = value.equals("s") || value.equals("sim") || value.equals("yes") || value.equals("y") || value.equals("mostrar");

        if (navbar != null) {
            navbar.setVisibility(dosharing ? View.VISIBLE : View.GONE);

            navbar.setOnNavigationItemSelectedListener(
                    new BottomNavigationView.OnNavigationItemSelectedListener() {

                        @Override
                        public boolean onNavigationItemSelected(MenuItem item) {

                            switch (item.getItemId()) {
                                case R.id.navigation_share:
                                    // The shared text is the server address plus "/display?id="
                                    // and the item id, sent as plain text through a chooser.
                                    String txt = App.getServerAddress() + "/display?id=" + edition.getId();
                                    Intent sendIntent = new Intent();
                                    sendIntent.setAction(Intent.ACTION_SEND);
                                    sendIntent.setType("text/plain");
                                    sendIntent.putExtra(Intent.EXTRA_TEXT, txt);
                                    startActivity(Intent.createChooser(sendIntent, "Partilhar"));
                                    return true;
                            }
                            // Returning false for any other item tells the bar not to mark it as
                            // selected.
                            return false;
                        }
                    });
        }
    }

    private void makePageVisible() {
        LoadingPanelUtil.hidePanel(this);

        // The visibility check makes repeated calls harmless.
        View v = findViewById(R.id.edition_content);
        if (v.getVisibility() != View.VISIBLE) {
            v.setVisibility(View.VISIBLE);
        }
    }

    private void setupToolbar() {
        ImageView img = findViewById(R.id.imgGps);
        if (img != null) {
            // The GPS icon follows the item's flag, but the whole newToolbar layout is hidden just
            // after, whatever that flag is.
            img.setVisibility(edition.isGps() ? View.VISIBLE : View.GONE);
        }

        RelativeLayout layout = findViewById(R.id.newToolbar);
        if (layout != null) {
            layout.setVisibility(View.GONE);
        }
    }

    public void goToGps(View v) {
        // Builds a navigation URI of the form "latitude,longitude" and restricts the intent to the
        // Google Maps package.
        Uri gmmIntentUri = Uri.parse("google.navigation:q=" + edition.getLatitude() + "," + edition.getLongitude());
        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
        mapIntent.setPackage("com.google.android.apps.maps");
        startActivity(mapIntent);
    }

    public void previewImage(View view) {

        // Picks the image by the same rule as resetScreen, so the preview opens the picture that
        // is on screen.
        ImageFile imagefile = null;
        if (edition.getImageFiles() != null) {
            if (edition.getImageFiles().size() > 1 && edition.getImageFiles().get(1) != null) {
                imagefile = edition.getImageFiles().get(1);
            } else if (edition.getImageFiles().get(0) != null) {
                imagefile = edition.getImageFiles().get(0);
            }
        }

        if (imagefile != null) {
            File fle = imagefile.getFile();
            try {
                // An IOException from opening the file is only logged, and the screen stays as it
                // is.
                DocumentUtils.openFile(this, fle);
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers this screen as the current activity on every resume, including the return from
        // an opened link or file.
        Globals.setCurrentActivity(this);
    }

    @Override
    public void CommCall(String command, boolean ok, Object result) {
        // Only a successful "getnew" reply is handled. A failure, another command or XML that will
        // not parse leaves the screen untouched.
        if (ok) {
            if (command.equals("getnew")) {
                Document document = ProcessXml.getDocumentFromXmlString((String) result);
                if (document == null) return;

                // The item is built from the node at "/data/new" in the reply.
                edition = new NewsEntry(
                        ProcessXml.getNode(
                                document,
                                "/data/new"
                        )
                );

                // The reply may arrive off the UI thread, so the view work is posted to the main
                // looper.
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
     * Runs the network request off the main thread. DataComm.getNew receives the feedback target
     * and reports back through its CommCall.
     */
    private static class prepareNewTask extends AsyncTask<Void, Void, Void> {

        private String editionId;
        private ICommFeedback feedback;

        prepareNewTask(String editionId, ICommFeedback feedback) {
            this.editionId = editionId;
            this.feedback = feedback;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            DataComm.getNew(feedback, editionId);
            return null;
        }
    }
}
