package com.pelvenor.sdhandsome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.Menu;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = new StandInServer(Files.createTempDirectory("site").toFile());
        server.start();
        server.pointApp();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void launcherIntentShowsTheStylesAndTheTabs() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();

        RecyclerView styles = activity.findViewById(R.id.recyclerView);
        assertEquals(18, styles.getAdapter().getItemCount());

        Menu tabs = ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation)).getMenu();
        assertEquals(5, tabs.size());
        assertTrue(tabs.findItem(R.id.tab_settings).isVisible());
        assertFalse(tabs.findItem(R.id.tab_online).isVisible());
    }
}
