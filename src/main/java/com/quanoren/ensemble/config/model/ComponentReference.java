package com.quanoren.ensemble.config.model;

import java.io.Serializable;
import java.util.UUID;

/**
 * A reference from one component to another, by the UUID of the referenced component.
 */
public class ComponentReference implements Serializable {

    private static final long serialVersionUID = 42L;

    private final UUID uuid;

    public ComponentReference(final UUID uuid) {
        this.uuid = uuid;
    }

    /**
     * @return the UUID of the referenced component
     */
    public UUID getUuid() {
        return this.uuid;
    }
}
