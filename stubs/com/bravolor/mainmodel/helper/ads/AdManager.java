/*
 * Stand-in for the app's rewarded-ad service over Google Mobile Ads (play-services-ads), which
 * can't be had here: no ad ever loads, so none is shown and no reward is earned.
 */
package com.bravolor.mainmodel.helper.ads;

import android.app.Activity;
import android.content.Context;

public class AdManager {

    /** Hears that a rewarded ad loaded and that its reward was earned. */
    public interface RewardListener {
        void onRewardEarned();

        void onRewardedAdLoaded();
    }

    public AdManager(Context context) {
    }

    /** Shows the rewarded ad if one loaded; none does here, so it answers false (not loaded). */
    public boolean showRewardedAd(Activity activity) {
        return false;
    }

    public boolean isRewardEarned() {
        return false;
    }

    public void resetRewards() {
    }
}
