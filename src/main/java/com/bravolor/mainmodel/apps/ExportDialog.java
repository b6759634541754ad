/*
 * Builds a dialog that shows how many entries are selected, with two check boxes. Its buttons
 * share either plain text or a cache file. newInstance keeps the ids in the fragment's arguments,
 * and onCreateDialog reads them back. Both share buttons call exportText with the check boxes'
 * states at tap time. Text goes through Helper.shareText. A file is written to the cache and
 * offered through FileProvider with read permission granted.
 */
package com.bravolor.mainmodel.apps;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;

import app.resources.StringResources;

import com.bravolor.mainmodel.helper.DatabaseHelper;
import com.bravolor.mainmodel.helper.Helper;
import com.bravolor.mainmodel.helper.HistoryRecord;
import com.bravolor.mainmodel.helper.RecordItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Shares the selected entries as text or as a text file: their titles, with their descriptions
 * and notes when asked.
 */
public class ExportDialog extends DialogFragment {

    private static final String IDS_KEY = "item_ids";

    /**
     * The ids go into the arguments rather than a field because a fragment's arguments are
     * restored when the system recreates it.
     */
    public static ExportDialog newInstance(int[] itemIds) {
        ExportDialog dialog = new ExportDialog();
        Bundle args = new Bundle();
        args.putIntArray(IDS_KEY, itemIds);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Depends on newInstance having set the arguments; a dialog built otherwise has none.
        final int[] ids = getArguments().getIntArray(IDS_KEY);
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        // setPadding takes pixels, not dp.
        layout.setPadding(48, 16, 48, 0);
        TextView count = new TextView(getContext());
        // For example, three ids show the label followed by " 3".
        count.setText(getString(StringResources.export_dialog_selected_items) + " " + ids.length);
        final CheckBox descriptions = new CheckBox(getContext());
        descriptions.setText(StringResources.export_dialog_include_item_descriptions);
        final CheckBox notes = new CheckBox(getContext());
        notes.setText(StringResources.export_dialog_include_item_notes);
        layout.addView(count);
        layout.addView(descriptions);
        layout.addView(notes);
        // The check boxes are read when a button is tapped, not here, so the user's last choice is
        // what exportText gets; the cancel button has no listener and only closes the dialog.
        return new AlertDialog.Builder(getContext())
                .setTitle(StringResources.export_dialog_title)
                .setView(layout)
                .setPositiveButton(StringResources.export_dialog_share_text, (dialog, which) ->
                        Helper.shareText(exportText(ids, descriptions.isChecked(), notes.isChecked()), -1, -1, getActivity()))
                .setNeutralButton(StringResources.export_dialog_share_file, (dialog, which) ->
                        shareFile(exportText(ids, descriptions.isChecked(), notes.isChecked())))
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    /**
     * Each entry gives its title line, then its content decoded as UTF-8 if asked, then its note
     * if asked and one exists, then a blank line; with no options, entries A and B build
     * "A\n\nB\n\n".
     */
    private String exportText(int[] ids, boolean withDescriptions, boolean withNotes) {
        DatabaseHelper database = DatabaseHelper.getInstance(getContext(), null);
        StringBuilder text = new StringBuilder();
        for (RecordItem item : database.loadRecordItems(ids, false, false)) {
            text.append(item.title).append('\n');
            if (withDescriptions) text.append(new String(item.content, StandardCharsets.UTF_8)).append('\n');
            // The note is looked up only when notes were asked for; null means the entry has none
            // and nothing is added.
            HistoryRecord note = withNotes ? database.getNote(item.id) : null;
            if (note != null) text.append(note.getNote()).append('\n');
            text.append('\n');
        }
        // Trimming drops the trailing blank lines, so the example above becomes "A\n\nB".
        return text.toString().trim();
    }

    /** Writes the text to a file in the cache and shares it through the app's file provider. */
    private void shareFile(String text) {
        // One fixed file name in the cache, overwritten by each export.
        File file = new File(requireContext().getCacheDir(), "export.txt");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            // If writing fails, the method returns without sharing and shows nothing.
            return;
        }
        // The grant flag lets the receiving app read the content URI; the authority is the package
        // name plus ".provider", and FileProvider rejects it unless a provider with that authority
        // is declared.
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                .putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(requireContext(), requireContext().getPackageName() + ".provider", file));
        // A chooser is used so the user picks the receiving app, titled with the share-file
        // string.
        startActivity(Intent.createChooser(share, getString(StringResources.export_dialog_share_file)));
    }
}
