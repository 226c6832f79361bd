package com.quanoren.commons.version;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.quanoren.commons.exception.Exceptions;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Base TypeAdapterFactory that builds TypeAdapters that understand api versions. If an object is to be read differently based
 * on API version then the class should provide a public static method, named by {@link #getClassMethodName()}, that takes the
 * API version and returns the class to parse into. This TypeAdapterFactory will verify method existence and call that method
 * for the factory's api version.
 *
 * @param <K> the API version enum in use
 */
public abstract class VersionedGsonTypeAdapterFactory<K extends Enum<K> & VersionKey<K>>
        implements TypeAdapterFactory {
    private final Class<K> versionClazz;
    private final K apiVersion;

    protected VersionedGsonTypeAdapterFactory(K apiVersion, Class<K> clazz) {
        this.versionClazz = clazz;
        this.apiVersion = apiVersion;
    }

    protected abstract String getClassMethodName();

    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
        @SuppressWarnings("unchecked")
        Class<T> clazz = (Class<T>) type.getRawType();
        try {
            Method method = clazz.getMethod(getClassMethodName(), versionClazz);
            if (method != null) {
                return new VersionedJsonTypeAdapter<T>(gson, apiVersion, clazz, method);
            } else {
                return null;
            }
        } catch (NoSuchMethodException e) {
            return null;
        }
    }

    protected class VersionedJsonTypeAdapter<T> extends TypeAdapter<T> {
        private final Gson gson;
        private final K apiVersion;
        private final Class<T> clazz;
        private final Method method;

        public VersionedJsonTypeAdapter(Gson gson, K apiVersion, Class<T> clazz, Method method) {
            this.gson = gson;
            this.apiVersion = apiVersion;
            this.clazz = clazz;
            this.method = method;
        }

        @Override
        public void write(JsonWriter out, T value) throws IOException {
            getAdapter(clazz).write(out, value);
        }

        @Override
        public T read(JsonReader in) throws IOException {
            // Pick the class to parse into based on version.
            Class<? extends T> c = clazz;
            try {
                c = (Class<? extends T>) method.invoke(null, apiVersion);
            } catch (IllegalAccessException e) {
                handleCheckedException(e);
            } catch (InvocationTargetException e) {
                handleCheckedException(e);
            }

            return getAdapter(c).read(in);
        }

        private TypeAdapter<T> getAdapter(Class<?> clazz) {
            return (TypeAdapter<T>) gson.getDelegateAdapter(VersionedGsonTypeAdapterFactory.this, TypeToken.get(clazz));
        }
    }

    // Rethrows unchecked exceptions and IOExceptions as they are; wraps anything else in an IOException.
    private void handleCheckedException(Exception e) throws IOException {
        Exceptions.unwrapUnchecked(e); // no op if not unchecked
        // TODO How to handle this general exception condition
        Exceptions.unwrap(e, IOException.class);
        throw new IOException(e);
    }
}
