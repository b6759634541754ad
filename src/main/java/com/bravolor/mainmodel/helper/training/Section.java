/*
 * Builds one quiz page from an entry id. onCreate loads the entry and up to three others from
 * DatabaseHelper and shuffles them together. onCreateView fills the question text and up to four
 * buttons. onClick colours the buttons and reports the answer to the parent QuizPlayerFragment. A
 * choice's index in the choices list is also its button's index in CHOICES, which onClick relies
 * on. The fragment must be a child of QuizPlayerFragment, since player() casts the parent.
 */
package com.bravolor.mainmodel.helper.training;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.resources.Id;
import app.resources.Layout;

import com.bravolor.mainmodel.helper.DatabaseHelper;
import com.bravolor.mainmodel.helper.RecordItem;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;

/**
 * One quiz question in QuizPlayerFragment: an entry's description and the titles of it and up to
 * three other entries of its language to choose from. A choice shows the right one green and a
 * wrong one red and goes to the player; without auto-next a next button follows.
 */
public class Section extends Fragment implements View.OnClickListener {

    /**
     * Button ids in display order. Its length of 4 fixes how many choices a question has, so
     * getOtherItems is asked for the length minus one.
     */
    private static final int[] CHOICES = {Id.choice_1, Id.choice_2, Id.choice_3, Id.choice_4};

    RecordItem item;
    List<RecordItem> choices;
    View view;

    public static Section newInstance(int itemId) {
        Section f = new Section();
        Bundle args = new Bundle();
        args.putInt("item_id", itemId);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DatabaseHelper database = DatabaseHelper.getInstance(getContext(), null);
        int id = getArguments().getInt("item_id");
        item = database.loadItem(id, false, false);
        // Shuffling after the right entry is added puts it on a random button instead of always
        // the last. If the entry failed to load it is not added, and the buttons show only other
        // entries.
        choices = database.getOtherItems(id, CHOICES.length - 1);
        if (item != null) choices.add(item);
        Collections.shuffle(choices);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(Layout.quiz_question, container, false);
        if (item != null)
            ((TextView) view.findViewById(Id.question_text)).setText(new String(item.content, StandardCharsets.UTF_8));
        for (int i = 0; i < CHOICES.length; i++) {
            Button button = view.findViewById(CHOICES[i]);
            // Buttons beyond the loaded choices are hidden. For example, with two other entries
            // found plus the right one, buttons 1 to 3 show and button 4 is gone.
            button.setVisibility(i < choices.size() ? View.VISIBLE : View.GONE);
            if (i < choices.size()) button.setText(choices.get(i).title);
            button.setOnClickListener(this);
        }
        view.findViewById(Id.next_button).setOnClickListener(this);
        return view;
    }

    private QuizPlayerFragment player() {
        return (QuizPlayerFragment) getParentFragment();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == Id.next_button) {
            player().nextQuestion();
            return;
        }
        // Every shown button is disabled, so only one answer counts. The right one turns green
        // whatever was pressed, and the pressed one turns red only when it is not the right one.
        for (int i = 0; i < choices.size(); i++) {
            Button button = view.findViewById(CHOICES[i]);
            button.setEnabled(false);
            if (choices.get(i).equals(item))
                button.setBackgroundColor(Color.parseColor("#5BA845"));
            else if (button == v)
                button.setBackgroundColor(Color.RED);
        }
        // indexOf maps the clicked button's id back to its position, which is the same position in
        // choices. The answer is right when that choice equals the loaded entry.
        player().submitAnswer(choices.get(indexOf(v.getId())).equals(item));
        // Only when the player does not advance by itself is the next button shown, leaving it to
        // the user to call nextQuestion.
        if (!player().isAutoNext())
            view.findViewById(Id.next_button).setVisibility(View.VISIBLE);
    }

    /**
     * Linear search over the four ids that returns -1 for an id not in CHOICES. onClick does not
     * pass such an id, because next_button returns earlier.
     */
    private static int indexOf(int id) {
        for (int i = 0; i < CHOICES.length; i++)
            if (CHOICES[i] == id) return i;
        return -1;
    }
}
