/*
 * Exercises the builders of aggregate result types and the raw string values they expose. Pair and
 * document-field results turn each entry into JSON through a callback, stubbed here by a proxy;
 * single and list results hold plain strings. Copies come from `copy()` or from a Builder
 * constructed from an existing result, and extending a copy must leave the source unchanged.
 * Across the tests, null inputs are skipped, an empty collection clears the values, and a result
 * with no values reports null rather than an empty list.
 */
package com.quanoren.ensemble.aggregate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.google.common.collect.ImmutableMap;
import com.quanoren.ensemble.sdk.model.DocumentField;
import com.quanoren.ensemble.util.json.EnsembleGsonHelper;

import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

class AggregateResultTest {

    /** The callback the host hands to a plugin, serializing through the project's Gson helper. */
    private static final EnsembleGsonHelperCallback GSON = (EnsembleGsonHelperCallback) Proxy.newProxyInstance(
            EnsembleGsonHelperCallback.class.getClassLoader(), new Class<?>[] {EnsembleGsonHelperCallback.class},
            (proxy, method, args) -> method.getName().equals("toJson")
                    ? EnsembleGsonHelper.toJson(args[0], (Type) args[1])
                    : EnsembleGsonHelper.fromJson((String) args[0], (Class<?>) args[1]));

    /** Job: a plugin builds its results as JSON pairs and document fields, and extends copies of them. */
    @Test
    void buildsAndExtendsCopiesOfResults() {
        StringToLongPairsAggregateResult counts = StringToLongPairsAggregateResult.builder(GSON)
                .setKeyValuePairs(ImmutableMap.of("pdf", 3L, "doc", 1L)).build();
        // Each pair becomes its own JSON object, in the map's insertion order: `pdf`, then `doc`.
        assertEquals(List.of("{\"key\":\"pdf\",\"value\":3}", "{\"key\":\"doc\",\"value\":1}"), counts.getAllRawValues());
        assertEquals(AggregateDisplayType.STRING_TO_NUMBER_PAIRS, counts.getResultType().getDisplayType());
        assertEquals("{\"key\":\"txt\",\"value\":\"x\"}", StringToStringPairsAggregateResult.builder(GSON)
                .addKeyValuePair(Map.entry("txt", "x")).build().getFirstRawValue());

        DocumentField author = DocumentField.builder("author", "string", Set.of("ann"), 1L).build();
        ListDocumentFieldAggregateResult fields = ListDocumentFieldAggregateResult.builder(GSON)
                .addDocumentField(author).build();
        // `copy` takes the callback again because the new builder must turn the added field into
        // JSON.
        ListDocumentFieldAggregateResult more = fields.copy(GSON)
                .addDocumentField(DocumentField.builder("size", "long", Set.of("7"), 1L).build()).build();
        // The source still has its one value after the copy gained a second.
        assertEquals(1, fields.getAllRawValues().size());
        assertEquals(AggregateResultType.LIST_DOCUMENT_FIELD, more.getResultType());
        // The first raw value parses back into a field equal to `author`.
        assertEquals(author, GSON.fromJson(more.getFirstRawValue(), DocumentField.class));
        assertEquals("size", GSON.fromJson(more.getAllRawValues().get(1), DocumentField.class).getName());
    }

