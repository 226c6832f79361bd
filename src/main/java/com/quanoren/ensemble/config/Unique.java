package com.quanoren.ensemble.config;

import java.util.UUID;

/**
 * Describes an object that is uniquely identified by a UUID.
 */
public interface Unique<T extends Unique<T>> {

    /**
     * @return the UUID of the component
     */
    UUID getUuid();

    T resetUuid();

}
