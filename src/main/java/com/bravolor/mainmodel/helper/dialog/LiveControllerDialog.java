/*
 * Shows an untitled dialog asking the user either to install another app (updateType 2) or to
 * update this one (updateType 1), with buttons to back up, install, uninstall, update or skip.
 * newInstance stores the type and a force flag in the fragment arguments; onCreate reads them back
 * and makes the dialog non-cancelable when forced, and onCreateDialog builds the view from them.
 * Links come from the current app entry held by AdsManager, falling back to a Play Store page
 * built from a package id, and each button press is logged to Analytics.
 */
package com.bravolor.mainmodel.helper.dialog;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.bravolor.mainmodel.SettingActivity;
import com.bravolor.mainmodel.appads.AdsManager;
import com.bravolor.mainmodel.fb.Analytics;
import com.bravolor.mainmodel.helper.admanagment.AppData;
import com.bravolor.mainmodel.helper.admanagment.AppObject;
import com.bravolor.mainmodel.helper.AppSettings;

import app.resources.Id;
import app.resources.Layout;
import app.resources.StringResources;

import java.util.Locale;

public class LiveControllerDialog extends DialogFragment implements View.OnClickListener {


    /**
     * 2 selects the install text and layout and 1 the version update layout; any other value shows
     * the update text with neither layout visible.
     */
    private int updateType;
    private boolean forceUpdating;

    private void openSettings(){
        this.startActivity(new Intent(getContext(), SettingActivity.class));
    }

    /**
     * Uses the entry's url when set, otherwise the Play Store page for newPackageId, unlike
     * openUpdateLink, which uses packageId. Without a current app it does nothing, and a missing
     * handler for the link is ignored.
     */
    private void openInstallLink() {
        AppObject appObject = AdsManager.getInstance(getContext()).getCurrentApp();
        if(appObject == null){
            return;
        }
        String url = appObject.url;
        if(url == null){
            url = "https://play.google.com/store/apps/details?id=" + appObject.newPackageId;
        }
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
        }
    }

    /**
     * Same flow as openInstallLink, but the fallback link is built from packageId.
     */
    private void openUpdateLink() {
        AppObject appObject = AdsManager.getInstance(getContext()).getCurrentApp();
        if(appObject == null){
            return;
        }
        String url = appObject.url;
        if(url == null){
            url = "https://play.google.com/store/apps/details?id=" + appObject.packageId;
        }
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
        }
    }

    /**
     * Values go through the argument Bundle so they are still there when the system recreates the
     * fragment.
     */
    public static LiveControllerDialog newInstance(int updateType, boolean isForceUpdate) {
        LiveControllerDialog dialog = new LiveControllerDialog();
        Bundle args = new Bundle();
        args.putInt("update_type", updateType);
        args.putBoolean("force_updating", isForceUpdate);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == Id.backup){
            openSettings();
            Analytics.logEvent(Analytics.AnalyticsScreen.LIVE_CONTROLLER, Analytics.AnalyticsEvent.BACKUP, getContext());
        }else if(v.getId() == Id.install){
            openInstallLink();
            Analytics.logEvent(Analytics.AnalyticsScreen.LIVE_CONTROLLER, Analytics.AnalyticsEvent.INSTALL, getContext());
        }else if(v.getId() == Id.uninstall){
            uninstallApp();
            Analytics.logEvent(Analytics.AnalyticsScreen.LIVE_CONTROLLER, Analytics.AnalyticsEvent.UNINSTALL, getContext());
        }
        else if(v.getId() == Id.update){
            openUpdateLink();
            Analytics.logEvent(Analytics.AnalyticsScreen.LIVE_CONTROLLER, Analytics.AnalyticsEvent.UPDATE, getContext());
        }
        else if(v.getId() == Id.not_now){
            dismiss();
            Analytics.logEvent(Analytics.AnalyticsScreen.LIVE_CONTROLLER, Analytics.AnalyticsEvent.SKIP, getContext());
        }
    }

    private void uninstallApp() {
        try {
            // The package: URI names this app itself, so the system uninstall screen targets the
            // running app; any failure is only printed.
            Uri packageURI = Uri.parse("package:" + getContext().getPackageName());
            Intent myPIntent = new Intent(Intent.ACTION_UNINSTALL_PACKAGE, packageURI);
            startActivity(myPIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if(getArguments() != null) {
            updateType = getArguments().getInt("update_type");
            forceUpdating = getArguments().getBoolean("force_updating");
        }
        // When forcing, back presses cannot dismiss the dialog; this is set before super.onCreate
        // runs.
        setCancelable(!forceUpdating);
        super.onCreate(savedInstanceState);
        Analytics.logEvent(Analytics.AnalyticsScreen.LIVE_CONTROLLER, Analytics.AnalyticsEvent.OPEN, getContext());
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(Layout.live_controller, null);
        view.findViewById(Id.backup).setOnClickListener(this);
        view.findViewById(Id.install).setOnClickListener(this);
        view.findViewById(Id.uninstall).setOnClickListener(this);
        view.findViewById(Id.update).setOnClickListener(this);
        view.findViewById(Id.not_now).setOnClickListener(this);
        /**description*/
        int resource = updateType == 2 ? StringResources.android_app_upd_restricter_info_install : StringResources.android_app_upd_updater_info_update;
        String description = getString(resource);
        AppData update = AdsManager.getInstance(getContext()).getAppData();
        // Release notes are appended only when present, in the device's language, and newlines
        // become <br> because Html.fromHtml collapses plain line breaks.
        if(update != null && update.releaseNotes != null){
            description = description + "\n\n" +  getString(StringResources.action_whats_new) + "\n" +
                    update.releaseNotes.getText(Locale.getDefault().getLanguage());
            description = description.replace("\n", "<br>");
        }

        TextView desTv = view.findViewById(Id.description);
        desTv.setText(Html.fromHtml(description));
        view.findViewById(Id.full_update_layout).setVisibility(updateType == 2 ? View.VISIBLE : View.GONE);
        view.findViewById(Id.version_update_layout).setVisibility(updateType == 1 ? View.VISIBLE : View.GONE);
        // Unsupported backup greys out both the button and its label rather than hiding them.
        if(!AppSettings.isBackupSupported(getContext())){
            view.findViewById(Id.backup).setEnabled(false);
            view.findViewById(Id.backup_text).setEnabled(false);
        }
        // Only not_now calls dismiss, so hiding it for forced updates, together with the
        // non-cancelable settings, leaves no button that just closes the dialog.
        view.findViewById(Id.not_now).setVisibility(!forceUpdating ? View.VISIBLE : View.GONE);
        Dialog d = new Dialog(getActivity());
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.setContentView(view);
        d.setCanceledOnTouchOutside(!forceUpdating);
        // Sizing the window after setContentView makes the dialog span the full screen width while
        // its height wraps the content.
        d.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        return d;
    }
}
