/*
 * Checks `ConditionEvaluationHelper` for each value shape a plugin result can have: long, double,
 * string, list and map. `validateEvaluationInformation` asks the plugin for its supported
 * comparisons and demands a key when told one is required. The evaluate methods then take a
 * comparison, the held value and the user's text. In the cases shown, a comparison that does not
 * fit the value shape gives false, while text that cannot be read as the needed number raises
 * `PluginOperationFailedException`.
 */
package com.quanoren.ensemble.conditional;

import static com.quanoren.ensemble.conditional.ConditionComparison.*;
import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quanoren.ensemble.aggregate.AggregatePlugin;
import com.quanoren.ensemble.sdk.exception.PluginOperationFailedException;

import java.lang.reflect.Proxy;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class ConditionEvaluationHelperTest {

    /** An aggregate plugin as the host hands it in; only its supported comparisons are asked for. */
    private static AggregatePlugin<?, ?> plugin(EnumSet<ConditionComparison> supported) {
        // Every method call on the proxy returns the given set, so whichever method the helper
        // uses, it gets these comparisons.
        return (AggregatePlugin<?, ?>) Proxy.newProxyInstance(AggregatePlugin.class.getClassLoader(),
                new Class<?>[] {AggregatePlugin.class}, (proxy, method, args) -> supported);
    }

    /** Job: a plugin validates a condition, then evaluates it on its long, string, list or map result. */
    @Test
    void evaluatesConditionsOnAggregateValues() throws Exception {
        AggregatePlugin<?, ?> plugin = plugin(EnumSet.of(GREATER_THAN, FIELD_EXISTS));
        // `fromString` maps the lower-case text to `FIELD_EXISTS`; that comparison is supported
        // and a key is given, so validation passes.
        ConditionEvaluationHelper.validateEvaluationInformation(plugin, fromString("field_exists"), true, "pdf");
        // Map existence checks look at keys: `pdf` is present and `doc` is not.
        assertTrue(ConditionEvaluationHelper.evaluateMapCondition(FIELD_EXISTS, Map.of("pdf", 3L), "pdf"));
        assertFalse(ConditionEvaluationHelper.evaluateMapCondition(FIELD_DOES_NOT_EXIST, Map.of("pdf", 3L), "pdf"));
        assertTrue(ConditionEvaluationHelper.evaluateMapCondition(FIELD_DOES_NOT_EXIST, Map.of("pdf", 3L), "doc"));
        // The held value is the left side, so 10 > 9 holds.
        assertTrue(ConditionEvaluationHelper.evaluateLongCondition(GREATER_THAN, 10L, "9"));
        // `Report.PDF` in any case holds no `doc`.
        assertTrue(ConditionEvaluationHelper.evaluateStringCondition(NOT_CONTAINS_IGNORE_CASE, "Report.PDF", "doc"));
        assertTrue(ConditionEvaluationHelper.evaluateListCondition(IN_LIST, List.of("a", "b"), "b"));
    }

    @Test
    void validationNeedsAKeyWhenAskedAndASupportedComparison() {
        AggregatePlugin<?, ?> plugin = plugin(EnumSet.of(EQUALS));
        assertThrows(PluginOperationFailedException.class,
                () -> ConditionEvaluationHelper.validateEvaluationInformation(plugin, EQUALS, true, null));
        assertThrows(PluginOperationFailedException.class,
                () -> ConditionEvaluationHelper.validateEvaluationInformation(plugin, NOT_EQUALS, false, "k"));
        assertDoesNotThrow(() -> ConditionEvaluationHelper.validateEvaluationInformation(plugin, EQUALS, false, null));
    }

    @Test
    void numberComparisons() throws Exception {
        assertTrue(ConditionEvaluationHelper.evaluateLongCondition(EQUALS, 5L, "5"));
        assertTrue(ConditionEvaluationHelper.evaluateLongCondition(NOT_EQUALS, 5L, "6"));
        assertTrue(ConditionEvaluationHelper.evaluateLongCondition(LESS_THAN, 5L, "6"));
        // 7 ≤ 6 is false.
        assertFalse(ConditionEvaluationHelper.evaluateLongCondition(LESS_OR_EQUALS, 7L, "6"));
        assertTrue(ConditionEvaluationHelper.evaluateLongCondition(GREATER_OR_EQUALS, 6L, "6"));
        assertTrue(ConditionEvaluationHelper.evaluateDoubleCondition(LESS_OR_EQUALS, 2.5, "2.5"));
        assertFalse(ConditionEvaluationHelper.evaluateDoubleCondition(GREATER_THAN, 2.5, "2.5"));
        // comparisons outside the number set are false before the data is read
        assertFalse(ConditionEvaluationHelper.evaluateLongCondition(CONTAINS, 5L, "x"));
        // The double overload takes an int here, widened to 5.0.
        assertFalse(ConditionEvaluationHelper.evaluateDoubleCondition(IN_LIST, 5, "x"));
        // `5.0` is not a valid long, so it is refused rather than rounded.
        assertThrows(PluginOperationFailedException.class,
                () -> ConditionEvaluationHelper.evaluateLongCondition(EQUALS, 5L, "5.0"));
        // Text that is no number fails for doubles too.
        assertThrows(PluginOperationFailedException.class,
                () -> ConditionEvaluationHelper.evaluateDoubleCondition(EQUALS, 5, "five"));
    }

    @Test
    void stringComparisons() {
        String value = "Report.pdf";
        assertTrue(ConditionEvaluationHelper.evaluateStringCondition(EQUALS, value, "Report.pdf"));
        assertFalse(ConditionEvaluationHelper.evaluateStringCondition(NOT_EQUALS, value, "Report.pdf"));
        assertTrue(ConditionEvaluationHelper.evaluateStringCondition(EQUALS_IGNORE_CASE, value, "REPORT.PDF"));
        assertFalse(ConditionEvaluationHelper.evaluateStringCondition(NOT_EQUALS_IGNORE_CASE, value, "REPORT.PDF"));
        assertTrue(ConditionEvaluationHelper.evaluateStringCondition(CONTAINS, value, "t.p"));
        assertFalse(ConditionEvaluationHelper.evaluateStringCondition(NOT_CONTAINS, value, "t.p"));
        assertTrue(ConditionEvaluationHelper.evaluateStringCondition(CONTAINS_IGNORE_CASE, value, "T.P"));
        assertTrue(ConditionEvaluationHelper.evaluateStringCondition(BEGINS_WITH, value, "Rep"));
        assertFalse(ConditionEvaluationHelper.evaluateStringCondition(NOT_BEGINS_WITH, value, "Rep"));
        assertTrue(ConditionEvaluationHelper.evaluateStringCondition(ENDS_WITH, value, ".pdf"));
        assertFalse(ConditionEvaluationHelper.evaluateStringCondition(NOT_ENDS_WITH, value, ".pdf"));
        // `LEXICALLY_EQUAL` gives false even for the identical string, so it is not among the
        // string comparisons handled.
        assertFalse(ConditionEvaluationHelper.evaluateStringCondition(LEXICALLY_EQUAL, value, value));
        // Null on either side gives false, even for `NOT_EQUALS`.
        assertFalse(ConditionEvaluationHelper.evaluateStringCondition(NOT_EQUALS, null, "x"));
        assertFalse(ConditionEvaluationHelper.evaluateStringCondition(NOT_EQUALS, "x", null));
    }

    @Test
    void listAndMapComparisons() throws Exception {
        // 2 is in the list, so `NOT_IN_LIST` is false.
        assertFalse(ConditionEvaluationHelper.evaluateListCondition(NOT_IN_LIST, List.of(1, 2), 2));
        // `IS_EMPTY` ignores the compare value, and `IS_NOT_EMPTY` on an empty list is false.
        assertTrue(ConditionEvaluationHelper.evaluateListCondition(IS_EMPTY, List.of(), 2));
        assertFalse(ConditionEvaluationHelper.evaluateListCondition(IS_NOT_EMPTY, List.of(), null));
        // `EQUALS` does not apply to lists and gives false.
        assertFalse(ConditionEvaluationHelper.evaluateListCondition(EQUALS, List.of(2), 2));
        Map<String, Long> counts = Map.of("pdf", 3L);
        // On a map, `CONTAINS` and `NOT_CONTAINS` test the keys.
        assertTrue(ConditionEvaluationHelper.evaluateMapCondition(CONTAINS, counts, "pdf"));
        assertTrue(ConditionEvaluationHelper.evaluateMapCondition(NOT_CONTAINS, counts, "doc"));
        assertTrue(ConditionEvaluationHelper.evaluateMapCondition(IS_NOT_EMPTY, counts, null));
        assertFalse(ConditionEvaluationHelper.evaluateMapCondition(IS_EMPTY, counts, null));
        // `IN_LIST` does not apply to maps.
        assertFalse(ConditionEvaluationHelper.evaluateMapCondition(IN_LIST, counts, "pdf"));
    }
}
