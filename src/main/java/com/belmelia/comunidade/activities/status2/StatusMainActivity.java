/*
 * Lists the user's requests for one service module and lets the user filter them by state.
 * onCreate starts two DataComm calls, for states and for requests. Their replies reach CommCall in
 * either order: the requests reply creates the pager adapter, and the states reply refreshes that
 * adapter only if it already exists. statesList is shared by the adapter, the filter dialog and
 * onActivityResult. The dialog's checkboxes edit the States objects in place. OK sends the checked
 * ids to the server and refreshes the pages, while Cancel puts back clones taken when the dialog
 * opened.
 */
package com.belmelia.comunidade.activities.status2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BlendMode;
import android.graphics.BlendModeColorFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.belmelia.comunidade.R;
import com.belmelia.comunidade.connect.DataComm;
import com.belmelia.comunidade.listadapters.StatusMainViewPagerAdapter;
import com.belmelia.comunidade.listeners.ICommFeedback;
import com.belmelia.comunidade.objects.States;
import com.belmelia.comunidade.objects.StatusRequest;
import com.belmelia.comunidade.objects.StatusSettings;
import com.belmelia.comunidade.services.ServiceData;
import com.belmelia.comunidade.utils.ColorUtils;
import com.belmelia.comunidade.utils.LoadingPanelUtil;
import com.belmelia.comunidade.utils.PreferencesUtil;
import com.belmelia.comunidade.utils.Utils;
import com.belmelia.comunidade.utils.XmlParserUtils;

import java.util.ArrayList;
import java.util.List;

public class StatusMainActivity extends AppCompatActivity implements ICommFeedback {

