/*
 * Shows a full-screen donation dialog whose buttons either start a Google Play in-app purchase or
 * ask the host activity to show a rewarded ad, and marks purchased items in the layout.
 * onCreateDialog builds DonateItem objects bound to views, registers them in the static
 * DonateItemRegistry, restores cached state from preferences, then connects the BillingClient
 * created in onCreate. Once connected, it fetches product details asynchronously and replaces the
 * cached purchased flags with the store's purchase list, then saves the result. New purchases
 * arrive through onPurchasesUpdated, which acknowledges them, marks the items and shows an alert
 * whose OK button notifies a DonationCallback host.
 */
package com.bravolor.mainmodel.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.bravolor.mainmodel.fb.Analytics;
import com.bravolor.mainmodel.helper.HistoryHost;
import com.bravolor.mainmodel.helper.AppSettings;
import com.bravolor.mainmodel.helper.ads.AdManager;

import app.resources.Id;
import app.resources.Layout;
import app.resources.StringResources;

import java.util.ArrayList;
import java.util.List;

public class DonateDialogFragment extends DialogFragment implements View.OnClickListener, AdManager.RewardListener, PurchasesUpdatedListener {
    public static String TAG = "hsnbilling";
    private View closeButton;
    private View consumeButton;
    /**
     * Built in onCreate with this fragment as purchase listener; onCreateDialog, launchBillingFlow
     * and acknowledgePurchase all depend on it, and onDestroy ends its connection.
     */
    private BillingClient billingClient;
    /**
     * Clears the rewarded-ad flag through AdManager, then deletes each registered item's cached
     * preferences and unsets its purchased flag.
     */
    private void resetPurchases() {
        new AdManager(getContext()).resetRewards();
        DonateItemRegistry.resetItems(getContext());
    }


    /**
     * Purchases can only start once querySkuDetailsAsync has stored SkuDetails on the item, so a
     * click that comes earlier, or a click while detached from an activity, returns without doing
     * anything.
     */
    private void launchBillingFlow(DonateItem donateItem) {
        if (donateItem == null) return;
        if (donateItem.getDetails() == null) return;
        if (donateItem.productId == null) return;
        if (donateItem.productId.isEmpty()) return;
        if (getActivity() == null) return;
        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(donateItem.getDetails())
                .build();
        billingClient.launchBillingFlow(getActivity(), billingFlowParams);


    }

    public static DonateDialogFragment newInstance() {
        return new DonateDialogFragment();
    }

    /**
     * Not read or written anywhere else in this class.
     */
    private List<Purchase> purchases = new ArrayList<>();

