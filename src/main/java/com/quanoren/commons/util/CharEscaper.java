package com.quanoren.commons.util;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;

import java.util.StringTokenizer;

/** 
 * Very basic character escaper that prefixes configured characters with a backslash.
 */
public class CharEscaper {

    private static final String ESCAPE_CHAR_STR = "\\";

    private final String charsToEscape;
    
    private CharEscaper(String charsToEscape) {
        this.charsToEscape = charsToEscape;
    }
    
    /**
     * Escape occurences of the configured characters with a backslash.
     * The method ignores attempts to escape null and empty strings.
     * 
     * For example:
     * escapeStr = '\,'
     * toEsc = "hello1,hello2,hello3\hello4"
     * After method invocation, toEsc = "hello1\,hello2\,hello3\\hello4"
     */
    public String escape(String str) {
        if (charsToEscape.isEmpty() || Strings.isNullOrEmpty(str)) {
            return str;
        }   
        
        StringBuilder sb = new StringBuilder();
        StringTokenizer t = new StringTokenizer(str, charsToEscape, true);
        while (t.hasMoreTokens()) {
            String token = t.nextToken();                
            if (charsToEscape.contains(token)) {
                sb.append(ESCAPE_CHAR_STR);
            }
            sb.append(token);
        }
        return sb.toString();
    }
    
    public static CharEscaper on(String charsToEscape) {
        Preconditions.checkNotNull(charsToEscape);
        return new CharEscaper(charsToEscape);
    }
    
    public static CharEscaper on(char charToEscape) {
        return on(String.valueOf(charToEscape));
    }
    
    public static CharEscaper on(char[] charsToEscape) {
        Preconditions.checkNotNull(charsToEscape);
        return on(String.valueOf(charsToEscape));
    }
    
    public static CharEscaper on(CharSequence charsToEscape) {
        Preconditions.checkNotNull(charsToEscape);
        return on(charsToEscape.toString());
    }
}
