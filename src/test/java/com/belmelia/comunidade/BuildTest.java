/*
 * Checks under Robolectric that the running application is a TestApp and that the app's manifest
 * declares exactly one launcher activity, StartupActivity.
 */
package com.belmelia.comunidade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.belmelia.comunidade.activities.settings.StartupActivity;
import com.belmelia.comunidade.application.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BuildTest {
    @Test
    public void applicationAndLauncherLoad() throws Exception {
        App app = (App) RuntimeEnvironment.getApplication();
        assertTrue(app instanceof TestApp);
        // Limiting the query to the app's own package keeps other packages' launcher activities
        // out of the count.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> launchers = app.getPackageManager().queryIntentActivities(main, 0);
        assertEquals(1, launchers.size());
        // activityInfo.name holds a class name, so it is loaded and compared as a Class.
        assertEquals(StartupActivity.class, Class.forName(launchers.get(0).activityInfo.name));
    }
}
