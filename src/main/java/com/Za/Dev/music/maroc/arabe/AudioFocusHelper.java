/*
 * Requests and abandons audio focus on the music stream through the system AudioManager, and turns
 * focus-change codes into AudioFocusListener calls. The helper registers itself as the focus
 * listener in both requestFocus and abandonFocus, so abandoning through the same instance releases
 * what it requested.
 */
package com.Za.Dev.music.maroc.arabe;

import android.content.Context;
import android.media.AudioManager;

public final class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener 
{
	AudioManager audioManager;
	AudioFocusListener listener;

	public AudioFocusHelper(Context ctx, AudioFocusListener listener) 
	{
		audioManager = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
		this.listener = listener;
	}

	public boolean abandonFocus() 
	{
		// Returns true only when the system reports AUDIOFOCUS_REQUEST_GRANTED.
		return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == audioManager.abandonAudioFocus(this);
	}

	public boolean requestFocus(int duration) 
	{
		return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, duration);
	}

	@Override
	public void onAudioFocusChange(int focusChange) 
	{
		// With a null listener every change is ignored, and so is any code other than the four
		// handled below.
		if (listener != null) 
		{
			switch(focusChange) 
			{
				case AudioManager.AUDIOFOCUS_GAIN:
					listener.onFocusGained();
					break;
				case AudioManager.AUDIOFOCUS_LOSS:
					listener.onFocusLost(false);
					break;
				case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
					listener.onFocusLost(false);
					break;
				// Only a can-duck loss passes true, so permanent and transient losses reach the
				// listener the same way.
				case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
					listener.onFocusLost(true);
					break;
			}
		}
	}
}
