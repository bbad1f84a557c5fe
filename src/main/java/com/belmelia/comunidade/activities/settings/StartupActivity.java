/*
 * Runs the app launch: it gets a location fix, imports saved preferences from an older package
 * when one is found, asks the server for the customer hierarchy, and then either plays a queue of
 * splash and promotional images before opening the main activity or sends an unconfigured install
 * to the hierarchy or config screens. Control passes through callbacks in a fixed order: onStart
 * leads to the permission and location checks, then a 3-second timer, checkPackage, getServer,
 * CommCall("hierarchy"), doStartup and startApplication. Server answers arrive in CommCall and
 * fill the shared images list and the loaded flag, which startApplication polls. showLoadingApp
 * then reposts itself through handler once per image, until no image is left or the config button
 * has been pressed.
 */
package com.belmelia.comunidade.activities.settings;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.google.gson.Gson;
import com.belmelia.comunidade.BuildConfig;
import com.belmelia.comunidade.R;
import com.belmelia.comunidade.application.App;
import com.belmelia.comunidade.connect.DataComm;
import com.belmelia.comunidade.connect.ProcessXml;
import com.belmelia.comunidade.data.Coords;
import com.belmelia.comunidade.data.Descendant;
import com.belmelia.comunidade.data.GeoJson.Feature;
import com.belmelia.comunidade.data.GeoJson.Geometry;
import com.belmelia.comunidade.data.GeoJson.ServappRequest;
import com.belmelia.comunidade.data.response.HierarchyResponse;
import com.belmelia.comunidade.descripts.Descript;
import com.belmelia.comunidade.globals.Config;
import com.belmelia.comunidade.globals.Globals;
import com.belmelia.comunidade.listeners.ICommFeedback;
import com.belmelia.comunidade.objects.PubImage;
import com.belmelia.comunidade.services.ImageFile;
import com.belmelia.comunidade.services.InterestEntry;
import com.belmelia.comunidade.utils.CustomToastUtils;
import com.belmelia.comunidade.utils.ImageUtils;
import com.belmelia.comunidade.utils.InterestUtils;
import com.belmelia.comunidade.utils.LocationUtils;
import com.belmelia.comunidade.utils.PreferencesUtil;
import com.belmelia.comunidade.utils.StoreUtils;
import com.belmelia.comunidade.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class StartupActivity extends AppCompatActivity implements ICommFeedback, LocationListener {

    /**
     * Both fields alias this activity, so anonymous listeners below can reach it without an inner
     * this.
     */
    private final Context context = this;                   // The current context
    private final Activity act = this;                      // The current activity

    /**
     * The Handler is created when the activity is built, so it binds to the main thread and its
     * runnables can change views in showLoadingApp.
     */
    private Handler handler = new Handler();                // Thread handler used to time the entry screens
    /**
     * The wait loop in startApplication pre-decrements this and nothing resets it, so only the
     * first call waits; later calls find it at zero or below and skip the loop.
     */
    private int waiting = 10;                               // Use to count the number of seconds waiting for the splash data to be loaded

    /**
     * The image now on screen; the tap listener reads it to reset or raise its shown count and to
     * fill the popup link.
     */
    private PubImage currentImage = null;
    /**
     * Filled by addImage from server callbacks, with splash images at the front and descripts
     * appended, and scanned in order by showLoadingApp.
     */
    List<PubImage> images = new ArrayList<>();

    /**
     * The info popup for the current image, or null when none is open; the tap listener tests this
     * to choose between opening and dismissing.
     */
    private PopupWindow popupInfo = null;

    /**
     * Flipped by each tap on the layout or on the popup text; while it is true, showLoadingApp
     * does not count the image as shown.
     */
    private boolean imagemTocada = false;

    /**
     * Set when doStartup has already requested customer info, so loadData does not send the same
     * request again.
     */
    private boolean dataloaded = false;

    private CountDownTimer locationFoundTimer; //Timer that limits the time spent waiting for a location

    /**
     * Set by the customersplash callback; it ends the polling loop in startApplication early.
     */
    private boolean loaded = false;

    /**
     * Set by onClickConfig; the next showLoadingApp call then finishes this activity instead of
     * showing an image or starting main.
     */
    private boolean configpressed = false;

    /**
     * Request code that routes the storage answer in onRequestPermissionsResult; it shares that
     * switch with BuildConfig.GPS_REQUEST_CODE, so the two values must differ.
     */
    private final int REQUEST_STORAGE_STATE = 2;

    /**
     * On return, only index 0 of the grant results (read access) is checked.
     */
    private String[] PERMISSIONS_STORAGE_STATE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Shows the next splash image when the time of the current one is up
     */
    private Runnable runnable = new Runnable()
    {
        @Override
        public void run()
        {
            // Going back into showLoadingApp picks the next unshown image or starts main, so the
            // chain of postDelayed calls ends there.
            showLoadingApp();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The no-title feature must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_startup);

        hideActionBar();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Startup runs from onStart, so it starts again each time the activity becomes visible,
        // for example on return from the location settings screen opened by checkLocationActive.
        checkLocation();
    }

    private void hideActionBar()
    {
        try
        {
            // getSupportActionBar is null when the theme has no action bar; the catch also covers
            // the second call.
            if (this.getSupportActionBar() != null)
                this.getSupportActionBar().hide();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Continues startup once the hierarchy has been saved, settling which customer to use before
     * loading that customer's data.
     */
    private void doStartup()
    {
        // A customer code passed in the launching intent replaces the stored customer, but only
        // when Utils accepts it as valid.
        String customerShortname = getIntent().getStringExtra("customer_shortname");

        if (customerShortname != null && !customerShortname.isEmpty())
        {
            if (Utils.getInstance().isCustomerValid(act, customerShortname))
                PreferencesUtil.setCustomer(getApplicationContext(), customerShortname);
        }

        String customer = PreferencesUtil.getCustomer(this);

        // Customer info is requested here only when a server exists and the customer is not blank;
        // dataloaded records that the request was sent.
        if (App.getServer() != null)
            if (!(customer == null || customer.trim().length() <= 0))
            {
                dataloaded = true;
                DataComm.getCustomerInfo(this, customer, "n");
            }

        // Called even with a null or blank customer; startApplication then requests data only if
        // the app is configured.
        startApplication(customer);
    }

    /**
     * Sends the device id, platform, device model, package name, version code and last known
     * point, asking the server for the customer hierarchy.
     */
    private void getServer()
    {
        String uuid;

        // With the test flag set, a fixed identifier replaces the device ANDROID_ID, so every test
        // install sends the same id.
        if (!PreferencesUtil.getTestIdentifier(context))
            uuid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        else
            uuid = "MMMM-MMMMMMMM-MMMM";

        Coords coords = PreferencesUtil.getLastLocation(getApplicationContext());
        Geometry geometry;

        // Longitude comes first, then latitude and altitude, as in GeoJSON; with no saved fix the
        // point is 0, 0, 0.
        if (coords != null)
            geometry = new Geometry(coords.getLongitude(), coords.getLatitude(), coords.getAltitude());
        else
            geometry = new Geometry(0.0, 0.0, 0.0);

        Feature feature = new Feature(geometry, null);
        ServappRequest servappRequest =
                new ServappRequest(uuid, System.getProperty("os.name"), Build.DEVICE, "com.belmelia.comunidade.fpaikido", BuildConfig.VERSION_CODE, feature);

        // The reply comes back through CommCall with command "hierarchy", which saves it and
        // continues in doStartup.
        DataComm.getHierarchy(this, servappRequest);
    }

    private void startApplication(final String customer)
    {
        //Sets up the application data directories
        Utils.createApplicationDirs(this);

        // A configured app sends three requests at once; their answers fill images through
        // CommCall, and the splash answer sets loaded.
        if (Utils.appConfigured())
        {
            DataComm.getCustomerAreas(this, customer);
            DataComm.getCustomerSplash(this, customer, new ImageFile(Globals.getAppImageFile("splash")).getId()+"");
            DataComm.getDescripts(this, customer, "PUBENTRY");

            // With waiting starting at 10, the pre-decrement yields 9 down to 1, so there are at
            // most nine one-second sleeps; the loop stops after the first sleep that finds loaded
            // true, and it blocks the calling thread meanwhile.
            while (--waiting > 0)
            {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException ignored) {
                }

                if (loaded)
                break;
            }
        }

        // View work is posted to the UI thread because this method runs on the server-callback
        // path, which may not be the main thread.
        runOnUiThread(new Runnable() {
            public void run() {
                RelativeLayout main = (RelativeLayout) findViewById(R.id.startuplayout);

                main.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Each tap switches between holding the current image with its popup open
                        // and releasing it.
                        imagemTocada = !imagemTocada;

                        if (imagemTocada)
                            if (currentImage != null)
                                currentImage.resetShown();          // Go back to the zero count if you tap on the picture

                        if (currentImage != null && !imagemTocada)
                            currentImage.incShown();                // Inc the count of the picture when you tap out

                        // Tapping out closes any open popup.
                        if (popupInfo != null && !imagemTocada)
                        {
                            popupInfo.dismiss();
                            popupInfo = null;
                        }

                        // With no image on screen the popup cannot be rebuilt, so an open one is
                        // only closed.
                        if(currentImage == null && popupInfo != null) {
                            popupInfo.dismiss();
                            popupInfo = null;
                            return;
                        }

                        if (currentImage == null)
                            return;

                        // The popup is built only on a tap-in while none is open; each tap-out
                        // sets popupInfo back to null, so the next tap-in builds a fresh one.
                        if (popupInfo == null && imagemTocada)
                        {
                            LayoutInflater layoutInflater = (LayoutInflater)act.getSystemService(LAYOUT_INFLATER_SERVICE);
                            View popupView = layoutInflater.inflate(R.layout.startup_popup, null);
                            popupInfo = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                            // setElevation is available only from API 21.
                            if (Build.VERSION.SDK_INT >= 21)
                                popupInfo.setElevation(5.0f);

                            TextView textlink = (TextView) popupView.findViewById(R.id.link);

                            // The link row appears only for a non-blank link; the HTML anchor
                            // together with LinkMovementMethod makes the text open the link when
                            // tapped.
                            if (currentImage.getLink() != null && currentImage.getLink().trim().length() > 0) {
                                textlink.setVisibility(View.VISIBLE);
                                textlink.setClickable(true);
                                textlink.setMovementMethod(LinkMovementMethod.getInstance());
                                textlink.setLinkTextColor(Color.BLUE);

                                String link = "<a href='" + currentImage.getLink() + "'>Clique para mais detalhes</a>";
                                textlink.setText(Html.fromHtml(link));
                            } else {
                                textlink.setVisibility(View.GONE);
                            }

                            TextView text = (TextView) popupView.findViewById(R.id.texto);
                            text.setClickable(true);
                            text.setMovementMethod(LinkMovementMethod.getInstance());
                            // Tapping the text flips imagemTocada as the layout does and then
                            // always closes the popup: after a tap-in, this sets the flag back to
                            // false and counts the image as shown.
                            text.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    imagemTocada = !imagemTocada;

                                    if (imagemTocada)
                                        if (currentImage != null)
                                            currentImage.resetShown();          // Go back to the zero count if you tap on the picture

                                    if (currentImage != null && !imagemTocada)
                                        currentImage.incShown();                // Inc the count of the picture when you tap out

                                    popupInfo.dismiss();
                                    popupInfo = null;
                                }
                            });
                            popupInfo.showAtLocation(main, Gravity.BOTTOM, 0, 0);
                        }
                    }
                });

                // A configured app shows the config button, starts the image sequence and requests
                // the remaining data.
                if (Utils.appConfigured())
                {
                    findViewById(R.id.btnConfig).setVisibility(View.VISIBLE);

                    showLoadingApp();

                    loadData();                     // loads all the application dependent data
                }
                else
                {
                    // An unconfigured install uses the hierarchy JSON saved by the "hierarchy"
                    // callback to pick the next screen.
                    String hierarchy_response = PreferencesUtil.getHierarchyJson(context);

                    if (hierarchy_response != null)
                    {
                        Gson gson = new Gson();
                        HierarchyResponse hierarchyResponse = gson.fromJson(hierarchy_response, HierarchyResponse.class);

                        // Flattens every hierarchy into one list of descendants, which decides the
                        // branch below.
                        List<Descendant> descendants = Utils.getAllDescendants(hierarchyResponse.getHierarchies());

                        // More than one descendant needs a choice in HierarchyActivity; a single
                        // one is passed straight to ConfigActivity; none shows the error and closes.
                        if (descendants.size() > 1)
                        {
                            Intent intent = new Intent(StartupActivity.this, HierarchyActivity.class);
                            intent.putExtra("notReady", true);
                            startActivity(intent);
                        }
                        else if (descendants.isEmpty())
                        {
                            CustomToastUtils.getInstance().makeToast(App.getAppContext(),
                                    getString(R.string.error_found_call_entity), Toast.LENGTH_SHORT);
                        }
                        else
                        {
                            Descendant descendant = descendants.get(0);
                            Intent intent = new Intent(StartupActivity.this, ConfigActivity.class);
                            intent.putExtra("notReady", true);
                            // servername and customername both carry the descendant's name.
                            intent.putExtra("servername", descendant.getName());
                            intent.putExtra("domainname", descendant.getDomain());
                            intent.putExtra("customername", descendant.getName());
                            intent.putExtra("customersigla", descendant.getSigla().toString());
                            startActivity(intent);
                        }

                        // finish runs in all three branches, including the empty case after the
                        // toast.
                        finish();
                    }
                }
            }
        });
    }

    /**
     * Shows the each images and descripts and then resolves in the main activity of the application module
     */
    private void showLoadingApp()
    {
        // Once config has been pressed, the pending image timer ends here by closing the activity.
        if (configpressed)
        {
            finish();
            return;
        }

        // Picks the first image in list order that is loaded and still at a shown count of zero;
        // splash images sit at the front, so they come first.
        PubImage nextImage = null;

        for (PubImage image : images)
        {
            if (image.getShown() == 0 && image.isLoaded())
            {
                nextImage = image;
                break;
            }
        }

        // With nothing left to show, the app moves on to the main activity; an empty images list
        // gets there on the first call.
        if (nextImage == null)
            startMain();
        else
        {
            RelativeLayout main = (RelativeLayout) findViewById(R.id.startuplayout);
            currentImage = nextImage;

            if (main != null)
            {
                // A ready drawable becomes the background directly; otherwise the ImageFile is
                // loaded through a background setter for the layout.
                if (currentImage.getLogo() == null)
                {
                    if (currentImage.getImage() != null)
                    {
                        currentImage.getImage()
                                .load(ImageUtils.getViewGroupBackgroudSetter(main));
                    }
                }
                else
                {
                    main.setBackground(currentImage.getLogo());
                }
            }

            // The delay is the image's seconds in milliseconds: a splash image added with 5
            // seconds waits 5000 ms before the runnable calls this method again.
            handler.postDelayed(runnable, nextImage.getSeconds() * 1000);

            // Counting the image as shown moves the next call on to another image; while
            // imagemTocada is true the count stays as it is, and since a tap-in reset it to zero,
            // the same image is picked again.
            if (!imagemTocada)
                nextImage.incShown();
        }
    }

    /**
     * Adiciona uma imagem aa lista de imagems a serem exibidas no splash do app
     */
    private synchronized void addImage(Drawable image, ImageFile logo, int seconds, String link, boolean isFirst)
    {
        // A drawable takes precedence over logo, and the link is kept only for logo images.
        PubImage img;

        if (image != null)
            img = new PubImage(image, seconds);
        else
            img = new PubImage(logo, seconds, link);

        // isFirst inserts at index 0, so a splash that arrives after the descripts still shows
        // first, and each later isFirst image goes ahead of earlier ones.
        if(isFirst)
        images.add(0, img);
        else
            images.add(img);
    }

    /**
     * Starts the main app
     */
    private void startMain()
    {

        // An unconfigured app does not start main; the activity stays on its last image.
        if (!Utils.appConfigured())
            return;

        Utils.startMainActivity(this, getIntent());
        // The started flag is set before this activity finishes.
        Globals.setAppStarted(true);
        finish();
    }

    /**
     * Loads all the data that is dependent on the current application
     */
    public void loadData()
    {
        String customer = PreferencesUtil.getCustomer(this);

        Globals.setAppLoaded(false);

        // Skips customer info when doStartup has already requested it.
        if (!dataloaded)
            DataComm.getCustomerInfo(this, customer, "n");

        // Quiz data goes to the global data holder, not to this activity's CommCall.
        DataComm.getServerData(Globals.getDataHolder(), "customerquizes", customer, "n");
    }

    public void onClickConfig(View view) {

        String server = PreferencesUtil.getServerName(this);
        String customer_name = PreferencesUtil.getCustomerName(this);
        String customer_sigla = PreferencesUtil.getCustomer(this);
        String domain = PreferencesUtil.getDomainName(this);

        // Set before the next screen starts, so when the image timer fires again showLoadingApp
        // finishes this activity instead of going on.
        configpressed = true;

        // When all four saved values are null the user picks from the hierarchy; if any value is
        // saved, ConfigActivity opens filled with them.
        if (server == null && customer_name == null && customer_sigla == null && domain == null)
        {
            Intent intent = new Intent(this, HierarchyActivity.class);
            intent.putExtra("configstart", configpressed);
            intent.putExtra("pressed", true);
            startActivity(intent);
        }
        else
        {
            Intent intent = new Intent(this, ConfigActivity.class);
            intent.putExtra("configstart", configpressed);
            intent.putExtra("pressed", true);
            intent.putExtra("servername", server);
            intent.putExtra("domainname", domain);
            intent.putExtra("customername", customer_name);
            intent.putExtra("customersigla", customer_sigla);
            startActivity(intent);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    /**
     * Executed when a call to the server is made and the callback response is returned to the application
     */
    @Override
    public void CommCall(String command, boolean success, Object response)
    {
        // Three separate try blocks keep a failure in one command's handling from skipping the
        // others, and each failure reports through Utils.getErrorMessage.
        try
        {
            if ("customerinfo".equals(command))
            {
                String s = (String) response;

                if (success)
                {
                    // Either error marker string means there is no usable config, so stored
                    // application data is cleared.
                    if ("NO ERRNOCONFIG".equals(s) || "ERRNOCONFIG".equals(s))
                    {
                        Globals.clearApplication();
                    }
                    else
                    {
                        Document doc = ProcessXml.getDocumentFromXmlString(s);

                        if (doc != null)
                        {
                            String useractive = ProcessXml.get(doc, "/data/customer/*[@tag='useractive']");
                            String uservalid = ProcessXml.get(doc, "/data/customer/*[@tag='uservalid']");

                            // The customer is cleared only when both useractive and uservalid are
                            // "n" in any case; if only one of them is, the config is kept.
                            if ("n".equalsIgnoreCase(useractive) && "n".equalsIgnoreCase(uservalid))
                            {
                                Globals.clearApplication();
                            }
                            else
                            {
                                // The raw XML is stored and then parsed again for the images it
                                // lists.
                                Globals.saveApplication((String) response);

                                //Pegar imagens da config
                                ImageUtils.getAllImagesFromXML(ProcessXml.getDocumentFromXmlString((String) response));
                            }
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();

            Utils.getErrorMessage(this);
        }

        try
        {
            if (success)
            {
                if ("saveprefs".equals(command))
                {
                    Log.w("UNI", "Interests Saved");
                }

                if ("loadareas".equals(command))
                {
                    final Document doc = ProcessXml.getDocumentFromXmlString((String) response);
                    if (doc != null)
                    {
                        final Node nodeAreas = ProcessXml.getNode(doc, "/data/areas");

                        NodeList areas = ProcessXml.getNodeList(nodeAreas, "area");
                        List<InterestEntry> data = new ArrayList<>();
                        // A failing area stops the loop, but the entries read before it are still
                        // passed to setupEntrySet.
                        try
                        {
                            for (int i = 0; i < areas.getLength(); i++)
                                data.add(new InterestEntry(areas.item(i)));
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                        InterestUtils.setupEntrySet(data, this);
                    }
                }

                if ("customersplash".equals(command))
                {
                    // A non-blank file/data value becomes a drawable placed first for 5 seconds;
                    // otherwise the splash falls back to local configuration.
                    String co = ProcessXml.get(ProcessXml.getDocumentFromXmlString(response.toString()), "data/file/data");
                    if (co != null && co.trim().length() > 0)
                    {
                        addImage(Utils.getDrawable(this, Utils.getImage(co), 0, 0, 0), null, 5, null, true);
                    }
                    else
                    {
                        Config config = null;

                        if (Globals.getStructure() != null)
                            config = Globals.getStructure().getConfig("splash");

                        // Without a "splash" config in the structure, the stored app splash file
                        // is used if there is one.
                        if (config == null)
                        {
                            if (Globals.getAppImageFile("splash") != null)
                                addImage(null, new ImageFile(Globals.getAppImageFile("splash")), 5, null, true);
                        }
                        else
                        {
                            // isFile and isResource are checked separately, so a config that
                            // reports both adds two images.
                            if (config.isFile())
                            {
                                addImage(null, config.getFile(), 5, null, true);
                            }
                            if (config.isResource())
                            {
                                Drawable logo = Utils.getDrawable(StartupActivity.this, config.getValue());

                                if (logo != null)
                                    addImage(logo, null, 5, null, true);
                            }
                        }
                    }

                    // Set even when no splash image was found, which ends the wait in
                    // startApplication; if the splash call fails it stays false and the loop runs
                    // its full time.
                    loaded = true;

                }
            }

            //
            // ------  Descritores
            //
            if (success && command.equals("loaddescripts"))
            {
                final Document doc = ProcessXml.getDocumentFromXmlString((String) response);

                if (doc != null)
                {
                    final Node nodeDescripts = ProcessXml.getNode(doc, "/data/descripts");
                    NodeList descripts = ProcessXml.getNodeList(nodeDescripts, "descript");
                    List<Descript> data = new ArrayList<>();

                    // As with areas, a failing descript stops the loop, and the ones read before
                    // it are kept.
                    try
                    {
                        for (int i = 0; i < descripts.getLength(); i++)
                            data.add(new Descript(descripts.item(i)));
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }

                    for (Descript descript : data)
                    {
                        if (descript.getInt1() != null)
                        {
                            addImage(null, descript.getImage1(), descript.getInt1(),descript.getCharField1(), false);
                        }
                    }

                }
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();

            Utils.getErrorMessage(this);
        }

        try
        {
            // Hierarchy request
            if (command.equals("hierarchy"))
            {
                try
                {
                    Gson gson = new Gson();
                    HierarchyResponse hierarchyResponse = gson.fromJson((String) response, HierarchyResponse.class);

                    // The response is saved before doStartup runs, because startApplication reads
                    // it back through PreferencesUtil.getHierarchyJson for an unconfigured app.
                    if (hierarchyResponse != null)
                    {
                        PreferencesUtil.saveHierarchyJson(getApplicationContext(), response.toString());
                        doStartup();
                    }
                }
                catch (Exception exception)
                {
                    // On a parse failure the toast and finish are posted to the UI thread, since
                    // this callback may run off it.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run()
                        {
                            CustomToastUtils.getInstance().makeToast(App.getAppContext(),
                                    getString(R.string.error_found_call_entity), Toast.LENGTH_SHORT);
                            finish();
                        }
                    });
                    exception.printStackTrace();
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();

            Utils.getErrorMessage(this);
        }

    }


    /**
     * Shows the dialog that needs to be accepted by the user to init the file request
     */
    public void verifyStorageStatePermissions() {

        int permission = ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        int permission2 = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // If either permission is missing, a request goes out and the answer continues in
        // onRequestPermissionsResult, which calls getServer whether or not access was granted.
        if (permission != PackageManager.PERMISSION_GRANTED || permission2 != PackageManager.PERMISSION_GRANTED)
        {
            ActivityCompat.requestPermissions(
                    this,
                    PERMISSIONS_STORAGE_STATE,
                    REQUEST_STORAGE_STATE);

            return;
        }

        StoreUtils.readTextFile(this);
        getServer();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        Log.wtf("HERE I AM", "INSIDE onRequestPermissionsResult");

        switch (requestCode){
            case REQUEST_STORAGE_STATE:
                // Only the first result, read access, decides whether the old data file is read;
                // getServer runs either way, so startup goes on.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    StoreUtils.readTextFile(this);

                }
                getServer();
                break;
            // A granted location permission leads to the location check; a refusal skips location
            // and goes on to the old-package check.
            case BuildConfig.GPS_REQUEST_CODE: // location permission request
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    try {
                        checkLocationActive();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    checkPackage();
                }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void checkLocationActive() {
        // The GPS prompt appears only when location is off and the app is not yet configured; a
        // configured app goes straight to a location request.
        if (!Utils.isLocationEnabled(this) && !Utils.appConfigured()) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setMessage(R.string.msg_startup_no_gps);
            dialog.setPositiveButton(R.string.button_gps_turn_on, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                    Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    myIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(myIntent);
                }
            });
            // Declining skips location and continues startup; accepting only opens settings, and
            // startup resumes through onStart when the user comes back.
            dialog.setNegativeButton(R.string.utton_startup_gps_no_turn_on, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    checkPackage();
                }
            });
            // Not cancelable, so the user must choose one of the two buttons.
            dialog.setCancelable(false);
            dialog.show();
        } else {
            LocationUtils.startLocationSingleUpdate(getApplicationContext(), this);
            setLocationFoundTimer();
        }
    }

    private void checkLocation() {
            // Runtime permission requests apply from API 23; earlier versions grant them at
            // install.
            if (Build.VERSION.SDK_INT >= 23) {
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED
                        || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {
                    // Both location permissions are requested together, and only the first result
                    // is checked on return.
                    ActivityCompat.requestPermissions(this, new String[]{
                            Manifest.permission.ACCESS_FINE_LOCATION
                            , Manifest.permission.ACCESS_COARSE_LOCATION
                    }, BuildConfig.GPS_REQUEST_CODE);
                    return;
                } else {
                    checkLocationActive();
                }
            } else {
                checkLocationActive();
            }
        }

        private void checkPackage() {
            checkIfOldPackage();
        }

        /**
         * Verifies if the old package is installed and has data, if it is,
         * starts the process to request storage permission
         */
        private void checkIfOldPackage() {
            // Old data is imported only when that package is installed and prefs_data.txt exists
            // under Downloads/comunidade_global; otherwise startup goes straight to the server.
            if (StoreUtils.isOldAppInstalled(this, "com.belmelia.comunidade.fpaikido")) {

                final String filepath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/comunidade_global/";
                File datafile = new File(filepath + "prefs_data.txt");

                if (datafile.exists())
                    verifyStorageStatePermissions();
                else
                    getServer();
            } else {
                getServer();
            }
        }

        /**
         * The timer limits the wait for a fix to 3 seconds, and onFinish always continues startup,
         * even after onLocationChanged has saved a fix, since that callback does not cancel the
         * timer.
         */
        private void setLocationFoundTimer() {
            (locationFoundTimer = new CountDownTimer(3000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    LocationUtils.stopLocationUpdates(context, StartupActivity.this);
                    checkPackage();
                }
            }).cancel();
            locationFoundTimer.start();
        }

        @Override
        public void onLocationChanged(Location location) {
            // The saved fix is the point getServer later sends; updates stop after the first one.
            PreferencesUtil.setLastLocation(getApplicationContext(), location);
            LocationUtils.stopLocationUpdates(context, this);
        }

        @Override
        public void onStatusChanged(String s, int i, Bundle bundle) {

        }

        @Override
        public void onProviderEnabled(String s) {

        }

        @Override
        public void onProviderDisabled(String s) {

        }
    }
