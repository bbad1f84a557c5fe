/*
 * Shows the child entries of the service passed in the "servicedata" extra as a vertical list, or
 * a no-results message when there are none. onCreate sets up a full-screen layout and starts
 * prepareAreasTask, which reads the extra into father, builds the navigation drawer and fetches
 * entries from DataList. Its onPostExecute then calls resetScreen on the UI thread, which reads
 * both fields. Because the fields are written by the task and read afterwards, resetScreen depends
 * on the task having run first.
 */
package com.belmelia.comunidade.activities.labels;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belmelia.comunidade.R;
import com.belmelia.comunidade.activities.NavigationDrawerActivityBase;
import com.belmelia.comunidade.connect.DataList;
import com.belmelia.comunidade.globals.Globals;
import com.belmelia.comunidade.listadapters.AreaRecyclerListAdapter;
import com.belmelia.comunidade.services.ServiceData;
import com.belmelia.comunidade.utils.ColorUtils;
import com.belmelia.comunidade.utils.LoadingPanelUtil;
import com.belmelia.comunidade.utils.Utils;

import java.util.List;

public class AreasActivity extends NavigationDrawerActivityBase {

    private ServiceData father;
    private List<ServiceData> entries;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_areas);

        Globals.setCurrentActivity(this);

        Bundle bundle = getIntent().getExtras();

        new prepareAreasTask(bundle).execute();

        Utils.setPageImages(this);

    }

    /**
     * Expects father and entries to have been set by prepareAreasTask; with no extras or no father
     * they are still null when this runs.
     */
    private void resetScreen() {

        TextView title = (TextView) findViewById(R.id.txtTitle);
        title.setText(father.getTitle());
        ColorUtils.setTitleColor(title, father, "unicorn");

        // An empty list leaves the RecyclerView without an adapter and reveals the no-results view
        // instead.
        if (entries.size() > 0) {

            AreaRecyclerListAdapter listadapter = new AreaRecyclerListAdapter(this, entries);

            RecyclerView listView = (RecyclerView) findViewById(R.id.list);
            listView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
            listView.setHasFixedSize(false);
            listView.setAdapter(listadapter);

        } else {
            View noresults = findViewById(R.id.no_results_message);
            // Only a GONE view is switched, so a view set to INVISIBLE in the layout stays hidden.
            if (noresults.getVisibility() == View.GONE) {
                noresults.setVisibility(View.VISIBLE);
            }
        }

        // Runs after both branches, so the loading panel is cleared whether or not entries were
        // found.
        LoadingPanelUtil.hidePanel(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Globals.setCurrentActivity(this);
    }

    /**
     * The Void result carries nothing back; the loaded service and entries reach resetScreen
     * through the activity's fields.
     */
    private class prepareAreasTask extends AsyncTask<Void, Void, Void> {

        private Bundle bundle;

        prepareAreasTask(Bundle bundle) {
            this.bundle = bundle;
        }

        @Override
        protected Void doInBackground(Void... voids) {

            if (bundle != null) {
                father = (ServiceData) bundle.getSerializable("servicedata");

                onCreateDrawer(father);

                // The lookup key is "id" followed by the service id, so a service with id 7 is
                // looked up as "id7".
                if (father != null)
                    entries = DataList.get("id" + father.getId());


            }

            return null;
        }

        protected void onPostExecute(Void result) {

            resetScreen();

        }
    }

}
