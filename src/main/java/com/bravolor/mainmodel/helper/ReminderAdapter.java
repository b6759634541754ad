/*
 * RecyclerView adapter that shows AlarmItem reminders, one row each with a title, a source set
 * description, the time, the weekdays and an on/off switch. Binding reads display preferences from
 * AppSettings and looks up category or bookmark names through DatabaseHelper, so a bind can query
 * the database. Switch toggles and row taps are passed to OnReminderActionListener; the adapter
 * never changes the alarm list or its items itself.
 */
package com.bravolor.mainmodel.helper;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.resources.Id;
import app.resources.Layout;
import app.resources.StringResources;

import com.bravolor.mainmodel.helper.Alarm.AlarmItem;
import com.bravolor.mainmodel.helper.Alarm.AlarmUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ReminderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private OnReminderActionListener listener;
    /**
     * Held by reference, so a caller that changes this list must notify the adapter itself.
     */
    private List<AlarmItem> alarms;
    private DatabaseHelper dataRepository;

    public interface OnReminderActionListener{
        void onAlarmToggled(AlarmItem item, boolean enabled);
        void onAlarmClicked(int position);
    }

    public ReminderAdapter(Context context, OnReminderActionListener listener, List<AlarmItem> alarms){
        this.context = context;
        this.listener = listener;
        this.alarms = alarms;

        int theme = AppSettings.getFontSizeAppearance(context);

        dataRepository = DatabaseHelper.getInstance(context, null);
    }

    @Override
    public int getItemCount() {
        return alarms.size();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int position) {
        final AlarmItem alarmItem = alarms.get(position);

        ReminderViewHolder holder = (ReminderViewHolder)viewHolder;

        holder.title.setText(alarmItem.title);

        // Only the first non-null set kind is described, checked in the order random, favorite,
        // history, bookmark; if none is set, the source text is cleared.
        if(alarmItem.sourceSet.getRandomSet() != null){
            String category = "";

            if(AppSettings.isCategoryModeEnabled(context)){
                List<Integer> categoriesIds = alarmItem.sourceSet.getRandomSet().categories;

                // A null or empty category list, or one that contains 0, means all categories; for
                // example, [0, 4] shows the "all" label.
                if(categoriesIds == null || categoriesIds.contains(0) || categoriesIds.size() <= 0){
                    category = " (" + context.getString(StringResources.all) + ")";
                }else{
                    List<CategoryItem> selectedCategories = dataRepository.getCategories(categoriesIds);
                    List<String> categoryTitles = new ArrayList();
                    for(CategoryItem item: selectedCategories){
                        categoryTitles.add(item.title);
                    }

                    // The small tag works because the final text goes through Html.fromHtml; the
                    // other set kinds are set as plain text.
                    category = " <small>(" + TextUtils.join(", ", categoryTitles) + ")</small>";
                }
            }else if(alarmItem.sourceSet.getRandomSet().language == 0){
                category = " (" + context.getString(StringResources.first_lang_desc) + ")";
            }else if(alarmItem.sourceSet.getRandomSet().language == 1){
                category = " (" + context.getString(StringResources.second_lang_desc) + ")";
            }

            holder.source.setText(Html.fromHtml(context.getString(StringResources.create_set_dialog_set) + ": " + context.getString(StringResources.flashcard_set_random) + category));
        }else if(alarmItem.sourceSet.getFavoriteSet() != null){
            holder.source.setText(context.getString(StringResources.create_set_dialog_set) + ": " + context.getString(StringResources.flashcard_set_favorite));
        }else if(alarmItem.sourceSet.getHistorySet() != null) {
            holder.source.setText(context.getString(StringResources.create_set_dialog_set) + ": " + context.getString(StringResources.flashcard_set_history));
        }else if(alarmItem.sourceSet.getBookmarkSet() != null){
            String category;

            // Same rule as for categories: an empty list, or one that contains 0, stands for all
            // bookmarks.
            if(!alarmItem.sourceSet.getBookmarkSet().bookmarks.contains(0) && alarmItem.sourceSet.getBookmarkSet().bookmarks.size() > 0){
                List<Bookmark> selectedBookmarks = dataRepository.getBookmarks(alarmItem.sourceSet.getBookmarkSet().bookmarks);
                List<String> bookmarkNames = new ArrayList();
                for(Bookmark item: selectedBookmarks){
                    bookmarkNames.add(item.name);
                }

                category = " (" + TextUtils.join(", ", bookmarkNames) + ")";
            }else{
                category =" (" + context.getString(StringResources.all) + ")";
            }

            holder.source.setText(context.getString(StringResources.create_set_dialog_set) + ": " + context.getString(StringResources.flashcard_set_bookmark) + category);
        } else holder.source.setText("");

        if(AppSettings.is24HourFormat(context)){
            holder.time.setText(alarmItem.getHour() + ":" + alarmItem.getMinute());
        }else{
            // Builds "H:M:00", parses it as 24-hour time and reformats it as 12-hour time; for
            // example, hour 19 and minute 5 give "7:05 pm" in an English default locale. If
            // parsing fails, the plain hour:minute text is shown instead.
            try {
                String dateString = alarmItem.getHour() + ":" + alarmItem.getMinute() + ":00";
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
                Date dt = sdf.parse(dateString);
                SimpleDateFormat sdfs = new SimpleDateFormat("h:mm a");

                holder.time.setText(sdfs.format(dt).toLowerCase());
            } catch (ParseException e) {
                holder.time.setText(alarmItem.getHour() + ":" + alarmItem.getMinute());
            }
        }

        // Holders are recycled, so the old listener is removed first; otherwise setChecked would
        // fire the listener left over from the row's earlier item and report a toggle the user
        // never made.
        holder.enabledSwitch.setOnCheckedChangeListener(null);

        holder.enabledSwitch.setChecked(alarmItem.enabled);
        holder.enabledSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(listener != null){
                    listener.onAlarmToggled(alarmItem, isChecked);
                }
            }
        });

        // Names are added in a fixed Monday-to-Sunday order, whatever order selectedDays holds.
        List<String> selectedDays = new ArrayList<>();
        if(alarmItem.selectedDays.contains(Calendar.MONDAY))
            selectedDays.add(AlarmUtils.getWeekdayShortName(Calendar.MONDAY, context));
        if(alarmItem.selectedDays.contains(Calendar.TUESDAY))
            selectedDays.add(AlarmUtils.getWeekdayShortName(Calendar.TUESDAY, context));
        if(alarmItem.selectedDays.contains(Calendar.WEDNESDAY))
            selectedDays.add(AlarmUtils.getWeekdayShortName(Calendar.WEDNESDAY, context));
        if(alarmItem.selectedDays.contains(Calendar.THURSDAY))
            selectedDays.add(AlarmUtils.getWeekdayShortName(Calendar.THURSDAY, context));
        if(alarmItem.selectedDays.contains(Calendar.FRIDAY))
            selectedDays.add(AlarmUtils.getWeekdayShortName(Calendar.FRIDAY, context));
        if(alarmItem.selectedDays.contains(Calendar.SATURDAY))
            selectedDays.add(AlarmUtils.getWeekdayShortName(Calendar.SATURDAY, context));
        if(alarmItem.selectedDays.contains(Calendar.SUNDAY))
            selectedDays.add(AlarmUtils.getWeekdayShortName(Calendar.SUNDAY, context));

        // When all seven days are set, the every_day resource string replaces the joined list.
        if(selectedDays.size() == 7) holder.daysOfWeek.setText(StringResources.every_day);
        else holder.daysOfWeek.setText(TextUtils.join(", ", selectedDays));

        holder.itemView.setClickable(true);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time, so the reported index stays correct after
                // items move without a rebind.
                listener.onAlarmClicked(viewHolder.getAdapterPosition());
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View itemView = inflater.inflate(Layout.list_reminder_item_v2, parent, false);

        return new ReminderViewHolder(itemView);
    }

    /**
     * Keeps the row views found once at creation, so binding does not repeat the findViewById
     * lookups.
     */
    private static class ReminderViewHolder extends RecyclerView.ViewHolder {
        TextView time;
        public TextView title;
        TextView daysOfWeek;
        SwitchCompat enabledSwitch;
        TextView source;

        public ReminderViewHolder(View item) {
            super(item);

            title = (TextView) item.findViewById(Id.title);
            time = (TextView) item.findViewById(Id.time);
            source = (TextView) item.findViewById(Id.source);
            daysOfWeek = (TextView) item.findViewById(Id.days_of_week);
            enabledSwitch = (SwitchCompat) item.findViewById(Id.SwitchCompat);
        }

    }
}
