/*
 * Splits a collection into consecutive pages of at most pageSize items. pageThrough returns an
 * Iterable whose iterators each walk a private copy of the items and return read-only subList
 * views of it.
 */
package com.quanoren.commons.collections;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class CollectionPager<T> implements Iterable<List<T>> {
	private final List<T> items;
	private final int pageSize;
	
	private CollectionPager(Collection<T> items, int pageSize) {
		Preconditions.checkArgument(pageSize>0);
		// Copying means later changes to the caller's collection do not reach the pages.
		this.items = Lists.newArrayList(items);
		this.pageSize = pageSize;
	}
	
	@Override
	public Iterator<List<T>> iterator() {
		return new Iterator<List<T>>() {
			private int lastIndex=0;

			@Override
			public boolean hasNext() {
				return lastIndex < items.size();
			}

			@Override
			public List<T> next() {
				final int startIndex = lastIndex;
				// For 5 items and pageSize 2, the pages span indices 0-2, 2-4 and 4-5, and the
				// last page is short.
				lastIndex = Math.min(startIndex+pageSize, items.size());
				
				return Collections.unmodifiableList(items.subList(startIndex, lastIndex));
			}

			@Override
			public void remove() {
				throw new UnsupportedOperationException();
			}};
	}
	
	public static <T> Iterable<List<T>> pageThrough(Collection<T> items, int pageSize) {
		return new CollectionPager<T>(items, pageSize);
	}
}
