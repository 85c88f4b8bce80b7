package com.app.pokktsdk.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A dialog over the device's folders: tap a folder to open it, ".." to go up, and "Choose" to
 * pick the folder shown. It starts on external storage when writable, else the app's files folder.
 */
public class FolderChooser {

    /**
     * Receives the chosen folder.
     */
    public interface Callback {
        /**
         * @param selectedFolder absolute path of the chosen folder
         */
        void onFolderSelected(String selectedFolder);
    }

    private static final String PARENT_FOLDER = "..";
    private final Activity activity;
    private final Callback callback;
    private File currentFolder;

    public FolderChooser(Activity activity, Callback callback) {
        this.activity = activity;
        this.callback = callback;
        currentFolder = AndroidDeviceInfo.isExternalStorageWritable(activity) ? Environment.getExternalStorageDirectory() : activity.getFilesDir();
    }

    /**
     * Shows the dialog for the current folder.
     */
    public void chooseFolder() {
        final List<String> entries = new ArrayList<>();
        File[] subFolders = currentFolder.listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                return file.isDirectory();
            }
        });
        if (subFolders != null) {
            for (File subFolder : subFolders) {
                entries.add(subFolder.getName());
            }
            Collections.sort(entries);
        }
        if (currentFolder.getParentFile() != null) {
            entries.add(0, PARENT_FOLDER);
        }
        new AlertDialog.Builder(activity)
                .setTitle(currentFolder.getAbsolutePath())
                .setItems(entries.toArray(new String[entries.size()]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String entry = entries.get(which);
                        currentFolder = PARENT_FOLDER.equals(entry) ? currentFolder.getParentFile() : new File(currentFolder, entry);
                        dialog.dismiss();
                        chooseFolder();
                    }
                })
                .setPositiveButton("Choose", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onFolderSelected(currentFolder.getAbsolutePath());
                    }
                })
                .show();
    }
}
