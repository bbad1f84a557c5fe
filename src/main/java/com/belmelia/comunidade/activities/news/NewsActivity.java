/*
 * Lists the news items of one service. onCreate starts a background task that builds the
 * navigation drawer and fetches the interest list. If that list is null or empty, it shows a toast
 * and closes; otherwise setupSpinner keeps the interests the user has checked, and resetScreen
 * asks DataComm for the first page of news. The reply reaches CommCall, which parses it into the
 * news list and posts updateEntries to the main thread to fill the RecyclerView or show a
 * no-results message. Coming back from ChooseInterestsActivity with result code 10 runs the filter
 * and the request again.
 */
package com.belmelia.comunidade.activities.news;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belmelia.comunidade.R;
import com.belmelia.comunidade.activities.ChooseInterestsActivity;
import com.belmelia.comunidade.activities.NavigationDrawerActivityBase;
import com.belmelia.comunidade.connect.DataComm;
import com.belmelia.comunidade.connect.DataList;
import com.belmelia.comunidade.data.Interest;
import com.belmelia.comunidade.globals.Globals;
import com.belmelia.comunidade.listadapters.NewsRecyclerViewAdapter;
import com.belmelia.comunidade.listeners.ICommFeedback;
import com.belmelia.comunidade.services.InterestEntry;
import com.belmelia.comunidade.services.NewsEntry;
import com.belmelia.comunidade.services.ServiceData;
import com.belmelia.comunidade.utils.ColorUtils;
import com.belmelia.comunidade.utils.CustomToastUtils;
import com.belmelia.comunidade.utils.LoadingPanelUtil;
import com.belmelia.comunidade.utils.PreferencesUtil;
import com.belmelia.comunidade.utils.Utils;
import com.belmelia.comunidade.utils.XmlParserUtils;

import java.util.ArrayList;
import java.util.List;

