package com.bravolor.mainmodel.helper;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.CheckBox;

import androidx.appcompat.app.AlertDialog;

import app.resources.StringResources;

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

    /** Something that reports an error message to the user. */
    public interface ErrorListener {
        void onError(String error);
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

    /** Opens the settings screen, with the extras when given. */
    public static void openSettings(Bundle extras, Context context) {
        Intent intent = new Intent().setClassName(context, "com.bravolor.mainmodel.SettingActivity");
        if (extras != null) intent.putExtras(extras);
        context.startActivity(intent);
    }
}
