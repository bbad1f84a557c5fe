/*
 * Lists stored codes in a RecyclerView and lets the user view one as a large QR image or start a
 * new capture. Each onResume launches prepareCaptureListTask, which reads the rows off the UI
 * thread, puts a null entry at the front and delivers the list through the MoraquiListListener
 * callback onTaskListener. onTaskListener builds the adapter, wires its click callbacks and
 * attaches it. The servicedata extra read in onCreate is passed back to CaptureActivity, so both
 * screens get the same title data.
 */
package com.belmelia.comunidade.activities.programatico;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belmelia.comunidade.R;
import com.belmelia.comunidade.data.DBHelper;
import com.belmelia.comunidade.data.Moraqui;
import com.belmelia.comunidade.listadapters.MoraquiRecyclerListAdapter;
import com.belmelia.comunidade.listeners.MoraquiListListener;
import com.belmelia.comunidade.services.ServiceData;
import com.belmelia.comunidade.utils.ColorUtils;
import com.belmelia.comunidade.utils.LoadingPanelUtil;
import com.belmelia.comunidade.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class MoraquiListActivity extends Activity implements MoraquiListListener {
    /**
     * Kept so a second tap while the QR dialog is showing does not open another.
     */
    private AlertDialog displayQRDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Hide the title's bar.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Set the layout
        setContentView(R.layout.activity_capture_list);

        // Set the background image
        Utils.setPageImages(this);

        // Requires the servicedata extra; CaptureActivity passes it when it opens this screen.
        ServiceData oItemSelected = (ServiceData) getIntent().getExtras().getSerializable("servicedata");

        //Set the overall colours of the data
        TextView tv = findViewById(R.id.txtTitle);
        tv.setText(oItemSelected.getTitle());
        tv.setTextColor(ColorUtils.getColor(oItemSelected.getColor(), Color.WHITE));
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloaded on every resume, so a code saved on the capture screen appears on return; each
        // run builds a new adapter.
        new prepareCaptureListTask(this).execute();
    }

    @Override
    public void onTaskListener(final List<Moraqui> moraquiList) {
        // Reached from onPostExecute on the UI thread, so views can be changed here.
        LoadingPanelUtil.hidePanel(this); // Hide loading

        final MoraquiRecyclerListAdapter adapter = new MoraquiRecyclerListAdapter(moraquiList); // Cretae the list adapter.

        adapter.setOnMoraquiClickListener(new MoraquiRecyclerListAdapter.OnMoraquiClickListener() {
            @Override
            public void onOpenQRCode(String code) {
                // Taps with no code, on the out-of-bounds code, or while a QR dialog is open are
                // ignored.
                if (code == null) {
                    return;
                }

                if (code.equals("OUT_OF_BOUNDS")) {
                    return;
                }

                if (displayQRDialog != null && displayQRDialog.isShowing()) {
                    return;
                }

                // Create the builder of the dialog
                AlertDialog.Builder builder = new AlertDialog.Builder(MoraquiListActivity.this);
                builder.setCancelable(true);

                // Add the layout
                LayoutInflater inflater = MoraquiListActivity.this.getLayoutInflater();
                // The adapter builds the QR bitmap at 500 pixels, larger than the 100-pixel one on
                // the capture screen.
                final View dialog_layout = inflater.inflate(R.layout.alert_qrviewer, null);

                ((TextView) dialog_layout.findViewById(R.id.txtQRViewer)).setText(code);
                ((ImageView) dialog_layout.findViewById(R.id.imgQRViewer)).setImageBitmap(adapter.generateQRCode(code, 500));

                // Set the view
                builder.setView(dialog_layout);
                builder.setNeutralButton(R.string.close, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

                // Display the custom alert dialog on the interface
                displayQRDialog = builder.create();
                displayQRDialog.show();
            }

            @Override
            public void onOpenCapture() {
                // Forwards the same servicedata and finishes; after a save, CaptureActivity opens
                // a new list screen in return.
                ServiceData oItemSelected = (ServiceData) getIntent().getExtras().getSerializable("servicedata");

                // Show the activity
                Intent intent = new Intent(MoraquiListActivity.this, CaptureActivity.class);
                intent.putExtra("servicedata", oItemSelected);
                MoraquiListActivity.this.startActivity(intent);

                // Finish the current activity
                MoraquiListActivity.this.finish();
            }
        });

        RecyclerView recyclerView = findViewById(R.id.moraqui_recycler_view);

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        // Both managers are default vertical, so the divider orientation matches the manager
        // actually set below.
        // Added once: this runs on every resume, on the same RecyclerView.
        if (recyclerView.getItemDecorationCount() == 0)
            recyclerView.addItemDecoration(new DividerItemDecoration(recyclerView.getContext(), ((LinearLayoutManager) mLayoutManager).getOrientation()));
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        recyclerView.setVisibility(View.VISIBLE);
    }

    /**
     * Static class that reads the rows on a background thread and hands them to the given listener
     * on the UI thread in onPostExecute.
     */
    private static class prepareCaptureListTask extends AsyncTask<Void, Void, List<Moraqui>> {
        private MoraquiListListener moraquiListListener;

        prepareCaptureListTask(MoraquiListListener moraquiListListener) {
            this.moraquiListListener = moraquiListListener;
        }

        @Override
        protected List<Moraqui> doInBackground(Void... voids) {
            List<Moraqui> moraquiList = new ArrayList<>();

            moraquiList.add(null); // Add empty data for the first item
            moraquiList.addAll(DBHelper.get().getMoraquisToDisplay(true));

            return moraquiList;
        }

        @Override
        protected void onPostExecute(List<Moraqui> moraquis) {
            moraquiListListener.onTaskListener(moraquis);
        }

    }
}
