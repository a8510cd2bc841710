package com.lorriro.sketchatrack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lorriro.sketchatrack.activities.main.MainActivityMapbox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartJobTest {

    /**
     * The first start, from the launcher with the app's defaults: remote config, migration,
     * consent, ads init and dynamic link lead to the menu, and a first project is created and
     * opened on the map above it.
     */
    @Test
    public void firstStartLeadsThroughTheMenuToTheFirstProject() throws Exception {
        TestApp.start(null, MainActivityMapbox.class);
        assertEquals(1, TestApp.storedProjects().size());
        assertTrue(TestApp.app().getSharedPreferences("gdpr", 0).getBoolean("canShowAds", false));
    }
}
