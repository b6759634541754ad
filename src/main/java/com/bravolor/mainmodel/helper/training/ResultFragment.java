/*
 * Shows the end-of-session summary for a flashcard run: a pie chart of cards known versus not
 * known, plus a rated message. newInstance packs the card list into the arguments and onCreate
 * reads it back. onCreateView binds the chart and text views before calling updateChart, which
 * needs both views and the list. When shown inside a parent fragment, it first stops that parent's
 * speech.
 */
package com.bravolor.mainmodel.helper.training;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.bravolor.mainmodel.helper.DatabaseHelper;
import com.bravolor.mainmodel.helper.Helper;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieEntry;

import app.resources.AttrRes;
import app.resources.ColorResources;
import app.resources.Id;
import app.resources.Layout;
import app.resources.StringResources;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class ResultFragment extends Fragment implements View.OnClickListener {
    PieChart chart;
    TextView resultView;
    DatabaseHelper store;
    ArrayList<FlashcardItem> items;

    public ResultFragment() {
        // Required empty public constructor
    }

    /**
     * Computes the ratio r of known cards to all counted cards, picks a rating message from it and
     * fills the chart with two slices. It returns early when no list was passed in, leaving the
     * views as inflated.
     */
    private void updateChart(){
        if (items == null) return;

        ArrayList<PieEntry> entries = new ArrayList<>();

        float knewCount = 0, didntKnowCount = 0;
        for (FlashcardItem item: items) {
            // A card counts as not known only when it is flagged not remembered and not flagged
            // remembered; every seen card is counted as known here first.
            if (!item.isRemembered() && item.isNotRemembered()) didntKnowCount++;
            if (item.isSeen()) knewCount++;
        }
        // Seen cards minus not-known cards gives the known count, e.g. 8 seen and 2 not known
        // leaves 6.
        knewCount = knewCount - didntKnowCount;

        String result;
        // The guard avoids dividing by zero: with no counted cards r is 0, which falls through to
        // the poor rating and shows 0%. With 6 known and 2 not known, r = 6 / 8 = 0.75.
        float r = didntKnowCount + knewCount > 0 ? (float)knewCount / (didntKnowCount + knewCount) : 0;

        // Thresholds are checked from highest down, so the first match wins; r = 0.75 misses 0.76
        // and lands on the average message. Every branch uses the same green font tag; only the
        // message text differs.
        if (r>=0.96f)
            result = getString(StringResources.flashcard_finished)+
                    "<br><font color=\"#5BA845\">"+getString(StringResources.flascard_excellent_result)+"</font>";
        else if (r>=0.86f)
            result = getString(StringResources.flashcard_finished)+
                    "<br><font color=\"#5BA845\">"+getString(StringResources.flashcard_very_good_result)+"</font>";
        else if (r>=0.76f)
            result = getString(StringResources.flashcard_finished)+
                    "<br><font color=\"#5BA845\">"+getString(StringResources.flashcard_good_result)+"</font>";
        else if (r>=0.46)
            result = getString(StringResources.flashcard_finished)+
                    "<br><font color=\"#5BA845\">"+getString(StringResources.flashcard_average_result)+"</font>";
        else
             result = getString(StringResources.flashcard_finished)+
                     "<br><font color=\"#5BA845\">"+getString(StringResources.flashcard_poor_result)+"</font>";

        // Html.fromHtml turns the br and font tags into a line break and a coloured span.
        resultView.setText(Html.fromHtml(result));

        DecimalFormat df = new DecimalFormat("#.##");
        // The pattern #.## keeps at most two decimals and drops trailing zeros, so r = 0.75 shows
        // as 75% and r = 2/3 as 66.67%.
        String textToShow = df.format(r*100f)+"%";
        chart.setCenterText(Html.fromHtml(textToShow));

        entries.add(new PieEntry(knewCount, getString(StringResources.flashcard_knew_it), 0));
        entries.add(new PieEntry(didntKnowCount, getString(StringResources.flashcard_didn_t_know), 1));

        com.github.mikephil.charting.data.PieDataSet pieDataSet = new com.github.mikephil.charting.data.PieDataSet(entries, ""); //Label cua bo data , appear on chart
        pieDataSet.setDrawIcons(false);
        pieDataSet.setSliceSpace(3f);
        pieDataSet.setIconsOffset(new com.github.mikephil.charting.utils.MPPointF(0f, 40f));
        pieDataSet.setSelectionShift(5f);

        ArrayList<Integer> colors = new ArrayList<>();
        // Slices take colours in list order, so the known slice gets the first colour and the
        // not-known slice the second.
        colors.add(ContextCompat.getColor(getContext(), ColorResources.primary_color_9));
        colors.add(ContextCompat.getColor(getContext(), ColorResources.primary_color_10));
        colors.add(Helper.getAttrColor(getContext(), AttrRes.colorAccent));
        pieDataSet.setColors(colors);
        com.github.mikephil.charting.data.PieData pieData = new com.github.mikephil.charting.data.PieData(pieDataSet);
        // Zero decimals, so slice labels show whole card counts.
        pieData.setValueFormatter(new com.github.mikephil.charting.formatter.DefaultValueFormatter(0));
        pieData.setValueTextSize(15f);
        pieData.setValueTextColor(Color.WHITE);
        chart.setDrawEntryLabels(false);
        chart.setCenterTextSize(16f);
        chart.setData(pieData);
        chart.getDescription().setEnabled(false);
        chart.invalidate();
        // Both axes animate over 2000 milliseconds each time the chart is filled.
        chart.animateXY(2000, 2000);

    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment ResultFragment.
     */
    public static ResultFragment newInstance(ArrayList<FlashcardItem> items, int currentIndex) {
        ResultFragment fragment = new ResultFragment();
        Bundle args = new Bundle();
        // These keys must match the ones read back in onCreate.
        args.putParcelableArrayList("flashcard_items", items);
        args.putInt("current_index", currentIndex);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (getArguments() != null) {
            items = getArguments().getParcelableArrayList("flashcard_items");
            getArguments().getInt("current_index");
        }
        store = DatabaseHelper.getInstance(getContext(), null);
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(Layout.flashcard_player_2, container, false);
        // Both views must be bound before updateChart runs, since it writes into each.
        chart = (PieChart)v.findViewById(Id.chart);
        resultView = (TextView)v.findViewById(Id.result_text_view);

        // The cast assumes the parent is a FlashcardFragment; any other parent type would throw
        // ClassCastException.
        if (getParentFragment() != null){
            ((FlashcardFragment)getParentFragment()).stopSpeaking();
        }

        updateChart();
        return v;
    }

    @Override
    public void onClick(View v) {

    }
}
