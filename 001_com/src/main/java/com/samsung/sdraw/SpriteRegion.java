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
	public synchronized void addSprite(bl sprite)
	{
		this.queue.add(sprite);
		
		// The running check and the flag set happen under the same lock as the worker's exit
		// check, so only one thread is started at a time.
		if (this.running == false)
		{
			Thread thread = new Thread(new Runnable()
			{
				public void run()
				{
					drainQueue();
				}
			});
			
			this.running = true;
			thread.start();
		}		
	}
		
	/**
	 * Drain the queue.
	 * This method will run as long as there are Sprites enqueued.
	 */
	final void drainQueue()
	{
		// Sets running on every pass and clears it only once poll returns null and the queue is
		// still empty under the lock, so the loop ends when the queue is empty.
		do
		{
			this.running = true;
			
			bl sprite = (bl) this.queue.poll();
			
			if (sprite == null)
			{
				synchronized (this)
				{
					if (this.queue.isEmpty())
					{
						this.running = false;
						break;
					}
				}
			}
		} while (true);
	}
	
}
