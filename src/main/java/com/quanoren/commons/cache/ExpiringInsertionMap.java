/*
 * An ExpiringMap variant that answers false to useAccessOrder, which the class comment calls
 * insertion-order access. Instances come only from the static create factory, because the
 * constructor is private. Every argument is passed unchanged to the ExpiringMap constructor.
 */
package com.quanoren.commons.cache;

/**
 * {@link ExpiringMap} which forces an insertion order access approach
 * 
 */
public class ExpiringInsertionMap<K, V>
	extends ExpiringMap<K, V>
{
	/**
	 * Return an {@linkplain ExpiringInsertionMap} instance {@link Map} implementation
	 */
	public static <K, V> ExpiringInsertionMap<K, V> create(String name,
	                                                       int maxSize,
	                                                       int initialSize,
	                                                       long evictionTimeMillis,
	                                                       ExpirationListener<K, V> listener)
	{
		return new ExpiringInsertionMap<K, V>(name, maxSize, initialSize, evictionTimeMillis, listener);
	}

	/**
	 * Being private, this constructor also stops other classes from extending this map.
	 */
	private ExpiringInsertionMap(String name,
	                             int maxSize,
	                             int initialSize,
	                             long evictionTimeMillis,
	                             ExpirationListener<K, V> listener)
	{
		super(name, maxSize, initialSize, evictionTimeMillis, listener);
	}

	@Override
	protected boolean useAccessOrder()
	{
		// The class comment links false to insertion order, so reads do not move entries.
		return false;
	}
}
