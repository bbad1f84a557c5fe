/*
 * Callback for three server replies. A "customerinfo" reply is stored through Globals and its
 * images are extracted. A "customerquizes" reply is stored; on the first run, every interest area
 * id is also saved and sent back through DataComm.savePrefs. A successful "saveprefs" reply clears
 * the first-run flag, so later quiz replies send nothing more.
 */
package com.belmelia.comunidade.connect;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.belmelia.comunidade.application.App;
import com.belmelia.comunidade.globals.Globals;
import com.belmelia.comunidade.listeners.ICommFeedback;
import com.belmelia.comunidade.services.InterestEntry;
import com.belmelia.comunidade.utils.ImageUtils;
import com.belmelia.comunidade.utils.InterestUtils;
import com.belmelia.comunidade.utils.PreferencesUtil;

import org.w3c.dom.Document;

import java.util.ArrayList;
import java.util.List;

public class DataHolder implements ICommFeedback {

    @Override
    public void CommCall(String process, boolean commStatus, Object response) {
        // Only successful replies store data, and for the two data processes the response is cast
        // to String.
        if (commStatus) {
            if ("customerinfo".equals(process)) {
                String data = (String) response;
                Globals.saveApplication(data);
                Document customerInfoDoc = ProcessXml.getDocumentFromXmlString(data);
                ImageUtils.getAllImagesFromXML(customerInfoDoc);
            }
            if ("customerquizes".equals(process)) {
                String data = (String) response;
                Globals.saveSurveys(data);

                Context context = App.getAppContext();
                SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
                // Defaults to true, and only a successful "saveprefs" reply sets it false, so a
                // failed save is retried on the next quiz reply.
                boolean settingInterests = sharedPref.getBoolean("first_time_setting_interests", true);
                if (settingInterests) {
                    List<InterestEntry> interestsList = DataList.getInterests();
                    List<Long> interestsIds = new ArrayList<>();
                    for (InterestEntry interest: interestsList) {
                        interestsIds.add(interest.getId());
                    }
                    // The areas' reply sets up the same preference on another thread (InterestUtils.setupEntrySet)
                    synchronized (InterestUtils.class) {
                        PreferencesUtil.saveInterestsIds(App.getAppContext(), interestsIds);
                    }

                    // Read back from preferences after saving, so the server receives the same
                    // filtered value that is stored locally.
                    String interestsIdsString = PreferencesUtil.getInterestsFiltered(App.getAppContext());
                    String customerSigla = PreferencesUtil.getCustomer(App.getAppContext());
                    // Passing this routes the reply back into CommCall as "saveprefs".
                    DataComm.savePrefs(this, customerSigla, interestsIdsString);
                }
            }
            if ("saveprefs".equals(process)) {
                Context context = App.getAppContext();
                SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putBoolean("first_time_setting_interests", false);
                editor.apply();
            }
        }
        // Sits outside the commStatus check, so the app is marked loaded even when the customer
        // info request fails.
        if ("customerinfo".equals(process)) {
            Globals.setAppLoaded(true);
        }
    }
}
