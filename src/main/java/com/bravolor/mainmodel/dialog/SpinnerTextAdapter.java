package com.bravolor.mainmodel.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Spinner rows over string resource ids; getItem gives the id. ReminderDialog's stand-in for
 * FlashcardSetDialog.SpinnerTextAdapter while FlashcardSetDialog isn't in the build.
 */
public class SpinnerTextAdapter extends BaseAdapter {

    private final List<Integer> items;
    private final LayoutInflater inflater;

    public SpinnerTextAdapter(Context context, List<Integer> items) {
        this.items = items;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        TextView view = (TextView) inflater.inflate(android.R.layout.simple_spinner_item, parent, false);
        view.setText(items.get(i));
        return view;
    }
}
