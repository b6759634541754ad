/*
 * Robolectric tests of the search page's lists: typed results and the not-found view, opening and
 * closing an entry, browsing a category, the favourite heart, recent searches and the start page
 * setting. Each test starts its own activity with Pages.start and polls the adapter count with
 * waitFor before reading rows. After every test, readSettingsAgain passes null to Pages.setCached
 * for three setting names. This keeps a value one test forces, such as categoryModeEnabled set to
 * false, from carrying into the next test.
 */
package com.bravolor.mainmodel.apps;

import static com.bravolor.mainmodel.Pages.rows;
import static com.bravolor.mainmodel.Pages.search;
import static com.bravolor.mainmodel.Pages.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import app.resources.Id;

import dictionary.base.app.R;

import com.bravolor.mainmodel.MainActivity;
import com.bravolor.mainmodel.Pages;
import com.bravolor.mainmodel.helper.AppSettings;
import com.bravolor.mainmodel.helper.DatabaseHelper;
import com.bravolor.mainmodel.helper.RecordItem;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchPageTest {

    @After
    public void readSettingsAgain() {
        // Runs after each test whether it passed or failed, so the setting forced by
        // recentSearchesAreRecordedRerunAndDeleted does not reach the others.
        for (String field : new String[]{"categoryModeEnabled", "recentSearchesEnabled", "showRecentSearches"}) Pages.setCached(field, null);
    }

    @Test
    public void typingListsTheMatchingEntriesOrNotFound() {
        MainActivity activity = Pages.start();
        RecyclerView list = search(activity, "cat");
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        List<String> rows = rows(list);
        // The first row's text begins with a number before the title; on failure the row itself is
        // the assertion message.
        assertTrue(rows.get(0), rows.get(0).startsWith("1 cat"));
        assertTrue(rows.get(1).contains("caterpillar"));

        // The entry is added straight to the database with id 0 and no type; the search then finds
        // it in a single row.
        RecordItem zebra = new RecordItem(0, "zebra", RecordItem.TYPE_NONE, 0);
        zebra.content = "A striped animal.".getBytes(StandardCharsets.UTF_8);
        DatabaseHelper.getInstance(activity, null).addItem(zebra);
        search(activity, "zebra");
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals(List.of("1 zebra Bookmark Favourite"), rows(list));

        search(activity, "zzz");
        waitFor(() -> list.getAdapter().getItemCount() == 0);
        // An empty result shows the notFound view.
        assertEquals(View.VISIBLE, activity.findViewById(Id.notFound).getVisibility());
    }

    @Test
    public void aResultOpensItsEntryAndCloseReturns() {
        MainActivity activity = Pages.start();
        // History recording is on, so opening "house" (entry 14) stores exactly one history row
        // for it.
        AppSettings.setHistoryStatus(activity, true);
        RecyclerView list = search(activity, "house");
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        rows(list);
        list.getChildAt(0).performClick();
        Pages.idle();
        TextView title = activity.findViewById(Id.item_title);
        TextView description = activity.findViewById(R.id.item_description);
        // The description is filled after the click has returned, so it is polled until it has
        // text.
        waitFor(() -> description != null && description.getText().length() > 0);
        assertEquals("house", title.getText().toString());
        assertTrue(description.getText().toString().startsWith("Spanish: casa"));
        assertEquals("Home", ((TextView) activity.findViewById(Id.dict_item_category_title)).getText().toString());
        assertEquals(1, DatabaseHelper.getInstance(activity, null).getHistory(14).size());

        // Closing the entry returns to the search page with the search bar visible.
        activity.findViewById(R.id.item_description_close).performClick();
        Pages.idle();
        assertFalse(activity.isEntryOpen());
        assertTrue(activity.isSearchBarVisible());
    }

    @Test
    public void categoriesOpenASearchInsideAndBackLeaves() {
        MainActivity activity = Pages.start();
        RecyclerView list = activity.findViewById(Id.page_search_recycler_view);
        // With no query the page lists 4 categories; opening "Animals" lists its 11 entries and
        // takes the category as the activity title.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 4);
        assertTrue(rows(list).get(0).startsWith("Animals"));
        list.getChildAt(0).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 11);
        assertEquals("Animals", activity.getTitle().toString());

        // Back leaves the category: the list returns to the 4 categories and the title to
        // "Search".
        activity.onBackPressed();
        waitFor(() -> list.getAdapter().getItemCount() == 4);
        assertEquals("Search", activity.getTitle().toString());
    }

    @Test
    public void theHeartTogglesAStoredFavourite() {
        MainActivity activity = Pages.start();
        RecyclerView list = search(activity, "bread");
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        rows(list);
        // The heart on "bread" (entry 8) stores it as a favourite after Pages.confirm; a second
        // press removes it again, taking its count back to 0.
        list.getChildAt(0).findViewById(Id.dict_item_favorite).performClick();
        Pages.confirm();
        DatabaseHelper db = DatabaseHelper.getInstance(activity, null);
        assertEquals(1, db.loadItem(8, false, false).count);
        list.getChildAt(0).findViewById(Id.dict_item_favorite).performClick();
        Pages.confirm();
        assertEquals(0, db.loadItem(8, false, false).count);
    }

    @Test
    public void recentSearchesAreRecordedRerunAndDeleted() {
        // Category mode is forced off so that an empty query lists recent searches instead of
        // categories.
        Pages.setCached("categoryModeEnabled", false);
        MainActivity activity = Pages.start();
        AppSettings.setRecentSearchesRecording(activity, true);
        RecyclerView list = search(activity, "horse");
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        rows(list);
        // Opening a result is what records "horse" as a recent search; the entry is then closed
        // before the next query.
        list.getChildAt(0).performClick();
        Pages.idle();
        activity.closeEntry();

        search(activity, "");
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertTrue(rows(list).get(0).contains("horse"));
        // Tapping the recent search reruns it, filling the box and listing its 2 results again.
        list.getChildAt(0).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("horse", ((TextView) activity.findViewById(Id.main_search_edit_text)).getText().toString());

        search(activity, "");
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        rows(list);
        // The delete control on the row removes the search from the database after Pages.confirm.
        list.getChildAt(0).findViewById(Id.delete_favorite_layout).performClick();
        Pages.confirm();
        assertTrue(DatabaseHelper.getInstance(activity, null).loadRecentSearches(0, 0).isEmpty());
    }

    @Test
    public void setAsStartPageMakesTheAppStartThere() {
        MainActivity activity = Pages.start();
        // Page 10 is selected and then marked as start page through the menu item; a newly started
        // activity opens there with the title "Training".
        activity.onPageSelected(10);
        Pages.idle();
        MenuItem item = ((Toolbar) activity.findViewById(Id.toolbar)).getMenu().findItem(Id.set_default_start_page);
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
        assertTrue(item.isChecked());
        assertEquals(10, AppSettings.getDefaultStartPage(activity));
        assertEquals("Training", Pages.start().getTitle().toString());
    }
}
