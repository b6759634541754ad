package com.bravolor.mainmodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.Menu;

import app.resources.Id;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsWithTheNavigationOfTheAvailablePages() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        Menu menu = activity.<NavigationView>findViewById(Id.nav_view).getMenu();

        assertEquals(9, menu.size());
        assertNull(menu.findItem(9));
        assertEquals("Search", menu.getItem(0).getTitle().toString());
        assertEquals("Search", activity.getTitle().toString());

        activity.onPageSelected(2);
        assertEquals("History", activity.getTitle().toString());
    }
}
