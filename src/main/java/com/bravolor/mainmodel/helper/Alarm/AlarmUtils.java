package com.bravolor.mainmodel.helper.Alarm;

import android.content.Context;

import java.text.DateFormatSymbols;
import java.util.Calendar;

public class AlarmUtils {

    /** The short name of a weekday (Calendar.MONDAY ... Calendar.SUNDAY) in the app's language. */
    public static String getWeekdayShortName(int day, Context context) {
        return DateFormatSymbols.getInstance(context.getResources().getConfiguration().locale).getShortWeekdays()[day];
    }

    /** The next time after now (ms) that falls on one of the item's weekdays at its hour and minute, or -1 without days. */
    public static long getNextTime(AlarmItem item, long now) {
        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(now);
        time.set(Calendar.HOUR_OF_DAY, item.hour);
        time.set(Calendar.MINUTE, item.minute);
        time.set(Calendar.SECOND, 0);
        time.set(Calendar.MILLISECOND, 0);
        for (int i = 0; i < 8; i++) {
            if (time.getTimeInMillis() > now && item.selectedDays.contains(time.get(Calendar.DAY_OF_WEEK))) {
                return time.getTimeInMillis();
            }
            time.add(Calendar.DAY_OF_MONTH, 1);
        }
        return -1;
    }
}
