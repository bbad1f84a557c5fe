/*
 * Shows the module's status requests as a list, keeping only requests whose state is checked in
 * the states list. onCreate parses three JSON argument strings (states, requests, settings) and
 * stores the filtered requests. onCreateView either shows the empty message or binds the filtered
 * list to a StatusListAdapter under an optional title. In both cases it then asks the host
 * StatusMainActivity to show its filter. The host must be a StatusMainActivity, and each argument
 * must parse to a non-null value.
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
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.belmelia.comunidade.R;
import com.belmelia.comunidade.activities.status2.StatusMainActivity;
import com.belmelia.comunidade.listadapters.StatusListAdapter;
import com.belmelia.comunidade.objects.States;
import com.belmelia.comunidade.objects.StatusRequest;
import com.belmelia.comunidade.objects.StatusSettings;
import com.belmelia.comunidade.utils.LoadingPanelUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class StatusListFragment extends Fragment {
    /**
     * Holds the filtered requests, fixed in onCreate; onCreateView reads only this filtered copy.
     */
    private List<StatusRequest> list;

    private StatusSettings statusSettings;
    private Context context;
    private View view;




    public StatusListFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context mContext) {
        super.onAttach(mContext);


            this.context = mContext;


    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = this.getArguments();
        String jsonList = bundle.getString("statesListJson", ""); // get states
        String jsonRequestList = bundle.getString("requestListJson", ""); // get request list
        String settings = bundle.getString("statusSettingsJson", ""); // get settings

        // Both lists are parsed before filtering, because getOrderedList needs them together.
        List<StatusRequest> requestList = jsonToRequestList(jsonRequestList);
        List<States> states = jsonToStateList(jsonList);

        this.statusSettings = jsonToStatusSettings(settings);

        this.list = getOrderedList(requestList, states);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_status_list, container, false);


        // use a linear layout manager
        RecyclerView mRecyclerView = (RecyclerView) view.findViewById(R.id.list);
        TextView mTextView = (TextView) view.findViewById(R.id.txtListTitle);

        LoadingPanelUtil.showPanel(view);

        // With nothing to show, the list and its title are hidden and only the empty message
        // remains.
        if(this.list.isEmpty()) {
            setEmptyVisible(true);
            mRecyclerView.setVisibility(View.GONE);
            mTextView.setVisibility(View.GONE);
        } else {
            String listTitle = statusSettings.getRequestslisttitle();
            // The literal string "null" is treated like an empty title and never displayed;
            // listTitle itself must not be null, or equals throws.
            String title = !listTitle.equals("null") && !listTitle.isEmpty() ? listTitle : "";

            mTextView.setText(title);
            mTextView.setVisibility(!listTitle.equals("null") && !listTitle.isEmpty() && !list.isEmpty() ? View.VISIBLE : View.GONE);
            mTextView.setTextColor(Color.BLACK);

            StatusListAdapter mAdapter = new StatusListAdapter(list, this.statusSettings);


            mRecyclerView.setLayoutManager(new LinearLayoutManager(this.context));
            mRecyclerView.setItemAnimator(new DefaultItemAnimator());
            mRecyclerView.setAdapter(mAdapter);
            mRecyclerView.setVisibility(View.VISIBLE);
            // setEmptyVisible(false) still writes the settings message into the hidden text view.
            setEmptyVisible(false);
        }


        ((StatusMainActivity)getActivity()).setFilterVisible(true);

        // The panel is shown and hidden within the same call, so it is already gone when the view
        // is returned.
        LoadingPanelUtil.hidePanel(view);


        return view;
    }




    /**
     * Keeps each request whose state equals the title of a checked state, in the requests' own
     * order; nothing is sorted. For example, requests with states A, B, A and a states list with A
     * checked and B unchecked give the first and third requests. The break adds a request at most
     * once, even if several checked states share its title. A request with a null state throws on
     * equals.
     */
    private List<StatusRequest> getOrderedList(List<StatusRequest> requestList, List<States> states) {
        List<StatusRequest> orderedList = new ArrayList<>();
        for (StatusRequest request : requestList) {

            String state = request.getState();

            for (States aState : states) {
                if(aState.getChecked() && state.equals(aState.getTitle())) {
                    orderedList.add(request);
                    break;
                }
            }

        }

        return orderedList;
    }





    private StatusSettings jsonToStatusSettings(String jsonString) {
        StatusSettings settings = new StatusSettings();

        Gson gson = getGsonBuilder();

        Type collectionType = new TypeToken<StatusSettings>(){}.getType();
        settings = gson.fromJson(jsonString, collectionType);



        return settings;
    }



    private List<States> jsonToStateList(String jsonString) {
        List<States> statesList = new ArrayList<States>();

        Gson gson = getGsonBuilder();



        // The TypeToken makes Gson build States elements instead of untyped maps inside the
        // ArrayList.
        Type collectionType = new TypeToken<ArrayList<States>>(){}.getType();
        statesList = gson.fromJson(jsonString, collectionType);



        return statesList;
    }

    private List<StatusRequest> jsonToRequestList(String jsonString) {
        List<StatusRequest> requestList = new ArrayList<StatusRequest>();

        Gson gson = getGsonBuilder();

        Type collectionType = new TypeToken<ArrayList<StatusRequest>>(){}.getType();
        requestList = gson.fromJson(jsonString, collectionType);



        return requestList;
    }


    private Gson getGsonBuilder() {
        return new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();
    }




    /**
     * Shows or hides the no-results block. It sets the message from the settings when that message
     * is non-empty and otherwise keeps the layout's text. It needs view from onCreateView and
     * statusSettings from onCreate.
     */
    public void setEmptyVisible(boolean visible) {
        LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.no_results_message);
        linearLayout.setVisibility(visible ? View.VISIBLE : View.GONE );


        TextView msgText = view.findViewById(R.id.txtNoResultsMsg);

        msgText.setText((statusSettings.getEmptymodulemsg() != null && !statusSettings.getEmptymodulemsg().isEmpty()) ? statusSettings.getEmptymodulemsg() : msgText.getText().toString());

    }



}
