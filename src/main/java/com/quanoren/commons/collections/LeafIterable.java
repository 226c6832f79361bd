/*
 * Lazily yields the leaves of a graph reached from a root through a ChildrenProvider, where a leaf
 * is a node whose children collection is empty. Each iterator keeps its own queue and seen set.
 * Since add appends at the tail and pop takes from the head, nodes are visited breadth-first, and
 * a node reached through several parents is queued only once.
 */
package com.quanoren.commons.collections;

import com.google.common.collect.Sets;

import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Deque;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Set;

public class LeafIterable<T> implements Iterable<T> {
	public interface ChildrenProvider<T> {
		Collection<T> getChildren(T element);
	}

	private final T root;
	private final ChildrenProvider<T> childrenProvider;

	private LeafIterable(T root, ChildrenProvider<T> childrenProvider) {
		this.root = root;
		this.childrenProvider = childrenProvider;
	}

	public Iterator<T> leaves() {
		return new LeafIterator();
	}

	@Override
	public Iterator<T> iterator() {
		return leaves();
	}

	public static <T> LeafIterable<T> create(T root, ChildrenProvider<T> childrenProvider) {
		return new LeafIterable<T>(root, childrenProvider);
	}

	private class LeafIterator implements Iterator<T> {
		public LeafIterator() {
			nodes.add(root);
		}

		@Override
		public boolean hasNext() {
			// Internal nodes are consumed by queuing their children, so the loop keeps popping
			// until a leaf turns up or the queue is empty.
			while (nextLeaf == null) {
				if (nodes.isEmpty())
					break;

				T node = nodes.pop();

				boolean isInternalNode = visit(node);
				if (!isInternalNode) {
					nextLeaf = node;
				}
			}

			return nextLeaf != null;
		}

		@Override
		public T next() {
			// Calling next without first calling hasNext still works, because this call runs the
			// search.
			if (nextLeaf == null && !hasNext())
				throw new NoSuchElementException();

			T nextLeaf = this.nextLeaf;
			this.nextLeaf = null;
			return nextLeaf;
		}

		@Override
		public void remove() {
			throw new UnsupportedOperationException("remove not supported");
		}

		private boolean visit(T node) {
			Collection<T> children = childrenProvider.getChildren(node);
			for (T child : children) {
				if (seen.add(child))
					nodes.add(child);
			}

			return !children.isEmpty();
		}

		private final Set<T> seen = Sets.newHashSet();
		private final Deque<T> nodes = new ArrayDeque<T>();
		private T nextLeaf = null;
	}
}
