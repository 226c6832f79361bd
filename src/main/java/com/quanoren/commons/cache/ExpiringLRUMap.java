/*
 * An ExpiringMap variant whose entries are all LRUExpiringEntry objects, each holding its own
 * expiration date. The date is set when the entry is built and set again from
 * calculateExpirationDate on every innerGet that finds the key, so entries that are read stay
 * alive longer. useAccessOrder answers true.
 */
package com.quanoren.commons.cache;

/**
 * {@link ExpiringMap} which takes into account LRU upon removal of entries.
 * 
 */
public class ExpiringLRUMap<K, V>
	extends ExpiringMap<K, V>
{
	/**
	 * Return an {@linkplain ExpiringLRUMap} instance {@link Map} implementation
	 */
	public static <K, V> ExpiringLRUMap<K, V> create(String name,
	                                                 int maxSize,
	                                                 long evictionTimeMillis,
	                                                 ExpirationListener<K, V> listener)
	{
		// The initial size is set to maxSize, so create("c", 100, t, l) starts with size 100.
		return create(name, maxSize, maxSize, evictionTimeMillis, listener);
	}

	/**
	 * Return an {@linkplain ExpiringLRUMap} instance {@link Map} implementation
	 */
	public static <K, V> ExpiringLRUMap<K, V> create(String name,
	                                                 int maxSize,
	                                                 int initialSize,
	                                                 long evictionTimeMillis,
	                                                 ExpirationListener<K, V> listener)
	{
		return new ExpiringLRUMap<K, V>(name, maxSize, initialSize, evictionTimeMillis, listener);
	}

	/**
	 * Being protected, this constructor lets subclasses extend this map.
	 */
	protected ExpiringLRUMap(String name,
	                         int maxSize,
	                         int initialSize,
	                         long evictionTimeMillis,
	                         ExpirationListener<K, V> listener)
	{
		super(name, maxSize, initialSize, evictionTimeMillis, listener);
	}

	@Override
	protected ExpiringEntry createEntry(K key,
	                                    V value)
	{
		// The cast in innerGet holds only because every entry is built here.
		return new LRUExpiringEntry(key, value);
	}

	@Override
	protected LRUExpiringEntry innerGet(K key)
	{
		LRUExpiringEntry existingValue = (LRUExpiringEntry) super.innerGet(key);
		// A missing key returns null and changes no date.
		if (existingValue != null)
		{
			existingValue.updateExpirationDate();
		}
		return existingValue;
	}

	@Override
	protected boolean useAccessOrder()
	{
		return true;
	}

	protected final class LRUExpiringEntry
		extends ExpiringMap<K, V>.ExpiringEntry
	{
		/**
		 * The date is volatile, so a refresh made by one reading thread is seen by other threads
		 * that check expiry.
		 */
		private volatile long expirationDate;

		protected LRUExpiringEntry(K key,
		                           V value)
		{
			super(key, value);
			updateExpirationDate();
		}

		@Override
		public long getExpirationDate()
		{
			return this.expirationDate;
		}

		public void updateExpirationDate()
		{
			// Each call replaces the stored date rather than adding time to it.
			this.expirationDate = calculateExpirationDate();
		}
	}
}
