package com.obsez.android.lib.filechooser;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.util.Arrays;

/**
 * Stand-in for the android-file-chooser library, which no registry here serves: it lists the
 * files of the start folder in a dialog and hands the picked one to the listener.
 */
public class ChooserDialog {
    public interface Result {
        void onChoosePath(String path, File pathFile);
    }

    private final Activity activity;
    private int icon;
    private int title;
    private int cancel;
    private File start;
    private Result result;
    private AlertDialog dialog;

    public ChooserDialog(Activity activity) {
        this.activity = activity;
    }

    public ChooserDialog withIcon(int icon) {
        this.icon = icon;
        return this;
    }

    /**
     * Ignores the ok id, which the library uses for the confirm button.
     */
    public ChooserDialog withResources(int title, int ok, int cancel) {
        this.title = title;
        this.cancel = cancel;
        return this;
    }

    public ChooserDialog withStartFile(String path) {
        this.start = new File(path);
        return this;
    }

    public ChooserDialog withChosenListener(Result result) {
        this.result = result;
        return this;
    }

    public ChooserDialog build() {
        File[] listed = start.listFiles();
        final File[] files = listed == null ? new File[0] : listed;
        Arrays.sort(files);
        String[] names = new String[files.length];
        for (int i = 0; i < files.length; i++) names[i] = files[i].getName();
        dialog = new AlertDialog.Builder(activity).setIcon(icon).setTitle(title)
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // Hands over folders too, where the library opens a picked folder.
                        result.onChoosePath(files[which].getAbsolutePath(), files[which]);
                    }
                }).setNegativeButton(cancel, null).create();
        return this;
    }

    public ChooserDialog show() {
        dialog.show();
        return this;
    }
}
