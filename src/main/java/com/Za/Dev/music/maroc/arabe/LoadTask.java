/*
 * Task contract whose only operation is cancel, taking a flag that allows interrupting a running
 * task.
 */
package com.Za.Dev.music.maroc.arabe;

public interface LoadTask
{
	boolean cancel(boolean mayInterruptIfRunning);
}
