/*
 * Shows the quiz outcome from the items handed over by the player. It counts answered and correct
 * items, picks a rating message from their ratio, and draws a pie chart of correct versus wrong
 * answers with the percentage in the center. onCreate reads the items from the arguments, and
 * onCreateView inflates a layout by orientation, stops the parent player's speech, then calls
 * showResult.
 */
package com.bravolor.mainmodel.helper.training;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import app.resources.AttrRes;
import app.resources.ColorResources;
import app.resources.Id;
import app.resources.Layout;
import app.resources.StringResources;

import com.bravolor.mainmodel.helper.DatabaseHelper;
import com.bravolor.mainmodel.helper.Helper;
import com.bravolor.mainmodel.helper.AppSettings;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.utils.MPPointF;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;

public class QuizResultFragment extends Fragment implements View.OnClickListener {
    TextView resultText; PieChart chart; ArrayList<QuestionItem> questionItems; DatabaseHelper database;

    /**
     * Answered and correct are counted separately. The ratio picks the message: at least 0.96
     * excellent, at least 0.86 very good, at least 0.76 good, at least 0.46 average, otherwise
     * poor. For example, 9 correct of 10 answered gives 0.9, which is "very good".
     */
    private void showResult() {
        if(questionItems == null) { return; };
        ArrayList<PieEntry> chartData = new ArrayList<>(); int answeredCount = 0, correctCount = 0;
        Iterator<QuestionItem> iterator = questionItems.iterator();
        while(iterator.hasNext()) {
            QuestionItem questionItem = iterator.next();
            if(questionItem.isAnswered()) { answeredCount++; }
            if(questionItem.isCorrect()) { correctCount++; }
        }; String labelText = "";
        // With nothing answered and nothing correct, the float division yields NaN, every
        // comparison fails and the poor message is chosen.
        float scaleDegree = (float) correctCount / (float) answeredCount;
        if(scaleDegree >= 0.96f) {
            labelText = getString(StringResources.flashcard_finished) + "<br><br><font color=\"#5BA845\">"
                    + getString(StringResources.flascard_excellent_result)+"</font>";
        } else if(scaleDegree >= 0.86f) {
            labelText = getString(StringResources.flashcard_finished) + "<br><font color=\"#5BA845\">"
                    + getString(StringResources.flashcard_very_good_result)+"</font>";
        } else if(scaleDegree >= 0.76f) {
            labelText = getString(StringResources.flashcard_finished) + "<br><br><font color=\"#5BA845\">"
                    + getString(StringResources.flashcard_good_result)+"</font>";
        } else if(scaleDegree >= 0.46) {
            labelText = getString(StringResources.flashcard_finished) + "<br><br><font color=\"#5BA845\">"
                    + getString(StringResources.flashcard_average_result)+"</font>";
        } else {
            labelText = getString(StringResources.flashcard_finished) + "<br><br><font color=\"#5BA845\">"
                    + getString(StringResources.flashcard_poor_result)+"</font>";
        } resultText.setText(Html.fromHtml(labelText));

        // The message is still set when nothing was answered; only the chart is hidden.
        if(answeredCount == 0) { chart.setVisibility(View.GONE); return; }
        // Two decimals at most: 2 of 3 correct gives 66.67 and shows "66.67%".
        String df = new DecimalFormat("#.##").format(scaleDegree * 100f);
        chart.setCenterText(Html.fromHtml(df + "%"));
        // Two slices are built, correct count and wrong count (answered minus correct), each with
        // a label string.
        chartData.add(new PieEntry(correctCount, getString(StringResources.quiz_correct_answer), 0));
        chartData.add(new PieEntry(answeredCount - correctCount, getString(StringResources.quiz_wrong_answer), 1));
        PieDataSet dataSet = new PieDataSet(chartData, "");
        dataSet.setDrawIcons(false); dataSet.setSliceSpace(3f);
        dataSet.setIconsOffset(new MPPointF(0, 40));
        dataSet.setSelectionShift(5f);
        ArrayList<Integer> colors = new ArrayList<>();
        colors.add(ContextCompat.getColor(getContext(), ColorResources.primary_color_9));
        colors.add(ContextCompat.getColor(getContext(), ColorResources.primary_color_10));
        colors.add(Helper.getAttrColor(getContext(), AttrRes.colorAccent));
        // The colors are applied to the slices in list order.
        dataSet.setColors(colors);
        PieData pieData = new PieData(dataSet);
        // Slice values are shown as whole counts with no decimals, in white at size 15.
        pieData.setValueFormatter(new com.github.mikephil.charting.formatter.DefaultValueFormatter(0));
        pieData.setValueTextSize(15f); pieData.setValueTextColor(android.graphics.Color.WHITE);
        chart.setDrawEntryLabels(false); chart.setCenterTextSize(16f);
        chart.setData(pieData); chart.getDescription().setEnabled(false);
        chart.invalidate(); chart.animateXY(2000, 2000);
    }

    /**
     * The items and current index are passed through the arguments so they survive fragment
     * recreation.
     */
    public static QuizResultFragment newInstance(ArrayList<QuestionItem> questionItems, int currentIndex) {
        QuizResultFragment resultFragment = new QuizResultFragment(); Bundle arguments = new Bundle();
        arguments.putParcelableArrayList("question_items", questionItems);
        arguments.putInt("current_index", currentIndex); resultFragment.setArguments(arguments);
        return resultFragment;
    }

    @Override public void onCreate(@Nullable Bundle savedInstanceState) {
        if(getArguments() != null) {
            questionItems = getArguments().getParcelableArrayList("question_items");
            getArguments().getInt("current_index"); }
        database = DatabaseHelper.getInstance(getContext(), null);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view;
        // A screen-orientation setting of 1 selects the quiz_result_land layout, and any other
        // value selects quiz_result.
        if(AppSettings.getScreenOrientation(getContext()) == 1) {
            view = inflater.inflate(Layout.quiz_result_land, null);
        } else {
            view = inflater.inflate(Layout.quiz_result, null);
        };
        chart = view.findViewById(Id.chart); resultText = view.findViewById(Id.result_text_view);
        // The parent is cast to QuizPlayerFragment so any running speech stops when the results
        // appear.
        if(getParentFragment() != null) {
            ((QuizPlayerFragment) getParentFragment()).stopSpeech();
        }; showResult(); return view;
    }

    @Override public void onClick(View v) { }
}
