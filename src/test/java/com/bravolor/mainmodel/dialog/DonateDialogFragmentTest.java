/*
 * Opens the donate dialog from the activity's menu under Robolectric, where no store is reachable.
 * The test checks that the dialog says so, that neither the donated nor the ads-removed flag is
 * set, and that the small donation, remove-ads and rewarded-ad controls are all hidden.
 */
package com.bravolor.mainmodel.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;

import app.resources.Id;

import com.bravolor.mainmodel.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class DonateDialogFragmentTest {

    @Test
    public void showsUnpaidWithoutAStore() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(activity).clickMenuItem(Id.action_donate);
        // The menu click only schedules the fragment, so the main looper is idled before the
        // dialog is looked up by its tag.
        shadowOf(Looper.getMainLooper()).idle();

        Dialog dialog = ((DonateDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("donate")).getDialog();
        assertEquals("The store is not available, so no purchase can be made now.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(activity.isDonated());
        assertFalse(activity.isAdsRemoved());
        assertEquals(View.GONE, dialog.findViewById(Id.donate_small_checkbox).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(Id.remove_ads_checkbox).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(Id.show_rewarded_ad).getVisibility());
    }
}
