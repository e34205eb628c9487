/*
 * Receives the outcome of checking a live stream's URL; both URLs are passed, so the receiver can
 * tell which stream the answer is for.
 */
package com.Za.Dev.music.maroc.arabe;

/**
 * Told the URL a live stream plays from: originalUrl when the stream's own URL answers with audio,
 * otherwise resolvedUrl, the first entry of the list the stream's URL serves ("" for none).
 */
interface ResolveCallback
{
	void onResolved(String originalUrl, String resolvedUrl);
}
