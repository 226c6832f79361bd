package com.quanoren.commons.version;

import com.google.common.base.Preconditions;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.quanoren.commons.exception.Exceptions;
import com.quanoren.commons.json.SubClassTypeAdapterFactory;

import java.io.Reader;
import java.lang.reflect.Type;
import java.util.EnumMap;
import java.util.Map;

/**
 * Helper class to hold Gson objects for supported API versions. A Gson object is constructed for each version in the
 * Enum, using the TypeAdapterFactory built by the factoryBuilder passed into the constructor.
 *
 * @param <V> the enum type to use as version convention
 */
public class VersionedGsonHelper<V extends Enum<V> & VersionKey<V>> {
    private final V latestApiVersion;
    private final Map<V, Gson> apiVersionToGsonMap;

    /**
     * Constructs (initializes) as Gson objects according to the factoryBuilder logic. Constructs and stores a Gson
     * object for each version in the enum.
     *
     * @param factoryBuilder the logic necessary to build each TypeAdapterFactory
     * @param clazz          the version enum class
     */
    public VersionedGsonHelper(VersionedGsonTypeAdapterFactoryBuilder<V> factoryBuilder, Class<V> clazz) {
        this(factoryBuilder, clazz, false);
    }

    public VersionedGsonHelper(VersionedGsonTypeAdapterFactoryBuilder<V> factoryBuilder, Class<V> clazz, boolean prettyPrint) {
        apiVersionToGsonMap = new EnumMap<V, Gson>(clazz);

        V latestApiVersion = null;

        // Create a Gson object for each version.
        for (V apiVersion : clazz.getEnumConstants()) {
            if (latestApiVersion == null) {
                latestApiVersion = apiVersion;
            } else if (apiVersion.isGreaterThanOrEqualTo(latestApiVersion)) {
                latestApiVersion = apiVersion;
            }

            GsonBuilder gb = new GsonBuilder();
            if (prettyPrint) {
                gb.setPrettyPrinting();
            }
            gb.registerTypeAdapterFactory(factoryBuilder.build(apiVersion));
            // Add additional (generic, non-versioned) factories
            gb.registerTypeAdapterFactory(new EnumTypeAdapterFactory());
            gb.registerTypeAdapterFactory(new SubClassTypeAdapterFactory());
            Gson gson = gb.create();
            apiVersionToGsonMap.put(apiVersion, gson);
        }

        this.latestApiVersion = latestApiVersion;
    }

    public V getLatestVersion() {
        return latestApiVersion;
    }

    public <T> T fromJson(V apiVersion, String json, Class<T> classOfT) throws UnsupportedVersionException {
        try {
            return getGson(apiVersion).fromJson(json, classOfT);
        } catch (JsonParseException e) {
            throwUnsupportedCause(e);
            throw e;
        }
    }

    public <T> T fromJson(V apiVersion, String json, Type typeOfClass) throws UnsupportedVersionException {
        try {
            return getGson(apiVersion).fromJson(json, typeOfClass);
        } catch (JsonParseException e) {
            throwUnsupportedCause(e);
            throw e;
        }
    }

    public <T> T fromJson(V apiVersion, Reader json, Class<T> classOfT) throws UnsupportedVersionException {
        try {
            return getGson(apiVersion).fromJson(json, classOfT);
        } catch (JsonParseException e) {
            throwUnsupportedCause(e);
            throw e;
        }
    }

    public Gson getGson(V apiVersion) {
        Preconditions.checkNotNull(apiVersion);
        Gson gson = apiVersionToGsonMap.get(apiVersion);
        return gson;
    }

    // Throw UnsupportedVersionException instead of JsonParseException if specified in chain.
    // Be careful to use this method because it may mask other JsonParseExceptions.
    private void throwUnsupportedCause(JsonParseException e) throws UnsupportedVersionException {
        Exceptions.unwrapDeep(e, UnsupportedVersionException.class);
    }
}