public class NewsActivity extends NavigationDrawerActivityBase implements ICommFeedback {
    /**
     * Filled by the background task in doInBackground and read after onPostExecute.
     */
    List<InterestEntry> entries;
    private ServiceData father;
    private String tipo;
    private String entry = "";
    /**
     * Rebuilt by setupSpinner: first a placeholder with a null id and an empty title, then one
     * entry per checked interest.
     */
    List<myEntry> mentry = new ArrayList<>();
    private Activity act = this;
    List<NewsEntry> news = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_news);
        Bundle bundle = getIntent().getExtras();

        // May be absent; resetScreen replaces a null or blank value with "N".
        tipo = bundle.getString("tipo");
        // Required: its title, colour and id are dereferenced without a null check.
        father = (ServiceData) bundle.getSerializable("servicedata");
        // onPostExecute is posted to the main thread, so it cannot run before this onCreate
        // returns and the title below is set up.
        new prepareNewsTask().execute();

        Utils.setPageImages(this);

        TextView title = (TextView) findViewById(R.id.txtTitle);
        title.setText(father.getTitle());
        // Hidden until results arrive; updateEntries shows it only when there is at least one
        // item.
        title.setVisibility(View.INVISIBLE);

        title.setTextColor(ColorUtils.getColor(father.getColor(), Color.WHITE));
        ColorUtils.setTitleColor(title, father, "comunica");
    }

    @Override
    protected void onResume() {
        Globals.setCurrentActivity(this);
        super.onResume();
    }

    private void setupSpinner() {
        mentry = new ArrayList<>();

        mentry.add(new myEntry(null, ""));
        List<Interest> interests = PreferencesUtil.getInterests(this);
        // Keep only the interests the user has checked
        for (InterestEntry se : entries) {
            boolean flg = false;
            for (Interest ir : interests) {
                // An interest is kept when a stored interest with a matching code has checked
                // equal to 1. With entries A, B, C and stored B checked and C unchecked, mentry
                // becomes placeholder, B.
                if (ir.getCodigo() == se.getId()) {
                    if (ir.getChecked() == 1) {
                        flg = true;
                        break;
                    }
                }
            }

            if (flg) mentry.add(new myEntry(se.getId(), se.getTitle()));
        }

        // An empty entry and a null title make resetScreen fall back to the stored interest filter
        // and the service title.
        resetScreen("", null);
    }

    private void resetScreen(String myentry, String title) {
        LoadingPanelUtil.showPanel(act);

        TextView txttitle = (TextView) findViewById(R.id.txtTitle);
        txttitle.setText(((title == null) || (title.trim().length() == 0)) ?
                father.getTitle() : title);

        ColorUtils.setTitleColor(txttitle, father, "comunica");

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        // Page size comes from the default preferences, 10 when it has never been set.
        int pagelen = settings.getInt("key_pagelen", 10);

        if ("".equals(myentry) || myentry == null) {
            myentry = PreferencesUtil.getInterestsFiltered(this);
        }

        // The default is written back to the field, so later calls reuse it.
        if ((tipo == null) || (tipo.trim().length() == 0)) tipo = "N";

        // The fixed 0 and pagelen are the paging arguments, so each call asks for the same first
        // batch. The reply is delivered to CommCall as "getnews".
        DataComm.getNews(
                this,
                PreferencesUtil.getCustomer(this),
                String.valueOf(father.getId()),
                myentry,
                0,
                pagelen,
                tipo
        );
    }

    private void updateEntries() {
        View lblNoRecords = findViewById(R.id.no_results_message);
        if (news.size() > 0) {
            // A new adapter and layout manager are set on every reply, replacing the earlier list.
            RecyclerView.Adapter newsAdapter = new NewsRecyclerViewAdapter(news, father);
            RecyclerView newsRecyclerView = (RecyclerView) findViewById(R.id.list);
            newsRecyclerView.setLayoutManager(new LinearLayoutManager(this));
            newsRecyclerView.setAdapter(newsAdapter);
            newsRecyclerView.setVisibility(View.VISIBLE);
            newsRecyclerView.setItemViewCacheSize(20);
            newsRecyclerView.setDrawingCacheEnabled(true);
            newsRecyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
            if (lblNoRecords.getVisibility() == View.VISIBLE) {
                lblNoRecords.setVisibility(View.GONE);
            }

            findViewById(R.id.txtTitle).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.list).setVisibility(View.GONE);
            if (lblNoRecords.getVisibility() == View.GONE) {
                lblNoRecords.setVisibility(View.VISIBLE);
            }

            findViewById(R.id.txtTitle).setVisibility(View.INVISIBLE);
        }

        // The loading panel shown by resetScreen or onActivityResult is hidden in both branches.
        LoadingPanelUtil.hidePanel(this);
    }

    public void onChooseInterest(View view) {
        Intent intent = new Intent(this, ChooseInterestsActivity.class);
        // Request code 10 is the one onActivityResult checks, together with result code 10.
        startActivityForResult(intent, 10);
    }

    private class prepareNewsTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            // Both the drawer setup and the interest fetch run here on the background thread.
            onCreateDrawer(father);
            entries = DataList.getInterests();
            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            // Without interests no filter can be built, so the screen tells the user and closes.
            if ((entries == null) || (entries.size() == 0)) {
                CustomToastUtils.getInstance().makeToast(
                        getApplicationContext(),
                        getString(R.string.unable_to_comunicate_with_server_try_later),
                        Toast.LENGTH_SHORT
                );

                finish();
            } else {
                setupSpinner();
            }
        }
    }

    @Override
    public void CommCall(String command, boolean ok, Object result) {
        if (command.equals("getnews")) {
            // The list is reset before parsing, so a failed reply leaves no stale entries behind
            // and shows the no-results message.
            news = new ArrayList<>();
            if (ok) {
                news = XmlParserUtils.getInstance().parseNewsListXML((String) result);
            }

            // The view update is posted to the main looper because this callback may arrive off
            // the UI thread.
            Handler mainHandler = new Handler(Looper.getMainLooper());
            Runnable myRunnable = new Runnable() {
                @Override
                public void run() {
                    updateEntries();
                }
            };
            mainHandler.post(myRunnable);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if ((requestCode == 10) && (resultCode == 10)) {
            // The old list is hidden and the loading panel shown while the filter and the request
            // run again.
            findViewById(R.id.list).setVisibility(View.GONE);
            LoadingPanelUtil.showPanel(this);
            setupSpinner();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Pairs an interest id with its title; toString returns the title, so any text rendering of
     * the entry shows it.
     */
    private class myEntry {
        private String title;
        private Long id;

        public myEntry(Long id, String title) {
            this.id = id;
            this.title = title;
        }

        @Override
        public String toString() {
            return getTitle();
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public Long getId() {
            return id;
        }

        public void setId(Long id) {
            this.id = id;
        }
    }
}
