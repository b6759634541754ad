package com.bravolor.mainmodel.helper;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.os.Environment;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.PopupMenu;

import app.resources.StringResources;

import com.bravolor.mainmodel.SettingActivity;

import com.google.android.material.snackbar.Snackbar;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Map;
import java.util.zip.GZIPInputStream;

/**
 * Shared helpers: dialogs, messages, theme colours, text, links.
 */
public class Helper {

    /** What a shown description reports: an error, or a tap on one of its links. */
    public interface ErrorListener {
        void onError(String error);

        /** target: an http(s) address or an entry's title. */
        void onLinkClicked(String target);
    }

    /**
     * Asks to confirm (title 0: none) and runs listener on yes. Unless alwaysShow, it doesn't ask
     * when the user turned confirmations off; showAgainCheckbox offers to turn them off.
     */
    public static void showConfirmationDialog(int messageRes, int titleRes, final Context context, boolean alwaysShow,
                                              boolean showAgainCheckbox, final DialogInterface.OnClickListener listener) {
        if (!alwaysShow && !AppSettings.isConfirmationDialogEnabled(context)) {
            listener.onClick(null, DialogInterface.BUTTON_POSITIVE);
            return;
        }
        final CheckBox dontAskAgain = new CheckBox(context);
        dontAskAgain.setText(StringResources.preference_confirmation_dialog_dont_ask_again);
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setMessage(messageRes)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (dontAskAgain.isChecked()) AppSettings.setConfirmationDialog(false, context);
                        listener.onClick(dialog, which);
                    }
                })
                .setNegativeButton(android.R.string.no, null);
        if (titleRes != 0) builder.setTitle(titleRes);
        if (showAgainCheckbox) builder.setView(dontAskAgain);
        builder.show();
    }

    /** A short message at the bottom of view, with an OK action when listener is given. */
    public static void showSnackbar(View view, CharSequence message, View.OnClickListener listener) {
        if (view == null) return;
        Snackbar snackbar = Snackbar.make(view, message, Snackbar.LENGTH_LONG);
        if (listener != null) snackbar.setAction(android.R.string.ok, listener);
        snackbar.show();
    }

    public static void showSnackbar(View view, int messageRes, View.OnClickListener listener) {
        if (view != null) showSnackbar(view, view.getContext().getString(messageRes), listener);
    }

    /** The colour that a theme attribute gives. */
    public static int getAttrColor(Context context, int attr) {
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(attr, value, true);
        return value.resourceId != 0 ? context.getResources().getColor(value.resourceId, context.getTheme()) : value.data;
    }

    /**
     * The searchable form of a text: lower case and, when the dictionary normalises text, each
     * letter of its replacer map replaced (such as accented letters by plain ones).
     */
    public static String normalizeText(String text, Context context) {
        String lower = text.toLowerCase(Locale.ROOT);
        if (!AppSettings.isNormalizeTextEnabled(context)) return lower;
        Map<Character, Character> replacer = AppSettings.getReplacerMap(context);
        StringBuilder result = new StringBuilder(lower.length());
        for (char c : lower.toCharArray()) {
            Character replaced = replacer.get(c);
            result.append(replaced != null ? replaced : c);
        }
        return result.toString();
    }

    /** A description stored in GZIP form, as text. */
    public static String decompress(byte[] data) throws IOException {
        try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(data));
             ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    /** Shares text, or its part from start to end when a selection is given. */
    public static void shareText(String text, int start, int end, Activity activity) {
        if (text == null || activity == null) return;
        if (start >= 0 && end > start && end <= text.length()) text = text.substring(start, end);
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
        activity.startActivity(Intent.createChooser(share, activity.getString(StringResources.action_share)));
    }

    public static void openLink(Activity activity, String url) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /** The resource that a theme attribute points to. */
    public static int resolveAttribute(Context context, int attr) {
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(attr, value, true);
        return value.resourceId;
    }

    /** Stored text (which may hold simple markup) as it is shown. */
    public static CharSequence formatText(String text) {
        return text == null ? "" : Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY);
    }

    /** Shows the icons of a popup menu's items. */
    public static void enableMenuIcons(PopupMenu popupMenu) {
        if (popupMenu.getMenu() instanceof MenuBuilder) ((MenuBuilder) popupMenu.getMenu()).setOptionalIconsVisible(true);
    }

    public static boolean isLargeScreen(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /** Shows a popup menu with its items' icons. */
    public static void showPopup(PopupMenu popupMenu) {
        enableMenuIcons(popupMenu);
        popupMenu.show();
    }

    /** text with its links in linkColor, each reported to listener when tapped; view takes the taps. */
    public static SpannableString applyLinks(final TextView view, Spanned text, int linkColor, final ErrorListener listener) {
        SpannableStringBuilder result = new SpannableStringBuilder(text);
        for (final URLSpan link : result.getSpans(0, result.length(), URLSpan.class)) {
            int start = result.getSpanStart(link);
            int end = result.getSpanEnd(link);
            result.removeSpan(link);
            result.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    listener.onLinkClicked(link.getURL());
                }
            }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            result.setSpan(new ForegroundColorSpan(linkColor), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        view.post(() -> view.setMovementMethod(LinkMovementMethod.getInstance()));
        return new SpannableString(result);
    }

    // ---- Settings

    /** Opens the settings, from activity when given, otherwise from context. */
    public static void openSettings(Activity activity, Context context) {
        Context from = activity != null ? activity : context;
        from.startActivity(new Intent(from, SettingActivity.class));
    }

    /** Writes to the developer, the subject naming where the user came from. */
    public static void contactUs(Activity activity, String source) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + activity.getString(StringResources.contact_developer_email)))
                .putExtra(Intent.EXTRA_SUBJECT, activity.getString(StringResources.contact_feedback_subject) + " (" + source + ")");
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, StringResources.preference_text_not_found_email_apps, Toast.LENGTH_LONG).show();
        }
    }

    /** Opens the app's page in the store. */
    public static void rateApp(Activity activity) {
        openLink(activity, "market://details?id=" + activity.getPackageName());
    }

    public static boolean isExternalStorageAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** Tells apart backup files made within the same minute: the milliseconds into the minute. */
    public static String getUniqueSuffix() {
        return String.valueOf(System.currentTimeMillis() % 60000);
    }

    // Apps page

    public static boolean isAppInstalled(String packageId, PackageManager packageManager) {
        try {
            packageManager.getPackageInfo(packageId, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** The flag of the locale's country as its two regional indicator letters, or "" without a country. */
    public static String getLocaleFlag(Locale locale) {
        String country = locale.getCountry().toUpperCase(Locale.ROOT);
        if (country.length() != 2) return "";
        return new StringBuilder().appendCodePoint(0x1F1E6 + country.charAt(0) - 'A')
                .appendCodePoint(0x1F1E6 + country.charAt(1) - 'A').toString();
    }

    /** Offers to e-mail an idea for the app to its developer. */
    public static void openSubmitIdea(Context context) {
        Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + context.getString(StringResources.contact_developer_email)))
                .putExtra(Intent.EXTRA_SUBJECT, context.getString(StringResources.submit_idea_feedback_about))
                .putExtra(Intent.EXTRA_TEXT, context.getString(StringResources.submit_idea_feedback_body_temple));
        context.startActivity(Intent.createChooser(mail, context.getString(StringResources.submit)));
    }
}
