// Stand-in for the Bukkit server API: only what MonsterVote calls. Not a Bukkit implementation.
package org.bukkit.scheduler;

import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicInteger;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler
{
	private final Executor mainThread;			// the server's main thread
	private final AtomicInteger lastTaskId = new AtomicInteger();

	public BukkitScheduler( Executor mainThread)
	{
		this.mainThread = mainThread;
	}

	/**
	 * Runs the task on the server's main thread, after what is queued there
	 */
	public int scheduleSyncDelayedTask( JavaPlugin plugin, Runnable task)
	{
		// The plug-in is ignored; Bukkit refuses tasks from disabled plug-ins.
		mainThread.execute( task);
		return lastTaskId.incrementAndGet();
	}
}
