/*
 * A text box that adds nothing to AppCompatEditText; its two-argument constructor lets layouts
 * inflate it.
 */
package com.bravolor.mainmodel.helper;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * The search page's text box.
 */
public class SearchView extends AppCompatEditText {

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
