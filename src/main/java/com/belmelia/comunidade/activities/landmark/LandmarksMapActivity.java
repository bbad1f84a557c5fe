/*
 * Reads the service from the intent and builds the navigation drawer in a background task. Once
 * that finishes, it adds a map fragment and a detail fragment to their containers. The map
 * fragment gets a direct reference to the detail fragment, and both receive the same arguments
 * bundle carrying the service.
 */
package com.belmelia.comunidade.activities.landmark;

import android.app.FragmentTransaction;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.belmelia.comunidade.R;
import com.belmelia.comunidade.activities.NavigationDrawerActivityBase;
import com.belmelia.comunidade.fragments.LandmarksDetailFragment;
import com.belmelia.comunidade.fragments.LandmarksMapFragment;
import com.belmelia.comunidade.services.ServiceData;
import com.belmelia.comunidade.utils.Utils;

/**
 * Hosts a map fragment and a detail fragment for the service of the "servicedata" extra.
 */
public class LandmarksMapActivity extends NavigationDrawerActivityBase {

    private ServiceData serviceData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_landmarks_map);

        serviceData = (ServiceData) getIntent().getSerializableExtra("servicedata");

        new prepareLandmarksTask().execute();

        Utils.setPageImages(this);

    }

    /**
     * doInBackground only builds the drawer; the fragments are added in onPostExecute, on the UI
     * thread, after it returns.
     */
    private class prepareLandmarksTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {

            onCreateDrawer(serviceData);

            return null;
        }

        protected void onPostExecute(Void result) {

            FragmentTransaction ft;
            ft = getFragmentManager().beginTransaction();

            LandmarksDetailFragment frgdet = new LandmarksDetailFragment();
            LandmarksMapFragment frgmap = new LandmarksMapFragment();

            // Hands the detail fragment to the map fragment before either is attached.
            frgmap.setFragDet(frgdet);

            Bundle bundledet = new Bundle();
            bundledet.putSerializable("servicedata", serviceData);

            frgdet.setArguments(bundledet);
            // One Bundle object is shared, so both fragments read the same "servicedata" entry.
            frgmap.setArguments(bundledet);

            ft.add(R.id.mapentry, frgdet);
            ft.add(R.id.map, frgmap);
            // commit throws IllegalStateException if the activity's state was already saved, for
            // instance when the task finishes after the user has left. The catch only logs it, and
            // the fragments are then not added.
            try {
                ft.commit();
            }catch(Exception ex){
                ex.printStackTrace();
            }
        }
    }

}
