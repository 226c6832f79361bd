package com.quanoren.commons.cache;

public interface ExpirationController<K, V>
{
	/**
	 * This method is invoked by {@link ExpiringMap} so that decicion of whether or not
	 * the passed entry should be removed can be taken
	 * 
	 * @param key
	 *            the value's key
	 * @param value
	 *            the value
	 * @return whether or not the passed entry has expired
	 */
	boolean shouldExpire(K key,
	                     V value);
}
