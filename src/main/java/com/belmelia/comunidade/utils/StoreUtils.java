/*
 * Moves users from a legacy app to this one. isOldAppInstalled scans installed packages for the
 * legacy package paired with a given app id and records it in a static field. deleteOldApp then
 * reads that field to open the system uninstall screen from a background thread. readTextFile
 * loads a JSON file of exported preferences from the public Downloads folder, and saveConfig
 * copies each of its keys into the default SharedPreferences.
 */
package com.belmelia.comunidade.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class StoreUtils {

    /**
     * Set by isOldAppInstalled on a match and never reset, so after one match it keeps that
     * package even if later calls return false. deleteOldApp reads it right after its own check.
     */
    private static String oldPackageToDelete;
    private static final String OLD_CONFIG_NAME = "prefs_data";

    // Maps this app's id to the package of the legacy app it replaces.
    public static boolean isOldAppInstalled(Context context, String myAppId) {
        // Skips the package scan entirely and returns false when Utils.appConfigured() is true.
        if (Utils.appConfigured())
            return false;

        // The 0 flags request no extra package details, since only packageName is read. The loop
        // returns on the first installed package that matches the pair for myAppId, so at most one
        // legacy package is recorded per call.
        List<PackageInfo> apps = context.getPackageManager().getInstalledPackages(0);
        for (PackageInfo pi : apps) {
            if (pi.packageName.equals("pt.paradigmshift.unicornjfr") && myAppId.equals("com.belmelia.comunidade.jfr")) {
                oldPackageToDelete = "pt.paradigmshift.unicornjfr";
                return true;
            } else if (pi.packageName.equals("pt.paradigmshift.unicorn") && myAppId.equals("com.belmelia.comunidade.lousa")) {
                oldPackageToDelete = "pt.paradigmshift.unicorn";
                return true;
            } else if (pi.packageName.equals("pt.paradigmshift.unicornjfsptr") && myAppId.equals("com.belmelia.comunidade.jfsptr")) {
                oldPackageToDelete = "pt.paradigmshift.unicornjfsptr";
                return true;
            } else if (pi.packageName.equals("pt.paradigmshift.unicornmm") && myAppId.equals("com.belmelia.comunidade.mm")) {
                oldPackageToDelete = "pt.paradigmshift.unicornmm";
                return true;
            } else if (pi.packageName.equals("pt.paradigmshift.unicornjfmp") && myAppId.equals("com.belmelia.comunidade.jfmp")) {
                oldPackageToDelete = "pt.paradigmshift.unicornjfmp";
                return true;
            } else if (pi.packageName.equals("pt.paradigmshift.unicornapmgf") && myAppId.equals("com.belmelia.comunidade.apmgf")) {
                oldPackageToDelete = "pt.paradigmshift.unicornapmgf";
                return true;
            } else if (pi.packageName.equals("pt.paradigmshift.unicornloures") && myAppId.equals("com.belmelia.comunidade.loures")) {
                oldPackageToDelete = "pt.paradigmshift.unicornloures";
                return true;
            } else if (pi.packageName.equals("pt.paradigmshift.unicornrfci") && myAppId.equals("com.belmelia.comunidade.sfrci")) {
                oldPackageToDelete = "pt.paradigmshift.unicornrfci";
                return true;
            } else if (pi.packageName.equals("pt.paradigmshift.unicornsinergia") && myAppId.equals("com.belmelia.comunidade.sinergia")) {
                oldPackageToDelete = "pt.paradigmshift.unicornsinergia";
                return true;
            } else if (pi.packageName.equals("pt.paradigmshift.unicornsinergia") && myAppId.equals("com.belmelia.comunidade.sitra")) {
                oldPackageToDelete = "pt.paradigmshift.unicornsinergia";
                return true;
            } else if (pi.packageName.equals("pt.paradigmshift.unicornsttm") && myAppId.equals("com.belmelia.comunidade.sttm")) {
                oldPackageToDelete = "pt.paradigmshift.unicornsttm";
                return true;
            }

       }
        // Reached when no installed package pairs with myAppId, including app ids not listed
        // above. In that case oldPackageToDelete keeps its previous value.
        return false;
    }

    // Imports preferences exported to the Downloads folder.
    public static void readTextFile(Context context) {
        // Lines are appended without separators, so the file becomes one line; JSON does not
        // depend on those newlines.
        StringBuilder buf = new StringBuilder();
        BufferedReader br = null;
        try {
            // Fixed path under the public Downloads folder. A missing file throws
            // FileNotFoundException, which is an IOException and is caught below.
            File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/comunidade_global/" + OLD_CONFIG_NAME + ".txt");
            InputStream inputStream = new FileInputStream(file);
            br = new BufferedReader(new InputStreamReader(inputStream));

            String line;
            while ((line = br.readLine()) != null) {
                buf.append(line);
            }

        } catch (IOException el) {
            // Read errors are only logged. Whatever was read before the failure stays in buf and
            // is still passed to saveConfig if it is non-empty.
            el.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // An empty buffer, from a missing or empty file, leaves preferences untouched.
        if (!buf.toString().isEmpty()){
            saveConfig(context, buf.toString());
        }
    }

    private static void saveConfig(Context context, String json){
        try {
            // Throws JSONException for text that is not a JSON object, and in that case nothing is
            // stored.
            JSONObject dataJson = new JSONObject(json);
            Iterator<?> keys = dataJson.keys();
            Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();

            while( keys.hasNext() ){
                Object key = keys.next();
                // This is the only key stored as a boolean. Every other key is written as a
                // string, with getString turning numbers and booleans into text, so later reads of
                // those keys must use getString.
                if(key.toString().equals("first_time_setting_interests")){
                    editor.putBoolean(key.toString(), dataJson.getBoolean(key.toString()));
                }else {
                    editor.putString(key.toString(), dataJson.getString(key.toString()));
                }
            }
            // apply runs only after all keys are queued, so a JSONException part way through
            // discards every queued change.
            editor.apply();
            deleteSavedPrefs();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private static void deleteSavedPrefs() {
        File dir = new File( Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/comunidade_global");
        if (dir.isDirectory()) {
            String[] children = dir.list();
            if(children!=null) {
                for (String child : children) {
                }
            }
        }
    }

    public static void deleteOldApp(final Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs the package scan on a new thread. The check passes a fixed app id, and the
                // uninstall prompt uses the package that this call recorded.
                if (isOldAppInstalled(context, "com.belmelia.comunidade.fpaikido")) {
                    if (oldPackageToDelete != null) {
                        Uri result = Uri.parse("package:" + oldPackageToDelete);
                        // ACTION_DELETE with a package: URI opens the system uninstall prompt, and
                        // the user still has to confirm it.
                        Intent intent = new Intent(Intent.ACTION_DELETE, result);
                        context.startActivity(intent);
                    }
                }
            }
        }).start();
    }
}
