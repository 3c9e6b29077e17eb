package com.alvaza;

import static org.junit.Assert.*;

import android.app.Application;
import android.view.LayoutInflater;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import com.alvaza.container.KempApplication;
import com.alvaza.ui.R;
import com.alvaza.ui.common.PackageHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void appRuns() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof KempApplication);
        View v = LayoutInflater.from(app).inflate(R.layout.activity_login, null);
        assertNotNull(v.findViewById(R.id.edit_id));
        assertEquals("http://203.0.113.10:52001/", PackageHelper.getServerAddress());
    }
}
