/*
 * Shows a data-entry form for one process, read from the intent extras "processdata" and
 * "servicedata", as a RecyclerView list. It fills photo fields from the camera or gallery and, for
 * GPS processes, a location from GPS or from a map screen, then builds a Request and saves it.
 * onCreate reads the extras, onStart gates the form on location permission, and startProcess
 * builds it once. The click listener stores the target field and slot in currentProcessField and
 * currentPhotoPosition, which onActivityResult reads when the photo comes back. sendFeedback
 * checks the fields and the location, saves, and closes the screen.
 */
package com.belmelia.comunidade.activities.process;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belmelia.comunidade.BuildConfig;
import com.belmelia.comunidade.R;
import com.belmelia.comunidade.application.App;
import com.belmelia.comunidade.data.Request;
import com.belmelia.comunidade.globals.Config;
import com.belmelia.comunidade.globals.Globals;
import com.belmelia.comunidade.listadapters.ProcessRecyclerViewAdapter;
import com.belmelia.comunidade.services.ProcessData;
import com.belmelia.comunidade.services.ProcessDataFields;
import com.belmelia.comunidade.services.ServiceData;
import com.belmelia.comunidade.utils.ColorUtils;
import com.belmelia.comunidade.utils.CustomToastUtils;
import com.belmelia.comunidade.utils.LocationUtils;
import com.belmelia.comunidade.utils.PreferencesUtil;
import com.belmelia.comunidade.utils.Utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public class ProcessActivity extends Activity implements
        LocationListener {

    //region Variables
    private ProcessData processData;
    /**
     * Service context passed to the adapter and used to color the title.
     */
    private ServiceData parentData;
    /**
     * Stays null until startProcess runs; onActivityResult, onRemove and sendFeedback use it
     * without a null check.
     */
    private ProcessRecyclerViewAdapter adapter;
    /**
     * Location attached to the request, from GPS fixes or the map result; while null the inactive
     * icon shows and sendFeedback refuses GPS processes.
     */
    private Location requestLocation;
    /**
     * Path of the file the pending camera or gallery photo goes to; set before launching the
     * picker and read back in onActivityResult.
     */
    private String photoFilepath;
    /**
     * Field and value slot the next photo result is written into; set by the click listener before
     * asking for permission.
     */
    private ProcessDataFields currentProcessField;
    private int currentPhotoPosition;
    /**
     * Once true, after a map pick, GPS fixes no longer replace requestLocation.
     */
    private boolean isLocationFromMap;
    //endregion

    //region Activity Override
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature must come before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_process);
        Utils.setPageImages(this);

        isLocationFromMap = false;

        //Get data from intent
        try {
            Bundle extras = getIntent().getExtras();
            // requireNonNull turns missing extras into a NullPointerException, and so does a
            // missing "processdata" at setText below; both reach the catch, which closes the
            // screen.
            processData = (ProcessData) Objects.requireNonNull(extras).getSerializable("processdata");
            parentData = (ServiceData) extras.getSerializable("servicedata");

            //Page Title
            TextView textView = findViewById(R.id.txtTitle);
            textView.setText(processData.getTitle());
            ColorUtils.setTitleColor(textView, parentData, "pedidos");

            // A non-default "pedidos.datatitle" config overrides the color set by setTitleColor;
            // an unparseable color is printed and the earlier color kept.
            Config config = null;
            if(Globals.getStructure() != null)
                config = Globals.getStructure().getConfig("pedidos.datatitle");
            if(config != null && !config.isDefault()) {
                String color = config.getColorValue();
                if (color != null) {
                    try {
                        textView.setTextColor(Color.parseColor(color.trim()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // Only GPS processes show the location icon.
            setGpsParameters();
        }
        catch (NullPointerException e) {
            e.printStackTrace();
            // Finishing inside onCreate makes the system skip onStart and onResume and go to
            // onDestroy.
            goBackError();
        }
    }
    //endregion

    //region Lifecycle
    @Override
    protected void onStart() {
        super.onStart();

        // Get permission for GPS
        try {
            // GPS processes build the form only when fine or coarse location is granted; otherwise
            // only fine is requested, and the GPS case of onRequestPermissionsResult continues.
            // Other processes build the form at once.
            if (processData.isGps()) {
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[] {
                            Manifest.permission.ACCESS_FINE_LOCATION }, BuildConfig.GPS_REQUEST_CODE);
                } else {
                    startProcess();
                    checkLocationActive();
                }
            } else {
                startProcess();
            }
        }
        catch (NullPointerException e) {
            // Reached when processData is null.
            e.printStackTrace();
            goBackError();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Updates start on each resume while LocationUtils reports none active; onDestroy,
        // sendFeedback and the back dialog stop them.
        if (processData.isGps() && !LocationUtils.isLocationActive())
            LocationUtils.startLocationUpdates(this, this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // processData is null when onCreate closed the screen for a missing process.
        if (processData != null && processData.isGps() && LocationUtils.isLocationActive())
            LocationUtils.stopLocationUpdates(this, this);
    }
    //endregion

    //region GPS / Location

    private void checkLocationActive() {
        // With device location off, a dialog that can't be dismissed either opens the system
        // location settings or closes the form; nothing shows when location is on.
        if (!Utils.isLocationEnabled(this)) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setMessage(R.string.msg_no_gps);
            dialog.setPositiveButton(R.string.button_gps_turn_on, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                    Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    myIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // NEW_TASK starts settings in its own task, so this form stays below it.
                    startActivity(myIntent);
                }
            });
            dialog.setNegativeButton(R.string.button_gps_no_turn_on, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                    finish();
                }
            });
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    /**
     * Runs after the GPS permission was denied; if neither location permission is held, the user
     * is sent to app settings or the form is closed.
     */
    private void askToActivatePermission() {
        if (
                ActivityCompat.checkSelfPermission(this,Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this,Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setMessage(R.string.msg_no_permission);
            dialog.setPositiveButton(R.string.button_permission_location_turn_on, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                    goToSettings();
                }
            });
            dialog.setNegativeButton(R.string.button_gps_no_turn_on, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                    finish();
                }
            });
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    private void goToSettings() {
        Intent myIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getPackageName()));
        myIntent.addCategory(Intent.CATEGORY_DEFAULT);
        myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // On return onStart runs again, rechecks the permission and builds the form if it was
        // granted.
        startActivityForResult(myIntent, BuildConfig.GO_TO_SETTINGS_REQUEST_CODE);
    }

    private void setGpsParameters() {
        if (!processData.isGps())
            return;

        ImageView imageView = findViewById(R.id.location_status);
        imageView.setVisibility(View.VISIBLE);

        // Null location shows the inactive icon, a map pick shows the map icon, and a GPS fix
        // shows the active icon.
        int nImgId = requestLocation == null ? R.drawable.ic_location_inactive : isLocationFromMap ? R.drawable.ic_location_from_map : R.drawable.ic_location_active;
        imageView.setImageResource(nImgId);
    }
    //endregion

    //region Start Process & All Process Display / hideSoftKeyboard
    private void startProcess() {
        // Built once: onStart runs again on return from the camera, gallery or map, and a new
        // adapter would put the form back at its first row.
        if (adapter != null)
            return;
        // The form is built first, so setupUI walks its views when adding keyboard-hiding touch
        // listeners.
        setUpScreen();
        View parent = findViewById(R.id.layout);
        setupUI(parent);
    }

    private void setUpScreen() {
        // Get recyclerview
        RecyclerView recyclerView = findViewById(R.id.process_recycler_view);

        //  linearlayout generate
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);

        //  adapter generate
        adapter = new ProcessRecyclerViewAdapter(processData.getFields(), parentData, recyclerView);
        adapter.setOnProcessClickListener(onProcessClickListener);
        recyclerView.setAdapter(adapter);
    }

    public void setupUI(View view) {
        // EditText views are skipped, so touching a text box keeps the keyboard; returning false
        // lets the touch go on to the view's own handling.
        if(!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    hideSoftKeyboard();
                    return false;
                }
            });
        }

        //If a layout container, iterate over children and seed recursion.
        if (view instanceof ViewGroup) {
            // Depth-first recursion covers every child present at call time; setOnTouchListener
            // replaces any listener a view already had.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                setupUI(innerView);
            }
        }
    }

    private void hideSoftKeyboard() {
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // The keyboard is hidden through the focused view's window token, so nothing happens
            // when no view has focus.
            if (imm != null)
                if (getCurrentFocus() != null)
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
        catch (NullPointerException e) {
            e.printStackTrace();
        }
    }
    //endregion

    // region Camera / Gallery
    private void goBackError() {
        // Shared error exit: a short toast, then the screen closes.
        CustomToastUtils.getInstance().makeToast(this, getString(R.string.error_found_call_entity), Toast.LENGTH_SHORT);

        finish();
    }

    private void cameraPermission() {
        // With the permission held the camera opens at once; otherwise the grant continues in
        // onRequestPermissionsResult, and a denial does nothing.
        int hasPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        if (hasPermission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, BuildConfig.CAMERA_REQUEST_CODE);
        }
        else {
            getCameraReady();
        }
    }

    private void galleryPermission() {
        int hasPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        if (hasPermission != PackageManager.PERMISSION_GRANTED) {
            // Read and write are both requested, but only the read permission is checked here and,
            // through grantResults[0], in the result.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, BuildConfig.GALLERY_REQUEST_CODE);
        }
        else {
            getGalleryReady();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Each case looks only at the first result. Exceptions from the follow-up are printed, not
        // thrown. Only GPS denial gets a dialog.
        switch (requestCode) {
            case BuildConfig.GPS_REQUEST_CODE: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    try {
                        startProcess();
                        checkLocationActive();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    askToActivatePermission();
                }
                break;
            }
            case BuildConfig.CAMERA_REQUEST_CODE: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    try {
                        getCameraReady();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            }
            case BuildConfig.GALLERY_REQUEST_CODE: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    try {
                        getGalleryReady();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            }
        }
    }

    private void getGalleryReady() {
        // Target file in the cache "images" folder, named by the current time in milliseconds; a
        // failed createNewFile is only printed.
        photoFilepath = getCacheDir().getAbsolutePath() + "/" + "images" + "/" + Calendar.getInstance().getTimeInMillis() + ".jpg";
        File photo = new File(photoFilepath);
        try {
            photo.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The picker returns a content Uri, which onActivityResult resolves to a file path and
        // copies into photoFilepath.
        Intent gallery = new Intent(Intent.ACTION_PICK);
        gallery.setType("image/*");
        startActivityForResult(gallery, BuildConfig.PICK_GALLERY_PHOTO_CODE);
    }

    private void getCameraReady() {
        String imageFileName;
        File photoFile;
        try {
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
            imageFileName = "JPEG_" + timeStamp + "_";
            // createTempFile adds a unique suffix to the timestamp name, so two shots in the same
            // second don't collide.
            photoFile = File.createTempFile(imageFileName, ".jpg", getExternalFilesDir(Environment.DIRECTORY_PICTURES));
            photoFilepath = photoFile.getAbsolutePath();
            // The FileProvider Uri lets the camera app write the picture into photoFile;
            // onActivityResult then records photoFilepath.
            Uri imageUri = FileProvider.getUriForFile(this, "com.belmelia.comunidade.fpaikido.fileprovider", photoFile);

            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            startActivityForResult(intent, BuildConfig.TAKE_CAMERA_PHOTO_CODE);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results change nothing; a prepared target file stays as created.
        if(resultCode != RESULT_OK)
            return;

        // A map result replaces both the flag and the location, even with a null location, then
        // refreshes the icon.
        if(requestCode == BuildConfig.PICK_FROM_MAP_CODE && data != null) {
            isLocationFromMap = data.getBooleanExtra("isLocationFromMap", false);
            requestLocation = (Location) data.getParcelableExtra("currentLocation");

            setGpsParameters();
        }

        // Without a pending photo field, only the map result above applies and no row is redrawn.
        if(currentProcessField == null)
            return;

        if (requestCode == BuildConfig.TAKE_CAMERA_PHOTO_CODE)
            currentProcessField.setValueWithIndex(currentPhotoPosition, photoFilepath);
        if(requestCode == BuildConfig.PICK_GALLERY_PHOTO_CODE) {
            Uri selectedImage = data.getData();
            String[] filePathColumn = {MediaStore.Images.Media.DATA};
            Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
            if (cursor != null) {
                // The path is read from the first row's DATA column. The cursor is closed before
                // copying. Without a row, column or path, or when the copy fails, the slot stays
                // empty.
                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                String picturePath = cursor.moveToFirst() && columnIndex >= 0 ? cursor.getString(columnIndex) : null;
                cursor.close();
                if (picturePath != null && savefile(picturePath, photoFilepath))
                    currentProcessField.setValueWithIndex(currentPhotoPosition, photoFilepath);
            }
        }

        // Redraws the field's row; this also runs after a map result if a photo field was chosen
        // earlier.
        adapter.notifyItemChanged(adapter.getItemPosition(currentProcessField));
    }

    /**
     * This copies sourcePath to targetPath in 1 KB chunks, replacing any existing content. Returns
     * false when reading, writing or closing fails; the target may then be empty or partly written.
     */
    boolean savefile(String sourcePath, String targetPath) {
        BufferedOutputStream bos = null;
        BufferedInputStream bis = null;
        boolean saved = true;

        try {
            bis = new BufferedInputStream(new FileInputStream(sourcePath));
            bos = new BufferedOutputStream(new FileOutputStream(targetPath, false));
            byte[] buf = new byte[1024];
            int len;
            // read returns -1 at end of file; writing only len bytes handles the short last chunk,
            // e.g. a 2500-byte file goes as 1024, 1024 and 452 bytes.
            while ((len = bis.read(buf)) != -1) {
                bos.write(buf, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
            saved = false;
        } finally {
            // Closing the output stream flushes its buffer, so a late write error shows up here
            // and also returns false.
            try {
                if (bis != null) bis.close();
                if (bos != null) bos.close();
            } catch (IOException e) {
                e.printStackTrace();
                saved = false;
            }
        }
        return saved;
    }
    //endregion

    //region Recycler View
    private ProcessRecyclerViewAdapter.OnProcessClickListener onProcessClickListener = new ProcessRecyclerViewAdapter.OnProcessClickListener() {
        @Override
        public void onOpenCamera(ProcessDataFields f, int index) {
            // Field and slot are stored before the permission check because the photo arrives
            // later, through onActivityResult.
            currentProcessField = f;
            currentPhotoPosition = index;
            cameraPermission();
        }

        @Override
        public void onOpenGallery(ProcessDataFields f, int index) {
            currentProcessField = f;
            currentPhotoPosition = index;
            galleryPermission();
        }

        @Override
        public void onRemove(ProcessDataFields field, int remove, int totalRemove) {
            field.removeValueWithIndex(remove, totalRemove);
            // The row is redrawn after the field drops the value.
            adapter.notifyItemChanged(adapter.getItemPosition(field));
        }
    };
    //endregion

    //region Button Action
    public void sendFeedback(View view) {
        // Values typed into visible rows are copied into the fields first, so the checks below see
        // them.
        adapter.saveVisibleData();

        // GPS processes need a location with nonzero latitude and longitude; otherwise a toast
        // asks to wait and the form stays open.
        if (processData.isGps() && (requestLocation == null || requestLocation.getLatitude() == 0 || requestLocation.getLongitude() == 0)) {
            CustomToastUtils.getInstance().makeToast(this, getString(R.string.Pls_wait_incident_location), Toast.LENGTH_SHORT);
            return;
        }

        String title = "";
        List<ProcessDataFields> list = new ArrayList<>();
        for (final ProcessDataFields f : adapter.getData()) {
            // Only types S, T, N, D, H, I, O and M are checked and sent; fields of other types are
            // left out of the request.
            if (!f.getType().equals("S") && !f.getType().equals("T") && !f.getType().equals("N") && !f.getType().equals("D") && !f.getType().equals("H") && !f.getType().equals("I") && !f.getType().equals("O") && !f.getType().equals("M"))
                continue;

            // Checking if fields are not null
            if (f.getValue() == null || (f.getValue().trim().isEmpty() && f.isMandatory())) {
                String f_title = f.getTitle();
                if(f_title == null)
                    f_title = "";

                f_title = f_title.trim();

                // A title "Street:" is shown as "Street" in the missing-field toast.
                if(f_title.endsWith(":"))
                    f_title = f_title.substring(0, f_title.length() - 1).trim();

                CustomToastUtils.getInstance().makeToast(this, getString(R.string.missing_field, f_title), Toast.LENGTH_SHORT);

                return;
            }

            // When more than one field carries the title flag, the last one's value wins.
            if (f.iseTitle()) {
                title = f.getValue();
            }

            list.add(f);
        }

        // The process title is used when no field gave one, or when the title field was blank but
        // optional.
        if (title.length() == 0) {
            title = this.processData.getTitle();
        }

        Request request = new Request();
        // The process id becomes the request type, and the service id is fixed at 0.
        request.setType(processData.getId());
        request.setTypeName(processData.getTitle());
        request.setTitle(title);
        request.setFieldData(list);
        request.setServiceId(0L);

        // Coordinates are only set on the save path, which requestLocation being checked above
        // makes non-null for GPS processes; the update path sets none.
        if (null == request.getSentDate()) {
            if (processData.isGps()) {
                request.setLatitude(requestLocation.getLatitude());
                request.setLongitude(requestLocation.getLongitude());
            }

            request.save(processData.isGps());
        } else {
            request.update(processData.isGps());
        }

        // The toast uses the application context because the activity finishes right after.
        CustomToastUtils.getInstance().makeToast(App.getAppContext(), getString(R.string.data_saved_trying_to_sent_server), Toast.LENGTH_SHORT);

        if (processData.isGps() && LocationUtils.isLocationActive())
            LocationUtils.stopLocationUpdates(this, this);

        finish();
    }

    public void goBack(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // 1. Instantiate an AlertDialog.Builder with its constructor
        AlertDialog.Builder builder = new AlertDialog.Builder(ProcessActivity.this);

        // The dialog can't be dismissed outside its buttons; "Sim" stops location updates and
        // closes the form, and "Não" only closes the dialog. super is never called, so Back alone
        // never leaves.
        builder.setTitle("Confirmação")
                .setMessage("Tem a certeza de que quer cancelar a introdução de dados")
                .setCancelable(false)
                .setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (processData.isGps() && LocationUtils.isLocationActive())
                            LocationUtils.stopLocationUpdates(ProcessActivity.this, ProcessActivity.this);

                        finish();
                    }
                })
                .setNegativeButton("Não", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        // Create the AlertDialog object and show it
        AlertDialog alert = builder.create();

        alert.show();
    }

    public void openMap(View view) {
        Intent intent = new Intent(ProcessActivity.this, ProcessMapActivity.class);
        // The map screen gets the current location, possibly null, and the flag; its result comes
        // back under PICK_FROM_MAP_CODE.
        intent.putExtra("currentLocation", requestLocation);
        intent.putExtra("isLocationFromMap", isLocationFromMap);

        startActivityForResult(intent, BuildConfig.PICK_FROM_MAP_CODE);
    }
    //endregion

    //region LocationListener
    @Override
    public void onLocationChanged(Location location) {
        // A location picked on the map takes priority over later GPS fixes.
        if(!isLocationFromMap) {
            requestLocation = location;

            setGpsParameters();
        }

        // Every fix, including those ignored for the request, is stored as the last location and
        // broadcast; setPackage limits delivery to this app's receivers.
        PreferencesUtil.setLastLocation(getApplicationContext(), location);
        Intent intent = new Intent();
        intent.setAction("com.belmelia.comunidade.LocationChanged");
        intent.setPackage(getPackageName());
        intent.putExtra("currentLocation", location);
        sendBroadcast(intent);
    }

    /**
     * Provider and status changes are ignored; the icon reflects only received fixes and map
     * picks.
     */
    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }
    //endregion
}