    /**
     * Receives results of flows started by launchBillingFlow. Only ITEM_ALREADY_OWNED and OK are
     * handled; any other code, such as a cancel, is only logged.
     */
    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> list) {
        int responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();
        Log.d(TAG, "onPurchasesUpdated: " + responseCode + ":" + debugMessage);

        if (responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            int titleResId = StringResources.activity_purchase_already_owned;
            showAlert(titleResId, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (getActivity() != null && getActivity() instanceof DonationCallback) {
                        DonationCallback activity = (DonationCallback) getActivity();
                        activity.onDonationDone();
                    }
                }
            });
            // The alert has already been shown at this point, so a null list still shows the
            // message but leaves every flag unchanged, remove_ads included.
            if(list == null) return;
            for (Purchase purchase : list) {
                if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) continue;
                // findItem never returns null: for an unknown product it returns a new,
                // unregistered placeholder, so the flag and style land on an object that
                // refreshAll never visits.
                DonateItemRegistry.findItem(purchase.getSkus().get(0)).setPurchased(true);
                DonateItemRegistry.findItem(purchase.getSkus().get(0)).applyPurchasedStyle();

            }
            // Any owned product also removes ads, so remove_ads is marked whenever a non-null list
            // was delivered.
            DonateItemRegistry.findItem("remove_ads").setPurchased(true);
            DonateItemRegistry.findItem("remove_ads").applyPurchasedStyle();
            DonateItemRegistry.refreshAll();

        } else if (responseCode == BillingClient.BillingResponseCode.OK) {

            if (list != null && list.size() > 0) {
                // The message is picked from the registry state before this list is applied. For
                // example, on a first purchase with nothing marked yet, hasAnyPurchased is false
                // and the with-ads success text is used.
                int titleResId = 0;
                if (DonateItemRegistry.hasAnyPurchased()) {
                    titleResId = StringResources.donate_dialog_purchase_success;
                } else {
                    titleResId = StringResources.donate_dialog_purchase_with_ads_success;
                }
                boolean granted = false;
                for (Purchase purchase : list) {
                    Log.v(TAG, TAG + " onPurchasesUpdated: " + purchase.getOriginalJson());
                    // Called for every purchase before the state check; acknowledgePurchase itself
                    // skips pending and already acknowledged ones.
                    acknowledgePurchase(purchase);
                    if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) continue;
                    granted = true;
                    DonateItemRegistry.findItem(purchase.getSkus().get(0)).setPurchased(true);
                    DonateItemRegistry.findItem(purchase.getSkus().get(0)).applyPurchasedStyle();
                }
                // If every purchase in the list is still pending, nothing is logged, marked or
                // shown.
                if (!granted) return;
                Analytics.logEvent(Analytics.AnalyticsScreen.DONATE_MANAGER, Analytics.AnalyticsEvent.SUCCESS, getContext());
                DonateItemRegistry.findItem("remove_ads").setPurchased(true);
                DonateItemRegistry.findItem("remove_ads").applyPurchasedStyle();
                DonateItemRegistry.refreshAll();
                showAlert(titleResId, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (getActivity() != null && getActivity() instanceof DonationCallback) {
                            DonationCallback activity = (DonationCallback) getActivity();
                            activity.onDonationDone();
                        }
                    }
                });


            }
        }


    }


    /**
     * Marks the registered reward item as earned so refreshAll gives it the purchased style. When
     * the reward item was not registered, findItem returns a placeholder and the null check still
     * passes, so the flag goes to that placeholder and nothing visible changes.
     */
    @Override
    public void onRewardEarned() {

        DonateItem rewardAdItem = DonateItemRegistry.findItem("reward_ad");
        if (rewardAdItem != null) {
            rewardAdItem.setPurchased(true);
            DonateItemRegistry.refreshAll();
        }

    }


    /**
     * Returns without showing anything when the fragment is detached, which can happen when a
     * billing callback arrives late. A null listener makes the OK button only dismiss the alert.
     */
    void showAlert(int titleResId, DialogInterface.OnClickListener dialogClickListener) {
        Log.v(TAG, TAG + " : alert 1");
        if(getContext() == null) return;
        final AlertDialog.Builder builder1 = new AlertDialog.Builder(getContext());
        builder1.setMessage(titleResId);
        builder1.setPositiveButton(
                android.R.string.ok,
                dialogClickListener);
        AlertDialog alert11 = builder1.create();
        alert11.show();
        Log.v(TAG, TAG + " : alert 2");
    }

    /**
     * Only PURCHASED purchases that are not yet acknowledged are sent to the store. The response
     * is only logged, so a failed acknowledgement is not retried here.
     */
    void acknowledgePurchase(Purchase purchase) {
        if((purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED  )&& !purchase.isAcknowledged()){
            AcknowledgePurchaseParams.Builder builder = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken());
            AcknowledgePurchaseParams acknowledgePurchaseParams = builder.build();

            billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                @Override
                public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {
                    Log.v(TAG,TAG + " : onAcknowledgePurchaseResponse:"  +billingResult.getResponseCode() + " : " + billingResult.getDebugMessage());

                }
            });

        }

    }

    /**
     * The close and consume buttons are checked first; any other click is matched against the
     * registered items by view id.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == closeButton.getId()) getDialog().dismiss();
        else if (v.getId() == consumeButton.getId()) {
            Analytics.logEvent(Analytics.AnalyticsScreen.DONATE_MANAGER, Analytics.AnalyticsEvent.CONSUME, getContext());
            resetPurchases();
        } else {
            for (DonateItem donateItem : DonateItemRegistry.getItems()) {
                // only the item whose button was clicked is handled
                if (v.getId() != donateItem.button.getId()) continue;
                // Reward items have no store product; the host activity must implement
                // HistoryHost, since the cast throws otherwise.
                if (donateItem instanceof RewardAdItem) {
                    if (getActivity() != null)
                        ((HistoryHost) getActivity()).showRewardedAd();
                } else {
                    launchBillingFlow(donateItem);
                }
                // Logged for the matching item whether or not a flow or ad actually started.
                Analytics.logItem(Analytics.AnalyticsScreen.DONATE_MANAGER, "click_" + donateItem.label, getContext());
            }

        }

    }


    /**
     * Enabling pending purchases means purchase lists can hold PENDING entries, which is why every
     * loop over purchases checks for PURCHASED state.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BillingClient.Builder builder = BillingClient.newBuilder(getContext());
        builder.setListener(this);
        builder.enablePendingPurchases();
        billingClient = builder.build();
        Analytics.logEvent(Analytics.AnalyticsScreen.DONATE_MANAGER, Analytics.AnalyticsEvent.LAUNCH, getContext());

    }
    /**
     * Static list shared by every instance of the dialog; initItems must run before registerItem,
     * and each onCreateDialog call replaces the list with items bound to that dialog's views.
     */
    static class DonateItemRegistry {
        static List<DonateItem> items;

        public static void registerItem(DonateItem d) {
            items.add(d);
        }

        /**
         * ORs every flag without stopping early; an empty list gives false. A registered reward
         * item counts as well.
         */
        public static boolean hasAnyPurchased() {
            boolean p = false;
            for (DonateItem d : items) {

                p |= d.isPurchased();
            }
            return p;
        }

        /**
         * Linear search by exact productId, so the first of any duplicate ids wins. When nothing
         * matches it returns a fresh DonateItem with empty id and label, never null.
         */
        public static DonateItem findItem(String productId) {
            for (DonateItem d : items) {
                if (d.productId.equals(productId)) {
                    return d;
                }
            }
            return new DonateItem("", "");
        }

        public static void initItems() {
            items = new ArrayList<DonateItem>();
        }

        public static List<DonateItem> getItems() {

            return items;
        }

        /**
         * Restores each item's cached purchased flag and price, so the dialog shows the last known
         * state before billing connects.
         */
        public static void loadItems(Context context) {
            if (context == null) return;
            for (DonateItem d : items) {
                d.loadState(context);
            }
        }

        /**
         * Each item uses two preference keys: productId plus "_state" holds "1" or "0" for
         * purchased, and productId alone holds the price.
         */
        public static void resetItems(Context context) {
            if (context == null) return;
            for (DonateItem d : items) {
                AppSettings.removePref(context, d.productId + "_state");
                AppSettings.removePref(context, d.productId);
                d.setPurchased(false);

            }
            refreshAll();
        }

        /**
         * Only resets the in-memory flags; preferences keep their values until saveState
         * overwrites them.
         */
        public static void clearPurchases() {
            for (DonateItem d : items) {
                d.setPurchased(false);
            }
            refreshAll();
        }

        /**
         * Writes the same two keys that loadState and resetItems use. For example, donate_medium
         * purchased at a price string P stores "donate_medium_state" = "1" and "donate_medium" =
         * P.
         */
        public static void saveState(Context context) {
            if (context == null) return;
            for (DonateItem d : items) {
                AppSettings.putStringPref(context, d.productId + "_state", d.isPurchased() ? "1":"0");
                AppSettings.putStringPref(context, d.productId, d.getPrice());
            }
        }

        /**
         * Runs two passes: each item first updates its own view, then, if any item is purchased,
         * every item's remove-ads text is struck, because any purchase also removes ads.
         * RewardAdItem overrides the strike to apply its full purchased style.
         */
        public static void refreshAll() {
            for (DonateItem p : items) {
                p.refreshView();
            }
            if (hasAnyPurchased())
                for (DonateItem d : items) {
                    d.strikeRemoveAdText();
                }
        }
    }

    /**
     * Binds one product id and label to the views of one dialog button. View fields may stay null,
     * and every view method below checks for that.
     */
    static class DonateItem {
        private String productId;
        private String label;
        private boolean purchased;
        int color;
        public ImageView image;

        public View button;
        TextView buttonText;
        TextView priceText;
        TextView removeAdText;
        View checkbox;
        private String price;
        private SkuDetails details;

        DonateItem(String productId, String label) {
            this.productId = productId;
            this.label = label;
            this.purchased = false;

        }

        /**
         * Fades the button, strikes its texts, hides the price and shows the checkbox. refreshView
         * calls this for purchased items, and nothing in this class undoes these changes when an
         * item later becomes unpurchased.
         */
        void applyPurchasedStyle() {
            if (button != null) {
                button.setAlpha(0.3f);
            }

            if (buttonText != null) {
                buttonText.setPaintFlags(buttonText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            }
            if (removeAdText != null) {
                removeAdText.setPaintFlags(removeAdText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            }
            if (priceText != null) {
                priceText.setVisibility(View.GONE);

            }
            if (checkbox != null) {
                checkbox.setVisibility(View.VISIBLE);

            }
        }

        void strikeRemoveAdText() {
            if (removeAdText != null) {
                removeAdText.setPaintFlags(removeAdText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            }
        }

        String getPrice() {
            return price;
        }

        SkuDetails getDetails() {
            return details;
        }

        void hideButton() {
            if (button != null) {
                button.setVisibility(View.GONE);
            }
        }

        boolean isPurchased() {
            return purchased;
        }

        /**
         * A missing preference reads as "0", so an item never stored counts as not purchased and
         * gets an empty price.
         */
        void loadState(Context context) {
            setPurchased(AppSettings.getStringPref(context, productId + "_state", "0").equals("1"));
            setPrice(AppSettings.getStringPref(context, productId, ""));
        }

        void tintImage(int color) {
            if (image != null) {
                image.setColorFilter(color);
            }
        }

        void setPrice(String price) {
            this.price = price;
        }

        /**
         * Has an empty body, so the call on each store purchase in onBillingSetupFinished changes
         * nothing.
         */
        void applyPurchase(Purchase purchase) {


        }

        void setPurchased(boolean purchased) {
            this.purchased = purchased;
        }

        void setDetails(SkuDetails details) {
            this.details = details;
        }

        void setButtonVisible(boolean show) {
            if (button != null) {
                button.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        }

        /**
         * For an unpurchased item this only sets the price text and hides the checkbox; the alpha,
         * strike-through and price visibility from an earlier applyPurchasedStyle stay as they
         * were.
         */
        void refreshView() {
            if (purchased) {
                applyPurchasedStyle();
            } else {
                if (priceText != null) priceText.setText(price);
                if (checkbox != null) checkbox.setVisibility(View.GONE);
            }
        }
    }


    @Nullable
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // The layout is inflated without a parent because the dialog sets it as content below.
        View v = getActivity().getLayoutInflater().inflate(Layout.donate_advanced_dialog_v2, null);
        consumeButton = v.findViewById(Id.consume);
        closeButton = v.findViewById(Id.button2);
        // The two-argument fromHtml with legacy mode exists from API 24; older devices use the
        // single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            ((TextView) v.findViewById(Id.dialog_body)).setText(Html.fromHtml(getString(StringResources.donate_dialog_body_with_ads), Html.FROM_HTML_MODE_LEGACY));
        } else {
            ((TextView) v.findViewById(Id.dialog_body)).setText(Html.fromHtml(getString(StringResources.donate_dialog_body_with_ads)));
        }

        // Rebuilds the static registry, so the items and views of any earlier dialog are dropped.
        DonateItemRegistry.initItems();
        RewardAdItem rewardAdItem = new RewardAdItem();
        DonateItem donateSmall = new DonateItem("donate_small", "small");
        DonateItem donateMedium = new DonateItem("donate_medium", "medium");
        DonateItem donateLarge = new DonateItem("donate_large", "large");
        DonateItem donateExtraLarge = new DonateItem("donate_xl", "xl");
        DonateItem donateExtraExtraLarge = new DonateItem("donate_xxl", "xxl");
        DonateItem donateRemoveAds = new DonateItem("remove_ads", "remove ads");
        rewardAdItem.button = v.findViewById(Id.show_rewarded_ad);
        rewardAdItem.buttonText = v.findViewById(Id.show_rewarded_ad_text);
        rewardAdItem.image = v.findViewById(Id.show_rewarded_ad_image);
        String noAdsText = getString(StringResources.show_rewarded_ad);
        // Must be set before loadItems, because RewardAdItem.loadState writes this message into
        // the button text.
        rewardAdItem.message = noAdsText;
        String removeAdsWithRewardVideo = getString(StringResources.donate_remove_ads_addition);

        donateSmall.button = (v.findViewById(Id.donate_button_small));
        donateSmall.buttonText = (v.findViewById(Id.donate_button_small_text));
        donateSmall.removeAdText = (v.findViewById(Id.donate_button_small_remove_ad_text));
        donateSmall.priceText = (v.findViewById(Id.donate_small_price));
        donateSmall.checkbox = (v.findViewById(Id.donate_small_checkbox));
        donateSmall.image = (v.findViewById(Id.donate_button_small_image));

        donateMedium.button = (v.findViewById(Id.donate_button_medium));
        donateMedium.buttonText = (v.findViewById(Id.donate_button_medium_text));
        donateMedium.removeAdText = (v.findViewById(Id.donate_button_medium_remove_ad_text));
        donateMedium.priceText = (v.findViewById(Id.donate_medium_price));
        donateMedium.checkbox = (v.findViewById(Id.donate_medium_checkbox));
        donateMedium.image = (v.findViewById(Id.donate_button_medium_image));

        donateLarge.button = (v.findViewById(Id.donate_button_large));
        donateLarge.buttonText = (v.findViewById(Id.donate_button_large_text));
        donateLarge.removeAdText = (v.findViewById(Id.donate_button_large_remove_ad_text));
        donateLarge.priceText = (v.findViewById(Id.donate_large_price));
        donateLarge.checkbox = (v.findViewById(Id.donate_large_checkbox));
        donateLarge.image = (v.findViewById(Id.donate_button_large_image));

        donateExtraLarge.button = (v.findViewById(Id.donate_button_xl));
        donateExtraLarge.buttonText = (v.findViewById(Id.donate_button_xl_text));
        donateExtraLarge.removeAdText = (v.findViewById(Id.donate_button_xl_remove_ad_text));
        donateExtraLarge.priceText = (v.findViewById(Id.donate_xl_price));
        donateExtraLarge.checkbox = (v.findViewById(Id.donate_xl_checkbox));
        donateExtraLarge.image = (v.findViewById(Id.donate_button_xl_image));

        donateExtraExtraLarge.button = (v.findViewById(Id.donate_button_xxl));
        donateExtraExtraLarge.buttonText = (v.findViewById(Id.donate_button_xxl_text));
        donateExtraExtraLarge.removeAdText = (v.findViewById(Id.donate_button_xxl_remove_ad_text));
        donateExtraExtraLarge.priceText = (v.findViewById(Id.donate_xxl_price));
        donateExtraExtraLarge.checkbox = (v.findViewById(Id.donate_xxl_checkbox));
        donateExtraExtraLarge.image = (v.findViewById(Id.donate_button_xxl_image));



        donateRemoveAds.button = (v.findViewById(Id.button_remove_ads));
        donateRemoveAds.buttonText = (v.findViewById(Id.button_remove_ads_text));
        donateRemoveAds.priceText = (v.findViewById(Id.remove_ads_price));
        donateRemoveAds.checkbox = (v.findViewById(Id.remove_ads_checkbox));
        donateRemoveAds.image = (v.findViewById(Id.button_remove_ads_image));
        // The reward item is registered only when the setting allows it, and then stays hidden
        // until the host reports a donation or removed ads; onRewardedAdLoaded can also show it
        // later.
        if (AppSettings.isRemoveAdsWithRewardEnabled(getActivity())) {
            DonateItemRegistry.registerItem(rewardAdItem);
            boolean donated = ((HistoryHost) getActivity()).isDonated();
            boolean adsRemoved = ((HistoryHost) getActivity()).isAdsRemoved();
            rewardAdItem.setButtonVisible(donated || adsRemoved);
        } else {
            rewardAdItem.hideButton();
        }
        DonateItemRegistry.registerItem(donateSmall);
        DonateItemRegistry.registerItem(donateMedium);
        DonateItemRegistry.registerItem(donateLarge);
        DonateItemRegistry.registerItem(donateExtraLarge);
        DonateItemRegistry.registerItem(donateExtraExtraLarge);
        DonateItemRegistry.registerItem(donateRemoveAds);
        // Cached state is loaded and drawn first, so prices and checkmarks appear before the
        // billing connection answers.
        DonateItemRegistry.loadItems(getContext());
        DonateItemRegistry.refreshAll();

        consumeButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);

        // Each donation tier gets a fixed tint; the reward item has none assigned and keeps an int
        // default of 0.
        donateSmall.color = (Color.parseColor("#F38F19"));
        donateMedium.color = (Color.parseColor("#43A047"));
        donateLarge.color = (Color.parseColor("#B36AE2"));
        donateExtraLarge.color = (Color.parseColor("#EC5D57"));
        donateExtraExtraLarge.color = (Color.parseColor("#51A7F9"));

        donateRemoveAds.color = (Color.GRAY);

        // Iterates the registered items only, so an unregistered reward item gets no click
        // listener from here.
        for (DonateItem donateItem : DonateItemRegistry.getItems()) {
            donateItem.button.setOnClickListener(this);
            donateItem.tintImage(donateItem.color);
        }


        // Connects asynchronously; the callback below may run after the dialog is already visible.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                Log.v(TAG, TAG + " : onBillingSetupFinished");
                // On a failed setup an error alert is shown and the cached state from preferences
                // is left in place.
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    showAlert(StringResources.donate_dialog_purchase_setup_error, null);
                    return;
                }
                // The requested ids must match the productIds given to the DonateItems, or
                // findItem hands the details to a placeholder.
                List<String> skuList = new ArrayList<>();
                skuList.add("donate_large");
                skuList.add("donate_medium");
                skuList.add("remove_ads");
                skuList.add("donate_small");
                skuList.add("donate_xl");
                skuList.add("donate_xxl");
                SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
                billingClient.querySkuDetailsAsync(params.build(),
                        new SkuDetailsResponseListener() {
                            @Override
                            public void onSkuDetailsResponse(@NonNull BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                                Log.v(TAG, TAG + " : onSkuDetailsResponse: " + billingResult.getDebugMessage() + " : " + billingResult.getResponseCode());
                                // A response code of 0 is BillingResponseCode.OK.
                                if (billingResult.getResponseCode() == 0 && skuDetailsList != null) {

                                    for (SkuDetails skuDetails : skuDetailsList) {
                                        // Process the result.

                                        String productId = skuDetails.getSku();

                                        String price = skuDetails.getPrice();
                                        DonateItemRegistry.findItem(productId).setPrice(price);
                                        DonateItemRegistry.findItem(productId).setDetails(skuDetails);
                                    }
                                    // Saves prices together with purchased flags; this callback
                                    // can run before or after the purchase query below, so the
                                    // flags saved here may not yet reflect the store's answer.
                                    DonateItemRegistry.saveState(getContext());
                                    DonateItemRegistry.refreshAll();
                                }
                            }
                        });
                // Flags loaded from preferences are cleared so that only purchases the store
                // confirms survive. For example, if the store returns one PURCHASED donate_medium,
                // then donate_medium and remove_ads end up purchased and every other item, the
                // reward item included, is saved as "0".
                DonateItemRegistry.clearPurchases();
                Purchase.PurchasesResult result = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
                if (result != null && result.getPurchasesList() != null) {
                    if (result.getPurchasesList().size() > 0) {
                        for (Purchase purchase : result.getPurchasesList()) {
                            // Pending purchases are skipped here and are not acknowledged by this
                            // query path.
                            if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) continue;
                            String productId = purchase.getSkus().get(0);
                            DonateItemRegistry.findItem(productId).setPurchased(true);
                            DonateItemRegistry.findItem(productId).applyPurchase(purchase);
                            DonateItemRegistry.findItem("remove_ads").setPurchased(true);
                            Log.v(TAG, TAG + " queryPurchases: " + purchase.getOriginalJson());
                        }
                    }
                }

                DonateItemRegistry.saveState(getContext());
                DonateItemRegistry.refreshAll();

            }


            @Override
            public void onBillingServiceDisconnected() {

            }
        });

        // Built as a plain Dialog without a title so the inflated layout fills the window; -1 is
        // MATCH_PARENT for both width and height.
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(v);
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setLayout(-1, -1);
        return dialog;
    }


    /**
     * The host activity implements this to learn when the user has confirmed a purchase alert;
     * hosts without it are silently skipped.
     */
    public interface DonationCallback {
        void onDonationDone();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(billingClient != null) {
                billingClient.endConnection();
        }
    }

    /**
     * Shows the reward button once an ad is ready; without a registered reward item, findItem
     * returns a placeholder with no button, so nothing changes.
     */
    @Override
    public void onRewardedAdLoaded() {
        DonateItem rewardAdItem  = DonateItemRegistry.findItem("reward_ad");
        if(rewardAdItem != null){
            rewardAdItem.setButtonVisible(true);
        }
    }

    /**
     * Stands for the rewarded-ad option under the fixed id "reward_ad", which is not in the
     * store's product list. Its earned state comes from AdManager instead of preferences.
     */
    static class RewardAdItem extends DonateItem {

        String message;

        RewardAdItem() {
            super("reward_ad", "reward");
        }

        /**
         * Once any item is purchased, refreshAll calls this, so the reward option is shown with
         * the full purchased style instead of only a strike.
         */
        @Override
        void strikeRemoveAdText() {
            applyPurchasedStyle();
        }

        @Override
        void loadState(Context context) {
            setPurchased(new AdManager(context).isRewardEarned());
            buttonText.setText(message);
        }
    }
}
