/*
 * Shows a full-screen checklist of interests and saves the user's choice locally and on the
 * server. populateEntries loads the entries from DataList and ticks those that stored preferences
 * mark as checked. resetScreen wraps that same list in myAdapter, whose checkbox clicks write the
 * new state back into the shared InterestEntry objects. The save button collects the ids of
 * checked entries, stores them in preferences and sends them through DataComm.savePrefs with this
 * activity as the callback. CommCall then either shows an error toast or finishes with result code
 * 10.
 */
package com.belmelia.comunidade.activities;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belmelia.comunidade.R;
import com.belmelia.comunidade.connect.DataComm;
import com.belmelia.comunidade.connect.DataList;
import com.belmelia.comunidade.data.Interest;
import com.belmelia.comunidade.globals.Globals;
import com.belmelia.comunidade.listeners.ICommFeedback;
import com.belmelia.comunidade.services.InterestEntry;
import com.belmelia.comunidade.utils.ColorUtils;
import com.belmelia.comunidade.utils.CustomToastUtils;
import com.belmelia.comunidade.utils.ImageUtils;
import com.belmelia.comunidade.utils.PreferencesUtil;
import com.belmelia.comunidade.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class ChooseInterestsActivity extends Activity implements ICommFeedback {

    /**
     * Built by populateEntries and handed to myAdapter by reference, so checkbox changes made
     * through the adapter land in these same objects.
     */
    private List<InterestEntry> entries;
    /**
     * Holds the activity so the anonymous save listener, where this is the listener, can pass it
     * as the ICommFeedback and Context.
     */
    private Activity act = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_chooseinterests);
        Utils.setPageImages(this);
        // Runs after setContentView because it looks up views by id.
        resetScreen();
    }

    private void resetScreen() {
        // Has to run first: the adapter below is built on entries.
        populateEntries();
        final myAdapter adapter = new myAdapter(this, entries);
        final ListView list = (ListView) findViewById(R.id.list);
        TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
        txtTitle.setText("Áreas de Interesse");
        ColorUtils.setTitleColor(txtTitle, null, "comunica");

        Button btnSave = (Button) findViewById((R.id.btnSave));
        ImageUtils.setDefaultButtonImage(this,btnSave);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Example: entries with ids 3, 5 and 8, where 3 and 8 are checked, give [3, 8].
                List<Long> interestIds = new ArrayList();
                for (InterestEntry entry : adapter.getItems()) {
                    if (entry.isChecked())
                        interestIds.add(entry.getId());
                }
                // The ids are stored before getInterestsFiltered is read for the upload. The
                // server's answer comes back through CommCall.
                PreferencesUtil.saveInterestsIds(ChooseInterestsActivity.this, interestIds);
                DataComm.savePrefs((ICommFeedback) act, PreferencesUtil.getCustomer(act), PreferencesUtil.getInterestsFiltered(ChooseInterestsActivity.this));
            }
        });

        list.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Globals.setCurrentActivity(this);
    }

    private class myAdapter extends ArrayAdapter<InterestEntry> {
        private List<InterestEntry> items = null;
        private final Activity context;

        public myAdapter(Activity context, List<InterestEntry> items) {
            super(context, R.layout.listchooseinterest, items);
            this.context = context;
            this.setItems(items);
        }

        @Override
        public View getView(final int position, View rowView, ViewGroup parent) {
            LayoutInflater inflater = context.getLayoutInflater();
            // A new row is inflated on every call and rowView is ignored, so the row's state
            // always comes from the entry.
            View itemView = inflater.inflate(R.layout.listchooseinterest, null, true);
            final InterestEntry entry = items.get(position);
            CheckBox chkInterest = (CheckBox) itemView.findViewById(R.id.chkSelect);
            ImageView imgListIcon = (ImageView) itemView.findViewById(R.id.interesticon);
            chkInterest.setText(entry.getTitle());
            ColorUtils.setLabelColor(chkInterest, null, "comunica");
            // Restores the tick from the model, because rows are rebuilt whenever they are
            // redrawn.
            chkInterest.setChecked(entry.isChecked());
            // Only the first image file is used as the icon; a null or empty list leaves the icon
            // unset.
            if (entry.getImageFiles() != null && entry.getImageFiles().size() > 0) {
                entry.getImageFiles().get(0).load(ImageUtils.getImageViewSetter(imgListIcon));
            }

            chkInterest.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CheckBox cb = (CheckBox) v;
                    // Reaches the adapter through two parent hops. This assumes the checkbox sits
                    // directly in the row root and the row sits directly in the ListView, so
                    // changing the row layout's nesting breaks this cast.
                    myAdapter adapter = (myAdapter) ((ListView) cb.getParent().getParent()).getAdapter();
                    InterestEntry entry = adapter.getItem(position);
                    // Writes the state into the shared entry; that is what the save button reads.
                    entry.setChecked(cb.isChecked());
                    Log.w("UNI", "Clicked-" + entry.getTitle() + " - " + entry.isChecked());
                }
            });

            return itemView;
        }

        public void refresh() {
            this.notifyDataSetChanged();
        }

        public List<InterestEntry> getItems() {
            return items;
        }

        public void setItems(List<InterestEntry> items) {
            this.items = items;
        }
    }

    /**
     * An entry is ticked when a stored interest has the same code and checked == 1. Example:
     * stored (5, 1) and (7, 0) tick entry 5, while entry 7 keeps the state DataList gave it.
     */
    private void populateEntries() {
        entries = DataList.getInterests();
        List<Interest> interests = PreferencesUtil.getInterests(this);
        for (InterestEntry entry : entries) {
            for (Interest interest : interests) {
                if (interest.getCodigo()== entry.getId() && interest.getChecked() == 1) {
                    entry.setChecked(true);
                    break;
                }
            }
        }

    }

    @Override
    public void CommCall(String action, boolean result, Object response) {
        // Toasts and finish() are posted to the main looper so they run on the UI thread whatever
        // thread delivers the callback.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!result) {
                    CustomToastUtils.getInstance().makeToast(getApplicationContext(), getString(R.string.unable_to_save_data_try_again), Toast.LENGTH_SHORT);
                } else {
                    // Result code 10 tells the caller that the save succeeded.
                    setResult(10);
                    finish();
                }
            }
        });
    }

}
