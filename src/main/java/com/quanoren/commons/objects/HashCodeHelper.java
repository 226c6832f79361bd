/*
 * Builds a hash code: create seeds it from Arrays.hashCode of its arguments, each hash call folds
 * further values in, order-sensitively, and result returns the total.
 */
package com.quanoren.commons.objects;

import java.util.Arrays;

/**
 * Standardizes the creation of hashCode methods.
 */
public class HashCodeHelper {
	
	public static HashCodeHelper create(final Object... objs) {
		return new HashCodeHelper(objs);
	}
	
    private int hashCode = 1;
    
    private HashCodeHelper(final Object... objs) {
    	hashCode = Arrays.hashCode(objs);
    }
    
    public HashCodeHelper hash(final Object... objs) {
    	for(final Object obj : objs) {
    		hash(obj);
    	}
    	return this;
    }
    
    public HashCodeHelper hash(final Object obj) {
		// Null adds 0; create() seeds 1, so hash(5) then gives 31*1+5 = 36.
		hashCode = 31 * hashCode + (obj==null ? 0 : obj.hashCode());  
		return this;
	}

	public int result() {
    	return hashCode;
	}
}
