/*
 * Covers version-aware JSON reading, a stored text form that starts with a version, and `Version`
 * ordering and lookup in text. The local enum `Api` is the version key, and `VersionedGsonHelper`
 * gets `ApiFactory::new` to build a factory for a given version. Each factory names `classFor` as
 * the method that picks the concrete type. The test expects reads at `V1` to give a `Circle` and
 * at `V2` a `Square`, matching what `classFor` returns. `StoredShape` pairs a `Version` with a
 * `Shape` and goes through a parser that ignores the version.
 */
package com.quanoren.commons.version;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParseException;
import com.quanoren.commons.collections.Pair;
import com.quanoren.commons.exception.InvalidInputException;
import com.quanoren.commons.util.GsonHelper;

import java.lang.reflect.Type;

import org.junit.jupiter.api.Test;

class VersionsTest {

    /**
     * Comparisons follow declaration order, so `V0 < V1 < V2`, and the helper must report `V2` as
     * the latest.
     */
    enum Api implements VersionKey<Api> {
        V0, V1, V2;

        public String getVersionString() {
            return name();
        }

        public boolean isGreaterThanOrEqualTo(Api v) {
            return compareTo(v) >= 0;
        }

        public boolean isLessThanOrEqualTo(Api v) {
            return compareTo(v) <= 0;
        }

        public boolean isLessThan(Api v) {
            return compareTo(v) < 0;
        }

        public boolean isGreaterThan(Api v) {
            return compareTo(v) > 0;
        }
    }

    enum Color {
        RED, GREEN
    }

    public static class Shape {
        String name;
        Color color;

        /**
         * `V0` throws, `V1` gives `Circle`, and any other version gives `Square`.
         */
        public static Class<? extends Shape> classFor(Api api) throws UnsupportedVersionException {
            if (api == Api.V0) {
                throw new UnsupportedVersionException("no shapes in " + api);
            }
            return api == Api.V1 ? Circle.class : Square.class;
        }
    }

    public static class Circle extends Shape {
    }

    public static class Square extends Shape {
    }

    /**
     * Binds one factory to one version and names `classFor` as the method that chooses the
     * concrete type.
     */
    static class ApiFactory extends VersionedGsonTypeAdapterFactory<Api> {
        ApiFactory(Api api) {
            super(api, Api.class);
        }

        @Override
        protected String getClassMethodName() {
            return "classFor";
        }
    }

    @Test
    void versionedGsonHelperReadsByVersion() throws Exception {
        VersionedGsonHelper<Api> helper = new VersionedGsonHelper<>(ApiFactory::new, Api.class);
        assertEquals(Api.V2, helper.getLatestVersion());
        String json = "{\"name\":\"s\",\"color\":\"GREEN\"}";
        assertTrue(helper.fromJson(Api.V1, json, Shape.class) instanceof Circle);
        Shape square = helper.fromJson(Api.V2, json, Shape.class);
        assertTrue(square instanceof Square);
        assertEquals(Color.GREEN, square.color);
        // Writing the `Square` back at `V2` gives exactly the input text, so no type marker is
        // added to the JSON.
        assertEquals(json, helper.getGson(Api.V2).toJson(square, Shape.class));

        // At `V0`, `classFor` throws, and the caller sees that exception type.
        assertThrows(UnsupportedVersionException.class, () -> helper.fromJson(Api.V0, json, Shape.class));
        // `PURPLE` is not a `Color` constant, so reading fails with a parse exception.
        assertThrows(JsonParseException.class, () -> helper.fromJson(Api.V2, "{\"color\":\"PURPLE\"}", Shape.class));
    }

    /**
     * Uses the shared `GsonHelper` in both directions whatever the version.
     */
    static final StoredJsonParser<Version> PARSER = new StoredJsonParser<Version>() {
        public <T> T parse(Version v, String json, Class<T> classOfT) {
            return GsonHelper.fromJson(json, classOfT);
        }

        public <T> T parse(Version v, String json, Type typeOfT) {
            return GsonHelper.fromJson(json, typeOfT);
        }

        public String toJson(Version v, Object obj) {
            return GsonHelper.toJson(obj);
        }
    };

    static class StoredShape extends StoredVersion<Version, Shape> {
        StoredShape(Version version, Shape shape) {
            super(version, shape);
        }

        /**
         * Splits the text into a `Version` built by `Version::create` and a `Shape` read by the
         * parser, then wraps the pair.
         */
        static StoredShape parse(String stored) throws UnsupportedVersionException, InvalidInputException {
            Pair<Version, Shape> p = parse(stored, Version::create, PARSER, Shape.class);
            return new StoredShape(p.getLeft(), p.getRight());
        }

        @Override
        public String toString() {
            return toString(PARSER);
        }
    }

    @Test
    void storedVersionParsesAndRejectsInputWithoutAVersion() throws Exception {
        Shape shape = new Shape();
        shape.name = "s";
        String stored = new StoredShape(Version.create("2.1"), shape).toString();
        // The stored form is the version, a space, then the JSON; the unset `color` is left out.
        assertEquals("2.1 {\"name\":\"s\"}", stored);
        StoredShape read = StoredShape.parse(stored);
        assertEquals(Version.create(2, 1), read.version);
        assertEquals("s", read.object.name);
        // Text without a leading version is refused as invalid input.
        assertThrows(InvalidInputException.class, () -> StoredShape.parse("{\"name\":\"s\"}"));
    }

    @Test
    void versionsCompareAndAreFoundInText() {
        // Parts compare as numbers, so 10 beats 9 and `1.10` ranks above `1.9`.
        assertTrue(Version.create("1.10").isGreaterThan(Version.create("1.9")));
        // `1.2` ranks below `1.2.0`, while `1.2.0` equals the version built from 1, 2, 0.
        assertTrue(Version.create("1.2").isLessThan(Version.create("1.2.0")));
        assertEquals(0, Version.create("1.2.0").compareTo(Version.create(1, 2, 0)));
        // `find` takes the dotted number and leaves out the `-rc1` suffix.
        assertEquals(Version.create("2.3.4"), Version.find("build 2.3.4-rc1"));
        // The leading `v` is skipped, and `getMajorMinor` gives `2.3`.
        assertEquals("2.3", Version.find("v2.3.4").getMajorMinor());
        assertNull(Version.find("no version here"));
    }
}
