/*
 * Gson adapter factory for types annotated with JsonSubClasses. A value is written as a
 * one-property object whose key names its runtime class and whose value is that object in its
 * normal form, such as {"Circle": {...}}. Reading takes the key, finds the listed class with that
 * name and reads the value with that class. Names come from JsonSubClassName or else the simple
 * class name, and other types get null so that Gson falls back to its other adapters.
 */
package com.quanoren.commons.json;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.Arrays;

public class SubClassTypeAdapterFactory implements TypeAdapterFactory {
    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
        Class<?> clazz = type.getRawType();

        // Only the raw type's own annotation counts.
        JsonSubClasses reference = clazz.getAnnotation(JsonSubClasses.class);

        if (reference != null) {
            return new SubClassTypeAdapter<T>(gson, reference.value());
        }

        return null;
    }

    protected class SubClassTypeAdapter<T> extends TypeAdapter<T> {
        private final Gson    gson;
        private final Class<?>[] classes;

        public SubClassTypeAdapter(Gson gson, Class<?>[] classes) {
            super();
            this.gson = gson;
            this.classes = classes;
        }

        @Override
        public void write(JsonWriter out, T value) throws IOException {
            if (value == null) {
                out.nullValue();
                return;
            }

            out.beginObject();

            @SuppressWarnings("unchecked")
            Class<T> clazz = (Class<T>) value.getClass();

            // The key comes from the runtime class without checking the listed classes, while read
            // accepts only listed names.
            out.name(getName(clazz));
            getAdapter(clazz).write(out, value);

            out.endObject();

        }

        @Override
        public T read(JsonReader in) throws IOException {
            if (JsonToken.NULL == in.peek()) {
                in.nextNull();
                return null;
            }

            T obj = null;
            in.beginObject();
            // Only the first property is read, and endObject fails if more properties follow.
            String name = in.nextName();
            // The first listed class with a matching name wins.
            for (Class<?> clazz : classes) {
                if (name.equals(getName(clazz))) {
                    obj = getAdapter(clazz).read(in);
                    break;
                }
            }
            // A JSON null payload also lands here, because a null result cannot be told apart from
            // no match.
            if (obj == null) {
                throw new JsonParseException("Could not find class with name " + name + " in references " + Arrays.toString(classes));
            }
            in.endObject();
            return obj;
        }

        private TypeAdapter<T> getAdapter(Class<?> clazz) {
            @SuppressWarnings("unchecked")
            TypeAdapter<T> adapter = (TypeAdapter<T>) gson.getDelegateAdapter(SubClassTypeAdapterFactory.this, TypeToken.get(clazz));
            return adapter;
        }

        private String getName(Class<?> clazz) {
            String name;
            JsonSubClassName referenceName = clazz.getAnnotation(JsonSubClassName.class);
            if (referenceName != null) {
                name = referenceName.value();
            } else {
                name = clazz.getSimpleName();
            }
            return name;
        }
    }
}
