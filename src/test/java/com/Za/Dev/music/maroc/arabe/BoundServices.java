/*
 * Tests share this harness. start() builds it, and open() or the test's own actions make the app
 * start services. run() must then be called after every action that starts a service before its
 * effects are checked. The cache and audio fields are single instances, so every binding, start
 * command and assertion in one test goes to the same two services. Only after start() has
 * registered the binders can screens or services bind them.
 */
package com.Za.Dev.music.maroc.arabe;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;

import java.lang.reflect.Method;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Robolectric creates no service on bindService or startService. This creates AudioCacheService
 * and AudioService and hands their binders to the intents the app binds them with, and run()
 * carries out the services the app started since: the two bound ones get their start command,
 * any other (the playlist managers, SetRingtoneService, the cache's helpers) handles its intent
 * at once. Every track plays for 3 s.
 */
final class BoundServices {
	final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The one AudioCacheService instance. Bindings from the app and the start commands run()
	 * receives all reach it.
	 */
	final AudioCacheService cache;
	/**
	 * The one AudioService instance. Tests read its state, current item and player from here.
	 */
	final AudioService audio;

	private BoundServices() {
		// Every data source reports 3000 ms, which is why screens show "0:03" and getDuration()
		// gives 3000.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		Intent cacheIntent = new Intent(app, AudioCacheService.class);
		cache = Robolectric.buildService(AudioCacheService.class, cacheIntent).create().get();
		// A bindService with an intent equal to cacheIntent receives this binder. The audio
		// service's intent below also carries its START action, and a binding must use that same
		// intent to receive the audio binder.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(cacheIntent,
				new ComponentName(app, AudioCacheService.class), cache.onBind(cacheIntent));
		Intent audioIntent = new Intent("com.Za.Dev.music.maroc.arabe.audio.action.START", null, app, AudioService.class);
		audio = Robolectric.buildService(AudioService.class, audioIntent).create().get();
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(audioIntent,
				new ComponentName(app, AudioService.class), audio.onBind(audioIntent));
		// Robolectric lists a bound service as started: AudioService's binding of the cache is no
		// start command.
		shadowOf(app).clearStartedServices();
	}

	static BoundServices start() {
		return new BoundServices();
	}

	/**
	 * Opens a screen as a user would: the dashboard's grid cell is tapped, the screen starts with
	 * the intent the dashboard sent, and the services it starts run.
	 */
	<T extends Activity> ActivityController<T> open(int cell, Class<T> type) throws Exception {
		// Each call builds a new dashboard, and setup() lays out its grid, so getChildAt(cell)
		// finds the tapped view.
		Dashboard_000 dashboard = Robolectric.buildActivity(Dashboard_000.class).setup().get();
		GridView grid = (GridView) dashboard.findViewById(R.id.gridview);
		grid.performItemClick(grid.getChildAt(cell), cell, cell);
		// The screen starts from the exact intent the dashboard sent, extras included, and run()
		// then carries out the services its setup started.
		ActivityController<T> controller = Robolectric.buildActivity(type,
				shadowOf(dashboard).getNextStartedActivity()).setup();
		run();
		return controller;
	}

	void run() throws Exception {
		// The next start request is fetched after each is handled, so services started while
		// handling one are run in the same loop, until none are left.
		for (Intent intent = shadowOf(app).getNextStartedService(); intent != null;
				intent = shadowOf(app).getNextStartedService()) {
			String name = intent.getComponent().getClassName();
			if (name.equals(AudioService.class.getName())) {
				audio.onStartCommand(intent, 0, 1);
			} else if (name.equals(AudioCacheService.class.getName())) {
				cache.onStartCommand(intent, 0, 1);
			} else {
				// Any other service is built and its onHandleIntent is called directly, on this
				// thread, so its work is done when invoke returns. Because getDeclaredMethod is
				// used, the service class itself must declare onHandleIntent.
				Class<? extends Service> type = Class.forName(name).asSubclass(Service.class);
				Service service = Robolectric.buildService(type, intent).create().get();
				Method handle = type.getDeclaredMethod("onHandleIntent", Intent.class);
				handle.setAccessible(true);
				handle.invoke(service, intent);
			}
			// Idling after each intent lets work the service posted to the main looper finish
			// before the next intent is handled.
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Also idles when there was no intent, so main-looper work queued by the caller still
		// runs.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
