/*
 * Checks and fills templates that use ${name} placeholders, where a name is letters, digits,
 * underscores or dollar signs. validate rejects the first placeholder not in an allowed set, while
 * evaluate replaces known placeholders and leaves unknown ones in place.
 */
package com.quanoren.ensemble.util;

import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VariableSubstitutor {

    private static final Pattern VARIABLE_FIELD_NAME_PATTERN = Pattern.compile("\\$\\{[\\p{Alnum}_$]+\\}");

    public static void validate(final String template, final Set<String> names) {
        final Matcher matcher = VARIABLE_FIELD_NAME_PATTERN.matcher(template);
        // Throws on the first unknown name, so "${host}${bad}" fails naming bad even when host is
        // allowed.
        while(matcher.find()) {
            final String name = extractName(matcher.group());
            if (!names.contains(name)) {
                throw new IllegalArgumentException("Unsupported variable name: " + name);
            }
        }
    }

    public static String evaluate(final String template, final Map<String, String> values) {
        final Matcher matcher = VARIABLE_FIELD_NAME_PATTERN.matcher(template);
        final StringBuffer result = new StringBuffer();
        while(matcher.find()) {
            final String match = matcher.group();
            final String replacement = values.get(extractName(match));
            // A missing value skips appendReplacement, so the placeholder text is copied unchanged
            // later: "${host}:${port}" with only host=a gives "a:${port}".
            if (replacement != null) {
                // Quoting makes dollar signs and backslashes in values literal rather than group
                // references.
                matcher.appendReplacement(result, Matcher.quoteReplacement(replacement));
            }
        }
        matcher.appendTail(result);
        return result.toString();
    }

    private static String extractName(final String match) {
        // Strips the leading "${" and trailing "}", so "${port}" gives "port".
        return match.substring(2, match.length()-1);
    }

}
