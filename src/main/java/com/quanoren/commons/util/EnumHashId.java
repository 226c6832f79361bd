package com.quanoren.commons.util;

public interface EnumHashId {
    
    /**
     * A unique int identifier for each enum instance. A given instance will always
     * yield the same id.
     */
    int getId();
}