    @Test
    void pairCopiesKeepTheirValuesAndAppend() {
        StringToDoublePairsAggregateResult rates = StringToDoublePairsAggregateResult.builder(GSON)
                .addKeyValuePair(Map.entry("a", 0.5)).build();
        StringToDoublePairsAggregateResult more = new StringToDoublePairsAggregateResult.Builder(rates, GSON)
                .addKeyValuePair(Map.entry("b", 2.0)).addKeyValuePair(null).build();
        assertEquals(List.of("{\"key\":\"a\",\"value\":0.5}", "{\"key\":\"b\",\"value\":2.0}"), more.getAllRawValues());
        assertEquals(1, rates.getAllRawValues().size());
        StringToLongPairsAggregateResult cleared = new StringToLongPairsAggregateResult.Builder(
                StringToLongPairsAggregateResult.builder(GSON).addKeyValuePair(Map.entry("a", 1L)).build(), GSON)
                .setKeyValuePairs(null).build();
        assertEquals(1, cleared.getAllRawValues().size());
        // An empty map leaves no values, and the result reports null.
        assertNull(new StringToStringPairsAggregateResult.Builder(StringToStringPairsAggregateResult.builder(GSON)
                .build(), GSON).setKeyValuePairs(Map.of()).build().getAllRawValues());
    }

    @Test
    void singleResultsReplaceAndIgnoreNull() {
        SingleLongAggregateResult five = SingleLongAggregateResult.builder().setLong(5L).build();
        // A later set replaces an earlier one and a null set is ignored, so `9` stays.
        assertEquals("9", five.copy().setLong(9L).setLong(null).build().getFirstRawValue());
        // The copy did not change `five`.
        assertEquals(List.of("5"), five.getAllRawValues());
        // The double prints in Java's `Double.toString` form, hence `1.0E7`.
        assertEquals("1.0E7", SingleDoubleAggregateResult.builder().setDouble(1.0E7).build().copy().build().getFirstRawValue());
        assertEquals("b", SingleStringAggregateResult.builder().setString("a").setString("b").build().getFirstRawValue());
        // The `CUSTOM` type survives a copy even with no value set.
        assertEquals(AggregateResultType.CUSTOM, SingleCustomAggregateResult.builder().setString(null).build().copy()
                .build().getResultType());
    }

    @Test
    void listResultsAppendSkipNullAndCopy() {
        ListStringAggregateResult strings = ListStringAggregateResult.builder()
                .setStrings(Arrays.asList("a", null)).addString(null).addString("b").build();
        // Of the two nulls passed in, only one shows up, as an empty string.
        assertEquals(List.of("a", "", "b"), strings.getAllRawValues());
        // `setStrings(null)` keeps the copied values, and `addString` appends after them.
        assertEquals(List.of("a", "", "b", "c"), strings.copy().setStrings(null).addString("c").build().getAllRawValues());
        assertEquals(List.of("1", "-7"), ListLongAggregateResult.builder().addLong(3L)
                .setLongs(List.of(1L, -7L)).addLong(null).build().getAllRawValues());
        // An empty list on a copy clears the copied `3`, so the values read as null.
        assertNull(ListLongAggregateResult.builder().addLong(3L).build().copy().setLongs(List.of()).build().getAllRawValues());
        assertEquals(List.of("1.5", "2.0"), ListDoubleAggregateResult.builder().setDoubles(List.of(1.5))
                .build().copy().setDouble(2.0).build().getAllRawValues());
        assertEquals(List.of("x"), ListCustomAggregateResult.builder().build().copy().addString("x").build().getAllRawValues());
    }

    @Test
    void emptyResultsReportNullAndValuesAreReadOnly() {
        SingleStringAggregateResult empty = SingleStringAggregateResult.builder().build();
        assertNull(empty.getFirstRawValue());
        assertNull(empty.getAllRawValues());
        // An empty result prints as an empty string, while one value prints in brackets, e.g.
        // `[7]`.
        assertEquals("", empty.toString());
        assertEquals(empty, SingleStringAggregateResult.builder().setString(null).build());
        // The same empty content in a different result type is not equal.
        assertNotEquals(empty, SingleCustomAggregateResult.builder().build());
        assertEquals("[7]", SingleLongAggregateResult.builder().setLong(7L).build().toString());
        // The returned values list cannot be changed.
        assertThrows(UnsupportedOperationException.class,
                () -> ListStringAggregateResult.builder().addString("a").build().getAllRawValues().add("b"));
    }
}
