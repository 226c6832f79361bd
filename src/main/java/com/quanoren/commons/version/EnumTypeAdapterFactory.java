/*
 * Gson asks the factory about each type it meets. The factory answers only for concrete enum
 * types, with an adapter that writes a constant's name and reads it back through
 * EnumHelper.checkedValueOf. JSON null maps to a null enum and back.
 */
package com.quanoren.commons.version;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.quanoren.commons.exception.InvalidEnumException;
import com.quanoren.commons.util.EnumHelper;

import java.io.IOException;

/**
 * Writes enums by their constant names and reads them back strictly: a name the enum does not know (for instance one
 * written by another version) fails the parse instead of turning into null.
 */
public class EnumTypeAdapterFactory implements TypeAdapterFactory {

    @Override
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
        Class<? super T> rawType = type.getRawType();
        // Returning null tells Gson the factory does not handle this type, so Gson asks the next
        // factory. Enum itself is refused because it has no constants to look up.
        if (!Enum.class.isAssignableFrom(rawType) || rawType == Enum.class) {
            return null;
        }
        // A constant with its own body is an anonymous subclass for which isEnum() is false. Its
        // superclass is the declaring enum, whose constants the name lookup needs.
        if (!rawType.isEnum()) {
            // constant with a body
            rawType = rawType.getSuperclass();
        }
        // A raw adapter is built because T cannot be shown to be bounded by Enum here, hence the
        // unchecked cast.
        return (TypeAdapter<T>) new EnumTypeAdapter(rawType);
    }

    private static class EnumTypeAdapter<E extends Enum<E>> extends TypeAdapter<E> {
        private final Class<E> enumClass;

        EnumTypeAdapter(Class<E> enumClass) {
            this.enumClass = enumClass;
        }

        @Override
        public void write(JsonWriter out, E value) throws IOException {
            out.value(value == null ? null : value.name());
        }

        @Override
        public E read(JsonReader in) throws IOException {
            // The null token must be consumed explicitly, since nextString does not accept it.
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                return null;
            }
            try {
                return EnumHelper.checkedValueOf(enumClass, in.nextString());
            } catch (InvalidEnumException e) {
                // JsonParseException is unchecked, so it passes through Gson to the caller of
                // fromJson.
                throw new JsonParseException(e);
            }
        }
    }
}
