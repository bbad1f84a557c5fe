/*
 * Holds process-wide static state for the app: the application context set in onCreate, a captured
 * bitmap and photo path, a landmark list and a foreground flag driven by the process lifecycle.
 * onCreate must run before the static getters, because they read the context it stores. It also
 * starts an asynchronous Firebase token fetch and saves the result in the default shared
 * preferences under "key_firebaseid". getServer resolves the server domain from preferences. When
 * none is stored, it falls back to a hierarchy JSON and persists the descendant it picks, which
 * getServerAddress then trims.
 */
package com.belmelia.comunidade.application;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.facebook.stetho.Stetho;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.gson.Gson;
import com.belmelia.comunidade.data.DBHelper;
import com.belmelia.comunidade.data.Descendant;
import com.belmelia.comunidade.data.response.HierarchyResponse;
import com.belmelia.comunidade.services.LandmarkData;
import com.belmelia.comunidade.utils.PreferencesUtil;
import com.belmelia.comunidade.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class App extends Application implements LifecycleObserver {
    /**
     * Set together with savePhotoPath only by save; both stay null until then and live as long as
     * the process.
     */
    private static Bitmap saveBitmap = null;
    private static String savePhotoPath = null;

    public static void save(@NonNull Bitmap bitmap, @NonNull String photoPath) {
        saveBitmap = bitmap;
        savePhotoPath = photoPath;
    }

    public static String getSavePhotoPath() {
        return savePhotoPath;
    }

    public static Bitmap getBitmap() {
        return saveBitmap;
    }

    /**
     * Stays null until setLandmarkData runs, so callers of getLandmarkData must handle null.
     */
    private static List<LandmarkData> landmarkData = null;

    public static List<LandmarkData> getLandmarkData() {
        return landmarkData;
    }

    public static void setLandmarkData(@NonNull List<LandmarkData> _landmarkData) {
        landmarkData = _landmarkData;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Stored first so that getServer, getAppContext and the Firebase callback below have a
        // context to use.
        context = getApplicationContext();
        Stetho.initializeWithDefaults(this);
        DBHelper.get(context);

        // Observa os eventos de mudança de estado da aplicação
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);

        // Recebe o Firebase ID
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(@NonNull Task<InstanceIdResult> task) {
                        // A failed or empty token fetch returns early, leaving any id stored
                        // earlier unchanged.
                        if (!task.isSuccessful()) {
                            return;
                        }

                        boolean empty_firebase_id = task.getResult() == null;
                        if (empty_firebase_id) {
                            return;
                        }

                        String firebase_id = task.getResult().getToken();

                        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(App.getAppContext());
                        SharedPreferences.Editor editor = sharedPref.edit();
                        // Written with apply, so the preference is saved in the background after
                        // this callback returns.
                        editor.putString("key_firebaseid", firebase_id);
                        editor.apply();
                    }
                });
    }

    /**
     * Assigned only in onCreate; static methods called before that see null.
     */
    private static Context context;
    private static String server = null;

    /**
     * Re-reads the stored domain on every call. If the domain is empty and the app is configured,
     * it parses the hierarchy JSON into descendants. A single descendant is adopted directly. With
     * several, the one whose name and sigla match the stored server name and customer is chosen.
     * If none matches, all four preferences are cleared. The result can still be null or empty.
     */
    public static String getServer() {
        server = PreferencesUtil.getDomainName(context);
        if ((server == null || server.isEmpty()) && Utils.appConfigured()) {
            List<Descendant> descendants = new ArrayList<>();
            String json = PreferencesUtil.getHierarchyJson(context);
            if (json != null && !json.isEmpty()) {
                // Without stored JSON, descendants stays empty and no preference is touched.
                descendants = Utils.getAllDescendants(new Gson().fromJson(json, HierarchyResponse.class).getHierarchies());
            }

            if (!descendants.isEmpty()) {
                // A lone descendant is adopted without comparing it to the stored server name or
                // customer.
                if (descendants.size() == 1) {
                    setServerPrefs(descendants.get(0));
                } else {
                    String name = PreferencesUtil.getServerName(context);
                    String sigla = PreferencesUtil.getCustomer(context);
                    for (Descendant descendant : descendants) {
                        if (name.equals(descendant.getName()) && sigla.equals(descendant.getSigla().toString())) {
                            setServerPrefs(descendant);
                            break;
                        }
                    }
                    // Server was empty on entry, so only setServerPrefs can fill it here; this
                    // branch therefore means no descendant matched.
                    if (server == null || server.isEmpty()) {
                        PreferencesUtil.setServerName(context, "");
                        PreferencesUtil.setDomainName(context, "");
                        PreferencesUtil.setCustomer(context, "");
                        PreferencesUtil.setCustomerName(context, "");
                    }
                }
            }

        }
        return server;
    }

    /**
     * Writes the descendant's name as both server name and customer name. It also updates the
     * static server, so the running getServer call returns the new domain.
     */
    private static void setServerPrefs(Descendant descendant) {
        PreferencesUtil.setServerName(context, descendant.getName());
        PreferencesUtil.setDomainName(context, descendant.getDomain());
        PreferencesUtil.setCustomer(context, descendant.getSigla().toString());
        PreferencesUtil.setCustomerName(context, descendant.getName());
        server = descendant.getDomain();
    }

    /**
     * Cuts at the first "/service" when the address ends with it. For example, "host/api/service"
     * becomes "host/api", and "host/service/x/service" becomes "host".
     */
    public static String getServerAddress() {
        String server = getServer();
        if (server != null && server.endsWith("/service")) {
            server = server.substring(0, server.indexOf("/service"));
        }
        return server;
    }

    public static Context getAppContext() {
        return context;
    }

    /**
     * Efetua o controle da alteração do status visual do aplicativo.
     */

    private static boolean isAppVisible = false;

    /**
     * True between the process ON_START and ON_STOP events, and false before the first start.
     */
    public static boolean isAppVisible() {
        return isAppVisible;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void appInForeground() {
        isAppVisible = true;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void appInBackgroud() {
        isAppVisible = false;
    }
}
