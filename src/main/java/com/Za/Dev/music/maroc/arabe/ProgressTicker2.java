/*
 * Runs a task repeatedly on a Handler every interval milliseconds, 500 by default, from start
 * until stop. TickRunnable re-posts itself after each run, and stop removes it from the queue.
 */
package com.Za.Dev.music.maroc.arabe;

import android.os.Handler;

public final class ProgressTicker2 
{
	Runnable tickRunnable;
	Runnable task;
	Handler handler;
	int interval = 500;
	
	public ProgressTicker2(Runnable task)
	{
		if(task != null) 
		{
			this.task = task;
			this.tickRunnable = new TickRunnable(this);
		}
		
		// new Handler() binds to the constructing thread's Looper, so the ticker must be created
		// on a thread that has one.
		handler = new Handler();
	}    
	
	public void start() 
	{
		// The running flag stops a second start from posting a duplicate tick chain.
		if (running) return;
		
		handler.postDelayed(tickRunnable, interval);
		running = true;
	}

	public void stop() 
	{
		handler.removeCallbacks(tickRunnable);
		running = false;
	}    

	private boolean running;
}
