/*
 * Keeps connected targets keyed by host and port, and prunes them each minute on a daemon timer,
 * starting one minute after construction. A sweep drops any target with an alive count of 10 or
 * less and resets the rest to 0.
 */
package com.velraria.discovery.core;

import com.velraria.discovery.model.Target;
import java.util.Collection;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

public class TargetRegistry
{
	ConcurrentHashMap<String, Target> targets = new ConcurrentHashMap<String, Target>();

	public TargetRegistry()
	{
		scheduleCleanup();
	}

	private void scheduleCleanup()
	{
		Timer t = new Timer(true);
		t.schedule(new TimerTask()
		{
			@Override
			public void run()
			{
				Logger.info("### Target Clean ###");
				Iterator<java.util.Map.Entry<String, Target>> iterator = targets.entrySet().iterator();
				while (iterator.hasNext())
				{
					java.util.Map.Entry<String, Target> entry = iterator.next();
					// A new target starts at 10, so one keep-alive before the first sweep keeps it
					// (11); after a reset it needs 11 keep-alives before the next sweep.
					if (entry.getValue().getAliveCount() <= 10)
					{
						iterator.remove();
						Logger.info("remove target " + entry.getKey());
					}
					else
					{
						entry.getValue().resetAliveCount();
					}
				}
			}
		}, 60 * 1000, 60 * 1000);

	}

	public void add(Target target)
	{
		this.targets.put(target.getKey(), target);
	}

	public void remove(Target target)
	{
		this.targets.remove(target.getKey());
	}

	public void feed(Target target)
	{
		Target known = this.targets.get(target.getKey());
		if (known != null)
		{
			known.incrementAliveCount();
			Logger.info("feed " + known.getKey() + " " + known.getAliveCount());
		}
	}

	public Collection<Target> getTargets()
	{
		return this.targets.values();
	}
}
