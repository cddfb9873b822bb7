/*
 * Deletes the given files on a background thread, then reports on the main thread whether every
 * delete succeeded.
 */
package com.zentanex.suara.burung.belibis.budidaya.burung.belibis;

import android.os.AsyncTask;

import java.io.File;

/**
 * Deletes files off the main thread and tells the listener whether all of them are gone.
 */
public class FileDeleteTask extends AsyncTask<String, Void, Boolean> {

    public interface FileDeleteListener {
        void onDeleted(boolean status);
    }

    private final FileDeleteListener listener;

    public FileDeleteTask(FileDeleteListener listener) {
        this.listener = listener;
    }

    @Override
    protected Boolean doInBackground(String... paths) {
        boolean deleted = true;
        for (String path : paths) {
            // &= goes on after a failure, so every path is still tried. Example: for a and b where
            // only b fails, a is deleted and the result is false; with no paths the result is
            // true.
            deleted &= new File(path).delete();
        }
        return deleted;
    }

    @Override
    protected void onPostExecute(Boolean deleted) {
        // The listener may be null, in which case the result is dropped.
        if (listener != null) {
            listener.onDeleted(deleted);
        }
    }
}
