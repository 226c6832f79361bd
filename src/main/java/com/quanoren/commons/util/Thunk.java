/*
 * A unit of work that is run by calling doit, with no arguments or result.
 */
package com.quanoren.commons.util;

public interface Thunk {
     void doit();
}
