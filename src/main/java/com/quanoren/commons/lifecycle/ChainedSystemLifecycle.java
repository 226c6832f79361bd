package com.quanoren.commons.lifecycle;

import com.google.common.collect.ImmutableList;
import com.quanoren.commons.util.logging.RISLogger;

import java.util.Collection;
import java.util.logging.Level;

public class ChainedSystemLifecycle implements SystemLifecycle {

	private static final RISLogger log = RISLogger.getLogger();
	
	private final ImmutableList<SystemLifecycle> lifecycles;
	
	/**
	 * Constructs a chain of a single {@link SystemLifecycle}.
	 * @param systemLifecycle the only element in the chain; never null.
	 * @throws NullPointerException when {@code systemLifecycle} is null  
	 */
	public ChainedSystemLifecycle(final SystemLifecycle systemLifecycle) {
		this.lifecycles = ImmutableList.of(systemLifecycle);
	}
	
	/**
	 * Constructs a chain of the specified {@link SystemLifecycle}s in order. The order is from the given
	 * in the arguments, left to right.
	 * @param systemLifecycles the elements that form the chain; no element may be null.
	 * @throws NullPointerException when {@code systemLifecycles} is null or if any element of {@code systemLifecycles} is null
	 */
	public ChainedSystemLifecycle(final SystemLifecycle... systemLifecycles) {
		this.lifecycles = ImmutableList.copyOf(systemLifecycles);
	}

	/**
	 * Constructs a chain of the specified {@link SystemLifecycle}s in order. The order is from the iteration order of the {@code systemLifecycles}.
	 * @param systemLifecycles the elements that form the chain; no element may be null.
	 * @throws NullPointerException when {@code systemLifecycles} is null or if any element of {@code systemLifecycles} is null
	 */
	public ChainedSystemLifecycle(final Collection<SystemLifecycle> systemLifecycles) {
		this.lifecycles = ImmutableList.copyOf(systemLifecycles);
	}
	
	/**
	 * {@inheritDoc}
	 * <p>
	 * This implementation iterates through the chain of lifecycles from first to last and
	 * calls {@link SystemLifecycle#construct()} on each.
	 * @throws SystemLifecycleException if any of the components' {@code construct} methods throw this exception
	 */
	@Override
	public void construct() throws SystemLifecycleException {
		for (final SystemLifecycle sl : lifecycles) {
			log.log(Level.INFO, "Before construct {0}", sl);
			sl.construct();
			log.log(Level.INFO, "After construct {0}", sl);
		}
	}
	
	/**
	 * {@inheritDoc}
	 * <p>
	 * This implementation iterates through the chain of lifecycles from first to last and
	 * calls {@link SystemLifecycle#initialize()} on each.
	 * @throws SystemLifecycleException if any of the components' {@code initialize} methods throw this exception
	 */
	@Override
	public void initialize() throws SystemLifecycleException {
		for (final SystemLifecycle sl : lifecycles) {
			log.log(Level.INFO, "Before initialize {0}", sl);
			sl.initialize();
			log.log(Level.INFO, "After initialize {0}", sl);
		}
	}

	/**
	 * {@inheritDoc}
	 * <p>
	 * This implementation iterates through the chain of lifecycles from first to last and
	 * calls {@link SystemLifecycle#start()} on each.
	 * @throws SystemLifecycleException if any of the components' {@code start} methods throw this exception
	 */
	@Override
	public void start() throws SystemLifecycleException {
		for (final SystemLifecycle sl : lifecycles) { 
			log.log(Level.INFO, "Before start {0}", sl);
			sl.start();
			log.log(Level.INFO, "After start {0}", sl);
		}
	}

	/**
	 * {@inheritDoc}
	 * <p>
	 * This implementation iterates through the chain of lifecycles from last to first and
	 * calls {@link SystemLifecycle#stopping()} on each.
	 */
	@Override
	public void stopping() {
		for (final SystemLifecycle sl : lifecycles.reverse()) {
			log.log(Level.INFO, "Before stopping {0}", sl);
			sl.stopping();
			log.log(Level.INFO, "After stopping {0}", sl);
		}
	}

	/**
	 * {@inheritDoc}
	 * <p>
	 * This implementation iterates through the chain of lifecycles from last to first and
	 * calls {@link SystemLifecycle#stop()} on each.
	 */
	@Override
	public void stop() {
		for (final SystemLifecycle sl : lifecycles.reverse()) {
			log.log(Level.INFO, "Before stop {0}", sl);
			sl.stop();
			log.log(Level.INFO, "After stop {0}", sl);
		}
	}

}
