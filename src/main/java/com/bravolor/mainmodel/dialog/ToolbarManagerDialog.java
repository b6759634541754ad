/*
 * Shows a full-screen dialog that lists the enabled toolbar items in a drag list where each can be
 * checked or unchecked. onCreateDialog builds the list from ToolbarItems and copies each enabled
 * entry into the inner ToolbarItem holder. Save writes each holder's checked flag and position to
 * AppSettings, while reset removes both settings for every listed item. Both then reload
 * ToolbarItems, notify the optional listener and dismiss. The items list is created in onCreate,
 * so onCreate must run before onCreateDialog fills it.
 */
package com.bravolor.mainmodel.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.bravolor.mainmodel.dialog.adapter.DragAdapter;
import com.bravolor.mainmodel.fb.Analytics;
import com.bravolor.mainmodel.helper.Helper;
import com.bravolor.mainmodel.helper.HistoryHost;
import com.bravolor.mainmodel.helper.AppSettings;
import com.bravolor.mainmodel.helper.ToolbarItems;
import com.woxthebox.draglistview.DragItem;
import com.woxthebox.draglistview.DragListView;

import java.util.ArrayList;
import java.util.List;

import app.resources.ColorResources;
import app.resources.Id;
import app.resources.Layout;
import app.resources.StringResources;

public class ToolbarManagerDialog extends DialogFragment implements View.OnClickListener
{
	private ToolbarManagerListener listener;

	public static ToolbarManagerDialog newInstance()
	{
		return new ToolbarManagerDialog();
	}

	HistoryHost host;
	List<ToolbarItem> items;
	private DragListView dragList;

