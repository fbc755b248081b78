/*
 * Checks that PackageUtils.launchApp starts a package's launcher activity when one exists. When
 * none exists it starts nothing and shows the given message in the custom toast. isAppInstalled
 * changes its answer as soon as such an activity is registered.
 */
package com.qualeto.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.TextView;

import com.qualeto.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PackageUtilsTest {

    @Test
    public void opensAnInstalledAppOrSaysItIsMissing() {
        Application app = RuntimeEnvironment.getApplication();
        // Nothing is registered for the package yet, so launchApp falls back to the toast and
        // starts no activity.
        PackageUtils.launchApp(app, "com.taobao.taobao", "您还没有安装淘宝客户端");
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals("您还没有安装淘宝客户端",
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_content_tv)).getText().toString());
        assertFalse(PackageUtils.isAppInstalled(app, "com.taobao.taobao"));

        ComponentName main = new ComponentName("com.taobao.taobao", "com.taobao.Main");
        // Adding the activity together with a MAIN/LAUNCHER filter is what makes the package count
        // as installed and launchable here.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, new IntentFilter(Intent.ACTION_MAIN) {{
            addCategory(Intent.CATEGORY_LAUNCHER);
        }});
        assertTrue(PackageUtils.isAppInstalled(app, "com.taobao.taobao"));
        PackageUtils.launchApp(app, "com.taobao.taobao", "您还没有安装淘宝客户端");
        // The launch goes to exactly the registered component.
        assertEquals(main, shadowOf(app).getNextStartedActivity().getComponent());
    }
}
