/*
 * Checks two Gson extensions. GsonHelper leaves out fields and types marked @JsonIgnore when
 * writing and when reading. SubClassTypeAdapterFactory writes each object of an @JsonSubClasses
 * base type as a one-key object named after its subclass, and uses that key to choose the class
 * when reading.
 */
package com.quanoren.commons.json;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.quanoren.commons.util.GsonHelper;

import java.lang.reflect.Type;
import java.util.List;

import org.junit.jupiter.api.Test;

class JsonTest {

    /**
     * Marking the class means any field of this type is skipped, as Doc.hidden shows.
     */
    @JsonIgnore
    static class Hidden {
        String secret = "s";
    }

    static class Doc {
        String shown = "a";
        @JsonIgnore
        String skipped = "b";
        Hidden hidden = new Hidden();
    }

    @Test
    void gsonHelperSkipsWhatIsMarkedJsonIgnore() {
        assertEquals("{\"shown\":\"a\"}", GsonHelper.toJson(new Doc()));
        // The input sets the ignored fields, but they keep their initial values "b" and "s" on
        // read.
        Doc read = GsonHelper.fromJson("{\"shown\":\"x\",\"skipped\":\"y\",\"hidden\":{\"secret\":\"z\"}}", Doc.class);
        assertEquals("x", read.shown);
        assertEquals("b", read.skipped);
        assertEquals("s", read.hidden.secret);
    }

    /**
     * Lists the subclasses the factory may write and read back for a Pet.
     */
    @JsonSubClasses({ Cat.class, Dog.class })
    abstract static class Pet {
        String name;
    }

    /**
     * Cat is keyed "cat"; Dog has no name annotation and appears under its simple class name,
     * "Dog".
     */
    @JsonSubClassName("cat")
    static class Cat extends Pet {
        boolean indoor;
    }

    static class Dog extends Pet {
        int barks;
    }

    @Test
    void subClassTypeAdapterFactoryRoundTripsSubclasses() {
        Gson gson = new GsonBuilder().registerTypeAdapterFactory(new SubClassTypeAdapterFactory()).create();
        Type pets = new TypeToken<List<Pet>>() { }.getType();
        Cat cat = new Cat();
        cat.name = "tom";
        cat.indoor = true;
        Dog dog = new Dog();
        dog.name = "rex";
        dog.barks = 3;

        String json = gson.toJson(List.of(cat, dog), pets);
        // Each element is wrapped in its subclass key, and the subclass's own field comes before
        // the inherited name.
        assertEquals("[{\"cat\":{\"indoor\":true,\"name\":\"tom\"}},{\"Dog\":{\"barks\":3,\"name\":\"rex\"}}]", json);
        List<Pet> read = gson.fromJson(json, pets);
        assertTrue(read.get(0) instanceof Cat && ((Cat) read.get(0)).indoor);
        assertEquals(3, ((Dog) read.get(1)).barks);
        // A key that matches no listed subclass is expected to fail with JsonParseException.
        assertThrows(JsonParseException.class, () -> gson.fromJson("[{\"Cow\":{}}]", pets));
    }
}
