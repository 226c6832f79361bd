package com.quanoren.commons.version;

import com.quanoren.commons.collections.Pair;
import com.quanoren.commons.exception.InvalidInputException;

import java.lang.reflect.Type;

/**
 * Wrapper class used to perform versioned JSON I/O when storing objects. Version can be any VersionKey, most likely a
 * com.quanoren.commons.version.Version object (by contract an immutable Version object). Subclasses must implement
 * "toString" and parse. Note that this is not meant to be a generic Version aware container. It is applicable to certain
 * cases where we want to write out JSON for an object that will be stored for a considerable time. This wrapper is as an
 * adapter that captures the version and passes it to any versioned JSON serializer that may be configured.
 * 
 * 
 * @param <V> key of version (see comments about immutability)
 * @param <T> contained object
 */
public abstract class StoredVersion<V extends VersionKey<V>, T> {
    public final V version;
    public final T object;

    public StoredVersion(V version, T object) {
        this.version = version;
        this.object = object;
    }

    /**
     * @return prefix to be added to serialized JSON in toString() and used by deserializers
     */
    public static <V extends VersionKey<V>> String versionPrefix(V version) {
        return version.getVersionString() + " ";
    }

    @Override
    public abstract String toString();

    /**
     * Serialize to a string that may be parsed with serializer. Prefix with version.
     * 
     * @param parser
     * @return
     */
    public String toString(StoredJsonParser<V> parser) {
        return (versionPrefix(version) + parser.toJson(version, object));
    }

    protected static <V, T> Pair<V, T> parse(String storedVersion, VersionParser<V> versionParser,
            StoredJsonParser<V> jsonParser, Class<T> classOfT)
            throws UnsupportedVersionException, InvalidInputException {
        String[] values = split(storedVersion);
        V version = versionParser.parse(values[0]);
        return Pair.create(version, jsonParser.parse(version, values[1], classOfT));
    }

    protected static <V, T> Pair<V, T> parse(String storedVersion, VersionParser<V> versionParser,
            StoredJsonParser<V> jsonParser, Type typeOfClass)
            throws UnsupportedVersionException, InvalidInputException {
        String[] values = split(storedVersion);
        V version = versionParser.parse(values[0]);
        T obj = jsonParser.parse(version, values[1], typeOfClass);
        return Pair.create(version, obj);
    }

    private static String[] split(String raw) throws InvalidInputException {
        String[] values = raw.split(" ", 2);
        if (values.length != 2) {
            throw new InvalidInputException("Input " + raw + " did not have correct format");
        }
        return values;
    }
}
