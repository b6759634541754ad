/*
 * Binds a list of history entries into rows. Each row shows a title, a 1-based number, the scale
 * value, a date text relative to now, status icons and, when enabled, a category and a language
 * flag. Multi-selection is tracked by entry id, and while anything is selected every row shows its
 * checkbox. Row clicks, long presses and checkbox taps go to HistoryActionListener; delete taps go
 * through DeleteClickListener and DeleteConfirmListener, which edit the list in place. The title
 * style comes from AppSettings and is applied to each holder only when it changes.
 */
package com.bravolor.mainmodel.helper;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.resources.DrawableRes;
import app.resources.Id;
import app.resources.Layout;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class HistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
	/**
	 * These fields are package-private so that DeleteClickListener and DeleteConfirmListener can
	 * reach the context, the listener and the list. The list is the adapter's live data and is
	 * edited in place on deletion.
	 */
	Context context;
	HistoryActionListener listener;
	List<RecordItem> entries;

	/**
	 * Keyed by entry id, not by row position. Only selected ids are stored, so size() is the
	 * selected count, and any non-zero size puts every row into checkbox mode.
	 */
	private SparseBooleanArray selectedPositions;

	/**
	 * Style resource read from AppSettings and applied to each row's title on bind; only
	 * refreshTextAppearance changes it.
	 */
	private int textAppearance;

	public HistoryAdapter(Context context, HistoryActionListener listener, List<RecordItem> entries) {
		this.context = context;
		this.listener = listener;
		this.entries = entries;

		this.selectedPositions = new SparseBooleanArray();
		textAppearance = AppSettings.getFontSizeAppearance(context);
	}

	/**
	 * Updates the stored state and the visible row together, so a toggle shows without a rebind.
	 * Deselecting deletes the key instead of storing false, which keeps size() equal to the number
	 * of selected entries.
	 */
	private void setItemSelected(Selection selection, boolean selected) {
		int key = selection.entry.id;
		if (selected) {
			selectedPositions.put(key, selected);
			selection.checkBox.setChecked(true);
			selection.itemView.setBackgroundColor(0x14000000);
		}
		else {
			selectedPositions.delete(key);
			selection.checkBox.setChecked(false);
			selection.itemView.setBackgroundColor(Color.TRANSPARENT);
		}
	}

	static private class HistoryViewHolder extends RecyclerView.ViewHolder {

		/**
		 * Last style applied to this holder. The value -1 makes the first applyTextStyle call
		 * apply the style; later binds with the same value skip it, so recycled rows are not
		 * restyled on every bind.
		 */
		int textAppearance = -1;

		TextView titleText;
		ImageView favoriteIcon;
		LinearLayout favoriteLayout;
		TextView countText;
		View mainLayout;
		ImageView flagIcon, noteIcon, editedIcon, addedIcon;
		TextView categoryTitle;
		ImageView categoryIcon, viewIcon;
		TextView viewText;
		TextView dateText;

		View categoryLayout;
		CheckBox checkBox;
		View checkBoxLayout;

		public HistoryViewHolder(View itemView) {
			super(itemView);
			titleText = itemView.findViewById(Id.dict_item_title);
			favoriteIcon = itemView.findViewById(Id.delete_favorite);
			favoriteLayout = itemView.findViewById(Id.delete_favorite_layout);
			countText = itemView.findViewById(Id.dict_item_n);
			mainLayout = itemView.findViewById(Id.mainLayout);
			flagIcon = itemView.findViewById(Id.his_item_flag);
			noteIcon = itemView.findViewById(Id.dict_item_note);
			editedIcon = itemView.findViewById(Id.dict_item_edited);
			addedIcon = itemView.findViewById(Id.dict_item_added);
			categoryLayout = itemView.findViewById(Id.dict_item_category_layout);
			categoryIcon = itemView.findViewById(Id.dict_item_category_icon);
			categoryTitle = itemView.findViewById(Id.dict_item_category_title);
			checkBox = itemView.findViewById(Id.item_checkbox);
			checkBoxLayout = itemView.findViewById(Id.item_checkbox_layout);
			viewIcon = itemView.findViewById(Id.dict_item_view_icon);
			viewText = itemView.findViewById(Id.dict_item_view);
			dateText = itemView.findViewById(Id.dict_item_date);
		}

		public void applyTextStyle(Context context, int appearance) {
			if (this.textAppearance != appearance) {
				// setTextAppearance can replace the title's colors and typeface, so both are read
				// first and set back afterwards. If reading the typeface throws, the error goes to
				// Crashlytics and only the colors are restored.
				Typeface typeface = null;
				try { typeface = titleText.getTypeface(); } catch (Exception ex) { FirebaseCrashlytics.getInstance().recordException(ex); }
				ColorStateList textColorStateList = titleText.getTextColors();
				// The single-argument setTextAppearance exists only from API 23; older devices
				// need the Context overload.
				if (Build.VERSION.SDK_INT >= 23)
					titleText.setTextAppearance(appearance);
				else
					titleText.setTextAppearance(context, appearance);
				titleText.setTextColor(textColorStateList);
				if (typeface != null)
					titleText.setTypeface(typeface);

				this.textAppearance = appearance;
			}
		}
	}

	/**
	 * Bundles an entry with its row's checkbox and background view, so that a Selection passed
	 * back to toggleSelection can restyle the row directly.
	 */
	public class Selection {
		public Position entry;
		public CheckBox checkBox;
		public View itemView;
	}

	@Override
	public int getItemCount() {
		return entries.size();
	}

	public int getSelectedCount() {
		return selectedPositions.size();
	}

	public SparseBooleanArray getSelectedPositions() {
		return selectedPositions;
	}

	/**
	 * Replaces the array rather than clearing it, so an array taken earlier from
	 * getSelectedPositions keeps its old entries. The full rebind then hides every row's checkbox.
	 */
	public void clearSelection() {
		this.selectedPositions = new SparseBooleanArray();
		notifyDataSetChanged();
	}

	public void toggleSelection(Selection selection) {
		int key = selection.entry.id;
		// SparseBooleanArray.get returns false for a missing id, so an entry that is not stored
		// toggles to selected.
		boolean wasSelected = selectedPositions.get(key);
		setItemSelected(selection, !wasSelected);
	}

	/**
	 * Only stores the new style. Rows pick it up through applyTextStyle on their next bind, so a
	 * rebind is needed to see it at once.
	 */
	public void refreshTextAppearance() {
		textAppearance = AppSettings.getFontSizeAppearance(context);
	}

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int position) {
		// Every entry must be a Position at this point, or the cast throws ClassCastException.
		Position item = (Position) entries.get(position);
		final HistoryViewHolder holder = (HistoryViewHolder) viewHolder;

		boolean edited = item.edited;
		holder.editedIcon.setVisibility(edited ? View.VISIBLE : View.GONE);

		holder.noteIcon.setVisibility(item.hasNote ? View.VISIBLE : View.GONE);
		holder.addedIcon.setVisibility(item.custom ? View.VISIBLE : View.GONE);
		// Hidden first because holders are recycled. A row with category mode off, or with no
		// category, must not keep the layout shown for a previous entry.
		holder.categoryLayout.setVisibility(View.GONE);
		if (AppSettings.isCategoryModeEnabled(context)) {
			if (item.category != null) {
				holder.categoryLayout.setVisibility(View.VISIBLE);
				holder.categoryTitle.setText(item.category.title);
			}
		}

		// Numbers are 1-based, so position 0 shows "1".
		holder.countText.setText(position + 1 + "");
		holder.titleText.setText(Helper.formatText((item.title)));


		holder.viewText.setText(item.scale + "");


		// rank holds seconds, and the cast applies before the multiplication, so the product is
		// computed in long arithmetic. For example, a rank of 90 becomes 90000 ms.
		long timestamp = (long) item.rank * 1000;
		long now = System.currentTimeMillis();

		String dateString = "";

		java.util.Date date = new java.util.Date(timestamp);
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);

		java.util.Date nowDate = new java.util.Date(now);
		Calendar nowCalendar = Calendar.getInstance();
		nowCalendar.setTime(nowDate);

		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);

		int nowYear = nowCalendar.get(Calendar.YEAR);
		int nowMonth = nowCalendar.get(Calendar.MONTH);
		int nowDay = nowCalendar.get(Calendar.DAY_OF_MONTH);


		// Today: time only; this year: day and month; otherwise the full date
		if (year == nowYear) {
			// Within the current year, only a timestamp from today shows the time. Any other day,
			// in this month or in another, shows the day plus the lowercased month name.
			if (month == nowMonth) {
				if (day != nowDay) {
					DateFormat dateFormat = new SimpleDateFormat("dd MMMM");
					dateString = dateFormat.format(calendar.getTime()).toLowerCase();
				}
				else {
					DateFormat timeFormat = AppSettings.is24HourFormat(context) ?
							new SimpleDateFormat("HH:mm")
							: new SimpleDateFormat("hh:mm a");
					// Lowercasing also turns the AM/PM marker of the 12-hour pattern into
					// lowercase.
					dateString = timeFormat.format(calendar.getTime()).toLowerCase();
				}
			}
			else {
				DateFormat dateFormat = new SimpleDateFormat("dd MMMM");
				dateString = dateFormat.format(calendar.getTime()).toLowerCase();
			}
		}
		else {
			// Entries from any other year, earlier or later, also show the year.
			DateFormat dateFormat = new SimpleDateFormat("MMMM dd, yyyy");
			dateString = dateFormat.format(calendar.getTime()).toLowerCase();
		}

		holder.dateText.setText(dateString);

		holder.flagIcon.setVisibility(AppSettings.isTwoLanguageSupported(context) ? View.VISIBLE : View.GONE);

		if (AppSettings.isTwoLanguageSupported(context)) {
			// A language value of 0 picks the first flag, and any other value picks the second.
			holder.flagIcon.setImageResource(item.language == 0 ? DrawableRes.ic_flag_1 : DrawableRes.ic_flag_2);
		}

		// Built anew on each bind with the bind-time position, which DeleteConfirmListener later
		// uses for its removal notifications.
		DeleteClickListener deleteClickListener = new DeleteClickListener(this, item, position);
		holder.favoriteLayout.setOnClickListener(deleteClickListener);

		if (selectedPositions.size() > 0) {
			boolean selected = selectedPositions.get(item.id);
			holder.checkBoxLayout.setVisibility(View.VISIBLE);
			holder.checkBox.setChecked(selected);
			// Skips the checkbox animation, so a rebound row shows its current state at once
			// instead of animating from the recycled row's state.
			holder.checkBox.jumpDrawablesToCurrentState();

			// Same tint that setItemSelected gives the row background.
			int selectedColor = selected ? 0x14000000 : Color.TRANSPARENT;
			holder.mainLayout.setBackgroundColor(selectedColor);
		} else {
			holder.checkBox.setChecked(false);

			holder.checkBoxLayout.setVisibility(View.GONE);
			holder.mainLayout.setBackgroundColor(Color.TRANSPARENT);
		}

		// The adapter only hands the row to onItemInfo; any change of selection has to come from
		// the listener, for example through toggleSelection.
		holder.checkBoxLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Selection selection = new Selection();
				selection.entry = item;
				selection.checkBox = holder.checkBox;
				selection.itemView = holder.mainLayout;
				listener.onItemInfo(selection);
			}
		});

		holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				Selection selection = new Selection();
				selection.entry = item;
				selection.checkBox = holder.checkBox;
				selection.itemView = holder.mainLayout;
				listener.onItemLongClick(selection);
				// Returning true consumes the long press, so the plain click listener does not
				// also fire.
				return true;
			}
		});

		holder.applyTextStyle(context, textAppearance);
		holder.itemView.setLongClickable(true);
		holder.itemView.setClickable(true);
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// getAdapterPosition gives the row's current position, which stays correct after
				// removals shift the rows. It can be RecyclerView.NO_POSITION while the row is
				// being removed.
				listener.onItemClick(viewHolder.getAdapterPosition());
			}
		});
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// attachToRoot is false because RecyclerView attaches the row itself; the parent is still
		// passed so the row's layout parameters resolve.
		View itemView = LayoutInflater.from(context).inflate(Layout.list_history_dict_item_v2, parent, false
		);
		return new HistoryViewHolder(itemView);
	}

	/**
	 * deleteItem returns the affected row count, which gates the removal in DeleteConfirmListener;
	 * its first argument receives the entry's id there. onItemsChanged gets the list size after
	 * the removal.
	 */
	public interface HistoryActionListener {
		long deleteItem(int position, boolean render);
		void onItemsChanged(int length);
		void onItemClick(int position);
		void onItemInfo(Selection selection);
		void onItemLongClick(Selection selection);
	}
}
