/*
 * Shows the detail of one status request: a header with its id, creation date, type and colored
 * state, followed by a vertical list of its fields. onCreate decodes the request detail and the
 * settings from JSON in the fragment arguments. onCreateView fills the views from them and hands
 * the fields to StatusDetailRecyclerViewAdapter. The date is formatted by the host, which must be
 * a StatusDetailActivity.
 */
package com.belmelia.comunidade.fragments;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.belmelia.comunidade.R;
import com.belmelia.comunidade.activities.status2.StatusDetailActivity;
import com.belmelia.comunidade.listadapters.StatusDetailRecyclerViewAdapter;
import com.belmelia.comunidade.objects.StatusRequestDetail;
import com.belmelia.comunidade.objects.StatusSettings;

import java.lang.reflect.Type;

public class StatusDetailFragment extends Fragment {
    private Context context;
    private View view;
    private StatusRequestDetail requestDetail;
    private StatusSettings statusSettings;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both JSON strings must be present in the arguments; they are decoded here, before
        // onCreateView reads them.
        Bundle bundle = getArguments();
        String statusSettingsJson = bundle.getString("statusSettingsJson", "");
        String requestDetailJson = bundle.getString("requestDetailJson", "");

        requestDetail = jsonToRequestDetail(requestDetailJson);
        statusSettings = jsonToStatusSettings(statusSettingsJson);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_status_detail, container, false);

        TextView textView = view.findViewById(R.id.txtRegTitle);
        // The settings supply the header label with a colon appended, so X becomes X:.
        textView.setText(String.format("%s:", statusSettings.getRequestdetailtitle()));
        textView = view.findViewById(R.id.txtregtxt);
        textView.setText(requestDetail.getRid());
        textView = view.findViewById(R.id.txtdata);
        // Formatting is delegated to the host activity, reached through the context saved in
        // onAttach; any other host makes this cast throw ClassCastException.
        String fmt = ((StatusDetailActivity)context).setDateFormat(requestDetail.getDatecreation());
        textView.setText(fmt);
        textView = view.findViewById(R.id.txttype);
        textView.setText(requestDetail.getType());
        textView = view.findViewById(R.id.txtstate);
        textView.setText(requestDetail.getState());
        // Color.parseColor accepts forms such as #RRGGBB or #AARRGGBB. Surrounding spaces are
        // trimmed first, and an unknown format throws IllegalArgumentException.
        textView.setBackgroundColor(Color.parseColor(requestDetail.getStatecolor().trim()));

        StatusDetailRecyclerViewAdapter itemsData = new StatusDetailRecyclerViewAdapter(requestDetail.getFields());

        RecyclerView rv = view.findViewById(R.id.list);
        // The fields are listed vertically, and the default animator animates changes to the rows.
        rv.setLayoutManager(new LinearLayoutManager(context));
        rv.setItemAnimator(new DefaultItemAnimator());
        rv.setAdapter(itemsData);
        rv.setVisibility( View.VISIBLE );

        return view;
    }

    private StatusRequestDetail jsonToRequestDetail(String json) {
        StatusRequestDetail data = new StatusRequestDetail();

        Gson gson = getGsonBuilder();

        // The TypeToken gives Gson the target class, and the object created above is replaced by
        // the parsed result.
        Type listType = new TypeToken<StatusRequestDetail>() {
        }.getType();
        data = gson.fromJson(json, listType);

        return data;
    }

    private StatusSettings jsonToStatusSettings(String json) {
        StatusSettings data = new StatusSettings();

        Gson gson = getGsonBuilder();

        Type listType = new TypeToken<StatusSettings>() {
        }.getType();
        data = gson.fromJson(json, listType);

        return data;
    }

    /**
     * Its pretty printing and HTML-escaping options affect only serialization, not these fromJson
     * calls.
     */
    private Gson getGsonBuilder() {
        return new GsonBuilder()
                .setPrettyPrinting()
                .disableHtmlEscaping()
                .create();
    }
}
