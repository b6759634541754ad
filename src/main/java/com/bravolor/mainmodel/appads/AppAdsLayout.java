package com.bravolor.mainmodel.appads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The entry page's block that shows one of the maker's apps.
 */
public class AppAdsLayout extends LinearLayout {

    public AppAdsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void handleClick() {
    }

    public void showInfo() {
    }
}
