/*
 * A marker interface with no members; IndexManagerFacade uses it to stand for an index.
 */
package com.quanoren.ensemble.index.model;

public interface IndexFacade {
}
