/*
 * Checks AppSettings page rules against the app's resources through the Robolectric application
 * context. It covers which page numbers are available, how the default start page falls back to 1
 * when the chosen page is hidden or unavailable, and how page order comes from a resource value
 * until one is saved.
 */
package com.bravolor.mainmodel.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppSettingsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void pagesAreAvailableAsTheResourcesSay() {
        for (int page : new int[]{1, 2, 3, 5, 7, 8, 10, 11, 12}) {
            assertTrue("page " + page, AppSettings.isPageAvailable(context, page));
        }
        // Page 9 is the only number checked as unavailable. Page 4 is asserted apart from the loop
        // but is still available.
        assertFalse(AppSettings.isPageAvailable(context, 9));
        assertTrue(AppSettings.isPageAvailable(context, 4));
    }

    @Test
    public void startPageFallsBackWhenHidden() {
        assertEquals(1, AppSettings.getDefaultStartPage(context));
        AppSettings.setDefaultStartPage(context, 3);
        assertEquals(3, AppSettings.getDefaultStartPage(context));
        AppSettings.setPageVisibility(context, 3, false);
        // Hiding page 3 makes the getter fall back to 1 even though 3 is still the saved choice.
        assertEquals(1, AppSettings.getDefaultStartPage(context));
        AppSettings.setDefaultStartPage(context, 9);
        // Saving page 9, which is unavailable, also reads back as 1.
        assertEquals(1, AppSettings.getDefaultStartPage(context));
    }

    @Test
    public void pageOrderComesFromResourcesUntilSaved() {
        assertEquals(1, AppSettings.getPageOrder(context, 1));
        AppSettings.setPageOrder(context, 1, 6);
        assertEquals(6, AppSettings.getPageOrder(context, 1));
    }
}
