/*
 * Counts updates and samples their values into a supplied reservoir, exposing both as Counting and
 * Sampling; QueueReporter reads both when it sends job durations.
 */
package com.quanoren.ensemble.metrics;

import com.codahale.metrics.Counting;
import com.codahale.metrics.Metric;
import com.codahale.metrics.Reservoir;
import com.codahale.metrics.Sampling;
import com.codahale.metrics.Snapshot;

import java.util.concurrent.atomic.AtomicLong;

public class HciHistogram implements Metric, Sampling, Counting {

	private final Reservoir reservoir;

	private final AtomicLong count;

	public HciHistogram(final Reservoir reservoir) {
		this.reservoir = reservoir;
		this.count = new AtomicLong();
	}

	/**
	 * Copies src by taking its update count and replaying its snapshot values, so a source with
	 * 1000 updates sampled down to 200 values gives count 1000 but only 200 replays.
	 */
	public HciHistogram(final Reservoir reservoir, final HciHistogram src) {
		this.reservoir = reservoir;
		this.count = new AtomicLong(src.getCount());
		final Snapshot snapShot = src.getSnapshot();
		for (final long val : snapShot.getValues()) {
			reservoir.update(val);
		}
	}

	public void update(final int value) {
		update((long) value);
	}

	public void update(final long value) {
		count.getAndIncrement();
		reservoir.update(value);
	}

	@Override
	public long getCount() {
		return count.longValue();
	}

	@Override
	public Snapshot getSnapshot() {
		return reservoir.getSnapshot();
	}
}
