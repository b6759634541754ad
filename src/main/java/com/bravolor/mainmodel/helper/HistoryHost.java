package com.bravolor.mainmodel.helper;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The activity that hosts the pages; every page casts its activity to it.
 */
public abstract class HistoryHost extends AppCompatActivity {

    public abstract void onPageSelected(int pageId);

    /** The history changed (item: the entry viewed, or null): the pages that show it reload. */
    public abstract void refreshHistory(RecordItem item, boolean scrollToTop);

    /** The view that the pages are shown in, and the training and quiz players in their place. */
    public abstract View getContainer();

    /** The tag that a training or quiz player is put in the container with. */
    public abstract String getFragmentTag();

    /** A training or quiz run was set up and put in the container. */
    public abstract void onSetCreated();

    /** A training or quiz run reached its result. */
    public abstract void onTrainingFinished();

    /** Opens the entry itemId from the page fromPageId. */
    public abstract void openItem(int itemId, int fromPageId);
}
