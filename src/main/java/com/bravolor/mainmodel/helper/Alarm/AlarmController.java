/*
 * Keeps every reminder as one JSON array string in private shared preferences, and keeps the
 * AlarmManager in step with it. Each public call reads the full list again, changes it, writes it
 * back and then schedules or cancels the affected alarms, so nothing is cached between calls. Each
 * reminder has its own broadcast PendingIntent, whose request code is the reminder id. Alarms are
 * one-shot: AlarmReceiver calls schedule again when one fires.
 */
package com.bravolor.mainmodel.helper.Alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores the reminders (in shared preferences) and schedules each enabled one with the
 * AlarmManager for its next weekday and time; AlarmReceiver shows it when it fires.
 */
public class AlarmController {

    private static final String PREFERENCES = "reminders";
    private static final String KEY_ITEMS = "alarm_items";

    private final Context context;

    public AlarmController(Context context) {
        // The application context is kept so that the controller does not hold on to an activity.
        this.context = context.getApplicationContext();
    }

    /** Whether the reminder with this id is scheduled. */
    public static boolean hasAlarm(Context context, int id) {
        // FLAG_NO_CREATE returns null when no matching PendingIntent exists. schedule cancels the
        // PendingIntent when it turns an alarm off, so a cancelled reminder reads as false here.
        return getOperation(context, id, PendingIntent.FLAG_NO_CREATE) != null;
    }

    private static PendingIntent getOperation(Context context, int id, int flags) {
        Intent intent = new Intent(context, AlarmReceiver.class).putExtra(AlarmReceiver.EXTRA_ALARM_ID, id);
        // Extras do not count when PendingIntents are matched, but the request code does. Using
        // the id as the request code gives each reminder its own PendingIntent to update or
        // cancel.
        return PendingIntent.getBroadcast(context, id, intent, flags | PendingIntent.FLAG_IMMUTABLE);
    }

    /** Schedules the item for its next time when it is enabled, otherwise cancels it. */
    void schedule(AlarmItem item) {
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        long time = AlarmUtils.getNextTime(item, System.currentTimeMillis());
        // An item is scheduled only if it is enabled and getNextTime returns a positive time. A
        // disabled item, or one with no next time, has its pending alarm cancelled instead.
        if (item.enabled && time > 0) {
            manager.set(AlarmManager.RTC_WAKEUP, time, getOperation(context, item.id, PendingIntent.FLAG_UPDATE_CURRENT));
        } else {
            PendingIntent operation = getOperation(context, item.id, PendingIntent.FLAG_NO_CREATE);
            if (operation != null) {
                manager.cancel(operation);
                // Cancelling the PendingIntent too, not only the alarm, is what makes hasAlarm
                // return false afterwards.
                operation.cancel();
            }
        }
    }

