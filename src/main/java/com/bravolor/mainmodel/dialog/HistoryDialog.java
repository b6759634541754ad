/*
 * Shows the history records of one item in a full-screen list dialog. onCreate starts a background
 * load of the records for the item id from newInstance. Because the load may finish before or
 * after onCreateDialog has built the views, both the post-load callback and onCreateDialog attach
 * the adapter and set the empty view only when their side is ready. The close button dismisses the
 * dialog.
 */
package com.bravolor.mainmodel.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.resources.Id;
import app.resources.Layout;

import com.bravolor.mainmodel.fb.Analytics;
import com.bravolor.mainmodel.helper.DatabaseHelper;
import com.bravolor.mainmodel.helper.HistoryHost;
import com.bravolor.mainmodel.helper.HistoryRecord;
import com.bravolor.mainmodel.helper.AppSettings;
import com.bravolor.mainmodel.others.BackgroundTask;

import java.util.List;

public class HistoryDialog extends DialogFragment implements View.OnClickListener{
	public static String itemIdKey = "item_key_id";

	DatabaseHelper repository;
	RecyclerView recyclerView;
	HistoryAdapter adapter;
	/**
	 * Filled by the background load; stays null until that load has finished.
	 */
	List<HistoryRecord> items;
	View emptyView;

	int itemId;
	/**
	 * The cast fails with ClassCastException if the host activity does not implement HistoryHost.
	 */
	HistoryHost host;

	public static HistoryDialog newInstance(int itemId) {
		HistoryDialog frag = new HistoryDialog();
		Bundle args = new Bundle();
		args.putInt(itemIdKey, itemId);
		frag.setArguments(args);
		return frag;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == Id.button2)
			dismiss();
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		repository = DatabaseHelper.getInstance(getActivity(), null);
		if (getArguments() != null) {
			itemId = getArguments().getInt(itemIdKey);
		}

		new BackgroundTask(){
			@Override
			protected String doInBackground(String... strings) {
				// Writes the shared items field, which the UI code reads only after this step.
				items = repository.getHistory(itemId);
				return null;
			}

			@Override
			protected void onPostExecute(String s) {
				super.onPostExecute(s);
				// Skips the UI update if the fragment has lost its activity by the time the load
				// finishes.
				if (getActivity() == null)
					return;
				if (items != null) {
					adapter = new HistoryAdapter(getContext(), items);

					// The views may not exist yet; onCreateDialog then attaches the adapter
					// itself.
					if (recyclerView != null)
						recyclerView.setAdapter(adapter);

					if (emptyView != null)
						emptyView.setVisibility((items.size() > 0) ? View.GONE : View.VISIBLE);
				}
			}
		}.execute("");
		Analytics.logEvent(Analytics.AnalyticsScreen.HISTORY_MANAGER, Analytics.AnalyticsEvent.LAUNCH, getContext());
		super.onCreate(savedInstanceState);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		View view = getActivity().getLayoutInflater().inflate(Layout.history_manager, null);
		host = (HistoryHost) getActivity();
		recyclerView = (RecyclerView) view.findViewById(Id.recycler_view);
		emptyView = view.findViewById(Id.result_layout);

		ImageView imageView = (ImageView) view.findViewById(Id.result_image_view);
		imageView.setColorFilter(AppSettings.getPrimaryColor(getActivity()));


		view.findViewById(Id.button2).setOnClickListener(this);

		recyclerView.setHasFixedSize(true);
		RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
		recyclerView.setLayoutManager(layoutManager);

		// Covers the case where the load finished before the views were created.
		if (adapter != null)
			recyclerView.setAdapter(adapter);

		if (items != null)
			emptyView.setVisibility((items.size() > 0) ? View.GONE : View.VISIBLE);


		final Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(true);
		dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);

		return dialog;
	}


}
