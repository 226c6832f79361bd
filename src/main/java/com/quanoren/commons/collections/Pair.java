/*
 * Holds two final values of independent types, either of which may be null. equals is not
 * overridden, so two pairs are equal only when they are the same object.
 */
package com.quanoren.commons.collections;

public class Pair<L, R> {

    private final L left;
    private final R right;

    public static <L, R> Pair<L, R> create(L left, R right) {
        return new Pair<L, R>(left, right);
    }

    protected Pair(L left, R right) {
        this.left = left;
        this.right = right;
    }

    public L getLeft() {
        return left;
    }

    public R getRight() {
        return right;
    }
}
