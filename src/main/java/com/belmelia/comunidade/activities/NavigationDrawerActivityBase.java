/*
 * Base activity for the screens that share the left side drawer. It keeps Globals' current
 * activity pointing at the visible screen through the lifecycle, builds the drawer menu from the
 * full service list in onCreateDrawer, and handles menu taps by opening the chosen service's
 * screen. Results from child screens come back here: RESULT_OK closes this screen too, and 99
 * schedules an app restart.
 */
package com.belmelia.comunidade.activities;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belmelia.comunidade.R;
import com.belmelia.comunidade.activities.settings.StartupActivity;
import com.belmelia.comunidade.application.App;
import com.belmelia.comunidade.connect.DataList;
import com.belmelia.comunidade.globals.Globals;
import com.belmelia.comunidade.listadapters.NavigationRecyclerViewAdapter;
import com.belmelia.comunidade.services.ServiceData;
import com.belmelia.comunidade.utils.CustomToastUtils;
import com.belmelia.comunidade.utils.Utils;

import java.util.List;

public class NavigationDrawerActivityBase extends Activity {
    public DrawerLayout drawerLayout; //Side menu that opens from left
    Drawable drw;
    /**
     * Index of the current service in the drawer list; stays -1 until a title match is found and
     * is not reset by later calls.
     */
    private int currentOptionId = -1;
    /**
     * Null on the home screen, otherwise the service this screen shows; it decides how drawer taps
     * behave.
     */
    private ServiceData currentService;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Globals.setCurrentActivity(this);
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	
    	// A screen that replaced this one may already be the current activity.
    	if (Globals.getCurrentActivity() == this)
    		Globals.setCurrentActivity(null);
    	
    }
    
    @Override
    protected void onPause() {
    	super.onPause();

        // Cleared while paused; onResume sets it again.
        Globals.setCurrentActivity(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Globals.setCurrentActivity(this);
    }

    /**
     * Called from the subclasses' background tasks, so the RecyclerView is attached and the open
     * button's listener set on the UI thread through runOnUiThread.
     */
    protected void onCreateDrawer(ServiceData service) { //Sets up side drawer
        currentService = service;
        drawerLayout = (DrawerLayout)findViewById(R.id.drawer_layout) ;
        
        ImageView openDrawer = (ImageView) findViewById(R.id.open_drawer);

        // The drawer lists every service, whichever screen it is on.
        List<ServiceData> lstd = DataList.get(null);

        if (currentService != null) {
            for (int i = 0; i < lstd.size(); i++) {
                // Matching is by title, and the first entry with an equal title becomes the
                // selected one.
                if (lstd.get(i).getTitle().equals(currentService.getTitle())) {
                    currentOptionId = i;
                    break;
                }
            }
        }

        final NavigationRecyclerViewAdapter adapter = new NavigationRecyclerViewAdapter(this, lstd, service, currentOptionId);
        final RecyclerView rv = (RecyclerView) findViewById(R.id.sidemenu_list);

        // The view changes are posted to the UI thread because this method runs inside the
        // subclasses' background tasks.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                rv.setLayoutManager(new LinearLayoutManager(NavigationDrawerActivityBase.this));
                rv.setAdapter(adapter);
                openDrawer.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        if (!drawerLayout.isDrawerOpen(Gravity.LEFT))
                            drawerLayout.openDrawer(Gravity.LEFT);
                        else
                            drawerLayout.closeDrawer(Gravity.LEFT);
                    }
                });
            }
        });

        Globals.setCurrentActivity(this);

        // Drawer taps go to the shared onClickListener below.
        adapter.setOnClickListener(onClickListener);

    }

    NavigationRecyclerViewAdapter.onClickListener onClickListener = new NavigationRecyclerViewAdapter.onClickListener() {
        @Override
        public void onClick(ServiceData storeData) { 
            // When the stored "uservalid" value is "n", no screen opens and a toast is posted to
            // the main thread instead; the early return also leaves the drawer open.
            if ("n".equalsIgnoreCase(Globals.getAppString("uservalid"))) {
                Handler mainHandler = new Handler(Looper.getMainLooper());

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        CustomToastUtils.getInstance().makeToast(App.getAppContext(), getString(R.string.email_device_not_active), Toast.LENGTH_SHORT);
                    }
                });
                return;
            } else if (currentService != null && !storeData.getTitle().equals(currentService.getTitle())) {
                Intent intent = Utils.getNext(NavigationDrawerActivityBase.this, 0, storeData);
                if (intent != null) {
                    startActivityForResult(intent, 0);
                    if (!storeData.getType().equals("settings")) {
                        setResult(Activity.RESULT_OK);    //Setting the result to say we're done with it
                        finish();                        //Finish current activity so we can go to next screen
                    }
                }
            } else if (currentService == null) {
                Intent intent = Utils.getNext(NavigationDrawerActivityBase.this, 0, storeData);
                if (intent != null) {
                    startActivityForResult(intent, 0);
                }
            }

            if (drawerLayout.isDrawerOpen(Gravity.START)) {
                drawerLayout.closeDrawer(Gravity.START);
            }

        }
    };

    @Override
    public void onBackPressed() {
        if (drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.LEFT)) {
            drawerLayout.closeDrawer(Gravity.LEFT);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A child screen that finished with RESULT_OK makes this screen finish as well.
        if (resultCode == Activity.RESULT_OK) {
            finish();
        } else if(resultCode == 99) {
            // Result 99 restarts the app: StartupActivity is scheduled through AlarmManager 500 ms
            // ahead, then this screen finishes and the process exits.
            Intent mStartActivity = new Intent(this, StartupActivity.class);
            mStartActivity.addFlags(Intent.FLAG_ACTIVITY_TASK_ON_HOME | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            int mPendingIntentId = 123456;
            PendingIntent mPendingIntent = PendingIntent.getActivity(this, mPendingIntentId,    mStartActivity, PendingIntent.FLAG_CANCEL_CURRENT);
            AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 500, mPendingIntent);
            finish();
            System.exit(0);
        }
    }
}
