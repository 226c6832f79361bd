/*
 * Declares a keyed cache whose get can throw a checked exception type E.
 */
package com.quanoren.commons.cache;

public interface KeyCache<K,V,E extends Exception> {
   public V get(K key) throws E; 
   public void invalidate(K key);  
   public V getIfCached(K key);
}
