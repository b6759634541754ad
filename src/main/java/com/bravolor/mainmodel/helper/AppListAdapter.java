/*
 * Fills RecyclerView rows from the list of AppObject entries. Each row shows an icon, the 1-based
 * position, a localized title and description, optional featured and installed markers, a store
 * badge, and language flags with language names. onCreateViewHolder inflates one row layout and
 * caches its child views in an AppViewHolder, which onBindViewHolder then fills from the entry at
 * that position. All localized text uses the default locale's language, captured once in the
 * constructor. A row tap hands its entry to the listener given to setListener, which must be set
 * before any row is tapped.
 */
package com.bravolor.mainmodel.helper;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bravolor.mainmodel.helper.admanagment.AppLanguage;
import com.bravolor.mainmodel.helper.admanagment.AppObject;
import com.squareup.picasso.Picasso;

import java.util.List;
import java.util.Locale;

import app.resources.DrawableRes;
import app.resources.Id;
import app.resources.Layout;

public class AppListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public interface OnItemClickListener {
        void onItemClick(AppObject item);
    }

    /**
     * getItemCount and onBindViewHolder read this list directly, so the row count and contents
     * follow whatever list is stored here.
     */
    public List<AppObject> apps;
    private final Context context;
    private OnItemClickListener listener;
    /**
     * Captured once in the constructor, so a later change of the default locale only shows up in a
     * newly built adapter.
     */
    private Locale locale;

    public AppListAdapter(Context context, List<AppObject> apps) {
        this.context = context;
        this.apps = apps;
        AppSettings.getFontSizeAppearance(context);
        locale = Locale.getDefault();
    }


    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final AppViewHolder viewHolder = (AppViewHolder) holder;
        final AppObject app = apps.get(position);
        Log.v("jordan", "jordan: " + position + " : " + app.packageId);
        // Icon priority: imageUrl first, then the icon path template, else the grey placeholder,
        // which Picasso also shows when a load fails.
        if (app.imageUrl == null) {
            if (app.icon == null) {
                viewHolder.iconView.setImageResource(DrawableRes.ic_android_grey600_36dp);
            }
            else {
                // The path for the current language is a format pattern, and packageId fills its
                // placeholder, so a template holding %s becomes a URL for this package.
                Picasso.get()
                    .load(String.format(app.icon.getPath(locale.getLanguage()), app.packageId))
                    .error(DrawableRes.ic_android_grey600_36dp)
                    .into(viewHolder.iconView);
            }
        }
        else {
            Picasso.get()
                .load(app.imageUrl)
                .error(DrawableRes.ic_android_grey600_36dp)
                .into(viewHolder.iconView);
        }

        // Position 0 is shown as "1", so the numbering starts at one.
        viewHolder.numberText.setText(String.format("%d", position + 1));

        // isFeatured is a Boolean that may be null, and null is treated as not featured.
        viewHolder.featuredView.setVisibility(app.isFeatured != null && app.isFeatured ? View.VISIBLE : View.GONE);
        viewHolder.featuredIcon.setColorFilter(Color.parseColor("#F44336"));
        viewHolder.installedIcon.setColorFilter(Color.parseColor("#009688"));
        // Only entries without a url are checked against the package manager, so the installed
        // marker can appear only on rows that also show the store badge.
        viewHolder.installedView.setVisibility(app.url == null && Helper.isAppInstalled(app.packageId, context.getPackageManager()) ? View.VISIBLE : View.GONE);
        viewHolder.titleText.setText(app.title.getText(locale.getLanguage()));
        viewHolder.googlePlayBadge.setVisibility(app.url != null ? View.GONE : View.VISIBLE);
        viewHolder.descriptionText.setText(app.description != null ? app.description.getText(locale.getLanguage()) : "");
        // INVISIBLE rather than GONE keeps the description's space in the row even when there is
        // no text.
        viewHolder.descriptionText.setVisibility(app.description == null ? View.INVISIBLE : View.VISIBLE);

        StringBuilder languageName = new StringBuilder(),
                      code = new StringBuilder();

        if (app.language != null) {
            String locale1 = app.language.locale1;
            // This local locale hides the field of the same name. The flag uses both language and
            // country, while the display name is built from the language code alone.
            Locale locale = new Locale(AppLanguage.getLanguageCode(locale1), AppLanguage.getCountryCode(locale1));
            code.append(Helper.getLocaleFlag(locale));
            languageName.append(new Locale(AppLanguage.getLanguageCode(locale1)).getDisplayLanguage());
            // type 2: the app covers a second language as well
            if (app.getType() == 2) {
                String locale2 = app.language.locale2;
                Locale secondLocale = new Locale(AppLanguage.getLanguageCode(locale2), AppLanguage.getCountryCode(locale2));
                code.append(" ").append(Helper.getLocaleFlag(secondLocale));
                languageName.append(", ").append(new Locale(AppLanguage.getLanguageCode(locale2)).getDisplayLanguage());
            }
            // For a type 2 entry the text reads as two flags, two spaces, then the names, e.g.
            // "flagA flagB  English, French".
            viewHolder.languageText.setText(code.toString() + "  " + languageName.toString());
            viewHolder.languageText.setVisibility(View.VISIBLE);
        }
        else {
            viewHolder.languageText.setVisibility(View.GONE);
        }

        viewHolder.itemView.setClickable(true);
        // The listener field is read at click time, so a listener set after binding still receives
        // taps.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(app);
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(Layout.list_app_item_v3, parent, false);
        return new AppViewHolder(view);
    }

    /**
     * Finds each child view once per inflated row, so rebinding a recycled row skips the
     * findViewById lookups.
     */
    private static class AppViewHolder extends RecyclerView.ViewHolder {
        public TextView titleText;
        public ImageView iconView;
        public TextView languageText;
        public TextView descriptionText;
        public TextView numberText;
        public ImageView featuredIcon;
        public View featuredView;
        public View installedView;
        public ImageView installedIcon;
        public View googlePlayBadge;

        public AppViewHolder(View itemView) {
            super(itemView);

            titleText = itemView.findViewById(Id.app_title);
            iconView = itemView.findViewById(Id.app_icon);
            descriptionText = itemView.findViewById(Id.app_description);
            languageText = itemView.findViewById(Id.app_language);
            featuredIcon = itemView.findViewById(Id.featured_imageview);
            numberText = itemView.findViewById(Id.number);
            installedView = itemView.findViewById(Id.installed_view);
            featuredView = itemView.findViewById(Id.featured_view);
            installedIcon = itemView.findViewById(Id.installed_imageview);
            googlePlayBadge = itemView.findViewById(Id.google_play_badge);
        }
    }
}
