/*
 * Checks that VariableSubstitutor rejects ${name} references outside an allowed set, and that
 * evaluation inserts values literally.
 */
package com.quanoren.ensemble.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

class VariableSubstitutorTest {

    @Test
    void validatesAndEvaluatesATemplate() {
        String template = "Hi ${user}, ${user} pays $5 at ${dir_1}";
        VariableSubstitutor.validate(template, Set.of("user", "dir_1"));
        // Values containing $1 and a backslash come out unchanged, and "$5" without braces is left
        // alone.
        assertEquals("Hi a$1\\b, a$1\\b pays $5 at /x", VariableSubstitutor.evaluate(template, Map.of("user", "a$1\\b", "dir_1", "/x")));
    }

    @Test
    void unknownNamesAreRefusedOrLeftAsTheyStand() {
        assertEquals("Unsupported variable name: host", assertThrows(IllegalArgumentException.class,
                () -> VariableSubstitutor.validate("${user}@${host}", Set.of("user"))).getMessage());
        // Tokens that are not names, such as a hyphenated one or a blank, pass validation; on
        // evaluation they stay as written, as does ${host}, which has no value.
        VariableSubstitutor.validate("${not-a-name} ${ }", Set.of());
        assertEquals("u@${host} ${not-a-name}", VariableSubstitutor.evaluate("${user}@${host} ${not-a-name}", Map.of("user", "u")));
    }
}
