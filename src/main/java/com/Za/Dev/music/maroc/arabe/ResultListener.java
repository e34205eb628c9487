/*
 * Hands the outcome of a file deletion back to whoever asked for it.
 */
package com.Za.Dev.music.maroc.arabe;

interface ResultListener
{
    /**
     * Called on the UI thread with whether the file was deleted.
     */
    void onResult(boolean deleted);
}
