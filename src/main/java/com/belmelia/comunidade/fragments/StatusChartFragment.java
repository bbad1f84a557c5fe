/*
 * Draws a pie chart from status requests, limited to the states the user has checked. onCreate
 * decodes three JSON strings from the fragment arguments into requests, states and settings, and
 * getOrderedList keeps only the requests in checked states. onCreateView feeds each kept request's
 * state and color into a Pie and turns its entries into slices through setDataSet, or shows the
 * empty message when nothing is left. It then makes the host's filter visible, which requires the
 * host to be a StatusMainActivity.
 */
package com.belmelia.comunidade.fragments;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.belmelia.comunidade.R;
import com.belmelia.comunidade.activities.status2.StatusMainActivity;
import com.belmelia.comunidade.objects.Pie;
import com.belmelia.comunidade.objects.States;
import com.belmelia.comunidade.objects.StatusRequest;
import com.belmelia.comunidade.objects.StatusSettings;
import com.belmelia.comunidade.utils.ColorUtils;
import com.belmelia.comunidade.utils.LoadingPanelUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class StatusChartFragment extends Fragment {
    private PieChart mChart;
    private Context context;
    /**
     * Requests in checked states, in their original order; set in onCreate and read in
     * onCreateView.
     */
    private List<StatusRequest> list;
    private View view;
    private StatusSettings statusSettings;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The arguments must carry all three JSON strings; each is decoded once here, before any
        // view exists.
        Bundle bundle = getArguments();
        String statesListJson = bundle.getString("statesListJson", "");
        String requestListJson = bundle.getString("requestListJson", "");
        String statusSettingsJson = bundle.getString("statusSettingsJson", "");
        List<StatusRequest> requestList = jsonToRequestList(requestListJson);
        List<States> statesList = jsonToStateList(statesListJson);
        statusSettings = jsonToStatusSettings(statusSettingsJson);
        this.list = getOrderedList(requestList, statesList);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_status_chart, container, false);

        LoadingPanelUtil.showPanel(view);

        Pie pie = new Pie();

        // An empty list, which includes the case where every state is unchecked, shows the
        // no-results message instead of the chart.
        if (list.size() > 0) {
            for (StatusRequest statusRequest : list) {
                pie.add(statusRequest.getState(), statusRequest.getStatecolor());
            }

            mChart = view.findViewById(R.id.piechart);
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
            mChart.setRotationEnabled(false);
            mChart.setHighlightPerTapEnabled(true);

            // Slices show raw counts rather than percentages, with the fraction dropped: a value
            // of 3.0 is drawn as 3.
            final IValueFormatter formatter = new IValueFormatter() {
                @Override
                public String getFormattedValue(float value, Entry entry,
                                                int dataSetIndex,
                                                ViewPortHandler viewPortHandler) {
                    return (int)value + "";
                }
            };
            PieDataSet pieDataSet = setDataSet(pie);
            pieDataSet.setValueFormatter(formatter);

            mChart.setUsePercentValues(false);
            PieData pieData = new PieData(pieDataSet);
            pieData.setValueTextSize(11f);
            pieData.setValueTextColor(Color.BLACK);
            mChart.setData(pieData);
            // Passing null clears any highlighted slice before the 1.4 second vertical animation.
            mChart.highlightValues(null);
            mChart.animateY(1400, Easing.EasingOption.EaseInOutQuad);

            Legend l = mChart.getLegend();
            // The legend is off; each slice carries its state name as an entry label instead.
            l.setEnabled(false);

            mChart.setEntryLabelColor(Color.BLACK);
            mChart.setEntryLabelTextSize(12f);
            mChart.invalidate();

            mChart.setVisibility(View.VISIBLE);
            setEmptyVisible(false);

        } else {
            // mChart is only looked up in the branch above, so here it can be null and is hidden
            // only when set.
            if(mChart != null) {
                mChart.setVisibility(View.GONE);
            }
            setEmptyVisible(true);
        }

        ((StatusMainActivity)getActivity()).setFilterVisible(true);
        LoadingPanelUtil.hidePanel(view);

        return view;
    }

    /**
     * Keeps a request only when some checked state has exactly its title, and stops at the first
     * match so a request is added at most once. For example, with A checked and B unchecked,
     * requests in A, B and A yield the two A requests in that order.
     */
    private List<StatusRequest> getOrderedList(List<StatusRequest> requestList, List<States> statesList){
        List<StatusRequest> lst = new ArrayList<>();
        for (StatusRequest req : requestList) {
            String s = req.getState();
            for (States state : statesList)
                if (state.getChecked()) {
                    if (s.equals(state.getTitle())) {
                        lst.add(req);
                        break;
                    }
                }
        }
        return lst;
    }

    /**
     * Builds one entry per Pie.Data, with its count as the value and its state as the label. The
     * colors list runs in the same index order, so each slice gets its own state color, with white
     * passed as the fallback.
     */
    private PieDataSet setDataSet(Pie pie){
        ArrayList<PieEntry> yValues = new ArrayList<PieEntry>();
        ArrayList<Integer> colors = new ArrayList<Integer>();
        List<String> stateList = new ArrayList<>();

        List<Pie.Data> dataList = pie.getEntries();

        for (int idx = 0; idx < dataList.size(); idx++) {
            colors.add(ColorUtils.getColor(dataList.get(idx).getColor(), Color.WHITE));
            yValues.add(new PieEntry(dataList.get(idx).getCount(), dataList.get(idx).getState()));
        }

        PieDataSet dataSet = new PieDataSet(yValues, "Ocorrências");
        dataSet.setSliceSpace(3f);
        dataSet.setSelectionShift(5f);
        colors.add(ColorTemplate.getHoloBlue());
        dataSet.setColors(colors);

        return dataSet;
    }

    private StatusSettings jsonToStatusSettings(String json) {
        StatusSettings data = new StatusSettings();

        Gson gson = getGsonBuilder();

        Type listType = new TypeToken<StatusSettings>() {
        }.getType();
        data = gson.fromJson(json, listType);

        return data;
    }

    private List<States> jsonToStateList(String json) {
        List<States> list = new ArrayList<>();

        Gson gson = getGsonBuilder();

        // The TypeToken carries the generic type, so Gson builds States objects instead of plain
        // maps.
        Type listType = new TypeToken<ArrayList<States>>() {
        }.getType();
        list = gson.fromJson(json, listType);

        return list;
    }

    private List<StatusRequest> jsonToRequestList(String json) {
        List<StatusRequest> list = new ArrayList<>();

        Gson gson = getGsonBuilder();

        Type listType = new TypeToken<ArrayList<StatusRequest>>() {
        }.getType();
        list = gson.fromJson(json, listType);

        return list;
    }

    /**
     * Pretty printing and disabled HTML escaping affect only output; they change nothing for the
     * fromJson calls here.
     */
    private Gson getGsonBuilder() {
        return new GsonBuilder()
                .setPrettyPrinting()
                .disableHtmlEscaping()
                .create();
    }

    /**
     * Needs onCreate and onCreateView to have run, since it uses view and statusSettings. The
     * settings' emptymodulemsg replaces the layout's message; when it is null or empty, the text
     * already in the layout is kept.
     */
    public void setEmptyVisible(boolean visible) {
        LinearLayout noResultsHeader = view.findViewById( R.id.no_results_message);
        int visibility = visible ? View.VISIBLE : View.GONE;
        noResultsHeader.setVisibility( visibility );

        TextView txtMsg = view.findViewById( R.id.txtNoResultsMsg);
        String msg = statusSettings.getEmptymodulemsg();
        if (msg == null || msg.isEmpty())
            msg = txtMsg.getText().toString();
        txtMsg.setText( msg );
    }

}
