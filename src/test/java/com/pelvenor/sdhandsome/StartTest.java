/*
 * Checks that starting MainActivity from the launcher intent, with no picture count saved, shows
 * the 18-entry style list and a five-item bottom bar. In that bar settings is visible and the
 * online tab is hidden; MainActivityTest shows the online tab appearing once the count reaches 16.
 */
package com.pelvenor.sdhandsome;

import static com.pelvenor.sdhandsome.AppSupport.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.Menu;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Rule
    public StandInServer server = new StandInServer();

    @Test
    public void launcherIntentShowsTheStylesAndTheTabs() {
        MainActivity activity = start(server);

        RecyclerView styles = activity.findViewById(R.id.recyclerView);
        assertEquals(18, styles.getAdapter().getItemCount());

        Menu tabs = ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation)).getMenu();
        assertEquals(5, tabs.size());
        assertTrue(tabs.findItem(R.id.tab_settings).isVisible());
        assertFalse(tabs.findItem(R.id.tab_online).isVisible());
    }
}