	private void confirmReset()
	{
		// The block runs only when the user confirms.
		Helper.showConfirmationDialog(StringResources.are_you_sure, 0, getContext(), true, false, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				Analytics.logEvent(Analytics.AnalyticsScreen.TOOLBAR_MANAGER, Analytics.AnalyticsEvent.RESET, getContext());

				for (int i = 0; i < items.size(); i++)
				{
					ToolbarItem tItem = items.get(i);

					AppSettings.removeToolbarItemState(getActivity(),tItem.id);
					AppSettings.removeToolbarItemOrder(getActivity(), tItem.id);
				}

				// Reload after the settings change so ToolbarItems reflects the removed entries.
				ToolbarItems.reload(getActivity());

				if (listener != null)
				{
					listener.onReset();
				}

				dismiss();
			}
		});
	}

	private void saveChanges()
	{
		Analytics.logEvent(Analytics.AnalyticsScreen.TOOLBAR_MANAGER, Analytics.AnalyticsEvent.SAVE, getContext());

		// Positions start at 1 because of the pre-increment: three items in list order get orders
		// 1, 2 and 3.
		int counter = 0;

		for (int i = 0; i < items.size(); i++) {

			ToolbarItem tItem = items.get(i);

			AppSettings.setToolbarItemState(getActivity(), tItem.id, tItem.checked);

			AppSettings.setToolbarItemOrder(getActivity(), tItem.id, ++counter);
		}

		ToolbarItems.reload(getActivity());

		if (listener != null)
		{
			listener.onSave();
		}

		dismiss();
	}

	/**
	 * Builds the floating view shown while a row is dragged, copying the touched row's title, icon
	 * and checkbox state.
	 */
	private static class ToolbarDragItem extends DragItem {

		ToolbarDragItem(Context context, int layoutId) {
			super(context, layoutId);
		}

		@Override
		public void onBindDragView(View clickedView, View dragView) {
			ToolbarItem tItem = (ToolbarItem) clickedView.getTag();

			// The checked state is read from the row's checkbox on screen, not from tItem.checked.
			boolean checked = ((CheckBox) clickedView.findViewById(Id.checkbox)).isChecked();

			((TextView) dragView.findViewById(Id.text)).setText(tItem.title);
			((ImageView) dragView.findViewById(Id.icon)).setImageResource(tItem.iconRes);
			((CheckBox) dragView.findViewById(Id.checkbox)).setChecked(checked);

			// Skips the checkbox's state animation, so the preview shows the final checked state
			// at once.
			dragView.findViewById(Id.checkbox).jumpDrawablesToCurrentState();

			View item_layout = dragView.findViewById(Id.item_layout);

			item_layout.setBackgroundColor(dragView.getResources().getColor(ColorResources.gray_600));
		}
	}

	private void setupList()
	{
		dragList.setLayoutManager(new LinearLayoutManager(getContext()));
		// The adapter gets the same items list object that saveChanges later iterates.
		DragAdapter listAdapter = new DragAdapter(items, Layout.grid_item, Id.item_layout, true);

		dragList.setAdapter(listAdapter, true);
		dragList.setCanDragHorizontally(false);
		dragList.setCustomDragItem(new ToolbarDragItem(getContext(), Layout.grid_item));
	}

	/**
	 * title and iconRes hold resource ids, and checked starts from the source item's
	 * isAvailable().
	 */
	public class ToolbarItem
	{
		public int id;
		public int iconRes;
		public int title;
		public boolean checked;

		public ToolbarItem(int id, int iconRes, int title, boolean checked) {
			this.id = id;
			this.iconRes = iconRes;
			this.title = title;
			this.checked = checked;
		}
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
	}

	@Override
	public void onClick(View view)
	{
		// button1 closes without saving, button2 saves, and button3 asks before resetting.
		if (view.getId() == Id.button1)
		{
			dismiss();
		}
		else if (view.getId() == Id.button2)
		{
			saveChanges();
		}
		else if (view.getId() == Id.button3)
		{
			confirmReset();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		items = new ArrayList<ToolbarItem>();

		Analytics.logEvent(Analytics.AnalyticsScreen.TOOLBAR_MANAGER, Analytics.AnalyticsEvent.LAUNCH, getContext());
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		View layoutView = getActivity().getLayoutInflater().inflate(Layout.footer_toolbar_manager, null);

		// The hosting activity must implement HistoryHost, or this cast throws ClassCastException.
		host = (HistoryHost) getActivity();

		dragList = layoutView.findViewById(Id.drag_list_view);
		dragList.getRecyclerView().setVerticalScrollBarEnabled(true);

		List<com.bravolor.mainmodel.helper.ToolbarItem> toolbarItems = ToolbarItems.buildItems(getActivity());
		ToolbarItems.sortItems(toolbarItems);

		// keep only the enabled items
		for (int i = 0; i < toolbarItems.size(); i++)
		{
			if (!toolbarItems.get(i).isEnabled())
			{
				toolbarItems.remove(i);

				// Step back after a removal so the element that shifted into index i is also
				// tested; for example, removing index 2 moves the old index 3 to index 2.
				i--;
			}
		}

		for (int i = 0; i < toolbarItems.size(); i++)
		{
			com.bravolor.mainmodel.helper.ToolbarItem tItem = toolbarItems.get(i);

			items.add(new ToolbarItem(tItem.itemId, tItem.iconRes, tItem.titleRes, tItem.isAvailable()));
		} 

		setupList();

		layoutView.findViewById(Id.button1).setOnClickListener(this);
		layoutView.findViewById(Id.button3).setOnClickListener(this);
		layoutView.findViewById(Id.button2).setOnClickListener(this);

		Dialog result = new Dialog(getActivity());
		result.requestWindowFeature(Window.FEATURE_NO_TITLE);
		result.setContentView(layoutView);
		result.setCanceledOnTouchOutside(true);
		// Stretches the dialog window to fill the screen in both directions.
		result.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		return result;
	}

	/**
	 * The listener is optional; with none set, save and reset still write the settings and
	 * dismiss.
	 */
	public void setListener(ToolbarManagerListener listener) {
		this.listener = listener;
	}

	public interface ToolbarManagerListener
	{
		void onReset();

		void onSave();
	}
}
