package com.quanoren.commons.exception;

import com.google.common.base.Throwables;

public class Exceptions {

	/**
	 * Rethrows the underlying cause of the given throwable if its an instance
	 * of exceptionType
	 *
	 * @param <T>
	 * @param t
	 * @param exceptionType
	 * @throws T
	 */
	@SuppressWarnings("unchecked")
	public static <T extends Throwable> void unwrap(Throwable t, Class<T> exceptionType) throws T {
		Throwable cause = t.getCause();
		
		Throwables.propagateIfInstanceOf(cause, exceptionType);
	}
	
	/**
	 * Unwraps a throwable and rethrows the unchecked cause
	 * if its possible
	 *  
	 * @param t
	 */
	public static void unwrapUnchecked(Throwable t) {
		Throwables.propagateIfPossible(t.getCause());
	}
	
	/**
	 * Rethrows the underlying causes of the given throwable if any
	 * of them are an instance of exceptionType
	 *
	 * @param <T>
	 * @param t
	 * @param exceptionType
	 * @throws T
	 */
	@SuppressWarnings("unchecked")
	public static <T extends Throwable> void unwrapDeep(Throwable t, Class<T> exceptionType) throws T {
		Throwable cause = t.getCause();
		while (cause != null) {
			Throwables.propagateIfInstanceOf(cause, exceptionType);
			cause = cause.getCause();
		}
	}
	
}
