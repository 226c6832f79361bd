/*
 * Supplies the type adapter factory for one API version, and VersionedGsonHelper calls it once for
 * each enum constant.
 */
package com.quanoren.commons.version;

public interface VersionedGsonTypeAdapterFactoryBuilder<K extends Enum<K> & VersionKey<K>> {
    VersionedGsonTypeAdapterFactory<K> build(K apiVersion);
}
