package com.belmelia.comunidade.activities.event;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belmelia.comunidade.R;
import com.belmelia.comunidade.activities.ChooseInterestsActivity;
import com.belmelia.comunidade.activities.NavigationDrawerActivityBase;
import com.belmelia.comunidade.connect.DataComm;
import com.belmelia.comunidade.connect.DataList;
import com.belmelia.comunidade.data.Interest;
import com.belmelia.comunidade.globals.Globals;
import com.belmelia.comunidade.listeners.ICommFeedback;
import com.belmelia.comunidade.services.EventsEntry;
import com.belmelia.comunidade.services.InterestEntry;
import com.belmelia.comunidade.services.ServiceData;
import com.belmelia.comunidade.utils.ColorUtils;
import com.belmelia.comunidade.utils.CustomToastUtils;
import com.belmelia.comunidade.utils.LoadingPanelUtil;
import com.belmelia.comunidade.utils.PreferencesUtil;
import com.belmelia.comunidade.utils.Utils;
import com.belmelia.comunidade.utils.XmlParserUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Activity to display the events data.
 */
public class EventsActivity extends NavigationDrawerActivityBase implements ICommFeedback, View.OnClickListener,
        DatePickerDialog.OnDateSetListener {
    private ServiceData father; // the father data for the event
    List<InterestEntry> entries; // list of entries to be used in the dropdown
    private String entry = ""; // the actual entry selected in the dropdown
    List<myEntry> mentry = new ArrayList<>(); // the list of entries used for the dropdown

    private Activity act = this; // the current activity
    List<EventsEntry> events = new ArrayList<>(); // the list of events
    private EventsListAdapter eventsListAdapter;

    private ListView eventsListView; // the list containing all events

    /**
     * SimpleDateFormat is not thread-safe; these two are used only from UI-thread callbacks.
     */
    SimpleDateFormat displayDateFormat = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
    /**
     * Day-level key for filtering: two events on the same day format to the same string whatever
     * their time.
     */
    SimpleDateFormat compareDateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
    private TextView datePickerTV; // button to select a date used to filter the list
    private Calendar selectedDateCalendar;

    DatePickerDialog datePickerDialog; // date picker to filter the list by date
    boolean filteringByDate = false; // flag for filtered list activation
    ImageButton cancelDateFilter;

    /**
     * "Constructor" of the activity, receives the data to be shown in it
     *
     * @param icicle saved instance state
     */
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_events);

        // The intent must carry "servicedata"; father is read straight away for the title.
        father = (ServiceData) getIntent().getExtras().getSerializable("servicedata");
        // onPostExecute is posted to the main thread, so it runs only after this onCreate returns
        // and eventsListView below has been assigned.
        new prepareEventsTask().execute(); // setup screen
        Utils.setPageImages(this);

        TextView e = (TextView) findViewById(R.id.txtTitle);
        e.setText(father.getTitle());
        // The title stays hidden until updateEntries has at least one event to show.
        e.setVisibility(View.INVISIBLE);
        ColorUtils.setTitleColor(e, father, "agenda");

        datePickerTV = (TextView)findViewById(R.id.datePicker);
        if (datePickerTV != null) {
            datePickerTV.setOnClickListener(this);
        }
        cancelDateFilter = (ImageButton)findViewById(R.id.cancel_date_filter);
        if (cancelDateFilter != null) {
            cancelDateFilter.setOnClickListener(this);
        }
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(System.currentTimeMillis());
        // A separate copy, so later date picks do not change c; the dialog opens on today.
        selectedDateCalendar = (Calendar) c.clone();
        datePickerDialog = new DatePickerDialog(this, this, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        eventsListView = (ListView) findViewById(R.id.list);
    }

    protected void onResume() {
        Globals.setCurrentActivity(this);
        super.onResume();
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 10 is the request code sent by onChooseInterest; the spinner is rebuilt only when the
        // chooser also returns 10.
        if (requestCode == 10 && resultCode == 10) {
            setupSpinner();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Set spinner dropdown elements
     */
    private void setupSpinner() {
        mentry = new ArrayList<>();
        // The leading blank entry (null id, empty title) stands for "no filter".
        myEntry value = new myEntry(null, "");
        mentry.add(value);
        List<Interest> interests = PreferencesUtil.getInterests(this);
        // entries is filled by prepareEventsTask, whose onPostExecute calls setupSpinner only when
        // the list is non-empty.
        for (InterestEntry entry : entries) {
            boolean found = false;
            for (Interest a : interests) {
                if (a.getCodigo() == entry.getId()) {
                    found = true;
                    break;
                }
            }
            // Only interests the user has saved in preferences become dropdown choices.
            if (!found)
                continue;
            mentry.add(new myEntry(entry.getId(), entry.getTitle()));
        }
        LoadingPanelUtil.showPanel(act);
        // An empty filter makes resetScreen fall back to the saved interests.
        resetScreen("");
    }

    /**
     * Reset the screen with the filters chosen in the spinner or saved in preferences
     *
     * @param entry A filter or empty string for all
     */
    private void resetScreen(String entry) {
        resetViewMessage(false);
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        // Page size comes from preferences, default 10; the request starts at offset 0, so only
        // the first page is fetched.
        int pagelen = settings.getInt("key_pagelen", 10);

        if ("".equals(entry) || entry == null) {
            entry = PreferencesUtil.getInterestsFiltered(this);
        }
        DataComm.getNews(this, PreferencesUtil.getCustomer(this), String.valueOf(father.getId()), entry, 0, pagelen, "A");
    }

    private void updateEntries() {
        if (events.size() > 0) {
            // A fresh adapter over the full events list, so this also undoes a date filter.
            eventsListAdapter = new EventsListAdapter(this, events);
            eventsListView.setAdapter(eventsListAdapter);
            centerList();
            if (eventsListView.getVisibility() == View.GONE) {
                eventsListView.setVisibility(View.VISIBLE);
            }
            TextView e = (TextView) findViewById(R.id.txtTitle);
            e.setVisibility(View.VISIBLE);
            resetViewMessage(false);
            LoadingPanelUtil.hidePanel(act);
        } else {
            resetViewMessage(true);
            if (eventsListView != null && eventsListView.getVisibility() == View.VISIBLE) {
                eventsListView.setVisibility(View.GONE);
            }
            TextView e = (TextView) findViewById(R.id.txtTitle);
            e.setVisibility(View.INVISIBLE);
            LoadingPanelUtil.hidePanel(act);

        }
    }

    // Hides or shows the "no results" message
    private void resetViewMessage(boolean visible) {
        View visibleLayout = findViewById(R.id.no_results_message);
        if (visible) {
            if (visibleLayout.getVisibility() == View.GONE) { // "unhides" no result screen
                visibleLayout.setVisibility(View.VISIBLE);
            }
        } else {
            if (visibleLayout.getVisibility() == View.VISIBLE) { // hides no result screen
                visibleLayout.setVisibility(View.GONE);
            }
        }
    }

    // Scrolls the list so the event closest to now is near the top
    private void centerList(){
        try {
            EventsEntry nearestDate = getNearestDate(eventsListAdapter.getItems());
            // Two events are kept above the nearest one: nearest at position 5 gives selection 3.
            // Any exception here leaves the list at its current scroll position.
            eventsListView.setSelection(eventsListAdapter.getPosition(nearestDate) - 2);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Uses the absolute difference, so past and future events both count. Example: at 12:00,
     * events at 09:00 and 13:00 give 3 h and 1 h, so 13:00 wins. -1 marks "none yet" since real
     * differences are never negative; on a tie the earlier element is kept; an empty list returns
     * null.
     */
    private static EventsEntry getNearestDate(List<EventsEntry> entries) {
        long now = Calendar.getInstance().getTime().getTime();
        long currentDiff = -1;
        EventsEntry nearestDateEntry = null;
        for (EventsEntry e : entries) {
            long diff = Math.abs(now - e.getEventDate().getTime());
            if (currentDiff == -1 || diff < currentDiff) {
                nearestDateEntry = e;
                currentDiff = diff;
            }
        }
        return nearestDateEntry;
    }

    /**
     * Click listener for the interests choose button
     *
     * @param v The clicked view component
     */
    public void onChooseInterest(View v) {
        startActivityForResult(new Intent(this, ChooseInterestsActivity.class), 10);
    }

    @Override
    public void CommCall(String comando, boolean ok, Object adicional) {
        if (comando.equals("getnews")) {
            // events is emptied first, so a failed call shows the no-results message, and a date
            // filter or cancel works on an empty list.
            events = new ArrayList<>();
            if (ok) {
                // Parsing runs on the calling thread; only the view update is posted to the main
                // looper.
                events = XmlParserUtils.getInstance().parseEventsListXML((String) adicional);
            }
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
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.datePicker:
                datePickerDialog.show();
                break;
            case R.id.cancel_date_filter:
                filteringByDate = false;
                datePickerTV.setText(getString(R.string.click_to_filter_by_date));
                cancelDateFilter.setVisibility(View.GONE);
                updateEntries();
                break;
            default:
                break;

        }
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // monthOfYear is zero-based like Calendar.MONTH, so it is passed unchanged. The time of
        // day is kept from creation, but only the day matters for the filter.
        selectedDateCalendar.set(year, monthOfYear, dayOfMonth);
        datePickerTV.setText(displayDateFormat.format(selectedDateCalendar.getTime()));
        // Filters only the events already loaded; no new request is made.
        updateEntriesForGivenDate(new Date(selectedDateCalendar.getTimeInMillis()));
        filteringByDate = true;
        cancelDateFilter.setVisibility(View.VISIBLE);

    }

    // Get the entries from the date given (day) and update the list
    private void updateEntriesForGivenDate(Date date) {
        List<EventsEntry> relevantEntries = new ArrayList<>();
        for (EventsEntry event : events) {
            // Matches on the dd-MM-yyyy string, so any time on the chosen day counts. A day with
            // no events gives an empty list; the no-results message is not changed here.
            if (compareDateFormat.format(event.getEventDate()).equals(compareDateFormat.format(date))) {
                relevantEntries.add(event);
            }

        }
        eventsListAdapter = new EventsListAdapter(this, relevantEntries);
        eventsListView.setAdapter(eventsListAdapter);

    }

    /**
     * Utility class, the list of events to be shown in the screen
     */
    private class EventsListAdapter extends ArrayAdapter<EventsEntry> {
        private List<EventsEntry> items = null; // the items to be shown in the list (events)
        private final Activity context; // the current activity

        /**
         * Constructor passing the necessary data to create the list
         *
         * @param context The activity to be associated with
         * @param items   The items to be shown in the list (events)
         */
        public EventsListAdapter(Activity context, List<EventsEntry> items) {
            super(context, R.layout.listevents, items);
            this.context = context;
            setItems(items);
        }

        /**
         * Creates all the list's entries
         *
         * @param position    The position of the entry in the list
         * @param convertView Unused, a new view is always inflated
         * @param parent      The parent container for this list
         * @return The view that contains the item
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A new row is inflated on every call; convertView is not reused.
            View ev = context.getLayoutInflater().inflate(R.layout.listevents, parent, false);
            final EventsEntry item = items.get(position);

            final TextView txttitulo = (TextView) ev.findViewById(R.id.txttitulo);
            TextView datetxtday = (TextView) ev.findViewById(R.id.datetxtday);
            TextView datetxtmonth = (TextView) ev.findViewById(R.id.datetxtmonth);
            TextView datetxtyear = (TextView) ev.findViewById(R.id.datetxtyear);
            TextView datetxttime = (TextView) ev.findViewById(R.id.datetxttime);


            ColorUtils.setTitleColorWhiteBack(datetxtday);
            ColorUtils.setTitleColorWhiteBack(txttitulo);
            ColorUtils.setTitleColorWhiteBack(datetxtmonth);
            ColorUtils.setTitleColorWhiteBack(datetxtyear);
            ColorUtils.setTitleColorWhiteBack(datetxttime);

            txttitulo.setText(item.getTitle());
            SimpleDateFormat sdf = new SimpleDateFormat("dd", Locale.getDefault());
            datetxtday.setText(sdf.format(item.getEventDate()));

            sdf = new SimpleDateFormat("MMM", Locale.getDefault());
            datetxtmonth.setText(sdf.format(item.getEventDate()));

            sdf = new SimpleDateFormat("yyyy", Locale.getDefault());
            datetxtyear.setText(sdf.format(item.getEventDate()));

            sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
            datetxttime.setText(sdf.format(item.getEventDate()));

            ev.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The event is taken from whichever adapter the ListView holds when clicked,
                    // so a filtered list opens the filtered item at that position.
                    EventsListAdapter adapter = (EventsListAdapter) ((ListView) v.getParent()).getAdapter();
                    Intent atividade = new Intent(act, EventActivity.class);
                    atividade.putExtra("edition", adapter.getItem(position));
                    startActivity(atividade);
                }
            });

            return ev;
        }

        /**
         * Updates all the list's entries (and the UI)
         */
        public void refresh() {
            this.notifyDataSetChanged();
        }

        public List<EventsEntry> getItems() {
            return items;
        }

        public void setItems(List<EventsEntry> items) {
            this.items = items;
        }
    }

    private class prepareEventsTask extends AsyncTask<Void, Void, Void> {

        protected Void doInBackground(Void... params) {
            // Builds the drawer and loads the interest list in the background, before
            // onPostExecute decides between the spinner and closing.
            onCreateDrawer(father);
            entries = DataList.getInterests();
            return null;
        }

        protected void onPostExecute(Void result) {
            // With no interest list the activity cannot build its filter, so it shows a toast and
            // closes.
            if (entries == null || entries.size() == 0) {
                CustomToastUtils.getInstance().makeToast(getApplicationContext()
                        , getString(R.string.unable_to_comunicate_with_server_try_later), Toast.LENGTH_SHORT);
                EventsActivity.this.finish();
            } else {
                setupSpinner();
            }
        }
    }

    private class myEntry {
        private Long id;
        private String title;

        public myEntry(Long id, String title) {
            super();
            this.id = id;
            this.title = title;
        }

        /**
         * ArrayAdapter displays toString(), so the title is what the dropdown shows; the blank
         * entry shows an empty row.
         */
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
