/*
 * Checks that the app loads as Android would load it. The manifest's Application must be
 * KempApplication, PackageHelper must report the BuildConfig server address and resolve the
 * relative name .MainActivity, and the activity_app layout must inflate with the custom floating
 * menu and drag button classes in place.
 */
package com.alvaza;

import static org.junit.Assert.*;

import android.app.Application;
import android.view.LayoutInflater;
import android.view.View;

import com.alvaza.container.BuildConfig;
import com.alvaza.container.KempApplication;
import com.alvaza.ui.R;
import com.alvaza.ui.common.PackageHelper;
import com.alvaza.ui.layout.DragFloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The built app as Android loads it: its Application from the manifest, its resources from res/.
 */
@RunWith(RobolectricTestRunner.class)
public class BuildTest {
    @Test
    public void applicationAndLayoutsLoad() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof KempApplication);
        assertEquals(BuildConfig.SERVER_ADDRESS, PackageHelper.getServerAddress());
        assertEquals(com.alvaza.ui.MainActivity.class, PackageHelper.getActiveClass(app, ".MainActivity", 0));

        // Inflating with a null parent returns the layout's root, so findViewById searches the
        // whole inflated tree; a custom view class that fails to load makes inflate throw before
        // the assertions run.
        View layout = LayoutInflater.from(app).inflate(R.layout.activity_app, null);
        assertTrue(layout.findViewById(R.id.floating_action_menu) instanceof FloatingActionMenu);
        assertTrue(layout.findViewById(R.id.floating_action_menu_drag) instanceof DragFloatingActionButton);
    }
}
