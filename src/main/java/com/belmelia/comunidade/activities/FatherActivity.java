/*
 * Hosts MainFragment under a toolbar with a navigation drawer, and starts DataService when the
 * screen is created. onCreateOptionsMenu fills the drawer from the items loaded in onCreate: each
 * ServiceData becomes menu id index + 1, with its second image file as the icon. Choosing an item
 * maps the id back to the list index, logs it and closes the drawer. Back first closes an open
 * drawer; otherwise leaving takes two presses within 3000 ms.
 */
package com.belmelia.comunidade.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.navigation.NavigationView;
import com.belmelia.comunidade.R;
import com.belmelia.comunidade.connect.DataList;
import com.belmelia.comunidade.fragments.MainFragment;
import com.belmelia.comunidade.service.DataService;
import com.belmelia.comunidade.services.ServiceData;
import com.belmelia.comunidade.utils.CustomToastUtils;
import com.belmelia.comunidade.utils.Utils;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class FatherActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener{

    /**
     * Set by the first back press and cleared by the timer; while it is true, the next back press
     * leaves.
     */
    private boolean isNextDoubleClick;
    /**
     * Loaded in onCreate; onCreateOptionsMenu and onNavigationItemSelected both index into it.
     */
    private List<ServiceData> items;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_father);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null){
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        DrawerLayout drawer = (DrawerLayout)findViewById(R.id.drawer_layout);
        NavigationView navigationView=(NavigationView)findViewById(R.id.nav_view);
        // Ties the toolbar's drawer button to the drawer; syncState makes the icon match the
        // drawer's current state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this,drawer,toolbar,R.string.navigation_drawer_open,R.string.navigation_drawer_close);

        drawer.addDrawerListener(toggle);
        toggle.syncState();

        navigationView.setNavigationItemSelectedListener(this);
        startService();

        items = DataList.get(null);

        Utils.setPageImages(this);




        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

        // Each onCreate puts a new MainFragment into the frame.
        fragmentTransaction.replace(R.id.frameLayout, new MainFragment());
        fragmentTransaction.commit();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        Menu side = ((NavigationView) findViewById(R.id.nav_view)).getMenu();
        for (int i=0;i<items.size();i++){
            ServiceData item = items.get(i);
            // Ids start at 1, so the third ServiceData gets id 3. The icon call needs at least two
            // image files on each item.
            MenuItem itm = side.add(Menu.NONE, i+1, Menu.NONE, item.getTitle());
            itm.setIcon(item.getImageFiles().get(1).getDrawable());
        }
        return true;
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int itemid = item.getItemId();
        // Reverses the id mapping: id 3 gives index 2. The loop stops at the first match.
        for (int i=0; i<=items.size(); i++){
            if (itemid==i+1){
                ServiceData sd = items.get(i);
                Log.wtf("FATHERACTIVITY",sd.getTitle()+"   "+sd.getType());
                break;
            }

        }
        DrawerLayout drawer = (DrawerLayout)findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public void onBackPressed() {

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // An open drawer takes the back press, and the double-press logic does not run.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        }else {
            // A second press while the flag is still set hands over to the default back handling,
            // which leaves the activity.
            if (isNextDoubleClick) {
                super.onBackPressed();
            } else {
                isNextDoubleClick = true;
                CustomToastUtils.getInstance().makeToast(FatherActivity.this, getString(R.string.exit_message_app), Toast.LENGTH_LONG);
            }
            // The flag is cleared on a Timer thread 3000 ms after each press, not on the UI
            // thread; the timer then ends its thread.
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    isNextDoubleClick = false;
                    timer.cancel();
                }
            }, 3000);
        }
    }

    // Method to start the service
    public void startService() {
        startService(new Intent(getBaseContext(), DataService.class));
    }

    // Method to stop the service
    public void stopService(View view) {
        stopService(new Intent(getBaseContext(), DataService.class));
    }
}
