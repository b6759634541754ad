/*
 * Training start page, built the same way as the quiz page: five cards in the inflated layout all
 * route their taps to onClick. Four cards open a FlashcardSetDialog for a new favorite, bookmark,
 * history or random Set. The fifth opens the dialog for creating a set. Each tap logs an event
 * under the TRAINING screen and then an OPEN event. When the page becomes visible, the HistoryHost
 * stored in onCreateView sets the training title.
 */
package com.bravolor.mainmodel.apps;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import app.resources.Id;
import app.resources.Layout;
import app.resources.MenuResources;
import app.resources.StringResources;

import com.bravolor.mainmodel.fb.Analytics;
import com.bravolor.mainmodel.helper.HistoryHost;
import com.bravolor.mainmodel.helper.StartPageFragment;
import com.bravolor.mainmodel.helper.training.FlashcardSetDialog;
import com.bravolor.mainmodel.helper.training.Set;

public class TrainingFragment extends StartPageFragment
        implements View.OnClickListener {

    // activity
    HistoryHost activity;

    public TrainingFragment() {}

    /**
     * No branch returns early, so a card tap logs its own event and then OPEN, e.g. RANDOM then
     * OPEN. A view id that matches no branch logs only OPEN.
     */
    @Override
    public void onClick(View view) {

        if (view.getId() == app.resources.Id.favorite_set_card_view) {

            // A fresh Set is built on each tap; the fragment keeps no reference to it after
            // passing it to the dialog.
            Set set = new Set.FavoriteSet();
            showSetDialog(set);
            Analytics.logEvent(
                    Analytics.AnalyticsScreen.TRAINING,
                    Analytics.AnalyticsEvent.FAVORITE, getContext());


        } else if (view.getId() == app.resources.Id.bookmark_set_card_view) {

            Set set = new Set.BookmarkSet();
            showSetDialog(set);

            Analytics.logEvent(Analytics.AnalyticsScreen.TRAINING,
                    Analytics.AnalyticsEvent.BOOKMARK, getContext());

        } else if (view.getId() == app.resources.Id.history_set_card_view) {

            Set set = new Set.HistorySet();
            showSetDialog(set);

            Analytics.logEvent(Analytics.AnalyticsScreen.TRAINING,
                    Analytics.AnalyticsEvent.HISTORY, getContext());

        } else if (view.getId() == app.resources.Id.random_set_card_view) {

            Set set = new Set.RandomSet();
            showSetDialog(set);

            Analytics.logEvent(Analytics.AnalyticsScreen.TRAINING,
                    Analytics.AnalyticsEvent.RANDOM, getContext());

        } else if (view.getId() == app.resources.Id.create_new_set) {

            showCreateSetDialog();

            Analytics.logEvent(Analytics.AnalyticsScreen.TRAINING,
                    Analytics.AnalyticsEvent.NEW, getContext());

        }

        Analytics.logEvent(Analytics.AnalyticsScreen.TRAINING,
                Analytics.AnalyticsEvent.OPEN, getContext());

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With the flag already set, the method returns here, so the options menu is requested
        // only on the onCreate that sets the flag.
        if (isDefaultPage()) return;

        setDefaultPage(true);

        // set options menu
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // Items from this menu are not handled in this class; onOptionsItemSelected hands every
        // selection to the superclass.
        inflater.inflate(MenuResources.training_options_menu, menu);

        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Registers this fragment on all five cards and stores the host activity. The HistoryHost cast
     * throws if the host does not implement it, and activity stays null until this runs.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(Layout.page_training_2, parent, false);

        // add listeners
        view.findViewById(Id.favorite_set_card_view).setOnClickListener(this);
        view.findViewById(Id.bookmark_set_card_view).setOnClickListener(this);
        view.findViewById(Id.history_set_card_view).setOnClickListener(this);
        view.findViewById(Id.random_set_card_view).setOnClickListener(this);
        view.findViewById(Id.create_new_set).setOnClickListener(this);

        // activity
        activity = (HistoryHost) getActivity();

        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows the dialog under the tag "set_manager". Exceptions while building or showing it are
     * caught and dropped, so onClick still logs its events.
     */
    private void showSetDialog(Set set) {
        try {
            // The second argument is 1 here, where the quiz page passes 2 to the same call.
            FlashcardSetDialog newFragment = FlashcardSetDialog.newInstanceWithSet(
                    1, 1, set);
            newFragment.show(getFragmentManager(), "set_manager");

        } catch (Exception ignored) {}

    }

    private void showCreateSetDialog() {
        try {
            // Also passes 1 as the second argument, matching showSetDialog and differing from the
            // quiz page's 2.
            FlashcardSetDialog newFragment = FlashcardSetDialog.newInstance(2,
                    1);
            newFragment.show(getFragmentManager(), "set_manager");

        } catch (Exception ignored) {}
    }

    @Override
    public int getPageId() {
        // Fixed page id; the reminder and quiz pages return 11 and 12.
        return 10;
    }

    @Override
    public void onBecomeVisible() {

        // activity stays null until onCreateView runs, and the action bar may be absent, so both
        // are checked before the title changes.
        if (activity != null && activity.getSupportActionBar() != null) {

            // update the action bar and the page title
            activity.getSupportActionBar().setDisplayShowCustomEnabled(false);

            activity.getSupportActionBar().setDisplayShowTitleEnabled(true);
            activity.setTitle(StringResources.nav_training_title);

        }

    }


}
