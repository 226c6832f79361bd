/*
 * Gives a key cache the key for a value, and loads the value for a key.
 */
package com.quanoren.commons.cache;

public interface ValueLoaderKeyExtractor<K, V, E extends Exception> {

    K extractKey(V value);
    V loadValue(K key) throws E;

}
