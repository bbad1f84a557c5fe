/*
 * Shows the history entries of one status request as a list and lets the user add a comment
 * through a dialog. onCreate parses two JSON argument strings into the request detail and the
 * module settings. onCreateView binds the detail's entries to a StatusHistoryAdapter and wires the
 * add button. Sending a comment passes the request id and text to the host StatusDetailActivity,
 * then hands a locally built entry to the adapter so it shows without a reload. The host must be a
 * StatusDetailActivity, and the arguments must carry both JSON keys.
 */
package com.belmelia.comunidade.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.belmelia.comunidade.R;
import com.belmelia.comunidade.activities.status2.StatusDetailActivity;
import com.belmelia.comunidade.listadapters.StatusHistoryAdapter;
import com.belmelia.comunidade.objects.StatusEntry;
import com.belmelia.comunidade.objects.StatusRequestDetail;
import com.belmelia.comunidade.objects.StatusSettings;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class StatusHistFragment extends Fragment {


    /**
     * Parsed from the arguments in onCreate; the comment dialog reads its title from here.
     */
    private StatusSettings statusSettings;
    /**
     * Supplies the listed entries and the request id sent with each new comment.
     */
    private StatusRequestDetail requestDetail;
    /**
     * Stored in onAttach and used for the layout manager, the dialog builder and the cast to the
     * host activity.
     */
    private Context context;
    /**
     * Kept so the send handler can find the list again after the dialog closes.
     */
    private View view;



    public StatusHistFragment() {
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
        // Precondition: both keys hold JSON for their types, because the parsed objects are used
        // later without null checks.
        Bundle bundle = this.getArguments();

        String settings = bundle.getString("statusSettingsJson", ""); // get settings
        String detail = bundle.getString("requestDetailJson", ""); // get request detail

        this.requestDetail = jsonToRequestDetail(detail);
        this.statusSettings = jsonToStatusSettings(settings);

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_status_hist, container, false);

        // The adapter is built directly over the list that was parsed in onCreate.
        List<StatusEntry> list = this.requestDetail.getEntries();

        // use a linear layout manager
        RecyclerView mRecyclerView = (RecyclerView) view.findViewById(R.id.list);
        StatusHistoryAdapter mAdapter = new StatusHistoryAdapter(list);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this.context));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setVisibility(View.VISIBLE);



        FloatingActionButton fab = view.findViewById(R.id.fabAddComment);
        // The listener is a field, so it already exists when the view is built here.
        fab.setOnClickListener(this.onFabClick);




        return view;
    }


    /**
     * Parses one StatusRequestDetail with the shared Gson setup; the object made on the first line
     * is replaced by the parse result.
     */
    private StatusRequestDetail jsonToRequestDetail(String jsonString) {
        StatusRequestDetail detail = new StatusRequestDetail();

        Gson gson = getGsonBuilder();

        Type collectionType = new TypeToken<StatusRequestDetail>(){}.getType();
        detail = gson.fromJson(jsonString, collectionType);



        return detail;
    }


    private StatusSettings jsonToStatusSettings(String jsonString) {
        StatusSettings settings = new StatusSettings();

        Gson gson = getGsonBuilder();

        Type collectionType = new TypeToken<StatusSettings>(){}.getType();
        settings = gson.fromJson(jsonString, collectionType);



        return settings;
    }

    /**
     * Pretty printing and disabled HTML escaping only change how JSON is written, so parsing here
     * behaves like a default Gson.
     */
    private Gson getGsonBuilder() {
        return new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();
    }



    /**
     * Builds a fresh dialog from alertdialog_comment on every click. Cancel only closes it; send
     * saves the comment and updates the list.
     */
    View.OnClickListener onFabClick = new View.OnClickListener() {
        public void onClick(View v) {

            LayoutInflater li = getLayoutInflater();
            final View dialogView = li.inflate(R.layout.alertdialog_comment, null);




            AlertDialog.Builder builder1 = new AlertDialog.Builder(context);
            builder1.setView(dialogView);


            final AlertDialog dialog = builder1.create();

            dialog.show();




            TextView title = dialogView.findViewById(R.id.txtTitle);
            title.setText(statusSettings.getRequestcommenttitle());
            // The title row is hidden when the settings carry no comment title.
            title.setVisibility(statusSettings.getRequestcommenttitle() != null ? View.VISIBLE : View.GONE);

            final EditText editText = dialogView.findViewById(R.id.edtText);


            Button cancelButton = (Button) dialogView.findViewById(R.id.cancel_button);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                }
            });

            Button sendButton = (Button) dialogView.findViewById(R.id.send_button);
            sendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The timestamp of the local entry has millisecond precision and uses the
                    // device's default time zone.
                    String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date());
                    String text = editText.getText().toString();

                    // The local entry holds the typed text and the timestamp. The save goes
                    // through the host activity, so a host that is not StatusDetailActivity makes
                    // this cast throw ClassCastException.
                    StatusEntry entry = new StatusEntry("C", "", "", "", text, date, "S");
                    ((StatusDetailActivity) context).saveCommentRequest(requestDetail.getRid(), text);


                    // No check is made on the text, so an empty comment is also sent and listed.
                    dialog.cancel();

                    RecyclerView recycle = view.findViewById(R.id.list);
                    // This is the adapter set in onCreateView; updateList receives the new entry
                    // so it appears without refetching.
                    StatusHistoryAdapter adapter = (StatusHistoryAdapter) recycle.getAdapter();  // cast to your Adapter class
                    adapter.updateList(entry);
                }
            });
        }
    };


}
