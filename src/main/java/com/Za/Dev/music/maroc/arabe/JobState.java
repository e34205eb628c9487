/*
 * Lists the states a playlist job can be in.
 */
package com.Za.Dev.music.maroc.arabe;

/**
 * The state of a playlist load, save or expansion.
 */
enum JobState
{
	PENDING, RUNNING, FINISHED, FAILED, CANCELLED
}