    /**
     * onActivityResult accepts a returned states list only for this request code together with
     * RESULT_OK.
     */
    private final int REQUEST_STATUS_FILTER = 1001;
    private ServiceData serviceData;
    private String filterTitle;
    private StatusSettings statusSettings;
    private StatusMainViewPagerAdapter adapter;
    /**
     * Both lists start empty rather than null, so the adapter and onfilterClick's isEmpty check
     * work before any reply arrives.
     */
    private List<StatusRequest> requestList = new ArrayList<>();
    private List<States> statesList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_status_main);
        hideActionBar();
        // The states request can go out before the extras are read, but the requests call needs
        // serviceData and so must follow it.
        getStatesByCustomer();

        Bundle extras = getIntent().getExtras();
        serviceData = (ServiceData) extras.getSerializable("servicedata");

        Utils.setPageImages(this);
        getRequestByRequester();
        // The panel is hidden by updateMain once the requests reply succeeds; a failed reply
        // closes the screen instead.
        LoadingPanelUtil.showPanel(StatusMainActivity.this);
    }

    @Override
    public void CommCall(String service, boolean status, Object results) {
        // A failed requests reply closes the screen with a message; a failed states reply is
        // ignored.
        if (service.equals("getrequestsbyrequester") && status) {
            statusSettings = XmlParserUtils.getInstance().parseStatusSettings(results.toString());
            requestList = XmlParserUtils.getInstance().parseStatusRequests(results.toString());
            updateMain();
            updateSettings();
        } else if (service.equals("getrequestsbyrequester")) {
            Utils.finishAndClose(this, getString(R.string.unable_comunicate_with_server), true);
        }

        if (service.equals("getstatesbycustomer") && status) {
            // The filter title comes from settings parsed out of the states reply, not from
            // statusSettings, which holds the requests reply.
            filterTitle = XmlParserUtils.getInstance().parseStatusSettings(results.toString()).getFiltertitle();
            statesList = XmlParserUtils.getInstance().parseStates(results.toString());

            // An empty list also leaves this false, so the no-filter message shows then too.
            boolean hasChecked = false;
            for (States states: statesList) {
                if (states.getChecked()) {
                    hasChecked = true;
                    break;
                }
            }
            if (!hasChecked)
                showDialogNoFilter();
            // The requests may have come first: their pages are redrawn with the states.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // If the requests have not arrived yet, updateMain later builds the adapter
                    // from the statesList assigned above.
                    if (adapter != null) updateAdapter();
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_STATUS_FILTER) {
            if (data != null) {
                String statesListJson = data.getStringExtra("statesListJson");
                // Replaces statesList with new objects decoded from the JSON extra. No post is
                // needed, since onActivityResult already runs on the UI thread.
                statesList = getGsonBuilder().fromJson(statesListJson, new TypeToken<ArrayList<States>>() {
                }.getType());
                updateAdapter();
            }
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

    private void updateAdapter() {
        // A TabLayout linked to a pager rebuilds its tabs when the adapter's data changes, which
        // drops their icons, so the icons are set again afterwards.
        adapter.updateBundle(statesList, requestList, statusSettings);
        adapter.notifyDataSetChanged();
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        adapter.setTabsIcons(tabLayout);
    }

    private void updateSettings() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {

                // Falls back to the service's own title when the module title is empty or the text
                // "null".
                String moduleTitle = statusSettings.getModuletitle().isEmpty() || statusSettings.getModuletitle().equals("null") ? serviceData.getTitle() : statusSettings.getModuletitle();

                // White is the default unless a colour other than empty or "null" is given.
                int moduleColor = Color.WHITE;
                if (!statusSettings.getModuletitlecolor().isEmpty() && !statusSettings.getModuletitlecolor().equals("null"))
                    moduleColor = Color.parseColor(statusSettings.getModuletitlecolor());

                TextView title = (TextView) findViewById(R.id.txtTitle);
                title.setText(moduleTitle);
                title.setTextColor(moduleColor);

                //Update color tabs
                TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_layout);
                // In CommCall, updateSettings is posted after updateMain, so the adapter exists
                // when this runs.
                adapter.setTabsIcons(tabLayout);
                adapter.setTabsIconsColor(tabLayout,
                        Color.parseColor(statusSettings.getRequestslisticoncolor()),
                        Color.parseColor(statusSettings.getGraphiconcolor()),
                        Color.parseColor(statusSettings.getMapiconcolor()));

                //Filter icon color
                ImageView filterIcon = (ImageView) findViewById(R.id.filter_chart_button);
                setFilterIconColor(filterIcon, Color.parseColor(statusSettings.getFiltericoncolor()));
            }
        });
    }

    private void updateMain() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {

                // The adapter receives statesList as it stands now; later filter changes reach it
                // through updateBundle.
                adapter = new StatusMainViewPagerAdapter(getSupportFragmentManager(), statesList, requestList, statusSettings);
                ViewPager viewPager = findViewById(R.id.fragment);
                viewPager.setAdapter(adapter);

                viewPager.setVisibility(View.VISIBLE);
                TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_layout);
                tabLayout.setupWithViewPager(viewPager);

                //Color
                tabLayout.setSelectedTabIndicatorColor(Color.parseColor(statusSettings.getModuleitemscolor()));
                // Icons are set after setupWithViewPager, because that call creates the tabs.
                adapter.setTabsIcons(tabLayout);

                LoadingPanelUtil.hidePanel(StatusMainActivity.this);
            }
        });
    }

    public void setFilterVisible(boolean visible) {
        // GONE also frees the button's space in the layout.
        setVisibility(findViewById(R.id.filter_chart_button), visible);
    }

    private void getRequestByRequester() {
        // The module id from serviceData is sent as a string.
        DataComm.getRequestByRequester(this, PreferencesUtil.getCustomer(this), "R", String.valueOf(serviceData.getId()));
    }

    private void getStatesByCustomer() {
        DataComm.getStatesByCustomer(this, PreferencesUtil.getCustomer(this));
    }

    private void saveRequesterStates(String ids) {
        // ids is the comma-separated list built by getCheckedStatesId.
        DataComm.saveRequesterStates(this, PreferencesUtil.getCustomer(this), ids);
    }

    public void onfilterClick(View view) {
        // No dialog opens until the states have loaded, or when there are none.
        if (statesList.isEmpty()) return;
        showDialogFilterPicker();
    }

    private void setVisibility(View view, boolean visible) {
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private Gson getGsonBuilder() {
        return new GsonBuilder()
                .setPrettyPrinting()
                .disableHtmlEscaping()
                .create();
    }

    private void showDialogNoFilter() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {

                AlertDialog.Builder builder = new AlertDialog.Builder(StatusMainActivity.this);
                builder.setMessage(R.string.status_no_filter);

                builder.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                builder.setCancelable(true);
                builder.show();
            }
        });
    }

    private void showDialogFilterPicker() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Clones are taken before any checkbox edits, so Cancel can restore the earlier
                // choice.
                List<States> statesBackupList = getStatesBackup();

                // Used as the left margin of each checkbox row.
                int padding = 35;
                View view = View.inflate(StatusMainActivity.this, R.layout.alertdialog_status_filter, null);
                LinearLayout.LayoutParams imageLayoutParam = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                imageLayoutParam.setMargins(padding, 20, 0, 10);
                LinearLayout lnrChecksList = view.findViewById(R.id.lnrChecksList);

                //All Status
                boolean isAllStates = true;
                // The select-all box starts checked only when every state is checked.
                for (States states : statesList) {
                    if (!states.getChecked()) {
                        isAllStates = false;
                        break;
                    }
                }
                // Select-all is added first, at child index 0, which changeAllStatusCheckBox
                // relies on.
                lnrChecksList.addView(getAllStatusCheckBox(imageLayoutParam, lnrChecksList, isAllStates));

                //Status
                for (States states : statesList) {
                    lnrChecksList.addView(getStatusCheckBox(imageLayoutParam, lnrChecksList, states));
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(StatusMainActivity.this);
                builder.setTitle(filterTitle);
                builder.setView(lnrChecksList);

                builder.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The checkboxes have already written their values into the objects in
                        // statesList, so OK only reads them before saving and refreshing.
                        String ids = getCheckedStatesId(statesList);
                        saveRequesterStates(ids);
                        updateAdapter();
                    }
                });

                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel swaps in the clones, undoing the edits the checkboxes made to the
                        // original objects.
                        statesList = statesBackupList;
                    }
                });

                builder.setCancelable(true);
                builder.show();
            }
        });
    }

    private List<States> getStatesBackup() {
        List<States> bkp = new ArrayList<>();
        for (States s : statesList) {
            // Each element is cloned rather than the list copied, because the checkboxes change
            // the original objects in place.
            bkp.add(s.clone());
        }
        return bkp;
    }

    private View getStatusCheckBox(LinearLayout.LayoutParams imageLayoutParam, LinearLayout lnrChecksList, States status) {
        View view = View.inflate(this, R.layout.custom_status_checkbox, null);

        View colorDisplay = view.findViewById(R.id.color_display);
        colorDisplay.setBackgroundColor(ColorUtils.getColor(status.getColor()));

        CheckBox check = view.findViewById(R.id.checkbox);
        check.setChecked(status.getChecked());
        // The States tag tells the listeners a state row apart from the select-all row, whose tag
        // is a Boolean.
        check.setTag(status); //Obj state
        check.setText(status.getTitle());
        check.setPadding(15, 0, 15, 0);
        check.setLayoutParams(imageLayoutParam);
        check.setTextSize(16);

        check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (compoundButton.getTag() instanceof States) {
                    ((States) compoundButton.getTag()).setChecked(isChecked);
                }

                // Checking a row rescans every row and ticks select-all only if all states are
                // checked; unchecking any row clears it.
                if (isChecked) {
                    //See if all are checked
                    boolean isAllChecked = true;
                    // Row 0 is select-all; its Boolean tag fails the instanceof test, so it is
                    // skipped.
                    for (int i = 0; i < lnrChecksList.getChildCount(); i++) {
                        View view_ = lnrChecksList.getChildAt(i);
                        CheckBox check = view_.findViewById(R.id.checkbox);
                        if (check.getTag() instanceof States) {
                            if (!((States) check.getTag()).getChecked()) {
                                isAllChecked = false;
                            }
                        }
                    }
                    changeAllStatusCheckBox(lnrChecksList, isAllChecked);
                } else {
                    changeAllStatusCheckBox(lnrChecksList, false);
                }
            }
        });

        return view;
    }

    private void changeAllStatusCheckBox(LinearLayout lnrChecksList, boolean isAllChecked) {
        View view_ = lnrChecksList.getChildAt(0);
        CheckBox checkBoxAllStates = view_.findViewById(R.id.checkbox);
        // With the tag false, the select-all listener skips its loop. Otherwise, unchecking one
        // row would uncheck every row. The tag is set back to true right after.
        checkBoxAllStates.setTag(false);
        checkBoxAllStates.setChecked(isAllChecked);
        checkBoxAllStates.setTag(true);
    }

    private View getAllStatusCheckBox(LinearLayout.LayoutParams imageLayoutParam, LinearLayout lnrChecksList, boolean isAllchecked) {
        View view = View.inflate(this, R.layout.custom_status_checkbox, null);
        CheckBox check = view.findViewById(R.id.checkbox);
        check.setChecked(isAllchecked);
        check.setText(getString(R.string.select_all));
        check.setPadding(15, 0, 15, 0);
        check.setLayoutParams(imageLayoutParam);
        check.setTextSize(16);
        check.setTag(true); //Flag: false while the state is changed programmatically

        check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Only a change with the tag true, that is a user tap, spreads to the rows. Each
                // row's setChecked fires that row's listener, which in turn updates select-all
                // through changeAllStatusCheckBox. Index 0 is select-all itself; setChecked with
                // an unchanged value fires no listener.
                if ((boolean) compoundButton.getTag()) {
                    for (int i = 0; i < lnrChecksList.getChildCount(); i++) {
                        View view = lnrChecksList.getChildAt(i);
                        CheckBox check = view.findViewById(R.id.checkbox);
                        check.setChecked(isChecked);
                        if (check.getTag() instanceof States) {
                            ((States) check.getTag()).setChecked(isChecked);
                        }
                    }
                }
            }
        });

        return view;
    }

    public void setFilterIconColor(ImageView filterIcon, int color) {
        try {
            // API 29 and above use BlendModeColorFilter; older versions use the PorterDuff
            // overload. Both tint with SRC_ATOP.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                BlendModeColorFilter blendModeColorFilter = new BlendModeColorFilter(color, BlendMode.SRC_ATOP);
                filterIcon.getDrawable().setColorFilter(blendModeColorFilter);
            } else {
                filterIcon.getDrawable().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * For example, checked ids 3 and 7 give "3, 7"; if none are checked, the result is "".
     */
    private String getCheckedStatesId(List<States> statesList) {
        StringBuilder sb = new StringBuilder();
        for (States states : statesList) {
            if (states.getChecked()) {
                if (sb.toString().isEmpty())
                    sb.append(states.getId());
                else {
                    sb.append(", ");
                    sb.append(states.getId());
                }
            }
        }
        return sb.toString();
    }
}
