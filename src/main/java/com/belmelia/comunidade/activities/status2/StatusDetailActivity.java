/*
 * Shows the detail of one request in a tabbed pager. onCreate reads the "rid", "moduleid" and
 * "target" extras and asks DataComm for the detail, passing this activity as the ICommFeedback
 * listener. A successful "getrequestdetail" reply reaches CommCall, which parses one XML string
 * into the settings and the detail, then builds the pager and the title on the main thread. The
 * public saveCommentRequest, restartActivity and setDateFormat are for other code that holds this
 * activity.
 */
package com.belmelia.comunidade.activities.status2;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.belmelia.comunidade.R;
import com.belmelia.comunidade.connect.DataComm;
import com.belmelia.comunidade.listadapters.StatusDetailViewPagerAdapter;
import com.belmelia.comunidade.listeners.ICommFeedback;
import com.belmelia.comunidade.objects.StatusRequestDetail;
import com.belmelia.comunidade.objects.StatusSettings;
import com.belmelia.comunidade.utils.LoadingPanelUtil;
import com.belmelia.comunidade.utils.PreferencesUtil;
import com.belmelia.comunidade.utils.Utils;
import com.belmelia.comunidade.utils.XmlParserUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class StatusDetailActivity extends AppCompatActivity implements ICommFeedback {

    private StatusSettings statusSettings;
    private StatusRequestDetail requestDetail;
    private StatusDetailViewPagerAdapter adapter;
    private String target;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android only accepts window features before content is added, so this must stay ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_status_detail);
        hideActionBar();

        Bundle extras = getIntent().getExtras();
        // A missing key yields "" rather than null, so the request still goes out with empty ids.
        String rid = extras.getString("rid", "");
        String moduleid = extras.getString("moduleid", "");
        // Kept for the pager set-up after the reply arrives; only "comment" selects the second
        // page.
        target = extras.getString("target", "");

        Utils.setPageImages(this);
        getRequestDetail(rid, moduleid);
    }

    @Override
    public void CommCall(String service, boolean status, Object results) {
        // Replies from other services and failed replies are ignored, so the screen stays without
        // a pager.
        if (service.equals("getrequestdetail") && status) {
            String xml = (String) results;
            // Settings and detail both come from the same XML reply.
            statusSettings = XmlParserUtils.getInstance().parseStatusSettings(xml);
            requestDetail = XmlParserUtils.getInstance().parseStatusRequestDetail(xml);
            // Both are posted to the main queue in this order, so the pager is built before the
            // title is set; both read the two fields assigned just above.
            updateDetalhe();
            updateSetting();
        }
    }

    private void hideActionBar() {
        try {
            if (getSupportActionBar() != null) {
                getSupportActionBar().hide();
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    private void updateSetting() {
        // Posting to the main looper keeps the view changes on the UI thread, whichever thread
        // delivered the reply.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {

                // The title colour is applied only when the setting is present and is not the text
                // "null"; otherwise the layout's colour stays.
                TextView title = (TextView) findViewById(R.id.txtTitle);
                title.setText(statusSettings.getModuletitle());

                //Color
                if (statusSettings.getModuletitlecolor() != null && !statusSettings.getModuletitlecolor().equals("null"))
                    title.setTextColor(Color.parseColor(statusSettings.getModuletitlecolor()));
            }
        });
    }

    private void updateDetalhe() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The panel is shown and hidden inside this one runnable, around the pager set-up.
                LoadingPanelUtil.showPanel(StatusDetailActivity.this);

                adapter = new StatusDetailViewPagerAdapter(getSupportFragmentManager(), requestDetail, statusSettings);

                ViewPager viewPager = findViewById(R.id.fragment);
                viewPager.setAdapter(adapter);

                viewPager.setVisibility(View.VISIBLE);
                // "comment" opens page index 1; any other value, including "", opens page 0.
                viewPager.setCurrentItem(target.equals("comment") ? 1 : 0);

                TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_layout);
                // Linked after the adapter is set, so the tabs take their titles from it.
                tabLayout.setupWithViewPager(viewPager);

                //Color
                if (statusSettings.getModuleitemscolor() != null && !statusSettings.getModuleitemscolor().equals("null")) {
                    // Normal and selected text get the same colour, so only the indicator marks
                    // the selected tab.
                    tabLayout.setTabTextColors(Color.parseColor(statusSettings.getModuleitemscolor()), Color.parseColor(statusSettings.getModuleitemscolor()));
                    tabLayout.setSelectedTabIndicatorColor(Color.parseColor(statusSettings.getModuleitemscolor()));
                }

                LoadingPanelUtil.hidePanel(StatusDetailActivity.this);
            }
        });
    }

    /**
     * CommCall acts only on "getrequestdetail" replies, so nothing here handles the reply to this
     * save.
     */
    public void saveCommentRequest(String requestId, String message) {
        DataComm.saveCommentRequest(this, PreferencesUtil.getCustomer(this), requestId, message);
    }

    private void getRequestDetail(String requestId, String customerModuleId) {
        DataComm.getRequestDetail(this, PreferencesUtil.getCustomer(this), requestId, customerModuleId);
    }

    /**
     * Restarts with the same Intent, so the same extras are read again and the detail is fetched
     * anew.
     */
    public void restartActivity() {
        Intent intent = getIntent();
        finish();
        startActivity(intent);
    }

    /**
     * Reformats from "yyyy-MM-dd HH:mm:ss.SSS" to "dd-MM-yyyy HH:mm", dropping seconds and
     * milliseconds; if parsing fails, the input is returned unchanged.
     */
    public String setDateFormat(String mDate) {
        String result = mDate;
        SimpleDateFormat formatador;
        try {
            formatador = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
            Date data = formatador.parse(mDate);
            formatador = new SimpleDateFormat("dd-MM-yyyy HH:mm");
            result = formatador.format(data);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }
}
