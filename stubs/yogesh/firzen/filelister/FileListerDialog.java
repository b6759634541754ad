/*
 * Stand-in for FileListerDialog of the file lister library (yogesh.firzen:filelister), which no
 * registry here serves: a list of the folders of one directory (external storage at first) and of
 * the files that the filter lets through. Tapping a folder opens it, tapping a file picks it, and
 * Select picks the folder shown when only folders are listed.
 */
package yogesh.firzen.filelister;

import android.content.Context;
import android.os.Environment;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Each show() call lists the current directory afresh into a new AlertDialog and keeps that dialog
 * for dismiss(). Tapping a folder replaces the directory field before show() runs again, so a
 * later show() opens at the last folder browsed rather than at external storage.
 */
public class FileListerDialog {

    public enum FILE_FILTER {ALL_FILES, DIRECTORY_ONLY, CUSTOM_EXTENSION}

    public static final Companion Companion = new Companion();

    public static final class Companion {
        public FileListerDialog createFileListerDialog(Context context) {
            return new FileListerDialog(context);
        }
    }

    private final Context context;
    private File directory = Environment.getExternalStorageDirectory();
    private FILE_FILTER fileFilter = FILE_FILTER.ALL_FILES;
    private String extension = "";
    private OnFileSelectedListener listener;
    private AlertDialog dialog;

    private FileListerDialog(Context context) {
        this.context = context;
    }

    public void setFileFilter(FILE_FILTER fileFilter) {
        this.fileFilter = fileFilter;
    }

    public void setCustomFileExtension(String extension) {
        this.extension = extension;
    }

    public void setOnFileSelectedListener(OnFileSelectedListener listener) {
        this.listener = listener;
    }

    public void show() {
        final List<File> files = new ArrayList<>();
        File[] all = directory.listFiles();
        if (all != null) {
            for (File file : all) {
                if (file.isDirectory() || fileFilter == FILE_FILTER.ALL_FILES
                        || fileFilter == FILE_FILTER.CUSTOM_EXTENSION && file.getName().endsWith("." + extension)) {
                    files.add(file);
                }
            }
        }
        Collections.sort(files);
        String[] names = new String[files.size()];
        for (int i = 0; i < names.length; i++) names[i] = files.get(i).getName();

        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(directory.getPath())
                .setItems(names, (d, which) -> {
                    File file = files.get(which);
                    if (file.isDirectory()) {
                        directory = file;
                        show();
                    } else if (listener != null) {
                        listener.onFileSelected(file, file.getAbsolutePath());
                    }
                })
                .setNegativeButton(android.R.string.cancel, null);
        if (fileFilter == FILE_FILTER.DIRECTORY_ONLY) {
            builder.setPositiveButton("Select", (d, which) -> {
                if (listener != null) listener.onFileSelected(directory, directory.getAbsolutePath());
            });
        }
        dialog = builder.show();
    }

    public void dismiss() {
        if (dialog != null) dialog.dismiss();
    }
}
