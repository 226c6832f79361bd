/*
 * Normalizes LDAP distinguished names, translates between the DC= components of a DN and a dotted
 * domain name, and validates hostnames and service user names. Splitting is purely string-based: a
 * comma or equals sign inside a value is treated as a separator even when escaped. Validation
 * converts a name to ASCII with IDNA before checking its characters, and escapeValue quotes a
 * value.
 */
package com.quanoren.commons.util;

import com.google.common.base.Splitter;

import gnu.inet.encoding.IDNA;

import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

public class LdapUtil
{
  /**
   * Allows one or more letters, digits or hyphens. Dots are excluded, so this matches a single
   * label rather than a dotted name.
   */
  private static final String HOSTNAME_FORMAT = "(\\p{Alnum}|-)+";
  private static final Pattern HOSTNAME_PATTERN = Pattern.compile(HOSTNAME_FORMAT);

  public final static String DOMAIN_SEPARATOR_COMMA = ",DC=";
  public final static String DOMAIN_SEPARATOR = "DC=";
  private final static char ENTRY_SEPARATOR = ',';
  private final static char KEY_VALUE_SEPARATOR = '=';
  private final static Splitter COMMA_SPLITTER = Splitter.on(ENTRY_SEPARATOR);
  /**
   * The limit of two keeps any further equals signs in the value, e.g. "cn=a=b" splits into "cn"
   * and "a=b".
   */
  private final static Splitter EQUAL_SPLITTER = Splitter.on(KEY_VALUE_SEPARATOR).limit(2);
  private final static String ESCAPE_CHAR_STR = "\\";

  /**
   * Normalizes an LDAP distinguished name by upper casing the key of each
   * key/value pair separated by commas.
   */
  public static String normalizeDistinguishedName(String distinguishedName)
  {
    if(distinguishedName == null) return null;

    final StringBuilder sb = new StringBuilder(distinguishedName.length());
    Iterator<String> entryIter = COMMA_SPLITTER.split(distinguishedName).iterator();
    while(entryIter.hasNext())
    {
      final String entry = entryIter.next();
      Iterator<String> splitEntry = EQUAL_SPLITTER.split(entry).iterator();
      // Only the key changes case, e.g. "cn=Bob,dc=ex" becomes "CN=Bob,DC=ex". An entry with no
      // equals sign is upper-cased whole.
      sb.append(splitEntry.next().toUpperCase());
      if(splitEntry.hasNext())
      {
        sb.append(KEY_VALUE_SEPARATOR).append(splitEntry.next());
      }
      if(entryIter.hasNext())
      {
        sb.append(ENTRY_SEPARATOR);
      }
    }

    return sb.toString();
  }

  /**
   * Takes everything after the first ",DC=" (or the whole string when it starts with DC=), joins
   * the components with dots and upper-cases the result, e.g. "CN=x,DC=corp,DC=ex" gives
   * "CORP.EX". Matching is case-sensitive, so a lower-case "dc=" is not found and null is
   * returned.
   */
  public static String fromDnToFqdn(String distinguishedName)
  {
    String domain = null;
    if(distinguishedName != null)
    {
      int index = 0;
      if(distinguishedName.startsWith(DOMAIN_SEPARATOR))
      {
        index = DOMAIN_SEPARATOR.length();
        domain = distinguishedName.substring(index).replaceAll(DOMAIN_SEPARATOR_COMMA, "\\.");
      } else
      {
        index = distinguishedName.indexOf(DOMAIN_SEPARATOR_COMMA);
        if(index >= 0)
        {
          domain = distinguishedName.substring(index + DOMAIN_SEPARATOR_COMMA.length()).replaceAll(DOMAIN_SEPARATOR_COMMA, "\\.");
        }
      }
    }
    return (domain != null)? domain.toUpperCase() : null;
  }

  public static String fromFqdnToDn(String fqdn)
  {
    if(fqdn == null) return null;
    // "corp.ex" becomes "DC=corp,DC=ex". The dot is escaped because replaceAll takes a regex.
    fqdn = DOMAIN_SEPARATOR + fqdn.replaceAll("\\.", DOMAIN_SEPARATOR_COMMA);
    return fqdn;
  }

