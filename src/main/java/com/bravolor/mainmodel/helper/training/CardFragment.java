/*
 * Shows one face of a flashcard. The entry's id, face and sound flag travel in the fragment's
 * arguments. In onCreate the entry is loaded from the database, and onCreateView fills the text
 * with either the title or the content decoded as UTF-8. Speaking and flipping are both passed to
 * the parent FlashcardFragment, so without that parent the taps do nothing.
 */
package com.bravolor.mainmodel.helper.training;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.resources.Id;
import app.resources.Layout;

import com.bravolor.mainmodel.helper.DatabaseHelper;
import com.bravolor.mainmodel.helper.RecordItem;

import java.nio.charset.StandardCharsets;

/**
 * One face of a flashcard in FlashcardFragment: the entry's title, or its description when
 * reversed. Tapping it flips the card; its speak button (and, with sound, showing the title) speaks
 * the title.
 */
public class CardFragment extends Fragment implements View.OnClickListener {

    RecordItem item;
    boolean reversed, withSound;

    /**
     * The values go into the arguments bundle rather than fields, so they survive when the system
     * recreates the fragment.
     */
    public static CardFragment newInstance(int itemId, boolean reversed, boolean withSound) {
        CardFragment f = new CardFragment();
        Bundle args = new Bundle();
        args.putInt("item_id", itemId);
        args.putBoolean("reversed", reversed);
        args.putBoolean("with_sound", withSound);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // item can be null, so every later use checks for that.
        item = DatabaseHelper.getInstance(getContext(), null).loadItem(getArguments().getInt("item_id"), false, false);
        reversed = getArguments().getBoolean("reversed");
        // Sound plays only on first creation; a fragment restored from saved state, such as after
        // a rotation, does not speak again.
        withSound = getArguments().getBoolean("with_sound") && savedInstanceState == null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(Layout.flashcard_card, container, false);
        TextView text = view.findViewById(Id.card_text);
        if (item != null)
            text.setText(reversed ? new String(item.content, StandardCharsets.UTF_8) : item.title);
        view.setOnClickListener(this);
        view.findViewById(Id.speak_button).setOnClickListener(this);
        // Only the front face speaks on its own, and it does so while the view is being built.
        if (withSound && !reversed) speak();
        return view;
    }

    private void speak() {
        if (item != null && getParentFragment() instanceof FlashcardFragment)
            ((FlashcardFragment) getParentFragment()).speak(item.title, item.language);
    }

    @Override
    public void onClick(View v) {
        // The speak button has its own listener, so tapping it speaks without flipping; a tap
        // anywhere else on the card flips it.
        if (v.getId() == Id.speak_button)
            speak();
        else if (getParentFragment() instanceof FlashcardFragment)
            ((FlashcardFragment) getParentFragment()).flipCard();
    }
}
