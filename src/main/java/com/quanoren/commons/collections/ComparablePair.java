/*
 * A Pair with a natural ordering: pairs compare by left value, and by right value only when the
 * left values are equal.
 */
package com.quanoren.commons.collections;

import com.google.common.collect.ComparisonChain;

public class ComparablePair<L extends Comparable<L>, R extends Comparable<R>>
	extends Pair<L, R>
	implements Comparable<ComparablePair<L, R>> {

	public static <L extends Comparable<L>, R extends Comparable<R>> ComparablePair<L, R> create(L left, R right) {
		return new ComparablePair<L, R>(left, right);
	}

	protected ComparablePair(L left, R right) {
		super(left, right);
	}

	@Override
	public int compareTo(ComparablePair<L, R> o) {
		// For example, (1, 9) sorts before (2, 0), and (1, 3) sorts before (1, 4).
		return ComparisonChain.start()
			.compare(getLeft(), o.getLeft())
			.compare(getRight(), o.getRight())
			.result();
	}
}
