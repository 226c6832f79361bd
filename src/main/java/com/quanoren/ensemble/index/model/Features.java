/*
 * The contract for items that expose both a name and a display name.
 */
package com.quanoren.ensemble.index.model;

public interface Features {
    String getName();

    String getDisplayName();
}
