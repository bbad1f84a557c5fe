/*
 * Displays one landmark from the "landmark" extra: its title, an optional synopsis, an image, an
 * HTML description in a WebView and a button that toggles a narration clip. The narration file
 * starts loading at creation, and playsound refuses to play until the file reports it is loaded.
 * The mplocucao field also serves as play state: non-null means a clip is active, and
 * toggleMediaButton picks the button icon from it. Links tapped in the description are handed to
 * an ACTION_VIEW intent instead of navigating the WebView, and onDestroy releases any player still
 * held.
 */
package com.belmelia.comunidade.activities.landmark;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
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
import android.widget.Toast;

import com.belmelia.comunidade.R;
import com.belmelia.comunidade.globals.Globals;
import com.belmelia.comunidade.services.ImageFile;
import com.belmelia.comunidade.services.LandmarkData;
import com.belmelia.comunidade.services.ServiceData;
import com.belmelia.comunidade.utils.ColorUtils;
import com.belmelia.comunidade.utils.CustomToastUtils;
import com.belmelia.comunidade.utils.HtmlUtils;
import com.belmelia.comunidade.utils.ImageUtils;
import com.belmelia.comunidade.utils.Utils;

public class LandmarkDetailActivity extends Activity {

    private LandmarkData landmark;
    private MediaPlayer mplocucao;
    private ServiceData father;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.fragment_landmark_detail);

        Utils.setPageImages(this);

        Bundle bundle = getIntent().getExtras();

        // The bundle is used without a null check, so the launching intent must carry extras with
        // a "landmark" entry.
        landmark = (LandmarkData) bundle.getSerializable("landmark");
        father = (ServiceData) bundle.getSerializable("servicedata");

        TextView title = (TextView) findViewById(R.id.txtTitle);
        ColorUtils.setTitleColorWhiteBack(title);

        title.setText(landmark.getTitle());

        // Loading starts here so the audio has time to arrive before the button is tapped;
        // playsound checks isLoaded.
        if (landmark.getLocucao() != null)
            landmark.getLocucao().load();

        if (landmark.getSinopse() != null && !landmark.getSinopse().equals("")) {

            TextView txtsinopse = (TextView) findViewById(R.id.txtsinopse);

            txtsinopse.setText(landmark.getSinopse());
            ColorUtils.setLabelColorWhiteBack(txtsinopse);
            txtsinopse.setVisibility(View.VISIBLE);

        }

        if (landmark.getImageFile() != null) {
            ImageView imgLocal = (ImageView) findViewById(R.id.imgicon);
            landmark.getImageFile().load(ImageUtils.getImageViewSetter(imgLocal));
        }

        View btnLocucao = findViewById(R.id.btnLocucao);
        if (btnLocucao != null) {
            // Hiding the button when there is no narration means the click below never passes a
            // null file to playsound.
            btnLocucao.setVisibility((landmark.getLocucao() == null) ? View.GONE : View.VISIBLE);
            btnLocucao.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    playsound(landmark.getLocucao());
                }
            });
        }


        WebView wbvDados = (WebView) findViewById(R.id.webview);

        wbvDados.getSettings().setSupportZoom(true);
        wbvDados.getSettings().setBuiltInZoomControls(false);
        wbvDados.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);

        wbvDados.getSettings().setLoadWithOverviewMode(true);
        wbvDados.getSettings().setUseWideViewPort(true);

        wbvDados.getSettings().setJavaScriptEnabled(true);

        // A fully transparent colour lets the layout background show behind the HTML.
        wbvDados.setBackgroundColor(ColorUtils.getColor("#00000000"));
        wbvDados.setPadding(0, 0, 0, 0);

        if (landmark.getDescription() != null && !landmark.getDescription().equals("")) {
            String data64;

            // The wrapped HTML is base64-encoded and loaded with the "base64" encoding, so
            // characters such as '#' or '%' in the markup are not read as URL syntax.
            data64 = Base64.encodeToString(HtmlUtils.wrap(landmark.getDescription()).getBytes(), Base64.DEFAULT);
            wbvDados.loadData(data64, "text/html; charset=utf-8", "base64");

            // The client is only installed when there is a description to show.
            wbvDados.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {

                    // Each override acts only on the API levels where the system calls it: the
                    // String form below 24 and the request form from 24. This way a link opens
                    // once. Both return true, so the WebView never leaves the description.
                    if (android.os.Build.VERSION.SDK_INT < 24) {

                        try {

                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(intent);

                        } catch (android.content.ActivityNotFoundException activityNotFoundException) {
                            // When no app can handle the URL, the tap is only logged.
                            activityNotFoundException.printStackTrace();
                        }

                    }
                    return true;
                }

                @Override
                @TargetApi(Build.VERSION_CODES.N)
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {

                    if (android.os.Build.VERSION.SDK_INT >= 24) {

                        try {

                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(request.getUrl().toString()));
                            startActivity(intent);

                        } catch (android.content.ActivityNotFoundException activityNotFoundException) {
                            activityNotFoundException.printStackTrace();
                        }

                    }

                    return true;
                }

                @Override
                public void onPageFinished(WebView view, String url) {

                    super.onPageFinished(view, url);

                }
            });

        }

    }

    /**
     * Works as a toggle. With a player active, the first branch stops and frees it and returns
     * without starting again; otherwise a new player starts. For example, a first tap plays with
     * the sound-on icon, and a second tap stops with the sound-off icon.
     */
    public void playsound(ImageFile arquivo) {

        if (mplocucao != null) {
            if (mplocucao.isPlaying())
                mplocucao.stop();
            mplocucao.release();
            mplocucao = null;

            toggleMediaButton();

            return;
        }

        // arquivo is dereferenced without a null check; the button that calls this is hidden when
        // there is no narration.
        if (!arquivo.isLoaded()) {
            CustomToastUtils.getInstance().makeToast(this, this.getString(R.string.audio_not_ready_try_again), Toast.LENGTH_LONG);
            return;
        }

        // MediaPlayer.create prepares the player synchronously from the local file.
        mplocucao = MediaPlayer.create(this, Uri.fromFile(arquivo.getFile()));
        mplocucao.start();

        // When the clip ends on its own, the player is freed and the icon reset, leaving the same
        // state as a manual stop.
        mplocucao.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mplocucao.release();
                mplocucao = null;
                toggleMediaButton();
            }
        });

        toggleMediaButton();
    }

    /**
     * Reads the play state from mplocucao, so call it only after that field has changed.
     */
    private void toggleMediaButton() {

        ImageView img = (ImageView) findViewById(R.id.btnLocucao);

        if (mplocucao == null)
            img.setImageResource(R.drawable.ic_sound_off);
        else
            img.setImageResource(R.drawable.ic_sound_on);

    }

    @Override
    protected void onResume() {
        super.onResume();
        Globals.setCurrentActivity(this);
    }

    @Override
    protected void onDestroy() {

        // Stopping and releasing here keeps audio from playing after the screen closes and frees
        // the native player.
        if (mplocucao != null) {
            if (mplocucao.isPlaying())
                mplocucao.stop();
            mplocucao.release();
            mplocucao = null;
        }
        super.onDestroy();

    }

}
