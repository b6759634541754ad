/*
 * Shows history records as rows, each with its 1-based position and its creation time formatted
 * relative to today. onCreateViewHolder inflates a row and wraps it in the private ViewHolder,
 * which finds the two text views once. onBindViewHolder then fills them from the record at that
 * position. The list passed to the constructor is kept by reference, not copied.
 */
package com.bravolor.mainmodel.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.resources.Id;
import app.resources.Layout;

import com.bravolor.mainmodel.helper.HistoryRecord;
import com.bravolor.mainmodel.helper.AppSettings;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class HistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    List<HistoryRecord> items;
    Context context;
    public HistoryAdapter(Context context, List<HistoryRecord> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder rawHolder, int position) {
        HistoryRecord item = items.get(position);
        // The cast holds because onCreateViewHolder only ever creates this ViewHolder type.
        ViewHolder holder = (ViewHolder) rawHolder;
        // The stored creation date is in seconds. Both operands are widened to long before
        // multiplying, because a seconds value such as 1,700,000,000 times 1000 would overflow
        // int.
        long previousMilliSeconds = (long)item.getCDate() * (long)1000;
        long nowMilliSeconds = System.currentTimeMillis();
        Date previousDate = new Date(previousMilliSeconds);
        Calendar previousCalendar = Calendar.getInstance();
        previousCalendar.setTime(previousDate);
        Date nowDate = new Date(nowMilliSeconds);
        Calendar nowCalendar = Calendar.getInstance();
        nowCalendar.setTime(nowDate);
        int yearPrevious = previousCalendar.get(Calendar.YEAR);
        int monthPrevious = previousCalendar.get(Calendar.MONTH);
        int dayPrevious = previousCalendar.get(Calendar.DAY_OF_MONTH);
        int yearNow = nowCalendar.get(Calendar.YEAR);
        int monthNow = nowCalendar.get(Calendar.MONTH);
        int dayNow = nowCalendar.get(Calendar.DAY_OF_MONTH);
        String simpleDate;
        // Compares calendar fields in the default time zone. The same day shows only the time,
        // another day or month in the same year shows the day and month name, and another year
        // shows the full date, such as "march 03, 2020" in an English locale.
        if(yearPrevious == yearNow){
            if(monthPrevious == monthNow){
                if(dayPrevious == dayNow){
                    // The time follows the app's 12/24-hour setting, and lowercasing turns 2:05 PM
                    // into "02:05 pm".
                    if(AppSettings.is24HourFormat(context)){
                        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
                        simpleDate = formatter.format(previousCalendar.getTime()).toLowerCase();
                    }else{
                        SimpleDateFormat formatter = new SimpleDateFormat("hh:mm a");
                        simpleDate = formatter.format(previousCalendar.getTime()).toLowerCase();
                    }
                }else{
                    SimpleDateFormat formatter = new SimpleDateFormat("dd MMMM");
                    simpleDate = formatter.format(previousCalendar.getTime()).toLowerCase();
                }
            }else{
                SimpleDateFormat formatter = new SimpleDateFormat("dd MMMM");
                simpleDate = formatter.format(previousCalendar.getTime()).toLowerCase();
            }
        }else{
            SimpleDateFormat formatter = new SimpleDateFormat("MMMM dd, yyyy");
            simpleDate = formatter.format(previousCalendar.getTime()).toLowerCase();
        }
        holder.textView.setText(simpleDate);
        // The adapter position plus one, so the first row reads "1. ".
        holder.numberView.setText((position + 1) + ". ");
        holder.itemView.setClickable(true);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates against the parent so its layout params apply, with attachToRoot false because
        // RecyclerView attaches the view itself.
        View view = LayoutInflater.from(context).inflate(Layout.list_history_manager_item, parent, false);
        return new ViewHolder(view);
    }

    private class ViewHolder extends RecyclerView.ViewHolder{
        public TextView textView, numberView;
        ViewHolder(View v){
            super(v);
            numberView = (TextView) v.findViewById(Id.n);
            textView = (TextView) v.findViewById(Id.text);
        }
    }
}
