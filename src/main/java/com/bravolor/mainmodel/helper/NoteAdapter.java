/*
 * RecyclerView adapter for notes kept as HistoryRecord items. Each row shows the note text, its
 * dictionary entry title, a relative date, flags and an optional category. The adapter also holds
 * a multi-selection of SelectedNote objects compared by id only, and while that selection is
 * non-empty every row shows its checkbox. Clicks, long clicks and checkbox taps go to
 * OnNoteActionListener, which decides whether to call toggleSelection; deletion runs through
 * NoteClickListener and ConfirmDeleteListener, which remove the record from notes and notify the
 * adapter.
 */
package com.bravolor.mainmodel.helper;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.text.TextUtils;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class NoteAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * These fields are package-private so that the delete listeners in this package can reach the
     * context, the listener and the notes list directly.
     */
    Context context;
    NoteAdapter.OnNoteActionListener listener;
    List<HistoryRecord> notes;

    /**
     * Text appearance style for the note text, taken from the font-size setting and updated only
     * by refreshTheme.
     */
    private int theme;

    /**
     * Current selection; every bind checks its row against this list by record id.
     */
    private List<SelectedNote> selectedItems;

    /**
     * Carries the row's checkbox and background views, so setItemSelected can restyle the visible
     * row at once without a rebind.
     */
    public static class SelectedNote{
        public int id;
        public HistoryRecord note;
        public View background;
        public CheckBox checkBox;

        public SelectedNote(){}
        public SelectedNote(int id, HistoryRecord note){
            this.id = id;
            this.note = note;
        }

        /**
         * Only id is compared, not the note or the views, so instances created at different times
         * for the same record are equal.
         */
        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            if (SelectedNote.class != obj.getClass())
                return false;
            SelectedNote other = (SelectedNote) obj;

            if (id != other.id)
                return false;
            return true;
        }

        @Override
        public int hashCode() {
            return id;
        }

    }

    public NoteAdapter(Context context, NoteAdapter.OnNoteActionListener listener, List<HistoryRecord> notes) {
        this.context = context;
        this.listener = listener;
        this.notes = notes;

        this.selectedItems = new ArrayList<>();

        this.theme = AppSettings.getFontSizeAppearance(context);
    }

    public interface OnNoteActionListener {
        boolean onDeleteRequested(HistoryRecord item, boolean confirm);
        void onItemDeleted(int itemCount);
        void onItemSelected(SelectedNote note);
        void onItemLongClicked(SelectedNote note);
        void onItemClicked(int position);
    }

    @Override
    public int getItemCount() {
        return notes.size();
    }

    /**
     * Changes the list and the row's views directly without checking for duplicates, so callers
     * should add only after a contains check, as toggleSelection does. The tint is the same one
     * onBindViewHolder uses, so both paths look alike.
     */
    private void setItemSelected(SelectedNote note, boolean selected){
        if(selected) {
            selectedItems.add(note);

            note.checkBox.setChecked(true);
            final int color = 0x14000000;
            note.background.setBackgroundColor(color);
        }else{
            selectedItems.remove(note);

            note.checkBox.setChecked(false);
            note.background.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    public int getSelectedCount(){
        return selectedItems.size();
    }

    /**
     * Returns the live list, not a copy, so changes made by the caller change the adapter's
     * selection.
     */
    public List<SelectedNote> getSelectedItems(){
        return selectedItems;
    }

    /**
     * Replaces the list instead of emptying it, so a list returned earlier by getSelectedItems
     * keeps its old contents; the full rebind then hides every checkbox and tint.
     */
    public void clearSelection() {
        this.selectedItems = new ArrayList<>();
        notifyDataSetChanged();
    }

    public void toggleSelection(SelectedNote item){
        boolean selected = !this.selectedItems.contains(item);
        setItemSelected(item, selected);
    }

    /**
     * Only updates the stored style; visible rows pick it up on their next bind, because
     * applyTextAppearance compares it with each holder's last style.
     */
    public void refreshTheme(){
        this.theme = AppSettings.getFontSizeAppearance(context);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int position) {
        final HistoryRecord item = notes.get(position);
        NoteViewHolder holder = (NoteViewHolder)viewHolder;

        holder.editedIcon.setVisibility(item.detail.edited ? View.VISIBLE : View.GONE);
        holder.addedIcon.setVisibility(item.detail.custom ? View.VISIBLE : View.GONE);

        holder.categoryLayout.setVisibility(View.GONE);
        if(AppSettings.isCategoryModeEnabled(context) && item.detail.category != null){
            holder.categoryLayout.setVisibility(View.VISIBLE);
            holder.categoryTitle.setText(item.detail.category.title);
        }

        // The displayed number starts at one, so position 0 shows "1".
        holder.noteNumber.setText(position+1 + "");

        holder.noteItemTitle.setEllipsize(TextUtils.TruncateAt.END);
        holder.noteItemTitle.setMaxLines(2);
        // Newlines become spaces, so the two-line ellipsized title shows running text.
        String note = item.getNote().replace("\n", " ");
        holder.noteItemTitle.setText(note);

        holder.dictItemTitle.setEllipsize(TextUtils.TruncateAt.END);
        holder.dictItemTitle.setMaxLines(2);
        holder.dictItemTitle.setText(Helper.formatText(item.detail.title));

        // getCDate is in seconds, and multiplying by 1000L makes the product a long millisecond
        // value instead of int arithmetic that could overflow.
        long previousDateLong = (item.getCDate() * 1000L);
        long nowTimeLong = System.currentTimeMillis();

        Date previousDate = new Date(previousDateLong);
        Calendar previousCal = Calendar.getInstance();
        previousCal.setTime(previousDate);

        Date currentDate = new Date(nowTimeLong);
        Calendar currentCal = Calendar.getInstance();
        currentCal.setTime(currentDate);

        int cPreviousYear = previousCal.get(Calendar.YEAR);
        int cPreviousMonth = previousCal.get(Calendar.MONTH);
        int cPreviousDay = previousCal.get(Calendar.DAY_OF_MONTH);

        int cCurrentYear = currentCal.get(Calendar.YEAR);
        int cCurrentMonth = currentCal.get(Calendar.MONTH);
        int cCurrentDay = currentCal.get(Calendar.DAY_OF_MONTH);

        String dateString;
        // A note from the same calendar day shows only the time, one from the same year shows day
        // and month name, and older ones show the full date, all in lowercase. For example, a note
        // from 3 March of the current year, viewed on a later day, shows "03 march" in an English
        // locale.
        if(cPreviousYear == cCurrentYear){
            if(cPreviousMonth == cCurrentMonth){
                if(cPreviousDay == cCurrentDay) {
                    SimpleDateFormat fmt = null;
                    if (AppSettings.is24HourFormat(context)) {
                        fmt = new SimpleDateFormat("HH:mm");
                    } else {
                        fmt = new SimpleDateFormat("hh:mm a");
                    }

                    dateString = fmt.format(previousCal.getTime()).toLowerCase();
                }else{
                    SimpleDateFormat fmt = new SimpleDateFormat("dd MMMM");
                    dateString = fmt.format(previousCal.getTime()).toLowerCase();
                }
            }else {
                SimpleDateFormat fmt = new SimpleDateFormat("dd MMMM");
                dateString = fmt.format(previousCal.getTime()).toLowerCase();
            }
        }else{
            SimpleDateFormat fmt = new SimpleDateFormat("MMMM dd, yyyy");
            dateString = fmt.format(previousCal.getTime()).toLowerCase();
        }

        holder.dateText.setText(dateString);

        // The flag appears only in two-language mode; an entry in the first language picks the first
        // flag and one in the second language the second.
        holder.noteFlag.setVisibility(AppSettings.isTwoLanguageSupported(context) ? View.VISIBLE : View.GONE);
        if(AppSettings.isTwoLanguageSupported(context)){
            holder.noteFlag.setImageResource(item.detail.language == 0 ? DrawableRes.ic_flag_1 : DrawableRes.ic_flag_2);
        }

        // The listener keeps the position from bind time; after a removal, ConfirmDeleteListener
        // notifies a range change so that later rows rebind with their new positions.
        NoteClickListener clickListener = new NoteClickListener(NoteAdapter.this, item, position);

        holder.deleteLayout.setOnClickListener(clickListener);

        // A non-empty selection puts every row into selection mode with its checkbox visible; the
        // check state and tint come from matching the record id.
        if(selectedItems.size() > 0){

            boolean isSelected = selectedItems.contains(new SelectedNote(item.getId(), null));
            holder.checkBoxLayout.setVisibility(View.VISIBLE);
            holder.checkBox.setChecked(isSelected);

            // Skips the check animation, so a rebound row shows its state at once.
            holder.checkBox.jumpDrawablesToCurrentState();
            holder.mainLayout.setBackgroundColor(isSelected ? 0x14000000 : Color.TRANSPARENT);
        }else{
            holder.checkBox.setChecked(false);
            holder.checkBoxLayout.setVisibility(View.GONE);
            holder.mainLayout.setBackgroundColor(Color.TRANSPARENT);
        }

        // Only reports the tap; the row's checkbox and background are passed along so the listener
        // can call toggleSelection and restyle this row directly.
        holder.checkBoxLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SelectedNote note = new SelectedNote(item.getId(), item);
                note.checkBox = holder.checkBox;
                note.background = holder.mainLayout;

                listener.onItemSelected(note);
            }
        });

        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                SelectedNote note = new SelectedNote(item.getId(), item);
                note.checkBox = holder.checkBox;
                note.background = holder.mainLayout;

                listener.onItemLongClicked(note);
                // Returning true consumes the long press, so the normal click is not delivered as
                // well.
                return true;
            }
        });

        holder.applyTextAppearance(context, theme);

        holder.itemView.setLongClickable(true);
        holder.itemView.setClickable(true);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClicked(viewHolder.getAdapterPosition());
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View itemView = inflater.inflate(Layout.list_note_dict_item_v2, parent, false);

        return new NoteViewHolder(itemView);
    }

    private static class NoteViewHolder extends RecyclerView.ViewHolder {
        public TextView noteItemTitle;
        TextView dictItemTitle;
        ImageView deleteIcon;
        LinearLayout deleteLayout;
        TextView noteNumber;
        TextView dateText;
        ImageView noteFlag;
        ImageView editedIcon;
        ImageView addedIcon;
        CheckBox checkBox;
        View checkBoxLayout;

        View categoryLayout;
        ImageView categoryIcon;
        TextView categoryTitle;

        View mainLayout;

        /**
         * Style last applied to this holder; starting at -1 makes the first applyTextAppearance
         * call apply the theme, unless the theme is itself -1.
         */
        int textAppearance = -1;

        public NoteViewHolder(View item) {
            super(item);

            noteItemTitle = (TextView) item.findViewById(Id.note_item_title);
            dictItemTitle = (TextView) item.findViewById(Id.dict_item_title);
            deleteIcon = (ImageView) item.findViewById(Id.delete_note);
            deleteLayout = (LinearLayout) item.findViewById(Id.delete_note_layout);
            noteNumber = (TextView) item.findViewById(Id.note_item_n);
            mainLayout = item.findViewById(Id.mainLayout);
            noteFlag = (ImageView) item.findViewById(Id.note_item_flag);
            editedIcon = (ImageView) item.findViewById(Id.dict_item_edited);
            addedIcon = (ImageView) item.findViewById(Id.dict_item_added);


            categoryLayout = item.findViewById(Id.dict_item_category_layout);
            categoryIcon = (ImageView) item.findViewById(Id.dict_item_category_icon);
            categoryTitle = (TextView) item.findViewById(Id.dict_item_category_title);

            checkBox = (CheckBox) item.findViewById(Id.item_checkbox);
            checkBoxLayout = item.findViewById(Id.item_checkbox_layout);
            dateText = (TextView) item.findViewById(Id.dict_item_date);
        }

        /**
         * Does nothing if the holder already has this theme. Otherwise it saves the text colors
         * and typeface first and restores them afterwards, because setTextAppearance can override
         * both, so only the style's other attributes take effect.
         */
        public void applyTextAppearance(Context context, int theme) {
            if(textAppearance != theme){
                Typeface typeface = null;
                try {
                    typeface = noteItemTitle.getTypeface();
                } catch (Exception ex) {FirebaseCrashlytics.getInstance().recordException(ex);}

                ColorStateList colorStateList = noteItemTitle.getTextColors();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    noteItemTitle.setTextAppearance(theme);
                }else{
                    noteItemTitle.setTextAppearance(context, theme);
                }
                noteItemTitle.setTextColor(colorStateList);
                if(typeface != null) noteItemTitle.setTypeface(typeface);

                textAppearance = theme;
            }
        }
    }

}
