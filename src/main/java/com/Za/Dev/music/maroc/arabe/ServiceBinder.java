/*
 * Wraps a Service so a client that binds to it can cast the IBinder it receives back to this class
 * and call getService.
 */
package com.Za.Dev.music.maroc.arabe;

import android.app.Service;
import android.os.Binder;

/**
 * The binder AudioService and AudioCacheService hand to the activities that bind them, holding
 * the service itself.
 */
final class ServiceBinder extends Binder
{
	/**
	 * Fixed at construction; getService always returns this same instance.
	 */
	private final Service service;

	ServiceBinder(Service service)
	{
		this.service = service;
	}

	Service getService()
	{
		return service;
	}
}
