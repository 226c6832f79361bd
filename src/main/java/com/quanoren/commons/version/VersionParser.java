package com.quanoren.commons.version;

public interface VersionParser<V> {
    /**
     * @return version associate with String raw, which by contract should be the opposite of
     *         V.getVersionString()
     */
    V parse(String raw);
}
