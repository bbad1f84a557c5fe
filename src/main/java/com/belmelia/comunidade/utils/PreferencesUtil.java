/*
 * Reads and writes the app's settings in the default SharedPreferences, one key per value, with
 * every setter committing through apply() so the in-memory value changes at once and the disk
 * write happens in the background. Most values are plain strings that default to an empty string
 * when unset. The last location is kept as a Gson JSON object, and the user's interests as a
 * comma-separated list of id=checked pairs. The interest methods build on one another:
 * getInterests parses the stored list, getInterestsFiltered and saveInterestsIds work on its
 * result, and saveInterests(List) writes the list back in the same format.
 */
package com.belmelia.comunidade.utils;

import android.content.Context;
import android.content.SharedPreferences.Editor;
import android.location.Location;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.belmelia.comunidade.data.Coords;
import com.belmelia.comunidade.data.Interest;

import java.util.ArrayList;
import java.util.List;

public class PreferencesUtil {

    public static String getCustomer(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("key_customer", "");
    }

    public static void setCustomer(Context context, String customer) {
        Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString("key_customer", customer);
        editor.apply();
    }

    public static String getCustomerName(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("key_customername", "");
    }

    public static void setCustomerName(Context context, String customerName) {
        Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString("key_customername", customerName);
        editor.apply();
    }

    public static void setServerName(Context context, String serverName) {
        Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString("key_server", serverName);
        editor.apply();
    }

    public static String getServerName(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("key_server", "");
    }

    /**
     * Base address of the configuration server (hierarchy, servapp, appreg).
     */
    public static String getConfigServer(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("key_configserver", "https://configura.example/");
    }

    public static String getDomainName(Context context) {
        // Defaults to null, not an empty string, so callers must handle the unset case explicitly.
        return PreferenceManager.getDefaultSharedPreferences(context).getString("key_domain", null);
    }

    public static void setDomainName(Context context, String domainName) {
        Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString("key_domain", domainName);
        editor.apply();
    }

    /**
     * Preference key shared by every interest method; its value is the "id=checked,..." string
     * that getInterests parses.
     */
    private static final String INTERESTS = "key_userinterests";

    public static void setLastLocation(Context context, Location location) {
        // The location must be non-null. Only latitude, longitude and altitude are kept, so
        // accuracy, time and provider are not stored.
        Coords coord = new Coords(location.getLatitude(), location.getLongitude(), location.getAltitude());

        String jsonString = new Gson().toJson(coord, Coords.class);

        Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString("key_last_location", jsonString);
        editor.apply();

    }

    public static Coords getLastLocation(Context context) {
        // The "{}" default acts as a sentinel, so when no location was ever saved the method
        // returns null rather than an empty Coords.
        String json = PreferenceManager.getDefaultSharedPreferences(context).getString("key_last_location", "{}");

        if (json.equals("{}")) {
            return null;
        } else {

            Gson gson = new Gson();
            Coords coords = gson.fromJson(json, Coords.class);
            return coords;
        }

    }

    public static String getFullInterests(Context context) {
        // Returns the raw stored string without parsing, for example "12=1,7=0".
        return PreferenceManager.getDefaultSharedPreferences(context).getString(INTERESTS, "");
    }

    public static List<Interest> getInterests(Context context) {
        List<Interest> objInterests = new ArrayList<>();
        String interests = PreferenceManager.getDefaultSharedPreferences(context).getString(INTERESTS, "");

        // A null can only appear if null was stored; treating it as empty yields an empty list.
        if (interests == null)
            interests = "";
        // Stored as "id=checked,id=checked,..."
        String[] splitInterests = interests.split(",");
        for (String value : splitInterests) {
            String[] intPair = value.split("=");
            // An empty string splits into one empty element whose pair has length 1 and is
            // skipped, so no stored interests gives an empty list. A non-numeric id or flag throws
            // NumberFormatException and aborts the whole parse. For example, "12=1,7=0" gives
            // Interest(12,1) and Interest(7,0).
            if(intPair != null && intPair.length>=2) {
                Interest interest = new Interest(Long.parseLong(intPair[0]), Integer.parseInt(intPair[1]));
                objInterests.add(interest);
            }
        }
        return objInterests;
    }

    public static String getInterestsFiltered(Context context) {
        List<Interest> objInterests = getInterests(context);
        // Stays null when no interest is checked, so callers get null rather than an empty string.
        String filteredInterests = null;
        for (Interest interest : objInterests) {
            if (interest.getChecked() == 0)
                continue;

            // For stored "12=1,7=0,5=1", the first pass turns null into "12", the 7 is skipped,
            // and the next pass gives "12,5".
            filteredInterests = (filteredInterests == null ? "" : filteredInterests + ",") + interest.getCodigo();
        }
        return filteredInterests;
    }

    public static void saveInterests(Context context, String interests) {
        Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString(INTERESTS, interests);
        editor.apply();
    }

    public static void saveInterests(Context context, List<Interest> objInterests) {
        // Builds the same id=checked format that getInterests reads. With an empty list,
        // strInterests stays null and null is passed to putString.
        String strInterests = null;
        for (Interest objInterest : objInterests)
            strInterests = (strInterests == null ? "" : strInterests + ",") + objInterest.getCodigo() + "=" + objInterest.getChecked();

        Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString(INTERESTS, strInterests);
        editor.apply();
    }

    public static void saveInterestsIds(Context context, List<Long> ids) {
        // Only interests already stored are updated, and each one's flag becomes 1 if its code
        // appears in ids and 0 otherwise. Ids with no stored interest are ignored rather than
        // added. Duplicate ids have no extra effect.
        List<Interest> objInterests = getInterests(context);

        for (Interest objInterest : objInterests) {
            boolean found = false;
            for (Long id : ids) {
                if (id.longValue() == objInterest.getCodigo()) {
                    found = true;
                    break;
                }
            }
            objInterest.setChecked(found?1:0);
        }
        // Writes the whole list back, so the stored order is kept.
        saveInterests(context, objInterests);
    }

    public static String getMoraqui(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("key_moraqui", "");
    }

    public static void setMoraqui(Context context, String moraqui) {
        Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString("key_moraqui", moraqui);
        editor.apply();
    }

    public static String getHierarchyJson(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("key_hierarchyJson", "");
    }

    public static void saveHierarchyJson(Context context, String hierarchyJson) {
        Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString("key_hierarchyJson", hierarchyJson);
        editor.apply();
    }

    public static void setTestIdentifier(Context context, boolean testIdentifier) {
        Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean("key_TestIdentifier", testIdentifier);
        editor.apply();
    }

    public static boolean getTestIdentifier(Context context) {
        // Defaults to false when the flag was never set.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("key_TestIdentifier", false);
    }
}
