package com.belmelia.comunidade;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import com.belmelia.comunidade.application.App;

import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.Comparator;

/**
 * The tests' Application (robolectric.properties). Robolectric doesn't create the manifest's ContentProviders
 * before Application.onCreate, as Android does, so Firebase and ProcessLifecycleOwner would never initialise:
 * install them first, then run the app's own onCreate.
 */
public class TestApp extends App {
    @Override
    public void onCreate() {
        installManifestProviders();
        super.onCreate();
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void installManifestProviders() {
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_PROVIDERS);
            if (info.providers == null) return;
            ProviderInfo[] providers = info.providers.clone();
            Arrays.sort(providers, Comparator.comparingInt((ProviderInfo p) -> p.initOrder).reversed());
            for (ProviderInfo p : providers) {
                Class cls = Class.forName(p.name);
                Robolectric.buildContentProvider(cls).create(p);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
