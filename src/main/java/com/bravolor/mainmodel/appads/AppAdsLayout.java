package com.bravolor.mainmodel.appads;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravolor.mainmodel.helper.Helper;
import com.bravolor.mainmodel.helper.admanagment.AppObject;
import com.squareup.picasso.Picasso;

import app.resources.Id;

import java.util.Locale;

/**
 * The entry page's ad block: shows one of the maker's store apps from AdsManager that isn't
 * installed (its icon, title and description in the children desc_app_icon, desc_app_title and
 * desc_app_description) and opens its store page on tap.
 */
public class AppAdsLayout extends LinearLayout {

    private AppObject app;

    public AppAdsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (AppObject candidate : AdsManager.getInstance(getContext()).getApps()) {
            if (candidate.url == null && !Helper.isAppInstalled(candidate.packageId, getContext().getPackageManager())) {
                app = candidate;
                break;
            }
        }
        if (app == null) return;
        String language = Locale.getDefault().getLanguage();
        ((TextView) findViewById(Id.desc_app_title)).setText(app.title.getText(language));
        ((TextView) findViewById(Id.desc_app_description)).setText(app.description != null ? app.description.getText(language) : "");
        if (app.icon != null)
            Picasso.get().load(String.format(app.icon.getPath(language), app.packageId)).into((ImageView) findViewById(Id.desc_app_icon));
    }

    /** Opens the shown app's page in the store app. */
    public void handleClick() {
        if (app != null) open("market://details?id=" + app.packageId);
    }

    /** After the info dialog: the shown app's store page on the web, which tells about it. */
    public void showInfo() {
        if (app != null) open("https://play.google.com/store/apps/details?id=" + app.packageId);
    }

    private void open(String url) {
        getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
