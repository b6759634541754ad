package com.bravolor.mainmodel.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import app.resources.Id;
import app.resources.Layout;
import app.resources.StringResources;

import com.bravolor.mainmodel.helper.Bookmark;
import com.bravolor.mainmodel.helper.DatabaseHelper;
import com.bravolor.mainmodel.helper.HistoryHost;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jaredrummler.android.colorpicker.ColorPickerDialog;
import com.jaredrummler.android.colorpicker.ColorPickerDialogListener;

public class BookmarkDialog2 {

    static int currentColor = 0;

    public static void showBookmarkDialog(final Activity activity, final int mode, final Bookmark bookmark) {

        final HistoryHost host = (HistoryHost) activity;
        final DatabaseHelper databaseHelper = DatabaseHelper.getInstance(activity, null);

        currentColor = BookmarkDialog.getDefaultColor();

        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        final View view = activity.getLayoutInflater().inflate(Layout.simple_bookmark_manager, null);
        builder.setView(view);

        final ImageView colorBox = (ImageView) view.findViewById(Id.colorbox);

        final EditText text = (EditText) view.findViewById(Id.bookmark_name);
        if (mode == 1 && bookmark != null) {
            text.setText(bookmark.name);
            currentColor = bookmark.color;
        }

        colorBox.setColorFilter(currentColor);

        colorBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clickedView) {
                try {
                    ColorPickerDialog.Builder pickerBuilder = ColorPickerDialog.newBuilder();
                    pickerBuilder.setShowAlphaSlider(false);
                    pickerBuilder.setColor(currentColor);
                    final ColorPickerDialog colorPicker = pickerBuilder.create();
                    colorPicker.setColorPickerDialogListener(new ColorPickerDialogListener() {
                        @Override
                        public void onColorSelected(int dialogId, int color) {
                            currentColor = color;
                            colorBox.setColorFilter(currentColor);
                        }

                        @Override
                        public void onDialogDismissed(int dialogId) {
                        }
                    });
                    colorPicker.show(((HistoryHost) activity).getSupportFragmentManager(), "color-picker-dialog");
                } catch (Exception ex) {
                    FirebaseCrashlytics c = FirebaseCrashlytics.getInstance();
                    c.recordException(ex);
                }
            }
        });

        final AlertDialog alertDialog = builder.create();

        alertDialog.setTitle(mode == 0 ? StringResources.add_bookmark : StringResources.action_update);

        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, mode == 0 ? activity.getString(StringResources.add) : activity.getString(StringResources.action_update), (DialogInterface.OnClickListener) null);

        alertDialog.setOnShowListener(new BookmarkDialogShowListener(alertDialog, text, activity, mode, databaseHelper, host, bookmark));

        alertDialog.show();
    }
}
