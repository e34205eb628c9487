package com.Za.Dev.music.maroc.arabe;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Robolectric creates no service on bindService: this creates AudioCacheService and AudioService
 * and hands their binders to the intents the app binds them with. Every track plays for 3 s.
 */
final class BoundServices {
	static AudioService start() {
		Application app = RuntimeEnvironment.getApplication();
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		Intent cacheIntent = new Intent(app, AudioCacheService.class);
		AudioCacheService cache = Robolectric.buildService(AudioCacheService.class, cacheIntent).create().get();
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(cacheIntent,
				new ComponentName(app, AudioCacheService.class), cache.onBind(cacheIntent));
		Intent audioIntent = new Intent("com.Za.Dev.music.maroc.arabe.audio.action.START", null, app, AudioService.class);
		AudioService audio = Robolectric.buildService(AudioService.class, audioIntent).create().get();
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(audioIntent,
				new ComponentName(app, AudioService.class), audio.onBind(audioIntent));
		return audio;
	}
}
