/*
 * Shows a full-screen dialog where the user reorders navigation tabs by dragging and switches them
 * on or off, then saves the result to app settings. onCreateDialog collects the available pages,
 * loads each page's stored order and sorts by it, then setupList puts the list into a DragListView
 * through a NavItemAdapter. Ending a drag sets the adapter's orderChanged flag. The save button
 * uses that flag and the adapter's hasChanges flag to decide whether to store visibility, renumber
 * the order and request activity recreation, then calls the SaveCallback and dismisses.
 */
package com.bravolor.mainmodel.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.bravolor.mainmodel.fb.Analytics;
import com.bravolor.mainmodel.helper.AppSettings;
import com.bravolor.mainmodel.others.NavItem;
import com.bravolor.mainmodel.others.NavItemAdapter;

import app.resources.DrawableRes;
import app.resources.Id;
import app.resources.Layout;
import app.resources.StringResources;

import com.woxthebox.draglistview.DragListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TabVisibilityDialog extends DialogFragment {

    DragListView dragListView;
    List<NavItem> items;
    private SaveCallback listener;

    /**
     * Needs dragListView and items to be assigned first, so onCreateDialog calls it only after
     * both are set. Horizontal dragging is turned off so rows move only up and down, and the
     * floating drag row is built from the same row layout as the list.
     */
    private void setupList() {
        dragListView.setLayoutManager(new LinearLayoutManager(getContext()));
        NavItemAdapter listAdapter = new NavItemAdapter(items, Layout.list_search_filter, Id.mainLayout, true, getContext());
        dragListView.setAdapter(listAdapter, true);
        dragListView.setCanDragHorizontally(false);
        dragListView.setCustomDragItem(new NavItem.TabDragItem(getContext(), Layout.list_search_filter));
    }

    /**
     * The callback is optional, because the save handler checks it for null before calling it.
     */
    public void setSaveCallback(SaveCallback listener) {
        this.listener = listener;
    }

    public static interface SaveCallback {
        void onSaved();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(Layout.tab_visibility_view, null);

        // The list is rebuilt each time the dialog is created. Search (id 1) is always added, and
        // every other page is added only when isPageAvailable allows it. Each item takes its
        // locked and visible state from settings when it is created.
        items = new ArrayList<>();
        if(AppSettings.isPageAvailable(getContext(), 9))
            items.add(new NavItem(9, getString(StringResources.nav_home_title), DrawableRes.ic_home_24dp, AppSettings.isPageLocked(getContext(), 9), AppSettings.isPageVisible(getContext(), 9)));
        items.add(new NavItem(1, getString(StringResources.nav_search_title), DrawableRes.ic_magnify_24dp, AppSettings.isPageLocked(getContext(), 1), AppSettings.isPageVisible(getContext(), 1)));
        if(AppSettings.isPageAvailable(getContext(), 3))
            items.add(new NavItem(3, getString(StringResources.nav_favorite_title), DrawableRes.ic_heart_outline_24dp, AppSettings.isPageLocked(getContext(), 3), AppSettings.isPageVisible(getContext(), 3)));
        if(AppSettings.isPageAvailable(getContext(), 5))
            items.add(new NavItem(5, getString(StringResources.nav_bookmark_title), DrawableRes.ic_bookmark_outline_24dp, AppSettings.isPageLocked(getContext(), 5), AppSettings.isPageVisible(getContext(), 5)));
        if(AppSettings.isPageAvailable(getContext(), 8))
            items.add(new NavItem(8, getString(StringResources.nav_note_title), DrawableRes.ic_note_outline_24dp, AppSettings.isPageLocked(getContext(), 8), AppSettings.isPageVisible(getContext(), 8)));
        if(AppSettings.isPageAvailable(getContext(), 2))
            items.add(new NavItem(2, getString(StringResources.nav_history_title), DrawableRes.ic_history_24dp, AppSettings.isPageLocked(getContext(), 2), AppSettings.isPageVisible(getContext(), 2)));
        if(AppSettings.isPageAvailable(getContext(), 7))
            items.add(new NavItem(7, getString(StringResources.nav_apps_title), DrawableRes.ic_light_outline_24dp, AppSettings.isPageLocked(getContext(), 7), AppSettings.isPageVisible(getContext(), 7)));
        if(AppSettings.isPageAvailable(getContext(), 10))
            items.add(new NavItem(10, getString(StringResources.nav_training_title), DrawableRes.ic_cards_outline_grey600_24dp, AppSettings.isPageLocked(getContext(), 10), AppSettings.isPageVisible(getContext(), 10)));
        if(AppSettings.isPageAvailable(getContext(), 12))
            items.add(new NavItem(12, getString(StringResources.nav_quiz_title), DrawableRes.ic_quiz_outline_grey600_24dp, AppSettings.isPageLocked(getContext(), 12), AppSettings.isPageVisible(getContext(), 12)));
        if(AppSettings.isPageAvailable(getContext(), 11))
            items.add(new NavItem(11, getString(StringResources.nav_reminder_title), DrawableRes.ic_reminder_24dp, AppSettings.isPageLocked(getContext(), 11), AppSettings.isPageVisible(getContext(), 11)));

        // loadOrder fills savedOrder, which the sort below relies on. Collections.sort is stable,
        // so items with equal savedOrder keep the insertion order above. For example, if home has
        // 2 and search has 1, search comes first.
        for(NavItem item: items) {
            item.loadOrder(getContext());
        }

        Collections.sort(items, new Comparator<NavItem>() {
            @Override
            public int compare(NavItem o1, NavItem o2) {
                return Integer.compare(o1.savedOrder, o2.savedOrder);
            }
        });

        dragListView = view.findViewById(Id.drag_list_view);
        dragListView.getRecyclerView().setVerticalScrollBarEnabled(true);
        dragListView.setClickable(true);
        setupList();
        // Only drag completion marks the order as changed. If the cast fails, the exception is
        // swallowed, orderChanged stays false and a reorder is not saved.
        dragListView.setDragListListener(new DragListView.DragListListenerAdapter() {
            @Override
            public void onItemDragEnded(int fromPosition, int toPosition) {
                super.onItemDragEnded(fromPosition, toPosition);
                try {
                    ((NavItemAdapter)dragListView.getAdapter()).orderChanged = true;
                } catch (Exception e) {
                    //ignore
                }
            }
        });

        view.findViewById(Id.button2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NavItemAdapter adapter = (NavItemAdapter) dragListView.getAdapter();
                // Only items that are unlocked and enabled have their visibility written, so
                // locked or disabled pages keep their stored visibility.
                if(adapter.hasChanges) {
                    Analytics.logEvent(Analytics.AnalyticsScreen.TAB_VISIBILITY, Analytics.AnalyticsEvent.CHANGED, getContext());
                    for(NavItem item: adapter.getItemList()) {
                        if(!item.isLocked() && item.isEnabled())
                            AppSettings.setPageVisibility(getContext(), item.tabId, item.isActive());
                    }
                }
                if(adapter.orderChanged) {
                    // Orders are renumbered from 1 in the adapter's current list order, so three
                    // items get 1, 2 and 3. This replaces any earlier numbering.
                    int order = 1;
                    for(NavItem item: adapter.getItemList()) {
                        item.saveOrder(getContext(), order++);
                    }
                }
                // Recreation is requested only when something changed, so saving with no edits
                // does not force the activity to rebuild. The listener below is still called in
                // that case.
                if(adapter.hasChanges || adapter.orderChanged) {
                    AppSettings.setActivityRecreate(getActivity(), true);
                }
                if(listener != null) listener.onSaved();
                dismiss();
            }
        });
        // Dismisses without writing anything. Toggles and drags are discarded, since the list is
        // rebuilt from settings the next time the dialog opens.
        view.findViewById(Id.button3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        Analytics.logEvent(Analytics.AnalyticsScreen.TAB_VISIBILITY, Analytics.AnalyticsEvent.OPENED, getContext());
        // The layout is set after setContentView so the window fills the screen. Touching outside
        // cancels the dialog like the second button and saves nothing.
        Dialog dialog = new Dialog(getActivity());
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return dialog;
    }
}
