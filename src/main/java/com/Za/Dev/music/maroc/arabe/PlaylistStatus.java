/*
 * Names the stages of loading, expanding and saving a playlist, each with its outcomes, plus
 * UNKNOWN.
 */
package com.Za.Dev.music.maroc.arabe;

/**
 * A playlist manager's status, stored and broadcast by name.
 */
enum PlaylistStatus
{
	UNKNOWN,
	LOADING, FRESH, STALE, NOT_FOUND, ERROR_LOADING, CANCELLED_LOADING,
	EXPANDING, EXPANDED, ERROR_EXPANDING, CANCELLED_EXPANDING,
	SAVING, SAVED, ERROR_SAVING
}
