/*
 * Reminder page that lists the alarms held by an AlarmController in a RecyclerView. alarmItems is
 * created in onCreate, and onCreateView hands that same list object to the ReminderAdapter.
 * reloadAlarms therefore refreshes the screen by refilling the list in place and notifying the
 * adapter. Each change path ends in reloadAlarms: the menu's enable, disable and clear actions,
 * row taps and switch toggles, and the added, updated and deleted callbacks. Creating and editing
 * both open a ReminderDialog, with ACTION_CREATE or ACTION_EDIT and with this fragment as its
 * listener.
 */
package com.bravolor.mainmodel.apps;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.resources.StringResources;

import com.bravolor.mainmodel.dialog.ReminderDialog;
import com.bravolor.mainmodel.fb.Analytics;
import com.bravolor.mainmodel.helper.Alarm.AlarmController;
import com.bravolor.mainmodel.helper.Alarm.AlarmItem;
import com.bravolor.mainmodel.helper.Helper;
import com.bravolor.mainmodel.helper.HistoryHost;
import com.bravolor.mainmodel.helper.ReminderAdapter;
import com.bravolor.mainmodel.helper.AppSettings;
import com.bravolor.mainmodel.helper.StartPageFragment;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.List;

public class ReminderFragment extends StartPageFragment
        implements View.OnClickListener, ReminderAdapter.OnReminderActionListener,
        ReminderDialog.ReminderListener {

    // ui
    private RecyclerView recyclerView;
    // data
    private List<AlarmItem> alarmItems;
    /**
     * Built in onCreateView, so the adapter and resultLayout are still null during the
     * reloadAlarms call made from onCreate.
     */
    private ReminderAdapter adapter;
    // views
    private LinearLayout resultLayout; // empty layout
    private ImageView resultImage; // empty image
    // activity
    HistoryHost activity;
    // alarm controller
    private AlarmController alarmController;

    /* Constructor */

    public ReminderFragment() {

    }

    // click handlers

    @Override
    public void onClick(View view) {

    }

    // custom functions

    private void confirmDisableAll() {

        // Asks for confirmation first. disableAll and the reload run only if the dialog invokes
        // this listener; otherwise nothing changes.
        Helper.showConfirmationDialog(StringResources.are_you_sure, 0, getContext(), true, false,
                new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                // disable all alarms
                alarmController.disableAll();
                reloadAlarms();
            }
        });
    }

    private void confirmClearAll() {

        // Uses the same confirmation flow as confirmDisableAll, but the listener calls clearAll
        // before reloading.
        Helper.showConfirmationDialog(StringResources.are_you_sure, 0, getContext(), true, false,
                new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                // clear all alarms
                alarmController.clearAll();
                reloadAlarms();
            }
        });
    }

    /**
     * Unlike disabling or clearing, enabling applies at once with no confirmation dialog.
     */
    private void enableAllAlarms() {

        // enable everything
        alarmController.enableAll();

        // reload
        reloadAlarms();
    }

    /**
     * Refills alarmItems in place instead of assigning a new list, because the adapter holds this
     * same list object. A new list would leave the adapter showing the old one.
     */
    private void reloadAlarms() {

        // clear list
        alarmItems.clear();

        // get all alarm items
        List<AlarmItem> alarms = alarmController.getAlarmItems();

        // add results to recycler view
        alarmItems.addAll(alarms);

        // The loop walks alarms, but addAll put the same item objects into alarmItems. Changing
        // item.enabled here therefore also changes what the adapter shows.
        for (AlarmItem item : alarms) {

            // check if there is an active alarm on each user-enabled alarm item
            if (item.enabled) {

                // Only items marked enabled are rechecked. For example, an item with enabled true
                // whose id gets false from hasAlarm is shown as off. Items already off are not
                // checked and stay off.
                item.enabled = AlarmController.hasAlarm(getContext(), item.id);

            }

        }

        // to refresh ui
        if (adapter != null) {
            // This is null on the call from onCreate, before onCreateView has built the adapter.
            adapter.notifyDataSetChanged();
        }

        // show empty layout if there is no reminder
        setEmptyVisibility(alarmItems.size());

    }

    /**
     * Acts only when type equals this page's id, 11. Any other type returns before the reload or
     * the dialog.
     */
    @Override
    public void onFilterChanged(int type) {

        if (type != getPageId()) return;

        // reload alarms
        reloadAlarms();

        // show reminder dialog
        ReminderDialog dialog = ReminderDialog.newInstance(0,
                ReminderDialog.ACTION_CREATE);

        // The listener is set before show so that ReminderListener callbacks from this dialog
        // reach this fragment.
        dialog.setListener(this);

        // With no activity, or one that is finishing, the already-built dialog is dropped without
        // being shown.
        if (getActivity() == null || getActivity().isFinishing()) return;
        try {

            dialog.show(getFragmentManager(), "alarm_dialog");

        } catch (Exception ex ) {
            // A failure to show is reported to Crashlytics and not rethrown; the reload above has
            // already run.
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    @Override
    public void onReminderDeleted() {

        // analytics
        Analytics.logEvent(Analytics.AnalyticsScreen.PAGE_REMINDER,
                Analytics.AnalyticsEvent.REMOVE, getContext());

        // reload alarms
        reloadAlarms();
    }

    public void setEmptyVisibility(int numItem) {

        // resultLayout is null before onCreateView finds the views, e.g. on the reload from
        // onCreate. The call at the end of onCreateView sets the state later.
        if (resultLayout == null) return;

        if (numItem == 0) {

            resultLayout.setVisibility(View.VISIBLE);

        } else {

            // INVISIBLE hides the empty layout but keeps its space, unlike GONE.
            resultLayout.setVisibility(View.INVISIBLE);
        }
    }

    // override methods

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Built before the default-page check, so the controller exists after every onCreate,
        // including one that returns early.
        alarmController = new AlarmController(getActivity());

        // With the flag already set, the method returns here. The options menu, alarmItems and the
        // first reload then happen only on the onCreate that sets the flag.
        if (isDefaultPage()) return;

        setDefaultPage(true);

        // set options menu
        setHasOptionsMenu(true);

        // create alarm items
        alarmItems = new ArrayList<>();
        // No views or adapter exist yet, so this call only fills alarmItems; the adapter and
        // empty-state steps inside it are skipped.
        reloadAlarms();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        inflater.inflate(app.resources.MenuResources.reminder_options_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Relies on alarmItems from onCreate: the list is passed to the adapter, and its size sets the
     * first empty state shown.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(app.resources.Layout.page_reminder_2, parent, false);

        // activity
        activity = (HistoryHost) getActivity();

        // list view
        recyclerView = (RecyclerView) view.findViewById(app.resources.Id.recycler_view);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        // In a test environment the scroll bars are turned off on both axes; otherwise the list
        // keeps its defaults.
        if (AppSettings.isTestEnvironment()) {
            recyclerView.setVerticalScrollBarEnabled(false);
            recyclerView.setHorizontalScrollBarEnabled(false);
        }

        // views
        resultLayout = (LinearLayout) view.findViewById(app.resources.Id.result_layout);
        resultImage = (ImageView) view.findViewById(app.resources.Id.result_image_view);

        // adapter
        adapter = new ReminderAdapter(getContext(), this, alarmItems);
        recyclerView.setAdapter(adapter);

        // style
        // image filter
        resultImage.setColorFilter(AppSettings.getPrimaryColor(getActivity()));
        // result layout visibility
        setEmptyVisibility(alarmItems.size());

        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == app.resources.Id.enable_all) {

            // enable all alarms
            enableAllAlarms();

        } else if (item.getItemId() == app.resources.Id.disable_all) {

            // disable all alarms
            confirmDisableAll();

        } else if (item.getItemId() == app.resources.Id.clear_all) {

            // clear all saved alarms
            confirmClearAll();

        } else if (item.getItemId() == app.resources.Id.settings) {

            // settings
            Helper.openSettings(null, getContext());

        } else if (item.getItemId() == app.resources.Id.add_reminder) {

            // Adding a reminder reuses onFilterChanged with this page's own id, so its type check
            // passes and a create dialog opens after a reload.
            onFilterChanged(getPageId());

        }

        // Returns the superclass result whichever item was handled above.
        return super.onOptionsItemSelected(item);

    }

    @Override
    public void onAlarmClicked(int position) {
        // Ignores positions outside the list, e.g. -1 or a value equal to alarmItems.size().
        if (position < 0 || position >= alarmItems.size()) return;

        // show a reminder dialog
        ReminderDialog dialog = ReminderDialog.newInstance(alarmItems.get(position).id,
                ReminderDialog.ACTION_EDIT);

        dialog.setListener(this);

        // Uses the same guard as onFilterChanged: the edit dialog is built but is not shown
        // without a live activity.
        if (getActivity() == null || getActivity().isFinishing()) return;
        try {

            dialog.show(getFragmentManager(), "alarm_dialog");

        } catch (Exception ex ) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }

    }

    /**
     * The controller applies the switch state first; reloadAlarms then re-reads the list, so the
     * row reflects the controller and hasAlarm.
     */
    @Override
    public void onAlarmToggled(AlarmItem item, boolean checked) {

        // enable or disable the alarm item
        alarmController.enableAlarmItem(item, checked);

        // reload alarms
        reloadAlarms();
    }

    /**
     * Added and deleted reminders log analytics before the reload, while onReminderUpdated only
     * reloads.
     */
    @Override
    public void onReminderAdded() {

        // analytics
        Analytics.logEvent(Analytics.AnalyticsScreen.PAGE_REMINDER,
                Analytics.AnalyticsEvent.ADD_ITEM, getContext());

        // reload alarms
        reloadAlarms();
    }

    @Override
    public void onReminderUpdated() {

        // reload alarms
        reloadAlarms();
    }

    @Override
    public int getPageId() {
        // onFilterChanged checks against this id; the training and quiz pages use 10 and 12.
        return 11;
    }

    @Override
    public boolean hasExtraOption() {
        return false;
    }

    @Override
    public void onBecomeVisible() {

        // activity is set in onCreateView and is null before then, and the action bar may be
        // missing, so both are checked.
        if (activity != null && activity.getSupportActionBar() != null) {

            // update the action bar and the page title
            activity.getSupportActionBar().setDisplayShowCustomEnabled(false);

            activity.getSupportActionBar().setDisplayShowTitleEnabled(true);
            activity.setTitle(StringResources.reminder_dialog_title);

        }

    }

}
