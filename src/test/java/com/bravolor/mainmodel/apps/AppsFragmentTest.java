/*
 * Drives the apps page of MainActivity against a local HTTP server that AppListServer runs on the
 * files it is given, and checks what the list shows, the language filter, the refresh command and
 * what a tap starts. Each test first serves stubs/appserver and waits for the load that starting
 * the activity sets off, then opens the page. AppListServer.awaitLoad polls the AdsManager
 * processRunning flag and idles the main looper, so every load or refresh in a test is followed by
 * it before its results are read. Each test stops the server afterwards.
 */
package com.bravolor.mainmodel.apps;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.resources.core.R;

import com.bravolor.mainmodel.MainActivity;
import com.bravolor.mainmodel.appads.AppListServer;
import com.squareup.picasso.PicassoProvider;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppsFragmentTest {

    /**
     * JUnit makes a fresh folder for each test and deletes it afterwards; the refresh test serves
     * its second app list from here.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private MainActivity activity;
    private RecyclerView list;

    @Before
    public void openAppsPage() throws Exception {
        AppListServer.start("stubs/appserver");
        // Robolectric installs no provider of the manifest, and Picasso takes its context from its own
        Robolectric.setupContentProvider(PicassoProvider.class);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Starting the activity sets off a load of the list; waiting for it here means every test
        // starts from a finished load and no late result can reach the page in the middle of a
        // test.
        AppListServer.awaitLoad(activity);
        // Page 7 is the apps page, which listsTheServedApps expects to be titled "Apps". The idle
        // runs the fragment change so that the list exists before findViewById looks it up.
        activity.onPageSelected(7);
        shadowOf(Looper.getMainLooper()).idle();
        list = activity.findViewById(R.id.list_app);
    }

    @After
    public void stopServer() throws Exception {
        // stop() does nothing when no process is held, and the refresh test has started a new
        // server by its end, so there is always something to stop here.
        AppListServer.stop();
    }

    private List<String> titles() {
        // RecyclerView only makes child rows after a measure and layout pass, which Robolectric
        // does not run by itself. A 1080 by 1920 pass is tall enough for all four served apps, and
        // only rows that fit on it get a child.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.app_title)).getText().toString());
        return titles;
    }

    @Test
    public void listsTheServedApps() {
        // The served apps are expected in this order, which the later row indexes rely on: row 1
        // is English-German and row 3 is the app whose store badge is hidden.
        assertEquals(List.of("English-French Dictionary", "English-German Dictionary", "Spanish Quiz", "Italian Words on the Web"), titles());
        View first = list.getChildAt(0);
        assertEquals("\uD83C\uDDFA\uD83C\uDDF8 \uD83C\uDDEB\uD83C\uDDF7  English, French", ((TextView) first.findViewById(R.id.app_language)).getText().toString());
        assertEquals(View.VISIBLE, first.findViewById(R.id.featured_view).getVisibility());
        assertEquals(View.GONE, list.getChildAt(3).findViewById(R.id.google_play_badge).getVisibility());
        assertEquals("Apps", activity.getTitle().toString());
    }

    @Test
    public void filtersByLanguage() {
        activity.findViewById(R.id.language_selector_view).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The first choice counts every app, four here. Position 2 is the French choice, and the
        // selector then shows that language with its count of one.
        assertEquals("All (4)", dialog.getListView().getAdapter().getItem(0).toString());
        dialog.getListView().performItemClick(null, 2, 2);
        assertEquals(List.of("English-French Dictionary"), titles());
        assertEquals("\uD83C\uDDEB\uD83C\uDDF7 French (1)", ((TextView) activity.findViewById(R.id.language_selector_textview)).getText().toString());
    }

    @Test
    public void refreshFindsNoNewAppsThenAnErrorWhenTheServerIsDown() throws Exception {
        shadowOf(activity).clickMenuItem(R.id.menu_apps_renew);
        // The refresh reports "Started" at once and its outcome only once the load is over, so the
        // second toast is read after awaitLoad. With the same files served, the outcome is "No new
        // apps".
        assertEquals("Started", ShadowToast.getTextOfLatestToast());
        AppListServer.awaitLoad(activity);
        assertEquals("No new apps", ShadowToast.getTextOfLatestToast());

        // With the server stopped, the next refresh cannot connect, and the expected outcome is
        // the error toast.
        AppListServer.stop();
        shadowOf(activity).clickMenuItem(R.id.menu_apps_renew);
        AppListServer.awaitLoad(activity);
        assertEquals("An error occurred", ShadowToast.getTextOfLatestToast());

        // The new files hold two apps, one with no language and one in Spanish, and the refreshed
        // list is expected to show exactly these two in file order.
        Files.writeString(folder.newFile("version.json").toPath(), "{\"version\": 2}");
        Files.writeString(folder.newFile("apps.json").toPath(), "{\"apps\": [{\"packageId\": \"com.example.games\", \"title\": {\"en\": \"Word Games\"}}, "
                + "{\"packageId\": \"com.example.quiz.es\", \"title\": {\"en\": \"Spanish Quiz\"}, \"language\": {\"locale1\": \"es-ES\"}, \"type\": 1}]}");
        AppListServer.start(folder.getRoot().getPath());
        shadowOf(activity).clickMenuItem(R.id.menu_apps_renew);
        AppListServer.awaitLoad(activity);
        assertEquals(List.of("Word Games", "Spanish Quiz"), titles());
        activity.findViewById(R.id.language_selector_view).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        assertEquals(List.of("Spanish Quiz"), titles());
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.app_language).getVisibility());
    }

    @Test
    public void tapOpensTheStorePageOrLaunchesTheInstalledApp() throws Exception {
        // Called only for its layout pass, so that the rows clicked below exist.
        titles();
        list.getChildAt(1).performClick();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // No app of that package is installed, so the tap is expected to open the store page for
        // the package id. The null from the second call shows that the tap started one activity
        // and no more.
        assertEquals("market://details?id=com.example.dictionary.ende", started.getDataString());
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        ComponentName launcher = new ComponentName("com.example.dictionary.enfr", "com.example.dictionary.enfr.Main");
        ShadowPackageManager packages = shadowOf(activity.getPackageManager());
        // Registering an activity with a MAIN/LAUNCHER filter makes the package manager report the
        // English-French app as installed and launchable, so a tap on row 0 is expected to start
        // that component instead of the store.
        packages.addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(launcher, filter);
        list.getChildAt(0).performClick();
        assertEquals(launcher, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent());
    }
}