    public List<AlarmItem> getAlarmItems() {
        List<AlarmItem> items = new ArrayList<>();
        try {
            // A missing key reads as an empty list. Stored text that is not valid JSON, or a
            // malformed item, throws IllegalStateException.
            JSONArray array = new JSONArray(prefs().getString(KEY_ITEMS, "[]"));
            for (int i = 0; i < array.length(); i++) items.add(fromJson(array.getJSONObject(i)));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return items;
    }

    public AlarmItem getAlarmItem(int id) {
        List<AlarmItem> items = getAlarmItems();
        int index = indexOf(id, items);
        return index < 0 ? null : items.get(index);
    }

    public int getNextId() {
        int id = 0;
        // The largest stored id plus one. An empty list gives 1, and ids 2 and 7 give 8. After the
        // highest item is removed, its id can be given out again.
        for (AlarmItem item : getAlarmItems()) id = Math.max(id, item.id);
        return id + 1;
    }

    public void addAlarmItem(AlarmItem item) {
        List<AlarmItem> items = getAlarmItems();
        // The item is appended without checking its id, so the caller must use a new id such as
        // getNextId returns.
        items.add(item);
        save(items);
        schedule(item);
    }

    public void updateAlarmItem(AlarmItem item) {
        List<AlarmItem> items = getAlarmItems();
        int index = indexOf(item.id, items);
        // An id that is not stored changes nothing and schedules nothing.
        if (index < 0) return;
        items.set(index, item);
        save(items);
        schedule(item);
    }

    public void removeAlarmItem(int id) {
        List<AlarmItem> items = getAlarmItems();
        int index = indexOf(id, items);
        if (index < 0) return;
        AlarmItem item = items.remove(index);
        save(items);
        // The removed item is marked disabled, so schedule cancels its alarm.
        item.enabled = false;
        schedule(item);
    }

    public void enableAlarmItem(AlarmItem item, boolean enabled) {
        // The item must already be stored. Otherwise updateAlarmItem returns early and the change
        // exists only in this object.
        item.enabled = enabled;
        updateAlarmItem(item);
    }

    public void enableAll() {
        setAllEnabled(true);
    }

    public void disableAll() {
        setAllEnabled(false);
    }

    private void setAllEnabled(boolean enabled) {
        List<AlarmItem> items = getAlarmItems();
        for (AlarmItem item : items) item.enabled = enabled;
        // The list is saved before scheduling, so the stored and scheduled states agree even if
        // scheduling throws part way.
        save(items);
        for (AlarmItem item : items) schedule(item);
    }

    public void clearAll() {
        // Every alarm is cancelled while the items are still stored, and only then is the list
        // emptied.
        disableAll();
        save(new ArrayList<AlarmItem>());
    }

    private static int indexOf(int id, List<AlarmItem> items) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).id == id) return i;
        }
        return -1;
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    private void save(List<AlarmItem> items) {
        JSONArray array = new JSONArray();
        try {
            for (AlarmItem item : items) array.put(toJson(item));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        prefs().edit().putString(KEY_ITEMS, array.toString()).apply();
    }

    private static JSONObject toJson(AlarmItem item) throws JSONException {
        AlarmSource source = item.sourceSet.get();
        JSONObject json = new JSONObject()
                .put("id", item.id)
                .put("title", item.title)
                .put("enabled", item.enabled)
                .put("hour", item.hour)
                .put("minute", item.minute)
                .put("is24hours", item.is24hours)
                .put("days", new JSONArray(item.selectedDays))
                .put("source", source.type().name())
                .put("ids", new JSONArray(source.ids()));
        // Only a random source has a language. The field is left out for the other source types.
        if (item.sourceSet.getRandomSet() != null) json.put("language", item.sourceSet.getRandomSet().language);
        return json;
    }

    private static AlarmItem fromJson(JSONObject json) throws JSONException {
        AlarmItem item = new AlarmItem(json.getInt("id"), json.getString("title"));
        item.enabled = json.getBoolean("enabled");
        item.hour = json.getInt("hour");
        item.minute = json.getInt("minute");
        item.is24hours = json.getBoolean("is24hours");
        item.selectedDays = toList(json.getJSONArray("days"));
        List<Integer> ids = toList(json.getJSONArray("ids"));
        AlarmSource source;
        // A Random item must have a "language" field, or getInt throws JSONException. Favorite and
        // History ignore the stored ids.
        switch (AlarmSource.SourceType.valueOf(json.getString("source"))) {
            case Random:
                source = new AlarmSource.AlarmRandomSource(json.getInt("language"), ids);
                break;
            case Favorite:
                source = new AlarmSource.AlarmFavoriteSet();
                break;
            case History:
                source = new AlarmSource.AlarmHistorySet();
                break;
            default:
                // Any other stored type, including bookmarks, becomes a bookmark source over the
                // stored ids.
                source = new AlarmSource.AlarmBookmarkSource(ids);
        }
        item.sourceSet = new AlarmItem.SourceSet(source);
        return item;
    }

    private static List<Integer> toList(JSONArray array) throws JSONException {
        List<Integer> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) list.add(array.getInt(i));
        return list;
    }
}
