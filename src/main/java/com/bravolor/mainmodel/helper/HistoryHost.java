package com.bravolor.mainmodel.helper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;

/**
 * The activity that hosts the pages; every page casts its activity to it.
 */
public abstract class HistoryHost extends AppCompatActivity {

    public abstract void onPageSelected(int pageId);

    /** The history changed (item: the entry viewed, or null): the pages that show it reload. */
    public abstract void refreshHistory(RecordItem item, boolean scrollToTop);

    /** Whether the host is in the foreground. */
    public boolean isActive() {
        return getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED);
    }

    /** The id of the page shown, or -1. */
    public abstract int getCurrentPageId();

    /** Shows a rewarded ad, whose reward hides the ads for a while. */
    public abstract void showRewardedAd();

    /** Whether the user made a donation, as the store last told. */
    public abstract boolean isDonated();

    /** Whether the user bought the removal of the ads, as the store last told. */
    public abstract boolean isAdsRemoved();
}
