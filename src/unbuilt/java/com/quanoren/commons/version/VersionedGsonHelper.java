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
 * This is a helper class for JSON serialization that maintains Gson references for each version of an API that uses
 * JSON. This enables the JSON for an API to change for backward compatibility purposes.
 * 
 *
 * @param <V> the version enumeration
 */
public class VersionedGsonHelper<V extends Enum<V> & VersionKey<V>> {

    /* V = the enum that maintains the version mapping. */

    private final V latestApiVersion;
    private final Map<V, Gson> apiVersionToGsonMap;

    /**
     * Constructs a Gson container based on your factory.
     * 
     * @param factoryBuilder
     *            the builder for a VerisonedGsonTypeAdapterFactory
     * @param clazz
     *            the enum of the versions
     */
    public VersionedGsonHelper(VersionedGsonTypeAdapterFactoryBuilder<V> factoryBuilder, Class<V> clazz) {
        this(factoryBuilder, clazz, false);
    }
    
    /**
     * Constructs a Gson container based on your factory.
     * 
     * @param factoryBuilder
     *            the builder for a VerisonedGsonTypeAdapterFactory
     * @param clazz
     *            the enum of the versions
     * @param prettyPrint
     *            whether or not the JSON output should be pretty printed
     */
    public VersionedGsonHelper(VersionedGsonTypeAdapterFactoryBuilder<V> factoryBuilder, Class<V> clazz, boolean prettyPrint) {
        apiVersionToGsonMap = new EnumMap<>(clazz);
        
        V latestApiVersion = null;
        for (V apiVersion : clazz.getEnumConstants()) {
            // Track the greatest version so callers can look up the latest one
            if (latestApiVersion == null) {
                latestApiVersion = apiVersion;
            } else if (((VersionKey<V>)apiVersion).isGreaterThanOrEqualTo(latestApiVersion)) {
                latestApiVersion = apiVersion;
            }
            
            GsonBuilder gb = new GsonBuilder();
            if(prettyPrint){
                gb.setPrettyPrinting();
            }
            gb.registerTypeAdapterFactory(factoryBuilder.build(apiVersion));
            gb.registerTypeAdapterFactory(new EnumTypeAdapterFactory());
            gb.registerTypeAdapterFactory(new SubClassTypeAdapterFactory());
            Gson gson = gb.create();
            apiVersionToGsonMap.put(apiVersion, gson);
        }
        this.latestApiVersion = latestApiVersion;
    }
    
    /**
     * Latest version
     * 
     * @return the latest version
     */
    public V getLatestVersion() {
        return latestApiVersion;
    }
    
    /**
     * Skin for version specific Gson based on an apiVersion
     * 
     * This will check for errors and if UnsupportedVersionExceptions were possibly thrown, 
     * we throw the correct exception instead of the JsonParseException
     * 
     * @param apiVersion
     *            The api version for requested Gson
     * @param json
     *            The JSON data
     * @param classOfT
     *            The type of the Object that will be created from the JSON
     * @return target type, parsed and created
     * @throws UnsupportedVersionException
     *             throws this instead of JsonParseException when error occurred as a causal trait of
     *             UnsupportedVersionException
     */
    public <T> T fromJson(V apiVersion, String json, Class<T> classOfT) throws UnsupportedVersionException {
        try {
            return getGson(apiVersion).fromJson(json, classOfT);
        } catch (JsonParseException e) {
            throwUnsupportedCause(e);
            throw e;
        }
    }

    /**
     * Skin for version specific Gson based on an apiVersion
     * 
     * This will check for errors and if UnsupportedVersionExceptions were possibly thrown, 
     * we throw the correct exception instead of the JsonParseException
     * 
     * @param apiVersion
     *            The api version for requested Gson
     * @param json
     *            The JSON data
     * @param typeOfClass
     *            The Type of the Object that will be created from the JSON
     * @return target type, parsed and created
     * @throws UnsupportedVersionException
     *             throws this instead of JsonParseException when error occurred as a causal trait of
     *             UnsupportedVersionException
     */
    public <T> T fromJson(V apiVersion, String json, Type typeOfClass) throws UnsupportedVersionException {
        try {
            return getGson(apiVersion).fromJson(json, typeOfClass);
        } catch (JsonParseException e) {
            throwUnsupportedCause(e);
            throw e;
        }
    }
    
    /**
     * Skin for version specific Gson based on an apiVersion
     * 
     * This will check for errors and if UnsupportedVersionExceptions were possibly thrown, 
     * we throw the correct exception instead of the JsonParseException
     * 
     * @param apiVersion
     *            The api version for requested Gson
     * @param json
     *            The Reader of the JSON data
     * @param classOfT
     *            The type of the Object that will be created from the JSON
     * @return target type, parsed and created
     * @throws UnsupportedVersionException
     *             throws this instead of JsonParseException when error occurred as a causal trait of
     *             UnsupportedVersionException
     */
    public <T> T fromJson(V apiVersion, Reader json, Class<T> classOfT) throws UnsupportedVersionException {
        try {
            return getGson(apiVersion).fromJson(json, classOfT);
        } catch (JsonParseException e) {
            throwUnsupportedCause(e);
            throw e;
        }
    }

    /**
     * Get the gson based on the apiVersion
     * 
     * @param apiVersion
     *            the version of your api
     * @return the gson
     */
    public <T> Gson getGson(V apiVersion) {
        Preconditions.checkNotNull(apiVersion);
        Gson gson = apiVersionToGsonMap.get(apiVersion);
        return gson;
    }
    
    private void throwUnsupportedCause(JsonParseException e) throws UnsupportedVersionException {
        Exceptions.unwrapDeep(e, UnsupportedVersionException.class);
    }
    
}
