/*
 * Callback that reports whether an action is active and performs it.
 */
package com.Za.Dev.music.maroc.arabe;

public interface ControlCallback
{
    boolean isActive();
    void onAction();
}