  /**
   * @param distinguishedName
   * @return The input string with the Domain Components removed.
   */
  public static String stripDomainComponents(String distinguishedName)
  {
    if(distinguishedName == null) return null;

    // Cuts at the first "DC=" and also drops a comma just before it, e.g. "CN=x,DC=corp" gives
    // "CN=x". The search is case-sensitive and matches "DC=" anywhere, even inside a value.
    int index = distinguishedName.indexOf(DOMAIN_SEPARATOR);
    if(index > 0 && distinguishedName.charAt(index - 1) == ',') index--;
    if(index > -1)
    {
      return distinguishedName.substring(0, index);
    }
    return distinguishedName;
  }

  /**
   * A null fqdn gives the text "null" after the comma, because fromFqdnToDn returns null and
   * string concatenation prints it.
   */
  public static String createDn(String name, String fqdn)
  {
    return name + ENTRY_SEPARATOR + fromFqdnToDn(fqdn);
  }

  /**
   * Validates the input string as valid to be used as an AD service user name.
   *
   * @param name the string
   * @throws LdapUtil.InvalidHostnameException
   *           if the string does not follow the correct format.
   */
  public static void validateADServiceUser(String name) throws InvalidHostnameException
  {
    validateHostname(name);

    // Runs only after hostname validation has passed, and rejects names made entirely of digits.
    Pattern validateOnAlphaPattern = Pattern.compile(".*(\\p{Alpha}|-|\\.).*"); // Must contain a letter, hyphen or dot
    if( ! validateOnAlphaPattern.matcher(name).matches())
    {
      throw new InvalidHostnameException("AD service user name " + '"' + name + '"' + " contains all digits");
    }
  }

  /**
   * Validates the input string as a hostname.
   *
   * @param hostname the hostname
   * @throws LdapUtil.InvalidHostnameException
   *           if the string does not follow the correct format.
   */
  public static void validateHostname(String hostname) throws InvalidHostnameException
  {
    try
    {
      // Every failure in this block, including the specific InvalidHostnameExceptions thrown
      // below, is caught and rewrapped as a general "Invalid hostname" exception whose cause holds
      // the detail. An empty name fails the pattern, which requires at least one character.
      String asciiName = IDNA.toASCII(hostname);
      if( ! HOSTNAME_PATTERN.matcher(asciiName).matches())
      {
        throw new InvalidHostnameException("hostname " + '"' + hostname + '"' + " contains invalid characters");
      }

      // Hyphens are not allowed at the start or end
      if(asciiName.charAt(0) == '-' || asciiName.charAt(asciiName.length() - 1) == '-')
      {
        throw new InvalidHostnameException("hostname " + '"' + hostname + '"' + " starts or begins with a hyphen");
      }
    }
    catch(Exception ex)
    {
      throw new InvalidHostnameException("Invalid hostname " + '"' + hostname + '"', ex);
    }
  }

  public static class InvalidHostnameException extends Exception
  {
    public InvalidHostnameException(String message)
    {
      super(message);
    }


    public InvalidHostnameException(String message, final Throwable cause)
    {
      super(message, cause);
    }
  }


  /**
   * Wraps the value in double quotes and puts a backslash before each backslash and double quote,
   * e.g. a"b becomes "a\"b". Other DN special characters, such as commas, are left unchanged.
   */
  public static String escapeValue(final String str) {
    if (str == null) {
      return null;
    }
    StringBuilder sb = new StringBuilder();
    // Because the delimiters are returned as tokens, each backslash or quote arrives as its own
    // one-character token.
    StringTokenizer t = new StringTokenizer(str, "\\\"", true);
    while (t.hasMoreTokens()) {
      String token = t.nextToken();
      if (ESCAPE_CHAR_STR.equals(token) || "\"".equals(token)) {
        sb.append(ESCAPE_CHAR_STR);
      }
      sb.append(token);
    }
    return '"' + sb.toString() + '"';
  }

}
