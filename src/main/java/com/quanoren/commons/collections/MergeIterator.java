/*
 * Merges input iterators by making them leaves of a binary tree whose interior nodes each hold the
 * value they will hand up next. An interior node chooses between its children's heads with the
 * Merger, which may use the KeyExtractor. With the defaults the smaller key wins and ties go to
 * the left child, so ascending inputs give ascending output. A null head marks exhaustion at every
 * level, so input elements must not be null. The object is its own iterator.
 */
package com.quanoren.commons.collections;

import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Provide a merged view of a collection of iterators, picking each next element
 * from the heads of the inputs with a tie resolver.
 */

public class MergeIterator<E> implements Iterator<E>, Iterable<E> {
	@SuppressWarnings("unchecked")
	public MergeIterator(Collection<? extends Iterator<E>> inputIterators)
	throws NoInputIteratorsException {
		// The defaults use each element itself as its key, so elements must implement Comparable;
		// the cast adapts the single shared wildcard resolver to E.
		this(inputIterators, DEFAULT_KEY_EXTRACTOR, (Merger<E>) DEFAULT_TIE_RESOLVER);
	}

	public static <E> MergeIterator<E> create(Collection<? extends Iterator<E>> iterators, final Comparator<? super E> comparator)
		throws NoInputIteratorsException {
		return new MergeIterator<E>(iterators, DEFAULT_KEY_EXTRACTOR, new Merger<E>(){
			@Override
			public E merge(KeyExtractor keyExtractor, MergeIterator<E>.Element e1, MergeIterator<E>.Element e2) {
				// As with the default resolver, <= gives ties to the left subtree.
				return comparator.compare(e1.peek(),e2.peek())<=0 ? e1.next() : e2.next();
			}});
	}
	
	@SuppressWarnings("unchecked")
	public MergeIterator(Collection<? extends Iterator<E>> inputIterators, KeyExtractor keyExtractor)
	throws NoInputIteratorsException {
		this(inputIterators, keyExtractor, (Merger<E>) DEFAULT_TIE_RESOLVER);
	}
	
	public MergeIterator(Collection<? extends Iterator<E>> inputIterators, Merger<E> tieResolver)
		throws NoInputIteratorsException {
		this(inputIterators, DEFAULT_KEY_EXTRACTOR, tieResolver);
	}
	
	public MergeIterator(Collection<? extends Iterator<E>> inputIterators, KeyExtractor keyExtractor, Merger<E> tieResolver)
		throws NoInputIteratorsException {
		this.keyExtractor = keyExtractor;
		this.tieResolver = tieResolver;
		
		// An empty collection is rejected here because buildTree would otherwise call remove on an
		// empty deque.
		if (inputIterators.isEmpty()) {
			throw new NoInputIteratorsException();
		}
		
		root = buildTree(inputIterators);
	}
	
	@Override
	public boolean hasNext() {
		return root().peek() != null;
	}
	
	@Override
	public E next() {
		if (!hasNext()) {
			throw new NoSuchElementException(getClass().getName() + " is out of data.");
		}
		return root().next();
	}
	
	@Override
	public void remove() {
		throw new UnsupportedOperationException();
	}
	
	@Override
	public Iterator<E> iterator() {
		// All iteration state lives in this object, so a second iterator could not start fresh and
		// is refused.
		if (iterator != null) {
			throw new IllegalStateException("Iterator already retrieved");
		}
		
		this.iterator = this;
		return this;
	}
	
	private Element buildTree(Collection<? extends Iterator<E>> inputIterators) {
		ArrayDeque<Element> elements = new ArrayDeque<Element>(inputIterators.size());	//	Make a first pass to add all of the Iterators to the working list.
		for (Iterator<E> iterator : inputIterators) {
			elements.add(this.new InputElement(iterator));
		}
		
		//	Now combine the elements into a tree.
		while (elements.size() > 1) {
			// Pairs the two oldest entries and queues the result, which keeps the tree near
			// balanced. With inputs A, B, C the queue goes from [A, B, C] to [C, (A, B)] to the
			// root (C, (A, B)), so on ties C wins over A and B.
			elements.add(this.new InteriorElement(elements.remove(), elements.remove()));
		}
		
		return elements.remove();
	}
	
	private Element root() {
		return root;
	}
	
	public abstract class Element {
		public abstract E peek();
		
		public abstract E next();
	}
	
	private class InputElement extends Element {
		@Override
		public E peek() {
			return current;
		}
		
		@Override
		public E next() {
			final E output = current;
			if (iterator.hasNext()) {
				current = iterator.next();
			} else {
				current = null;
			}
			
			return output;
		}
		
		public InputElement(Iterator<E> iterator) {
			this.iterator = iterator;
			// The first value is pulled eagerly so that peek can answer without touching the
			// iterator.
			this.current = iterator.hasNext() ? iterator.next() : null;
		}
		
		private final Iterator<E> iterator;
		private E current;
	}
	
	private class InteriorElement extends Element {
		public InteriorElement(Element left, Element right) {
			this.leftElement = left;
			this.rightElement = right;
		}
		
		@Override
		public E peek() {
			// The first peek runs next once to load content and discards the null it returns.
			// Parents always peek before calling next, so every node is primed before its first
			// next.
			if (!primed) {
				next();
				primed = true;
			}
			
			return content;
		}
		
		@Override
		public E next() {
			// Returns the held value and refills from the children, so content stays one step
			// ahead of the caller.
			final E output = content;
			
			final E left = leftElement.peek();
			final E right = rightElement.peek();
			
			if (left == null && right == null) {
				content = null;
			} else if (left == null) {
				content = rightElement.next();
			} else if (right == null) {
				content = leftElement.next();
			} else {
				// The merger must take exactly one child's head with next and return it; the other
				// head stays for later comparisons.
				content = tieResolver.merge(keyExtractor, leftElement, rightElement);
			}
			
			return output;
		}
		
		private final Element leftElement;
		private final Element rightElement;
		
		private boolean primed = false;
		private E content;
	}
	
	/**
	 * An exception thrown when the caller passes an empty Collection of Iterators.
	 */
    
	public static class NoInputIteratorsException extends Exception {
		public NoInputIteratorsException() {
			super("Empty collection of iterators passed to MergeIterator.");
		}
	}
	
	public static interface Merger<E> {
		E merge(KeyExtractor keyExtractor, MergeIterator<E>.Element e1, MergeIterator<E>.Element e2);
	}
	
	public static interface KeyExtractor {
		Comparable<?> key(Object obj);
	}
	
	private static final KeyExtractor DEFAULT_KEY_EXTRACTOR = new KeyExtractor() {
		@SuppressWarnings("rawtypes")
		@Override
		public Comparable<?> key(Object element) {
			return (Comparable)element;
		}
	};
	
	private static final Merger<?> DEFAULT_TIE_RESOLVER = new Merger<Object>() {
		@SuppressWarnings({ "unchecked", "rawtypes" })
		@Override
		public Object merge(KeyExtractor keyExtractor, MergeIterator<Object>.Element e1, MergeIterator<Object>.Element e2) {
			Comparable e1Key = keyExtractor.key(e1.peek());
			Comparable e2Key = keyExtractor.key(e2.peek());
			
			return e1Key.compareTo(e2Key) <= 0 ? e1.next() : e2.next();
		}};

	
	private final Element root;
	private final KeyExtractor keyExtractor;
	private final Merger<E> tieResolver;
	
	private Iterator<E> iterator;
}
