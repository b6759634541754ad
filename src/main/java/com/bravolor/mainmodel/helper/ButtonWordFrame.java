package com.bravolor.mainmodel.helper;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A button whose face is a placeholder shape (the first child) with the word that names it over
 * it (the second child): the word shows only while the button does.
 */
public class ButtonWordFrame extends FrameLayout {

    public ButtonWordFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onChildVisibilityChanged(View child, int oldVisibility, int newVisibility) {
        super.onChildVisibilityChanged(child, oldVisibility, newVisibility);
        if (child == getChildAt(0)) getChildAt(1).setVisibility(newVisibility == VISIBLE ? VISIBLE : GONE);
    }
}
