/*
 * Names the two reasons a playlist advance can carry.
 */
package com.Za.Dev.music.maroc.arabe;

/**
 * Why a playlist moves to its next track: the user asked for it, or the current track ended.
 */
enum AdvanceReason
{
	MANUAL, AUTOMATIC
}
