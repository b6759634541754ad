/*
 * Stand-in for com.dpro.widgets.WeekdaysPicker (a weekday chooser view), which the registry doesn't
 * serve: one check box per weekday, Monday to Sunday, with the selected days as Calendar constants.
 */
package com.dpro.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class WeekdaysPicker extends LinearLayout {

    private static final int[] DAYS = {Calendar.MONDAY, Calendar.TUESDAY, Calendar.WEDNESDAY,
            Calendar.THURSDAY, Calendar.FRIDAY, Calendar.SATURDAY, Calendar.SUNDAY};

    public WeekdaysPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        String[] names = DateFormatSymbols.getInstance().getShortWeekdays();
        for (int day : DAYS) {
            CheckBox box = new CheckBox(context);
            box.setText(names[day]);
            addView(box);
        }
    }

    /** The checked days, as Calendar.MONDAY ... Calendar.SUNDAY. */
    public List<Integer> getSelectedDays() {
        List<Integer> days = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            if (((CheckBox) getChildAt(i)).isChecked()) days.add(DAYS[i]);
        }
        return days;
    }

    public void setSelectedDays(List<Integer> days) {
        for (int i = 0; i < getChildCount(); i++) {
            ((CheckBox) getChildAt(i)).setChecked(days.contains(DAYS[i]));
        }
    }
}
