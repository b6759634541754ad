/*
 * Runs two Robolectric checks of MainActivity. One checks the navigation menu's items and the
 * title they set. The other checks that the paste button follows the clipboard across a stop and
 * restart.
 */
package com.bravolor.mainmodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.view.Menu;
import android.view.View;

import app.resources.Id;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsWithTheNavigationOfTheAvailablePages() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        Menu menu = activity.<NavigationView>findViewById(Id.nav_view).getMenu();

        // The menu must have nine items and none with id 9. The first item is Search, which is
        // also the starting title.
        assertEquals(9, menu.size());
        assertNull(menu.findItem(9));
        assertEquals("Search", menu.getItem(0).getTitle().toString());
        assertEquals("Search", activity.getTitle().toString());

        // Selecting page index 2 must set the title to History.
        activity.onPageSelected(2);
        assertEquals("History", activity.getTitle().toString());
    }

    @Test
    public void pasteButtonFollowsTheClipboardChangedInTheBackground() {
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
        // Runs posted work so the paste button has its first state before the check.
        Pages.idle();
        View paste = app.get().findViewById(Id.main_search_box_paste_button);
        ClipboardManager clipboard = app.get().getSystemService(ClipboardManager.class);
        assertFalse(paste.isShown());

        // The clipboard is changed while the activity is stopped and the button is checked after
        // resume. This covers changes made in the background: a plain-text clip must show the
        // button and a cleared clip must hide it.
        app.pause().stop();
        clipboard.setPrimaryClip(ClipData.newPlainText("", "horse"));
        app.restart().start().resume();
        assertTrue(paste.isShown());

        app.pause().stop();
        clipboard.clearPrimaryClip();
        app.restart().start().resume();
        assertFalse(paste.isShown());
    }
}
