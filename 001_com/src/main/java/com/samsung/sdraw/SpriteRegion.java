package com.samsung.sdraw;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Singleton that drains queued sprites on a background thread
 */
public class SpriteRegion
{
	protected ConcurrentLinkedQueue queue = null;
	protected boolean running = false;
	
	/**
	 * Package-private so that getInstance's holder is the usual way in; the holder class creates
	 * the instance on first use.
	 */
	SpriteRegion()
	{
		queue = new ConcurrentLinkedQueue();
	}
	
	private static class SingletonHolder
	{
		static final SpriteRegion INSTANCE = new SpriteRegion();
	}
	
	public static SpriteRegion getInstance()
	{
		return SingletonHolder.INSTANCE;
	}
	
	/**
	 * Adds a sprite to the processing queue and starts a draining
	 * thread if none is running
	 * 
	 * @param sprite
	 *            the sprite that is going to be processed
	 */
	public void addSprite(bl sprite)
	{
		this.queue.add(sprite);
		
		// The running check and the flag set on the worker thread are not atomic, so two calls
		// close together may each start a thread.
		if (this.running == false)
		{
			Thread thread = new Thread(new Runnable()
			{
				public void run()
				{
					drainQueue();
				}
			});
			
			thread.start();
		}		
	}
		
	/**
	 * Drain the queue.
	 * This method will run as long as there are Sprites enqueued.
	 */
	final void drainQueue()
	{
		// Sets running on every pass and clears it only once poll returns null, so the loop ends
		// when the queue is empty.
		do
		{
			this.running = true;
			
			bl sprite = (bl) this.queue.poll();
			
			if (sprite == null)
			{
				break;
			}
		} while (true);
		
		this.running = false;
	}
	
}
