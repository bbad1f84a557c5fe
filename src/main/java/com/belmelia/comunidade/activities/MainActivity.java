/*
 * Home screen showing the services as a two-column grid. onCreate starts a background task that
 * builds the side drawer and fetches the services; when it completes, startMain filters the list
 * through buildList, attaches the grid adapter and hides the loading panel. onCreate also starts
 * DataService, and leaving by back needs two presses within three seconds.
 */
package com.belmelia.comunidade.activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belmelia.comunidade.R;
import com.belmelia.comunidade.connect.DataList;
import com.belmelia.comunidade.globals.Globals;
import com.belmelia.comunidade.listadapters.MainRecyclerViewAdapter;
import com.belmelia.comunidade.service.DataService;
import com.belmelia.comunidade.services.ServiceData;
import com.belmelia.comunidade.utils.CustomToastUtils;
import com.belmelia.comunidade.utils.LoadingPanelUtil;
import com.belmelia.comunidade.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/*
 * Apresentacao das opcoes de servicos na Home
 */
public class MainActivity extends NavigationDrawerActivityBase {
	
	/**
	 * Filled by the background task with all services and read by buildList once the task
	 * finishes.
	 */
	List<ServiceData> lstd;
	/**
	 * True during the three seconds after a back press; a timer thread sets it back to false.
	 */
	private boolean isNextDoubleClick;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		 setContentView(R.layout.activity_main);
		 new prepareMainTask().execute();

		// When customer data is not up to date the screen closes at once, skipping the page images
		// and the data service.
		if (!Globals.isCustomerUpdated()) {
			finish();
			return;
		}
		
		Utils.setPageImages(this);
		 startService();
	}
	
    @Override
    protected void onResume() {
        super.onResume();
        Globals.setCurrentActivity(this);
    }
    
    @Override
    public void onBackPressed() {

        // A second press within the window performs the normal back action; the first only shows
        // the exit toast.
        if (isNextDoubleClick) {
            super.onBackPressed();
        } else {
            isNextDoubleClick = true;
            CustomToastUtils.getInstance().makeToast(this,getString(R.string.exit_message_app),Toast.LENGTH_LONG);

        }

        // Every press schedules its own reset three seconds later, and each timer cancels itself
        // after running.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                isNextDoubleClick = false;
                timer.cancel();
            }
        }, 3000);
    }


	public void startMain() {
		
		List<ServiceData> lst = buildList();
		MainRecyclerViewAdapter dataAdapter = new MainRecyclerViewAdapter(this, lst);
		final RecyclerView list = (RecyclerView)findViewById(R.id.list);
		int columnNumber = 2;
		GridLayoutManager manager = new GridLayoutManager(this, columnNumber);
		list.setLayoutManager(manager);

		list.setAdapter(dataAdapter);
		LoadingPanelUtil.hidePanel(this);
	}


	public void startService() {
		Intent service = new Intent(getBaseContext(), DataService.class);
		startService(service);
	}

	public void stopService() {
		Intent service = new Intent(getBaseContext(), DataService.class);
		stopService(service);
	}

	private List<ServiceData> buildList() {
		 // Works on a copy so removals do not disturb the loop over lstd. With five services
		 // including settings the copy has odd size 5, so settings is removed and four remain;
		 // with four services it stays.
		 List<ServiceData> finalList = new ArrayList<ServiceData>(lstd);
		    for (ServiceData sd : lstd) {
		    	// Drops the settings entry while the list has an odd number of items
		    	if (sd.getType().equals("settings") && finalList.size() % 2 != 0) {
		    		finalList.remove(sd);
		    	}
		    }			
		return finalList;
	}
	
	private class prepareMainTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			// Passing null means no service is current, so no drawer entry is marked and drawer
			// taps open screens without closing this one.
			onCreateDrawer(null);
			lstd = DataList.get(null);
			return null;
		}

		@Override
		protected void onPostExecute(Void arg0) {
			startMain();
		}		
	}
}
