/*
 * Checks how App.getServer and App.getServerAddress find the service address from stored
 * preferences. A stored domain is used as it is. Without one, the stored entity name and customer
 * are looked up among the descendants of the stored hierarchy: a match gives its domain, and no
 * match clears the customer. Each test starts from the state that configured() writes and then
 * changes one preference.
 */
package com.belmelia.comunidade.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.belmelia.comunidade.globals.Globals;
import com.belmelia.comunidade.utils.PreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** App.getServer: the stored domain, else the descendant of the stored hierarchy that matches the stored entity. */
@RunWith(RobolectricTestRunner.class)
public class AppServerTest {
    private SharedPreferences prefs;

    @Before
    public void configured() {
        // The shared state: consent given, an e-mail, customer "B", an application document naming
        // B, and a hierarchy whose one region has two descendants with the siglas A and B.
        prefs = PreferenceManager.getDefaultSharedPreferences(App.getAppContext());
        prefs.edit().putString("key_assentimento", "s").putString("key_email", "ana@example.pt").commit();
        PreferencesUtil.setCustomer(App.getAppContext(), "B");
        Globals.saveApplication("<data><customer><short>B</short></customer></data>");
        PreferencesUtil.saveHierarchyJson(App.getAppContext(), "{\"hierarchies\":[{\"name\":\"Norte\",\"descendants\":["
                + "{\"name\":\"Entidade A\",\"sigla\":\"A\",\"domain\":\"http://a/service\"},"
                + "{\"name\":\"Entidade B\",\"sigla\":\"B\",\"domain\":\"http://b/x/service\"}]}]}");
    }

    @Test
    public void storedDomainComesFirst() {
        PreferencesUtil.setDomainName(App.getAppContext(), "http://stored/service");
        assertEquals("http://stored/service", App.getServer());
        assertEquals("http://stored", App.getServerAddress());
    }

    @Test
    public void descendantMatchingNameAndSiglaIsChosen() {
        // Name "Entidade B" and customer "B" both fit the second descendant, so its domain is
        // returned and is also stored as the domain name.
        PreferencesUtil.setServerName(App.getAppContext(), "Entidade B");
        assertEquals("http://b/x/service", App.getServer());
        assertEquals("http://b/x/service", PreferencesUtil.getDomainName(App.getAppContext()));
    }

    @Test
    public void noMatchingDescendantClearsTheEntity() {
        // "Entidade C" fits neither descendant, so the result is null and the stored customer is
        // emptied.
        PreferencesUtil.setServerName(App.getAppContext(), "Entidade C");
        assertNull(App.getServer());
        assertEquals("", PreferencesUtil.getCustomer(App.getAppContext()));
    }

    @Test
    public void noDomainAndNoEntityGiveNoAddress() {
        // With no domain and an empty customer there is nothing to form an address from, so the
        // address is null.
        PreferencesUtil.setCustomer(App.getAppContext(), "");
        assertNull(App.getServerAddress());
    }
}
