/*
 * Serves a version file and an app list from a temporary folder through AppListServer, launches
 * MainActivity, and waits for the list to load. It then checks the update dialog shown under the
 * tag "live_controller". The listed entry names this app's package with versionCode 2 and
 * forceUpdating set. The dialog shows the version-update layout with the English release notes,
 * sends the update button to the store page for the package, and stays open after a back press.
 */
package com.bravolor.mainmodel.helper.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import app.resources.Id;

import com.bravolor.mainmodel.MainActivity;
import com.bravolor.mainmodel.appads.AppListServer;

import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LiveControllerDialogTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void stopServer() throws Exception {
        AppListServer.stop();
    }

    @Test
    public void promptsTheUpdateThatTheListGives() throws Exception {
        Files.writeString(folder.newFile("version.json").toPath(), "{\"version\": 1}");
        Files.writeString(folder.newFile("apps.json").toPath(), "{\"releaseNotes\": {\"en\": \"Faster search.\"}, \"apps\": "
                + "[{\"packageId\": \"com.bravolor.mainmodel\", \"versionCode\": 2, \"forceUpdating\": true, \"isHidden\": true, \"title\": {\"en\": \"Dictionary\"}}]}");
        AppListServer.start(folder.getRoot().getPath());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppListServer.awaitLoad(activity);

        // The dialog is already showing once awaitLoad returns, so the fragment can be fetched by
        // its tag without idling the looper.
        Dialog dialog = ((LiveControllerDialog) activity.getSupportFragmentManager().findFragmentByTag("live_controller")).getDialog();
        assertEquals(View.VISIBLE, dialog.findViewById(Id.version_update_layout).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(Id.full_update_layout).getVisibility());
        assertTrue(((TextView) dialog.findViewById(Id.description)).getText().toString().endsWith("Faster search."));
        dialog.findViewById(Id.update).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.bravolor.mainmodel",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
    }
}
