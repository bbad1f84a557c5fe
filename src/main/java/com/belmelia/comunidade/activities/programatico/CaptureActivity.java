/*
 * Captures a location averaged over a timed window, turns it into a code through MoraquiUtils,
 * shows it with a QR image and lets the user name and store it. Control runs from checkGPS to the
 * one-shot singleListener, which waits for a first fix and calls onCaptureStart. onCaptureStart
 * registers the activity itself as listener, runs the countdown and posts onCaptureFinish after
 * LOCATION_TIME. onCaptureFinish averages the fixes and calls generateMoraqui, which inserts a DB
 * row and shows the save button; saveMoraqui then adds a name to that row and opens
 * MoraquiListActivity. mStatus is the shared state that decides which fixes are kept and what
 * onStart and onStop do.
 */
package com.belmelia.comunidade.activities.programatico;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidmads.library.qrgenearator.QRGEncoder;

import androidx.core.app.ActivityCompat;

import com.google.zxing.WriterException;
import com.belmelia.comunidade.BuildConfig;
import com.belmelia.comunidade.R;
import com.belmelia.comunidade.data.DBHelper;
import com.belmelia.comunidade.data.Moraqui;
import com.belmelia.comunidade.globals.Config;
import com.belmelia.comunidade.globals.Globals;
import com.belmelia.comunidade.services.ServiceData;
import com.belmelia.comunidade.utils.ColorUtils;
import com.belmelia.comunidade.utils.CustomToastUtils;
import com.belmelia.comunidade.utils.ImageUtils;
import com.belmelia.comunidade.utils.LocationUtils;
import com.belmelia.comunidade.utils.MoraquiUtils;
import com.belmelia.comunidade.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CaptureActivity extends Activity implements LocationListener {

    /**
     * Null until a capture finishes. onCaptureFinish sets a blank Moraqui before generateMoraqui
     * fills it, so an out-of-bounds result leaves it blank but non-null; a stored result carries
     * the DB id that saveMoraquiToDB updates by.
     */
    private Moraqui generatedMoraqui;

    /**
     * Values of mStatus: checkGPS sets SEARCH, onCaptureStart START, onCaptureFinish FINISH and
     * onCaptureError ERROR.
     */
    final int LOCATION_CAPTURE_SEARCH = -1;
    final int LOCATION_CAPTURE_START = 0;
    final int LOCATION_CAPTURE_FINISH = 1;
    final int LOCATION_CAPTURE_ERROR = 2;
    /**
     * Milliseconds: the delay is the wait before onCaptureError searches again, and LOCATION_TIME
     * is both the capture window posted on handlerCapture and the countdown length.
     */
    final int LOCATION_TIME_DELAY = 3000;
    final int LOCATION_TIME = 5000;

    /**
     * Holds 0, the same value as LOCATION_CAPTURE_START, until checkGPS first sets SEARCH; onStart
     * and onStop read it to decide whether to search again or treat the stop as an interrupted
     * capture.
     */
    private int mStatus;
    /**
     * Created in onStart and set to null in onStop; every postDelayed and removeCallbacks below
     * checks for null, so no delayed step is posted while the screen is stopped.
     */
    private Handler handlerCapture, handlerError; //Declaration of the Handler
    /**
     * Fixes gathered in one capture window: onCaptureStart replaces it with a new list,
     * onLocationChanged appends only in START, and onCaptureFinish averages it.
     */
    private List<Location> locations; //Declaration of the List

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Hide the title's bar.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Set the layout
        setContentView(R.layout.activity_capture);

        // Set the background image
        Utils.setPageImages(this);

        // A missing extra or view surfaces as a NullPointerException, caught below, which shows
        // the default error toast and closes the screen.
        try {
            Bundle extras = getIntent().getExtras();
            // Without extras this is null, and the getTitle call below throws into that catch.
            ServiceData oItemSelected = (ServiceData) (extras != null ? extras.getSerializable("servicedata") : null);

            // Set the title
            TextView txtTitle = findViewById(R.id.txtTitle);
            txtTitle.setText(oItemSelected.getTitle());

            // Set the colours of the page
            ColorUtils.setTitleColor(txtTitle, oItemSelected, "pedidos");

            // A non-default colour configured for the title overrides the one ColorUtils set; a
            // string that Color.parseColor rejects is only logged and the earlier colour stays.
            Config config = Globals.getStructure() != null
                ? Globals.getStructure().getConfig("pedidos.datatitle")
                : null;

            if (config != null && !config.isDefault()) {
                if (config.getColorValue() != null) {
                    try {
                        txtTitle.setTextColor(Color.parseColor(config.getColorValue().trim()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // Check the permission for the compatible versions
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // Asked only when neither fine nor coarse access is granted; the answer arrives in
                // onRequestPermissionsResult, which starts the GPS search.
                ActivityCompat.requestPermissions(
                    this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, BuildConfig.GPS_REQUEST_CODE);
            }

            Button button_capture = findViewById(R.id.btnSaveCode);
            ImageUtils.setDefaultButtonImage(this, button_capture);

            // Stays visible until singleListener receives its first fix and hides it.
            findViewById(R.id.loadingWaitingForGPS).setVisibility(View.VISIBLE);
        } catch (NullPointerException e) {
            e.printStackTrace();
            goBackError(null);
        }
    }

    @Override
    protected void onStart() {

        // Recreated on each start because onStop sets both to null.
        handlerCapture = new Handler(); //Instantiate the Handler
        handlerError = new Handler(); //Instantiate the Handler

        // Check the permission for the compatible versions
        if (mStatus != LOCATION_CAPTURE_FINISH) {

            // A finished capture is not restarted, so returning to the screen keeps the code
            // already shown. Only fine permission starts the search here.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                this.checkGPS();
            }

        }

        super.onStart();
    }

    @Override
    protected void onStop() {

        // Remove any previous trace of the handler.
        handlerError.removeCallbacksAndMessages(null);
        handlerCapture.removeCallbacksAndMessages(null);

        // Dropped before onCaptureError, so it schedules no new search while stopped; onStart
        // searches again.
        handlerError = null;
        handlerCapture = null;

        if (mStatus == LOCATION_CAPTURE_START) { // Capture interrupted.
            this.onCaptureError();
        }

        // Still waiting for the first fix: that listener is dropped too, and onStart asks again.
        if (mStatus == LOCATION_CAPTURE_SEARCH)
            LocationUtils.stopLocationUpdates(this, singleListener);

        super.onStop();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == BuildConfig.GPS_REQUEST_CODE) {

            // A denial closes the screen with a message; an empty result array falls to the else
            // branch, so checkGPS runs anyway.
            if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                goBackError("É preciso GPS para gerar um mor'aqui.");
            } else {
                this.checkGPS();
            }

        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // Only fixes delivered while mStatus is START are kept, so the average covers just the
        // capture window.
        if (mStatus == LOCATION_CAPTURE_START) {
            this.locations.add(location);
        }

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    /**
     * Called from the save button; it returns early until generateMoraqui has produced a result.
     */
    public void saveMoraqui(View view) {
        AlertDialog dialog;

        if (generatedMoraqui == null) {
            return;
        }

        // Create the builder of the dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);

        // Set the dialog title bar.
        builder.setTitle(R.string.warning);

        // Set the dialog message.
        builder.setMessage(R.string.enter_name_to_save);

        // Add the layout
        LayoutInflater inflater = this.getLayoutInflater();
        final View dialog_layout = inflater.inflate(R.layout.dialog_name, null);

        final EditText edtName = dialog_layout.findViewById(R.id.edtName);
        edtName.setSingleLine();
        edtName.setImeOptions(EditorInfo.IME_ACTION_DONE);

        // Set the view
        builder.setView(dialog_layout);

        // Set a button click listener for the positive button and add the dialog
        builder.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Replaced after show() so the dialog stays open on invalid input
            }
        });

        // Display the custom alert dialog on the interface
        dialog = builder.create();
        dialog.show();

        // Setting the button's listener after show() keeps the dialog open on bad input: a blank
        // or whitespace-only name puts an error on the field and returns.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String name = edtName.getText().toString();

                if (name.trim().isEmpty()) {
                    edtName.setError(getString(R.string.invalid_name));
                    return;
                }

                ServiceData oItemSelected = (ServiceData) getIntent().getExtras().getSerializable("servicedata");

                // The row was already inserted by generateMoraqui; this only writes the name and
                // save time onto it.
                saveMoraquiToDB(name);

                dialog.dismiss();

                // Passes the same servicedata on so the list screen can set its title, then closes
                // this screen.
                startActivity(new Intent(CaptureActivity.this, MoraquiListActivity.class)
                    .putExtra("servicedata", oItemSelected));
                finish();

            }
        });
    }

    /**
     * Updates the in-memory object first, then writes its label and save time to the row keyed by
     * the id from DBHelper.saveMoraqui.
     */
    private void saveMoraquiToDB(String newName) {

        generatedMoraqui.setLabel(newName);
        generatedMoraqui.setDateSave(System.currentTimeMillis());

        DBHelper.get().updateMoraqui(generatedMoraqui.getId(), generatedMoraqui.getLabel(), generatedMoraqui.getDateSave());
    }

    private void checkGPS() {

        // A disabled location service only brings up the settings dialog; the single-update
        // request below is made either way and is answered once a fix arrives.
        if (!LocationUtils.isLocationActive() || !LocationUtils.isGPSProviderActive(this)) {
            startLocationService();
        }

        // SEARCH tells onStop to drop singleListener if the screen stops before the first fix.
        mStatus = LOCATION_CAPTURE_SEARCH;
        LocationUtils.startLocationSingleUpdate(this, singleListener);

    }

    /**
     * Swaps the location status icon; the only call passes true, from singleListener on the first
     * fix.
     */
    private void setGpsParameters(boolean gpsEnabled) {

        ImageView imgView = findViewById(R.id.location_status);

        if (!gpsEnabled) {
            imgView.setImageResource(R.drawable.ic_location_inactive);
        } else {
            imgView.setImageResource(R.drawable.ic_location_active);
        }
    }

    private void startLocationService() {

        // The dialog cannot be cancelled: the user either opens the system location settings,
        // which stops this screen so onStart runs checkGPS again, or leaves with an error toast.
        if (!Utils.isLocationEnabled(this)) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setMessage(R.string.msg_no_gps);
            alertDialog.setPositiveButton(R.string.button_gps_turn_on, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(intent);
                }
            });

            alertDialog.setNegativeButton(R.string.button_gps_no_turn_on, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    goBackError("É preciso GPS para gerar um mor'aqui.");
                }
            });
            alertDialog.setCancelable(false);
            alertDialog.show();
        }
    }

    // Waits for the first fix before starting the timed capture
    private LocationListener singleListener = new LocationListener() {

        // Unregisters itself first so only one fix starts a capture, then hands over to
        // onCaptureStart, which registers the activity as the listener.
        @Override
        public void onLocationChanged(Location location) {

            LocationUtils.stopLocationUpdates(CaptureActivity.this, singleListener);
            setGpsParameters(true);

            findViewById(R.id.loadingWaitingForGPS).setVisibility(View.GONE);

            onCaptureStart();

        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String s) {
        }

        @Override
        public void onProviderDisabled(String s) {
        }
    };

    /**
     * A null message selects the generic error string resource.
     */
    private void goBackError(String message) {
        CustomToastUtils.getInstance().makeToast(getApplicationContext(), message == null ? getString(R.string.error_found_call_entity) : message, Toast.LENGTH_SHORT);
        finish();
    }

    /**
     * Sums latitude and longitude and divides once the last element is reached. E.g. latitudes
     * 10.0 and 12.0: after the second item i equals size 2, so latRes = 22.0 / 2 = 11.0. An empty
     * list skips the loop and returns 0,0.
     */
    private Location getLocationsAverage(List<Location> locations) {
        Location loc = new Location("GPS");
        double latRes = 0, lngRes = 0;
        double sumLat = 0, sumLng = 0;

        int i = 0;

        for (Location location : locations) {
            sumLat += location.getLatitude();
            sumLng += location.getLongitude();

            i++;

            if (!(i < locations.size())) {
                latRes += sumLat / locations.size();
                lngRes += sumLng / locations.size();
            }
        }

        loc.setLatitude(latRes);
        loc.setLongitude(lngRes);

        return loc;
    }

    private void generateMoraqui(Location location) {
        ImageView imgQR;
        TextView txtView;
        String moraquiCode;
        long currentTime;
        long id;

        if (location == null) {
            CustomToastUtils.getInstance().makeToast(getApplicationContext(), "coordenadas ainda não encontradas", Toast.LENGTH_SHORT);
            return;
        }

        //Get the map Code
        moraquiCode = MoraquiUtils.generateMoraqui(location.getLongitude(), location.getLatitude(), 9, null);

        // Get the QR Code image and text vIew
        txtView = findViewById(R.id.txtMoraquiCode);

        imgQR = findViewById(R.id.imgMoraquiQR);
        // generateQRCode leaves the image untouched for the out-of-bounds code.
        generateQRCode(moraquiCode, imgQR);

        // Display the map Code
        txtView.setText(moraquiCode);
        txtView.setTextColor(Color.WHITE);
        txtView.setVisibility(View.VISIBLE);

        findViewById(R.id.txtCountdown).setVisibility(View.GONE);

        // For that code the text is replaced by an explanatory string, nothing is stored, and the
        // save button stays hidden as onCaptureStart left it.
        if (moraquiCode.equals("OUT_OF_BOUNDS")) {
            txtView.setText(getString(R.string.exclu_terr_ango));
            txtView.setTextSize(18);
            return;
        }

        currentTime = System.currentTimeMillis();
        // Inserted right away with only code and creation time; saveMoraquiToDB adds the name
        // later through this id.
        id = DBHelper.get().saveMoraqui(moraquiCode, currentTime);

        generatedMoraqui = new Moraqui();
        generatedMoraqui.setId(id);
        generatedMoraqui.setDateCreation(currentTime);
        generatedMoraqui.setCode(moraquiCode);

        // Shown only for a stored result, so saveMoraqui is reachable only when a row exists to
        // update.
        findViewById(R.id.btnSaveCode).setVisibility(View.VISIBLE);
    }

    private void generateQRCode(String moraquiCode, ImageView imgQR) {

        // Generate the QR Code
        try {
            if (moraquiCode.equals("OUT_OF_BOUNDS")) {
                return;
            }

            // Encodes the code as plain text at 100 pixels; a WriterException hides the image
            // view.
            QRGEncoder qrgEncoder = new QRGEncoder(moraquiCode, null, "TEXT_TYPE", 100);
            Bitmap bitmap = qrgEncoder.encodeAsBitmap();

            // Set the bitmap
            imgQR.setImageBitmap(bitmap);
            imgQR.setVisibility(View.VISIBLE);
        } catch (WriterException e) {
            // Set the error
            e.printStackTrace();
            imgQR.setVisibility(View.GONE);
        }
    }

    private void startCapture() {
        // Without either permission it returns silently; no fixes are collected and
        // onCaptureFinish averages an empty list.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        LocationUtils.startLocationUpdates(this, this);
    }

    private void onCaptureStart() {
        // START makes onLocationChanged keep fixes, and the new list discards fixes from any
        // earlier attempt.
        mStatus = LOCATION_CAPTURE_START;
        locations = new ArrayList<>();

        // Start the countdown
        countDownTimer.start();

        // Start listening for location updates
        startCapture();

        if (handlerCapture != null) {
            // This timer ends the capture, not the countdown, whose onFinish is empty; both run
            // for LOCATION_TIME.
            handlerCapture.postDelayed(new Runnable() { //Set time delay of 5000 milliseconds
                public void run() {
                    onCaptureFinish(); //location capture finish

                    if (handlerCapture != null) {
                        handlerCapture.removeCallbacksAndMessages(null);
                    }
                }
            }, LOCATION_TIME);
        }

        // Hidden for the whole capture; generateMoraqui shows it again only after a stored result.
        findViewById(R.id.btnSaveCode).setVisibility(View.GONE);
    }

    /**
     * Stops both listeners and shows ERROR in the countdown. After LOCATION_TIME_DELAY it searches
     * again through checkGPS, unless the screen is stopped; onStart then searches again.
     */
    private void onCaptureError() {
        TextView txtCountdown;

        mStatus = LOCATION_CAPTURE_ERROR;

        // Stop the countdown
        countDownTimer.cancel();

        // Stop listening
        LocationUtils.stopLocationUpdates(this, this);
        LocationUtils.stopLocationUpdates(this, singleListener);

        // Show error
        txtCountdown = findViewById(R.id.txtCountdown);
        txtCountdown.setText("ERROR");
        txtCountdown.setTextColor(Color.WHITE);

        if (handlerCapture != null) {
            handlerCapture.removeCallbacksAndMessages(null);
        }

        if (handlerError != null) {
            // The retry calls checkGPS, which goes back to SEARCH and waits for a new first fix.
            handlerError.postDelayed(new Runnable() { //Set time delay of 3000 milliseconds
                public void run() {
                    checkGPS();

                    if (handlerError != null) {
                        handlerError.removeCallbacksAndMessages(null);
                    }
                }
            }, LOCATION_TIME_DELAY);
        }

        findViewById(R.id.btnSaveCode).setVisibility(View.GONE);
    }

    private void onCaptureFinish() {
        // Setting FINISH first stops onLocationChanged adding fixes and keeps onStart from
        // searching again.
        mStatus = LOCATION_CAPTURE_FINISH;

        // Stop the countdown
        countDownTimer.cancel();

        // Stop listening for location updates
        LocationUtils.stopLocationUpdates(this, this);

        // Get the average value
        Location loc = getLocationsAverage(locations);

        // Generate the Moraqui
        generatedMoraqui = new Moraqui();

        generateMoraqui(loc);
    }

    /**
     * Only drives the on-screen seconds, ticking every 100 ms. It shows whole seconds left plus
     * one: 4300 ms left shows 5, 800 ms left shows 1.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(LOCATION_TIME, 100) {
        // onTick is called every 100 milliseconds

        @Override
        public void onTick(long leftTimeInMilliseconds) {
            long seconds = leftTimeInMilliseconds / 1000;

            TextView txtCountdown = findViewById(R.id.txtCountdown);

            txtCountdown.setText(String.format(Locale.getDefault(), "%d", seconds + 1));
            txtCountdown.setTextColor(Color.WHITE);
            txtCountdown.setVisibility(View.VISIBLE);
        }

        @Override
        public void onFinish() {
        }
    };
}
