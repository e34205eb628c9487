/*
 * Marker interface that adds nothing beyond LoadTask's cancel method.
 */
package com.Za.Dev.music.maroc.arabe;

public interface CancellableTask extends LoadTask
{
}
