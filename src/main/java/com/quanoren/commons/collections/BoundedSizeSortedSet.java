/*
 * Wraps a sorted set and, after each add or addAll, removes the greatest elements until at most
 * maxSize remain, so the set keeps its smallest elements.
 */
package com.quanoren.commons.collections;

import com.google.common.collect.ForwardingSortedSet;

import java.util.Collection;
import java.util.SortedSet;

public class BoundedSizeSortedSet<E> extends ForwardingSortedSet<E> {
	@Override
	public boolean add(E element) {
		// The result can be true even when the new element is evicted at once: with maxSize 2 and
		// {1, 3}, adding 5 returns true, then 5 is removed as the last element.
		boolean result = super.add(element);
		checkSize();
		
		return result;
	}

	@Override
	public boolean addAll(Collection<? extends E> elements) {
		boolean result = super.addAll(elements);
		checkSize();
		
		return result;
	}

	private final SortedSet<E> delegate;
	private final int maxSize;

	public BoundedSizeSortedSet(SortedSet<E> delegate, int maxSize) {
		this.delegate = delegate;
		this.maxSize = maxSize;
	}

	@Override
	protected SortedSet<E> delegate() {
		return delegate;
	}

	private void checkSize() {
		while (size() > maxSize) {
			remove(last());
		}
	}
}
