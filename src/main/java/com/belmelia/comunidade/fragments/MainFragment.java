/*
 * Loads service entries off the main thread and shows them as a two-column grid. onCreateView
 * starts prepareMainTask, whose background step stores DataList's result in the static lstd. Its
 * onPostExecute then calls back through AsyncTaskListener into startMain on the main thread, which
 * trims the list, binds the adapter and hides the loading panel. lstd is shared by every instance
 * and must be filled before startMain runs.
 */
package com.belmelia.comunidade.fragments;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belmelia.comunidade.R;
import com.belmelia.comunidade.connect.DataList;
import com.belmelia.comunidade.listadapters.MainRecyclerViewAdapter;
import com.belmelia.comunidade.listeners.AsyncTaskListener;
import com.belmelia.comunidade.services.ServiceData;

import java.util.ArrayList;
import java.util.List;

public class MainFragment extends Fragment implements AsyncTaskListener {
    private static List<ServiceData> lstd;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main, container, false);

        new prepareMainTask(this).execute();

        return view;
    }

    /**
     * Does nothing when the fragment is no longer attached by the time the task finishes. The
     * RecyclerView and the loading panel are looked up in the activity, not in this fragment's
     * view.
     */
    private void startMain(){
        if (getActivity() != null) {
            List<ServiceData> lst = buildList();

            MainRecyclerViewAdapter itemsData = new MainRecyclerViewAdapter(getActivity(), lst);

            RecyclerView rv = (RecyclerView) getActivity().findViewById(R.id.list);
            // Two columns, which the even count from buildList fills completely.
            GridLayoutManager glm = new GridLayoutManager(getActivity(), 2);
            rv.setLayoutManager(glm);
            rv.setAdapter(itemsData);
            hideLoading(getActivity());
        }
    }

    /**
     * Copies lstd and drops a settings entry only while the copy has an odd count. For example,
     * five entries with one of type settings become four, while four entries keep it. The removal
     * matches by equals and takes out the first equal element.
     */
    private List<ServiceData> buildList(){
        List<ServiceData> lst = new ArrayList<>(lstd);

        for (ServiceData sd: lstd) {
            if (sd.getType().equals("settings")) {
                if (lst.size() % 2 != 0)
                    lst.remove(sd);
            }
        }

        return lst;
    }

    private void hideLoading(Activity activity) {
        View loading = activity.findViewById(R.id.loadingPanel);
        if (loading != null) {
            if (loading.getVisibility() == View.VISIBLE) {
                loading.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onTaskListener() {
        startMain();
    }

    private static class prepareMainTask extends AsyncTask<Void, Void, Void> {

        private AsyncTaskListener asyncTaskListener;

        prepareMainTask(AsyncTaskListener asyncTaskListener) {
            this.asyncTaskListener = asyncTaskListener;
        }

        @Override
        protected Void doInBackground(Void... none) {
            // Runs off the main thread; the result sits in the static field so startMain can read
            // it after onPostExecute.
            lstd = DataList.get(null);
            return null;
        }

        @Override
        protected void onPostExecute(Void none) {
            asyncTaskListener.onTaskListener();
        }
    }

}
