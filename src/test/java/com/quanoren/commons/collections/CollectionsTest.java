/*
 * Checks the commons collection helpers: MergeIterator merging sorted iterators,
 * BoundedSizeSortedSet capping a sorted set, CollectionPager splitting a list into pages, and
 * LeafIterable yielding the leaves of a tree.
 */
package com.quanoren.commons.collections;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.google.common.collect.ImmutableList;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;

class CollectionsTest {

    @Test
    void mergeIteratorMergesSortedInputs() throws Exception {
        // The empty input is skipped, and elements interleave by natural order across all inputs.
        MergeIterator<Integer> merged = new MergeIterator<>(List.of(List.of(1, 4, 7).iterator(), List.of(2, 5).iterator(),
                List.<Integer>of().iterator(), List.of(3, 6, 8).iterator()));
        assertEquals(List.of(1, 2, 3, 4, 5, 6, 7, 8), ImmutableList.copyOf((Iterable<Integer>) merged));
        assertThrows(NoSuchElementException.class, merged::next);
        // iterator() can be taken once, and copyOf above already took it.
        assertThrows(IllegalStateException.class, merged::iterator);

        // The comparator passed to create replaces natural order, so inputs sorted descending
        // merge descending.
        assertEquals(List.of(3, 2, 1), ImmutableList.copyOf((Iterable<Integer>) MergeIterator.create(
                List.of(List.of(3, 1).iterator(), List.of(2).iterator()), Comparator.<Integer>reverseOrder())));
        // At least one input iterator is required.
        assertThrows(MergeIterator.NoInputIteratorsException.class, () -> new MergeIterator<Integer>(List.of()));
    }

    @Test
    void boundedSizeSortedSetKeepsTheSmallest() {
        BoundedSizeSortedSet<Integer> set = new BoundedSizeSortedSet<>(new TreeSet<>(), 3);
        set.addAll(List.of(5, 1, 4, 2, 3));
        // A bound of 3 keeps the three smallest elements in the set's order.
        assertEquals(List.of(1, 2, 3), ImmutableList.copyOf(set));
        set.add(0);
        set.add(9);
        // 0 pushes out 3, while 9 is above the largest kept element and is dropped.
        assertEquals(List.of(0, 1, 2), ImmutableList.copyOf(set));
    }

    @Test
    void collectionPagerPages() {
        // Pages of 2 over five elements leave a last page of one.
        assertEquals(List.of(List.of(1, 2), List.of(3, 4), List.of(5)),
                ImmutableList.copyOf(CollectionPager.pageThrough(List.of(1, 2, 3, 4, 5), 2)));
        // A page size of zero is refused.
        assertThrows(IllegalArgumentException.class, () -> CollectionPager.pageThrough(List.of(1), 0));
    }

    @Test
    void leafIterableYieldsEachLeafOnce() {
        // d is reachable through both a and b but is yielded once; nodes missing from the map have
        // no children and count as leaves.
        Map<String, List<String>> tree = Map.of("root", List.of("a", "b"), "a", List.of("c", "d"), "b", List.of("d"));
        LeafIterable.ChildrenProvider<String> children = n -> tree.getOrDefault(n, List.of());
        assertEquals(List.of("c", "d"), ImmutableList.copyOf(LeafIterable.create("root", children)));
        // A root without children is its own single leaf.
        assertEquals(List.of("alone"), ImmutableList.copyOf(LeafIterable.create("alone", children)));
    }
}
