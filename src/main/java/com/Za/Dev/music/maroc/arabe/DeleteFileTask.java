/*
 * Runs a single file deletion on a background thread and reports the outcome to a listener on the
 * UI thread.
 */
package com.Za.Dev.music.maroc.arabe;

import android.os.AsyncTask;

import java.io.File;

/**
 * Deletes the file at the given path off the UI thread and tells the listener whether it went.
 */
final class DeleteFileTask extends AsyncTask<String, Void, Boolean>
{
    final ResultListener listener;

    DeleteFileTask(ResultListener listener)
    {
        this.listener = listener;
    }

    @Override
    protected Boolean doInBackground(String... paths)
    {
        // Only the first path is used; File.delete returns false when nothing was deleted,
        // including when the file is absent.
        return new File(paths[0]).delete();
    }

    @Override
    protected void onPostExecute(Boolean deleted)
    {
        listener.onResult(deleted);
    }
}
