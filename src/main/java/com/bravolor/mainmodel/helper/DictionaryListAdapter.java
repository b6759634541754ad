/*
 * Binds a mixed list of RecordItem rows to a RecyclerView, using each item's viewType to pick one
 * of three row layouts: category, history or dictionary entry. onCreateViewHolder inflates the
 * layout and wraps it in the matching holder. onBindViewHolder then fills that holder from the
 * item, reading display settings from AppSettings on every bind. Multi-selection lives in
 * selectedPositions, keyed by RecordItem.id; toggleSelection and setItemSelected update that set
 * and the visible row together, while clearSelection rebinds everything. Favorite and delete taps
 * go through a confirmation dialog before they change the item or the list, and every user action
 * is reported to the DictionaryListListener given to the constructor.
 */
package com.bravolor.mainmodel.helper;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.resources.DrawableRes;
import app.resources.Id;
import app.resources.Layout;
import app.resources.StringResources;

import com.bravolor.mainmodel.ui.LabelBackgroundSpan;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

/**
 * One adapter serves all three row kinds, so each bind casts the holder and the item according to
 * getItemViewType.
 */
public class DictionaryListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    
    /**
     * Holds the views of a category row; the findViewById lookups run once per inflated view, not
     * on every bind.
     */
    public static class CategoryViewHolder extends RecyclerView.ViewHolder {
        TextView titleText;
        TextView advancedTitleText;
        ImageView icon;
        
        public CategoryViewHolder(View v) {
            super(v);
            titleText = v.findViewById(Id.cat_title);
            advancedTitleText = v.findViewById(Id.cat_advanced_title);
            icon = v.findViewById(Id.cat_icon);
        }
    }
    
    /**
     * Holds the views of a dictionary-entry row, used for every view type other than category and
     * history, including locked rows.
     */
    public static class DictionaryViewHolder extends RecyclerView.ViewHolder {
        TextView titleText;
        ImageView bookmarkIcon;
        ImageView favoriteIcon;
        TextView numberText;
        View mainLayout;
        ImageView flagIcon;
        ImageView noteIcon;
        ImageView editedIcon;
        ImageView addedIcon;
        CheckBox checkBox;
        View checkBoxLayout;
        View categoryLayout;
        ImageView categoryIcon;
        TextView categoryTitle;
        
        /**
         * Starts at 0 on a fresh holder, so an item without sections leaves the layout's own
         * bookmark icon alone. After a filled icon is shown it holds the section count, so a later
         * rebind of this recycled holder knows it must restore the outline icon.
         */
        int bookmarkCount;
        
        public DictionaryViewHolder(View v) {
            super(v);
            mainLayout = v.findViewById(Id.mainLayout);
            titleText = v.findViewById(Id.dict_item_title);
            bookmarkIcon = v.findViewById(Id.dict_item_bookmark);
            favoriteIcon = v.findViewById(Id.dict_item_favorite);
            numberText = v.findViewById(Id.dict_item_n);
            flagIcon = v.findViewById(Id.dict_item_flag);
            noteIcon = v.findViewById(Id.dict_item_note);
            editedIcon = v.findViewById(Id.dict_item_edited);
            addedIcon = v.findViewById(Id.dict_item_added);
            checkBox = v.findViewById(Id.item_checkbox);
            checkBoxLayout = v.findViewById(Id.item_checkbox_layout);
            categoryLayout = v.findViewById(Id.dict_item_category_layout);
            categoryIcon = v.findViewById(Id.dict_item_category_icon);
            categoryTitle = v.findViewById(Id.dict_item_category_title);
        }
    }
    
    /**
     * Holds the views of a history row, which adds a delete button, a view count and a date to the
     * usual entry views.
     */
    private static class HistoryViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        ImageView deleteFavoriteIcon;
        LinearLayout deleteFavoriteLayout;
        TextView numberText;
        ImageView flagIcon;
        ImageView noteIcon;
        ImageView editedIcon;
        ImageView addedIcon;
        CheckBox checkBox;
        View checkBoxLayout;
        View mainLayout;
        View categoryLayout;
        ImageView categoryIcon;
        TextView categoryTitle;
        TextView viewText;
        TextView dateText;
        ImageView viewIcon;
        
        public HistoryViewHolder(View v) {
            super(v);
            title = v.findViewById(Id.dict_item_title);
            deleteFavoriteIcon = v.findViewById(Id.delete_favorite);
            deleteFavoriteLayout = v.findViewById(Id.delete_favorite_layout);
            numberText = v.findViewById(Id.dict_item_n);
            mainLayout = v.findViewById(Id.mainLayout);
            // History rows look up their flag under a different id than dictionary rows.
            flagIcon = v.findViewById(Id.his_item_flag);
            noteIcon = v.findViewById(Id.dict_item_note);
            editedIcon = v.findViewById(Id.dict_item_edited);
            addedIcon = v.findViewById(Id.dict_item_added);
            categoryLayout = v.findViewById(Id.dict_item_category_layout);
            categoryIcon = v.findViewById(Id.dict_item_category_icon);
            categoryTitle = v.findViewById(Id.dict_item_category_title);
            checkBox = v.findViewById(Id.item_checkbox);
            checkBoxLayout = v.findViewById(Id.item_checkbox_layout);
            viewIcon = v.findViewById(Id.dict_item_view_icon);
            viewText = v.findViewById(Id.dict_item_view);
            dateText = v.findViewById(Id.dict_item_date);
        }
    }
    
    /**
     * The caller's own list object is kept, not a copy made here; the delete path removes from it
     * directly, so the caller sees the removal too.
     */
    List<RecordItem> items;
    Context context;
    DictionaryListListener listener;
    
    /**
     * Keys are RecordItem.id values, not adapter positions, so a selection stays with its item
     * when rows move. A key is present only while selected, and its stored value is always true.
     */
    private SparseBooleanArray selectedPositions;
    
    public DictionaryListAdapter(Context context, DictionaryListListener listener, List<RecordItem> items) {
        super();
        
        this.context = context;
        this.listener = listener;
        this.items = items;
        
        selectedPositions = new SparseBooleanArray();
    }
    
    /**
     * Updates the selection set and the row's checkbox and background right away without notifying
     * the adapter, so only the row described by info changes. For an item with key 42, selecting
     * puts 42 in the set and unselecting deletes it.
     */
    private void setItemSelected(SelectionInfo info, boolean isSelected) {
        int id = info.item.id;
    
        if (isSelected) {
            selectedPositions.put(id, isSelected);
        
            info.checkBox.setChecked(true);
            // Uses the same tint as onBindViewHolder, so a row looks the same whether it was
            // changed here or rebound later.
            info.row.setBackgroundColor(0x14000000);
        } else {
            selectedPositions.delete(id);
        
            info.checkBox.setChecked(false);
            info.row.setBackgroundColor(Color.TRANSPARENT);
        }
    }
    
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        
        // Any type other than category or history, including TYPE_NONE and TYPE_TERTIARY, falls
        // through to the dictionary-entry layout.
        if (viewType == RecordItem.TYPE_SECONDARY) {
            v = LayoutInflater.from(context).inflate(Layout.list_single_category_item_v2, parent, false);
    
            return new CategoryViewHolder(v);
        } else if (viewType == RecordItem.TYPE_PRIMARY) {
            v = LayoutInflater.from(context).inflate(Layout.list_history_dict_item_v2, parent, false);
            
            return new HistoryViewHolder(v);
        } else {
            v = LayoutInflater.from(context).inflate(Layout.list_single_dict_item_v2, parent, false);
    
            return new DictionaryViewHolder(v);
        }
    }
    
    @Override
    public int getItemCount() {
        return items.size();
    }
    
    @Override
    public int getItemViewType(int position) {
        // The item's own viewType drives both the layout chosen in onCreateViewHolder and the
        // branch taken in onBindViewHolder.
        return items.get(position).type;
    }
    
    public int getSelectedCount() {
        // Because unselecting deletes the key rather than storing false, the array size equals the
        // number of selected items.
        return selectedPositions.size();
    }
    
    /**
     * Returns the live array; clearSelection later replaces the field, so a reference obtained
     * earlier keeps the old contents.
     */
    public SparseBooleanArray getSelectedPositions() {
        return selectedPositions;
    }
    
    public void clearSelection() {
        // A fresh array empties the selection, and the full rebind then hides every checkbox
        // because rows show them only while the set is non-empty.
        selectedPositions = new SparseBooleanArray();
    
        notifyDataSetChanged();
    }
    
    public void cleanSpaces(String txt) {
        Helper.normalizeText(txt, context).replaceAll(" +", " ");
    }
    
    public void toggleSelection(SelectionInfo info) {
        // SparseBooleanArray.get returns false for an absent key, so the first toggle of an item
        // selects it and the second removes it.
        int id = info.item.id;
        
        setItemSelected(
                info,
                !selectedPositions.get(id));
    }
    
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final RecordItem item = items.get(position);
        
        int type = getItemViewType(position);
        
        if (type == RecordItem.TYPE_SECONDARY) {
            CategoryViewHolder viewHolder = (CategoryViewHolder) holder;
            
            CategoryItem catItem = (CategoryItem) item;
            // Category rows take their whole appearance from CategoryItem fields, so the
            // RecordItem is cast first.
            String countText = catItem.itemCount + "";
            
            // The count is padded on both sides; for the name "Verbs" with 12 items this gives
            // "Verbs  (12)  ".
            String strToDisplay = "  (" + countText + ")  ";
            String newStr = "";
            
            if (catItem.isNew) {
                newStr = " NEW ";
            } else if (catItem.isUpdated) {
                newStr = " UPDATED ";
            }
            
            String titleTxt = catItem.title;
            String advancedTitleTxt = "";
            
            // The part before the separator is shown as a separate, advanced title
            int pos = titleTxt.indexOf("›");
            // indexOf runs on titleTxt while it still equals catItem.title, so pos is valid for
            // both substrings. "Grammar › Verbs" becomes the title "Verbs" with the advanced title
            // "Grammar"; a name without the separator stays whole.
            if (pos > -1) {
                titleTxt = titleTxt.substring(pos + 1).trim();
                
                advancedTitleTxt = catItem.title.substring(0, pos).trim();
            }
            
            // The styled text has three parts in order: title, padded count, then an optional
            // label; every span range below is computed from these lengths.
            String analyzedTxt = titleTxt + strToDisplay + newStr;
            
            // If any span cannot be built, the error is recorded and a simpler fallback rendering
            // is tried, so the row still gets a title.
            try {
                SpannableStringBuilder ssb = new SpannableStringBuilder(analyzedTxt);
                
                ForegroundColorSpan fcs = new ForegroundColorSpan(Color.parseColor("#949494"));
                // The range covers exactly the count part; with "Verbs" (5 chars) and "  (12)  "
                // (8 chars) the span runs from 5 to 13.
                ssb.setSpan(fcs, titleTxt.length(), titleTxt.length() + strToDisplay.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                
                RelativeSizeSpan rss = new RelativeSizeSpan((float) 0.80);
                ssb.setSpan(rss, titleTxt.length(), titleTxt.length() + strToDisplay.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                
                if (!newStr.isEmpty()) {
                    // The label range is the last newStr.length() characters; new categories get
                    // red and updated ones the other color.
                    LabelBackgroundSpan backgroundColorSpan = new LabelBackgroundSpan(viewHolder.titleText, analyzedTxt.length() - newStr.length(), analyzedTxt.length(), catItem.isNew ? Color.RED : Color.parseColor("#ffd34d"));
                    
                    // This start index, title length plus count length, is the same point as
                    // analyzedTxt.length() minus newStr.length() used for the label range above.
                    ssb.setSpan(new StyleSpan(Typeface.BOLD), titleTxt.length() + strToDisplay.length(), analyzedTxt.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ssb.setSpan(new RelativeSizeSpan((float) 0.50), titleTxt.length() + strToDisplay.length(), analyzedTxt.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ssb.setSpan(new ForegroundColorSpan(Color.WHITE), titleTxt.length() + strToDisplay.length(), analyzedTxt.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    
                    // The label bounds go to LabelBackgroundSpan's constructor, while the span
                    // itself is attached over the whole text.
                    ssb.setSpan(backgroundColorSpan, 0, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                
                viewHolder.titleText.setText(ssb);
            } catch (Exception e) {
                e.printStackTrace();
                FirebaseCrashlytics.getInstance().recordException(e);
    
                try {
                    // The fallback uses the full, unsplit catItem.title in bold, with the count
                    // styled the same way as in the main path.
                    SpannableStringBuilder ssb = new SpannableStringBuilder(catItem.title + strToDisplay);
                    
                    ssb.setSpan(new StyleSpan(Typeface.BOLD), 0, catItem.title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    
                    ForegroundColorSpan fcs = new ForegroundColorSpan(Color.parseColor("#949494"));
                    ssb.setSpan(fcs, catItem.title.length(), catItem.title.length() + strToDisplay.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    
                    RelativeSizeSpan rss = new RelativeSizeSpan((float) 0.80);
                    ssb.setSpan(rss, catItem.title.length(), catItem.title.length() + strToDisplay.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    
                    viewHolder.titleText.setText(ssb);
                } catch (Exception ex) {
                    FirebaseCrashlytics.getInstance().recordException(ex);
    
                    // Last resort: plain, unstyled text, so a failure in span handling never
                    // leaves the title empty.
                    viewHolder.titleText.setText(catItem.title + strToDisplay);
                }
            }
            
            if (catItem.hasIcon) {
                viewHolder.icon.setImageResource(CategoryItem.getIconResource(catItem.iconRes, true, context));
            } else {
                viewHolder.icon.setImageResource(CategoryItem.getDefaultIconResource());
            }
            
            // pos is reused here; only a name containing the separator shows the advanced title,
            // and every other row hides it so recycled rows don't keep a stale one.
            if (pos > -1) {
                viewHolder.advancedTitleText.setVisibility(View.VISIBLE);
                
                viewHolder.advancedTitleText.setText(advancedTitleTxt);
            } else {
                viewHolder.advancedTitleText.setVisibility(View.GONE);
            }
            
            viewHolder.itemView.setClickable(true);
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position captured at bind time is what gets reported on click.
                    listener.onItemClicked(position);
                }
            });
        } else if (type == RecordItem.TYPE_PRIMARY) {
            // History rows carry their extra data (view count, timestamp, language) in Position.
            Position hisItem = (Position) item;
            
            final HistoryViewHolder viewHolder = (HistoryViewHolder) holder;
            
            viewHolder.editedIcon.setVisibility(hisItem.edited ? View.VISIBLE : View.GONE);
            viewHolder.noteIcon.setVisibility(hisItem.hasNote ? View.VISIBLE : View.GONE);
            viewHolder.addedIcon.setVisibility(hisItem.custom ? View.VISIBLE : View.GONE);
            
            viewHolder.categoryLayout.setVisibility(View.GONE);
            // The category layout is made visible and titled only when category mode is on and the
            // item has a category.
            if (AppSettings.isCategoryModeEnabled(context)) {
                if (hisItem.category != null) {
                    viewHolder.categoryLayout.setVisibility(View.VISIBLE);
                    
                    viewHolder.categoryTitle.setText(hisItem.category.title);
                }
            }
            
            // The number shown is 1-based: adapter position 0 displays "1".
            viewHolder.numberText.setText((position + 1) + "");
            viewHolder.title.setText(Helper.formatText(hisItem.title));
            viewHolder.viewText.setText(hisItem.scale + "");
            
            // The stored time is in seconds
            long timestamp = hisItem.rank * 1000L;
            long now = System.currentTimeMillis();
            
            java.util.Date date = new java.util.Date(timestamp);
            final Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            
            java.util.Date nowDate = new java.util.Date(now);
            final Calendar nowCalendar = Calendar.getInstance();
            nowCalendar.setTime(nowDate);
            
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            
            int nowYear = nowCalendar.get(Calendar.YEAR);
            int nowMonth = nowCalendar.get(Calendar.MONTH);
            int nowDay = nowCalendar.get(Calendar.DAY_OF_MONTH);
            
            SimpleDateFormat dateFormat;
            String strDate;
            
            // Same calendar day shows only the time, another day of the same year shows day and
            // month, and any other year shows the full date. For a view at 14:05 today this gives
            // "14:05" in 24-hour mode and "02:05 pm" otherwise.
            if (year == nowYear) {
                if (month == nowMonth) {
                    if (day == nowDay) {
                        String format = AppSettings.is24HourFormat(context) ? "HH:mm" : "hh:mm a";
    
                        dateFormat = new SimpleDateFormat(format);
                        // toLowerCase also lowercases the AM/PM marker and month names in every
                        // format.
                        strDate = dateFormat.format(calendar.getTime()).toLowerCase();
                    } else {
                        dateFormat = new SimpleDateFormat("dd MMMM");
                        strDate = dateFormat.format(calendar.getTime()).toLowerCase();
                    }
                } else {
                    dateFormat = new SimpleDateFormat("dd MMMM");
                    strDate = dateFormat.format(calendar.getTime()).toLowerCase();
                }
            } else {
                dateFormat = new SimpleDateFormat("MMMM dd, yyyy");
                strDate = dateFormat.format(calendar.getTime()).toLowerCase();
            }
            
            viewHolder.dateText.setText(strDate);
            
            // The flag is hidden unless two languages are supported; the same setting then picks
            // the flag image.
            viewHolder.flagIcon.setVisibility(AppSettings.isTwoLanguageSupported(context) ? View.VISIBLE : View.GONE);
            
            if (AppSettings.isTwoLanguageSupported(context)) {
                // Language 0 gets the first flag; any other value gets the second.
                int flagId = hisItem.language == 0 ? DrawableRes.ic_flag_1 : DrawableRes.ic_flag_2;
                
                viewHolder.flagIcon.setImageResource(flagId);
            }
            
            // The holder is passed in so the delete can read the row's adapter position at
            // confirmation time, not at bind time.
            DeleteClickListener deleteListener = new DeleteClickListener(this, hisItem, item, holder);
            viewHolder.deleteFavoriteLayout.setOnClickListener(deleteListener);
            
            // Any selection puts the list in selection mode: every history row shows its checkbox,
            // checked only if its key is in the set.
            if (selectedPositions.size() > 0) {
                boolean isSelected = selectedPositions.get(hisItem.id);
                
                viewHolder.checkBoxLayout.setVisibility(View.VISIBLE);
                viewHolder.checkBox.setChecked(isSelected);
                // Skips the checkbox's state-change animation, so a recycled row doesn't visibly
                // animate to its bound state.
                viewHolder.checkBox.jumpDrawablesToCurrentState();
                
                viewHolder.mainLayout.setBackgroundColor(isSelected ? 0x14000000 : Color.TRANSPARENT);
            } else {
                viewHolder.checkBox.setChecked(false);
                viewHolder.checkBoxLayout.setVisibility(View.GONE);
                
                viewHolder.mainLayout.setBackgroundColor(Color.TRANSPARENT);
            }
            
            viewHolder.itemView.setLongClickable(true);
            viewHolder.itemView.setClickable(true);
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read when the click happens, so it follows the row after
                    // earlier removals shift it.
                    listener.onItemClicked(viewHolder.getAdapterPosition());
                }
            });
        } else {
            final DictionaryViewHolder viewHolder = (DictionaryViewHolder) holder;
            
            viewHolder.editedIcon.setVisibility(item.edited ? View.VISIBLE : View.GONE);
            viewHolder.noteIcon.setVisibility(item.hasNote ? View.VISIBLE : View.GONE);
            viewHolder.addedIcon.setVisibility(item.custom ? View.VISIBLE : View.GONE);
            
            viewHolder.categoryLayout.setVisibility(View.GONE);
            if (AppSettings.isCategoryModeEnabled(context)) {
                if (item.category != null) {
                    viewHolder.categoryLayout.setVisibility(View.VISIBLE);
                    
                    viewHolder.categoryTitle.setText(item.category.title);
                }
            }
            
            viewHolder.numberText.setText((position + 1) + "");
            // The entry name is parsed as HTML, so markup in it is rendered rather than shown as
            // text.
            viewHolder.titleText.setText(android.text.Html.fromHtml(item.title));
            
            // The bookmark icon is hidden when the page-5 visibility check fails; otherwise it
            // reflects the item's sections.
            if (!AppSettings.isPageVisible(context, 5)) {
                viewHolder.bookmarkIcon.setVisibility(View.GONE);
            } else {
                // One section colors the filled icon with its color, and several use the last
                // section's color; with 3 sections the color comes from index 2.
                if (item.sections != null && item.sections.size() > 0) {
                    if (item.sections.size() == 1) {
                        viewHolder.bookmarkIcon.setImageResource(DrawableRes.ic_bookmark_grey600_36dp);
                        viewHolder.bookmarkIcon.setColorFilter(
                                item.sections.get(0).color);
                    } else if (item.sections.size() > 1) {
                        viewHolder.bookmarkIcon.setImageResource(DrawableRes.ic_bookmark_grey600_36dp);
                        viewHolder.bookmarkIcon.setColorFilter(
                                item.sections.get(item.sections.size() - 1).color);
                    }
                    
                    viewHolder.bookmarkCount = item.sections.size();
                    // Full opacity is restored for filled icons; the outline icon's image is
                    // itself a faded variant.
                    viewHolder.bookmarkIcon.setAlpha((float) 1.0);
                } else {
                    if (viewHolder.bookmarkCount != 0) {
                        viewHolder.bookmarkIcon.setImageResource(DrawableRes.ic_bookmark_outline_grey600_36dp_alpha30);
                        viewHolder.bookmarkIcon.clearColorFilter();
                        viewHolder.bookmarkCount = 0;
                    }
                }
            }
            
            // With the favorites page hidden, the heart is made invisible and its width is set to
            // 1 pixel, so it takes almost no space.
            if (!AppSettings.isPageVisible(context, 3)) {
                viewHolder.favoriteIcon.setVisibility(View.INVISIBLE);
                viewHolder.favoriteIcon.getLayoutParams().width = 1;
            } else {
                // A count of exactly 1 marks a favorite and shows the red heart; every other value
                // shows the faded heart.
                viewHolder.favoriteIcon.setImageResource(item.count == 1 ? DrawableRes.ic_heart_grey600_36dp_red : DrawableRes.ic_heart_grey600_36dp_alpha30_v2);
            }
            
            // Only TYPE_NONE rows join selection mode; locked rows always stay unchecked and
            // untinted.
            if (item.type == RecordItem.TYPE_NONE && selectedPositions.size() > 0) {
                boolean isSelected = selectedPositions.get(item.id);
                
                viewHolder.checkBoxLayout.setVisibility(View.VISIBLE);
                viewHolder.checkBox.setChecked(isSelected);
                viewHolder.checkBox.jumpDrawablesToCurrentState();
                
                viewHolder.mainLayout.setBackgroundColor(isSelected ? 0x14000000 : Color.TRANSPARENT);
            } else {
                viewHolder.checkBox.setChecked(false);
                viewHolder.checkBoxLayout.setVisibility(View.GONE);
                
                viewHolder.mainLayout.setBackgroundColor(Color.TRANSPARENT);
            }
            
            // The checkbox tap does not change the selection here; it hands the item and its row
            // views to the listener, which can pass them to toggleSelection.
            viewHolder.checkBoxLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SelectionInfo info = new SelectionInfo();
                    info.item = item;
                    info.checkBox = viewHolder.checkBox;
                    info.row = viewHolder.mainLayout;
                    
                    listener.onCheckboxClicked(info);
                }
            });
    
            // Locked rows get a wobble animation instead of the favorite toggle.
            View.OnClickListener heartFavoriteClickListener = new FavoriteClickListener(this, item, viewHolder);
            View.OnClickListener cancelFavoriteClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The scaleX keyframes overshoot and settle back to 1 over 650 ms, so the icon
                    // ends at its normal size.
                    ObjectAnimator scaleDown = ObjectAnimator.ofFloat(viewHolder.favoriteIcon, "scaleX", 1f, 1.3f, 0.8f, 1.1f, 0.9f, 1f);
                    scaleDown.setDuration(650);
                    scaleDown.setInterpolator(new DecelerateInterpolator(0.5f));
                    
                    scaleDown.start();
                }
            };
            
            // The listener is chosen on every bind, so a recycled holder never keeps the previous
            // item's behaviour.
            viewHolder.favoriteIcon.setOnClickListener(item.type == RecordItem.TYPE_TERTIARY ? cancelFavoriteClickListener : heartFavoriteClickListener);
            
            View.OnClickListener cancelBookmarkClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ObjectAnimator scaleDown = ObjectAnimator.ofFloat(viewHolder.bookmarkIcon, "scaleX", 1f, 1.3f, 0.8f, 1.1f, 0.9f, 1f);
                    scaleDown.setDuration(650);
                    scaleDown.setInterpolator(new DecelerateInterpolator(0.5f));
                    
                    scaleDown.start();
                }
            };
            
            final View.OnClickListener selectBookmarkClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null && item != null) {
                        listener.onBookmarkClicked(item);
                    }
                }
            };
            
            viewHolder.bookmarkIcon.setOnClickListener(item.type == RecordItem.TYPE_TERTIARY ? cancelBookmarkClickListener : selectBookmarkClickListener);
            
            if (AppSettings.isTwoLanguageSupported(context)) {
                if (item.type == RecordItem.TYPE_TERTIARY) {
                    viewHolder.flagIcon.setVisibility(View.GONE);
                } else {
                    // The flag appears only when the primary language setting is 2; language
                    // values other than 0 or 1 keep whatever flag image the holder already had.
                    if (AppSettings.getPrimaryLanguage(context) == 2) {
                        viewHolder.flagIcon.setVisibility(View.VISIBLE);
        
                        if (item.language == 0) {
                            viewHolder.flagIcon.setImageResource(DrawableRes.ic_flag_1);
                        } else if (item.language == 1) {
                            viewHolder.flagIcon.setImageResource(DrawableRes.ic_flag_2);
                        }
                    } else {
                        viewHolder.flagIcon.setVisibility(View.GONE);
                    }
                }
            } else {
                viewHolder.flagIcon.setVisibility(View.GONE);
            }
            
            // Returning true consumes the long press, so no ordinary click fires after it.
            viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    SelectionInfo info = new SelectionInfo();
                    info.item = item;
                    info.checkBox = viewHolder.checkBox;
                    info.row = viewHolder.mainLayout;
    
                    listener.onItemLongClicked(info);
                    
                    return true;
                }
            });
            viewHolder.itemView.setLongClickable(true);
            viewHolder.itemView.setClickable(true);
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClicked(position);
                }
            });
        }
    }
    
    /**
     * Bundles an item with the checkbox and row view it was bound to, so setItemSelected can
     * restyle that row without a rebind.
     */
    public class SelectionInfo {
        public RecordItem item;
        public CheckBox checkBox;
        public View row;
    }
    
    /**
     * Handles a tap on the heart: it asks for confirmation, then flips the favorite state,
     * animates the icon and notifies the listener.
     */
    class FavoriteClickListener implements View.OnClickListener {
        final DictionaryListAdapter adapter;
        final RecordItem item;
        final DictionaryViewHolder holder;
        
        FavoriteClickListener(DictionaryListAdapter adapter, RecordItem item, DictionaryViewHolder holder) {
            super();
            
            this.adapter = adapter;
            this.item = item;
            this.holder = holder;
        }
    
        @Override
        public void onClick(View v) {
            // Any count other than 1 means the item is not yet a favorite, so the dialog is shown
            // in adding mode.
            boolean isAdding = item.count != 1;
    
            Helper.showConfirmationDialog(
                    StringResources.action_confirmation_dialog_message,
                    0,
                    adapter.context,
                    false,
                    isAdding,
                    new FavoriteConfirmListener(this));
        }
    
        class FavoriteConfirmListener implements DialogInterface.OnClickListener {
            final FavoriteClickListener clickListener;
        
            FavoriteConfirmListener(FavoriteClickListener clickListener) {
                super();
            
                this.clickListener = clickListener;
            }
        
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Flips between the two favorite states: 1 becomes 0 and 0 becomes 1.
                item.count = Math.abs(item.count - 1);
    
                // The icon shrinks to zero width in 150 ms, its image is swapped when that ends,
                // and the scale-up then reveals the new heart.
                ObjectAnimator scaleDown = ObjectAnimator.ofFloat(holder.favoriteIcon, "scaleX", 1f, 0f);
                scaleDown.setDuration(150);
                scaleDown.addListener(new FavoriteAnimationEndListener(this));
    
                ObjectAnimator scaleUp = ObjectAnimator.ofFloat(holder.favoriteIcon, "scaleX", 0f, 1f, 0.9f, 1f);
                scaleUp.setDuration(450);
                scaleUp.setInterpolator(new DecelerateInterpolator(0.5f));
    
                AnimatorSet set = new AnimatorSet();
                // The two animators run one after the other, so the image swap in
                // FavoriteAnimationEndListener happens while the icon has zero width.
                set.play(scaleDown).before(scaleUp);
                set.start();
    
                // The listener is told right away, before the animation finishes, and sees the
                // already flipped count.
                listener.onFavoriteToggled(item);
            }
    
            class FavoriteAnimationEndListener extends AnimatorListenerAdapter {
        
                final FavoriteConfirmListener confirmListener;
        
                FavoriteAnimationEndListener(FavoriteConfirmListener confirmListener) {
                    super();
            
                    this.confirmListener = confirmListener;
                }
        
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Reads the count after the flip, so the image matches the new state: 1 shows
                    // the red heart.
                    if (confirmListener.clickListener.item.count == 1) {
                        confirmListener.clickListener.holder.favoriteIcon.setImageResource(DrawableRes.ic_heart_grey600_36dp_red);
                    } else {
                        confirmListener.clickListener.holder.favoriteIcon.setImageResource(DrawableRes.ic_heart_grey600_36dp_alpha30_v2);
                    }
                }
            }
        }
    }
    
    /**
     * Handles a history row's delete tap: it asks for confirmation, then has the listener delete
     * the entry and removes the row.
     */
    class DeleteClickListener implements View.OnClickListener {
        
        final DictionaryListAdapter adapter;
        final Position entry;
        final RecordItem item;
        final RecyclerView.ViewHolder holder;
        
        DeleteClickListener(DictionaryListAdapter adapter, Position entry, RecordItem item, RecyclerView.ViewHolder holder) {
            super();
            
            this.adapter = adapter;
            this.entry = entry;
            this.item = item;
            this.holder = holder;
        }
    
        @Override
        public void onClick(View v) {
    
            Helper.showConfirmationDialog(
                    StringResources.action_confirmation_dialog_message,
                    0,
                    adapter.context,
                    false,
                    false,
                    new DeleteConfirmListener(this));
        }
    
        class DeleteConfirmListener implements DialogInterface.OnClickListener {
    
            final DeleteClickListener clickListener;
        
            DeleteConfirmListener(DeleteClickListener clickListener) {
                super();
    
                this.clickListener = clickListener;
            }
        
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The listener performs the delete by the entry's key; only a positive result
                // counts as success, and otherwise the list is left unchanged.
                long deleted = adapter.listener.deleteItem(
                        clickListener.entry.id,
                        true);
            
                if (deleted > 0) {
                    // The row is removed by object identity or equality, not by index.
                    int position = clickListener.holder.getAdapterPosition();
                    adapter.items.remove(item);
                    adapter.notifyItemRemoved(position);
                    // The following rows are rebound because their displayed numbers are position
                    // + 1 and shift by one after a removal.
                    adapter.notifyItemRangeChanged(position, adapter.getItemCount() - position);
                
                    // Reports the new row count after the removal, for example 9 after deleting
                    // one of 10 history rows.
                    adapter.listener.onCountChanged(adapter.getItemCount());
                }
            }
        }
    }
    
    /**
     * Receives every user action from the rows, so the adapter itself never opens screens or
     * writes to storage.
     */
    public interface DictionaryListListener {
        
        void onItemClicked(int pos);
        
        /**
         * Called with an entry's key; the adapter treats a positive return as a successful delete
         * before removing the row.
         */
        long deleteItem(int key, boolean updateView);
        
        void onCountChanged(int count);
        
        void onCheckboxClicked(SelectionInfo info);
        
        void onBookmarkClicked(RecordItem item);
        
        void onFavoriteToggled(RecordItem item);
        
        void onItemLongClicked(SelectionInfo info);
    }
}
