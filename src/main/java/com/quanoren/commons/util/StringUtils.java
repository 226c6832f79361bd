package com.quanoren.commons.util;

import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;
import com.google.common.base.Predicate;
import com.google.common.base.Splitter;
import com.google.common.base.Strings;
import com.google.common.collect.Collections2;
import com.google.common.collect.Lists;
import com.google.common.collect.Ordering;
import com.google.common.collect.Sets;
import com.quanoren.commons.strings.Joiners;
import com.quanoren.commons.strings.Splitters;
import com.quanoren.commons.util.logging.RISLogger;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeSet;
import java.util.UUID;
import java.util.logging.Level;

/**
 * <p>
 * General Java String related utilities.
 * </p>
 */
public class StringUtils {
	private static final RISLogger log = RISLogger.getLogger();

	public static final String line_sep = System.getProperty("line.separator");

	public static final Long KB = 1024L;
	public static final Long MB = KB * 1024L;
	public static final Long GB = MB * 1024L;
	public static final Long TB = GB * 1024L;
	public static final Long PB = TB * 1024L;
	public static final String DEFAULT_ENC = "UTF-8";
	public static final Charset DEFAULT_CHARSET = Charset.forName(DEFAULT_ENC);
	public static final String DEFAULT_CHARSET_STRING = ";charset=" + DEFAULT_ENC;

	public static final Splitter CSV_SPLITTER = Splitters.csv();
	public static final Splitter.MapSplitter COMMA_EQUALS_MAP_SPLITTER = CSV_SPLITTER.withKeyValueSeparator('=');
	public static final Joiner.MapJoiner COMMA_EQUALS_MAP_JOINER = Joiners.comma().withKeyValueSeparator("=");
	public static final Joiner CSV_JOINER = Joiners.comma().skipNulls();
	public static final Joiner SEMICOLON_JOINER = Joiner.on("; ").skipNulls();
	public static final int MAX_COLLECTION_TOSTRING_LENGTH = 10000;
	public static final String SLASH = "/";
	public static final String EMPTY = "";
	public static final String DOUBLEQUOTE = "\"";

	/**
	 * Utility to change \n in a string to a &lt;BR&gt;
	 * 
	 * @param input
	 * @return
	 */
	public static String convertNewlineToHtml(String input) {
		return input.replaceAll("\n", "<BR>");
	}

	/**
	 * Gets the default encoding.
	 * 
	 */
	public static String getDefaultEncoding() {
		return DEFAULT_ENC;
	}

	/**
	 * Return a string that is escaped so that when the string is placed in an
	 * xml attribute it will not break the parser.
	 * {@link XMLUtils#escape} takes care of escaping special xml chars. In
	 * addition, double quotes, apostrophes and '&gt;' are replaced by their
	 * entities.
	 * 
	 * @param string
	 * @return
	 */
	public static String xmlEscape(String string) {
		string = XMLUtils.escape(string);
		StringBuilder buffer = new StringBuilder(string.length() * 2);
		for (char ch : string.toCharArray()) {
			switch (ch) {
			case '"':
				buffer.append("&quot;");
				break;
			case '\'':
				buffer.append("&apos;");
				break;
			case '>':
				buffer.append("&gt;");
				break;
			default:
				buffer.append(ch);
			}
		}
		return buffer.toString();
	}

	public static String indent(String input, int level) {
		String sep = System.getProperty("line.separator");
		String singleIndent = "    ";
		String indent = "";
		indent += Strings.repeat(singleIndent, level);
		String output = indent + input.replaceAll(sep, sep + indent);
		if (output.endsWith(indent)) {
			output = output.substring(0, output.length() - indent.length());
		}
		return output;
	}

	/**
	 * Uses Apache Commons to check if a string is null, empty or contains all
	 * whitespace
	 * 
	 * @return true if string is null, empty or contains all whitespace
	 */
	public static boolean isNullOrBlank(String string) {
		return org.apache.commons.lang.StringUtils.isBlank(string);
	}

	/** Filters null/empty values from a passed list. Returns an empty list if no valid values are found. */
	public static List<String> filterOutNullEmptyBlank(List<String> strings) {
		if (strings == null || strings.isEmpty())
			return Collections.emptyList();
		return Lists.newArrayList(Collections2.filter(strings, new Predicate<String>() {
			@Override
			public boolean apply(String input) {
				return !isNullOrBlank(input);
			}
		}));
	}

	/** Returns true if the passed list of strings has duplicates (after filtering out null/empty values) */
	public static boolean containsDuplicates(List<String> strings) {
		List<String> filteredList = filterOutNullEmptyBlank(strings);
		return Sets.newHashSet(filteredList).size() != filteredList.size();
	}

	public static String toCSV(final Collection<?> col) {
		return toCSV(col, ", ", null, null);
	}

	public static String toLimitedString(final Collection<?> col) {
		return toCSV(col, ", ", "[", "]", true);
	}

	public static String toLimitedString(Map<?, ?> map) {
		return toCSV(map.entrySet(), ", ", "{", "}", true);
	}

	public static String toCSV(final Collection<?> col, String separator) {
		return toCSV(col, separator, null, null);
	}

	public static String toCSV(final Collection<?> col, String separator, String prefix, String suffix) {
		return toCSV(col, separator, prefix, suffix, false);
	}

	private static String toCSV(final Collection<?> col, String separator, String prefix, String suffix, boolean useLimit) {
		StringBuilder sb = new StringBuilder();
		if (prefix != null) {
			sb.append(prefix);
		}
		int suffixLength = (suffix == null) ? 0 : suffix.length();
		int appendLimit = MAX_COLLECTION_TOSTRING_LENGTH - (suffixLength + 3);

		if (col != null) {
			Iterator<?> it = col.iterator();
			while (it.hasNext()) {
				String item = "" + it.next();
				if (useLimit && ((sb.length() + item.length()) >= appendLimit)) {
					sb.append("...");
					break;
				}
				sb.append(item);
				if (it.hasNext()) {
					sb.append(separator);
				}
			}
		}
		if (suffix != null) {
			sb.append(suffix);
		}
		return sb.toString();
	}

	/**
	 * <p>
	 * Splits a csv list into a list using a space, tab, newline, return char or
	 * form feed as delimiters.
	 * </p>
	 * 
	 */
	public static List<String> getListFromCSV(String csvList) {
		return getListFromCSV(csvList, " \t\n\r\f");
	}

	/**
	 * <p>
	 * Splits a csv list into a list with the direct specification of delimiters
	 * </p>
	 * 
	 */
	public static List<String> getListFromCSV(String csvList, String delimiters) {
		List<String> list = null;

		if (csvList != null) {
			list = new ArrayList<String>();
			StringTokenizer st = new StringTokenizer(csvList, delimiters);
			while (st.hasMoreTokens()) {
				list.add(st.nextToken());
			}
		}
		return list;
	}

	/**
	 * <p>
	 * Splits a csv list of integer elements into a list using a comma, colon,
	 * space, and semi-colon as delimiters.
	 * </p>
	 * 
	 */
	public static List<Integer> getIntegerListFromCSV(String csvList) throws NumberFormatException {
		return getIntegerListFromCSV(csvList, " ,:;");
	}

	/**
	 * <p>
	 * Splits a csv list of integer elements into a list with the direct
	 * specification of delimiters.
	 * </p>
	 * 
	 * @throws NumberFormatException
	 * 
	 */
	public static List<Integer> getIntegerListFromCSV(String csvList, String delimiters) throws NumberFormatException {
		List<Integer> retList = new ArrayList<Integer>();

		List<String> list = getListFromCSV(csvList, delimiters);
		if (list != null) {
			for (String s : list) {
				retList.add(Integer.valueOf(s));
			}
		}
		return retList;
	}

	/**
	 * <p>
	 * Splits a csv list of Long elements into a list using a comma, colon,
	 * space, and semi-colon as delimiters.
	 * </p>
	 * 
	 */
	public static List<Long> getLongListFromCSV(String csvList) throws NumberFormatException {
		return getLongListFromCSV(csvList, " ,:;");
	}

	/**
	 * <p>
	 * Splits a csv list of long elements into a list with the direct
	 * specification of delimiters.
	 * </p>
	 * 
	 * @throws NumberFormatException
	 * 
	 */
	public static List<Long> getLongListFromCSV(String csvList, String delimiters) throws NumberFormatException {
		List<Long> retList = new ArrayList<Long>();

		List<String> list = getListFromCSV(csvList, delimiters);
		if (list != null) {
			for (String s : list) {
				retList.add(Long.valueOf(s));
			}
		}
		return retList;
	}

	/**
	 * Formats a string template using the format arguments, and returns the
	 * formatted url template. Note, <template> must be a template that is
	 * compliant with {@link java.text.MessageFormat} template syntax.
	 * 
	 * @params: template - template string to format. args - arguments to be
	 *          passed in to the template string.
	 * 
	 * @return: formatted string - string formatted based on the template and
	 *          arguments.
	 */
	public static String formatUrl(String template, String... args) throws IllegalArgumentException {
		return formatString(template, args);
	}

	/**
	 * Formats a string template using the format arguments, and returns the
	 * formatted url template. Note, <template> must be a template that is
	 * compliant with {@link java.text.MessageFormat} template syntax.
	 * 
	 * @params: template - template string to format. args - arguments to be passed
	 *          in to the template string.
	 * 
	 * @return: formatted string - string formatted based on the template and
	 *          arguments.
	 */
	public static String formatString(String template, Object[] args) throws IllegalArgumentException {
		String retVal = null;

		if (template == null) {
			throw new IllegalArgumentException("Template can not be null.");
		}

		try {
			retVal = MessageFormat.format(template, (Object[]) args);
		} catch (Exception e) {
			StringBuilder msg = new StringBuilder(49);
			msg.append("Args don't match the template.  Template= ");
			msg.append(line_sep).append(template).append(line_sep).append(line_sep);
			msg.append("args = ");
			if (args == null) {
				msg.append("null args");
			} else if (args.length == 0) {
				msg.append("no args");
			} else {
				for (int i = 0; i < args.length; i++) {
					msg.append("arg ").append(i).append(" = ").append("" + args[i]);
				}
			}

			IllegalArgumentException e2 = new IllegalArgumentException(msg.toString());
			e2.initCause(e);

			throw e2;
		}

		return retVal;
	}

	/**
	 * Encodes each segment of a path using the default encoding. The slashes
	 * between the segments are kept as they are.
	 * 
	 */
	public static String encodeFilename(String path) {
		if (path == null) {
			return null;
		}

		StringBuilder output = new StringBuilder();
		StringBuilder fragment = new StringBuilder();
		for (char currChar : path.toCharArray()) {
			if (currChar == '/') {
				if (fragment.length() > 0) {
					String encodedFrag = encodeUrl(fragment.toString());
					output.append(encodedFrag);
					fragment = new StringBuilder();
				}
				output.append('/');
			} else {
				fragment.append(currChar);
			}
		}
		if (fragment.length() > 0) {
			String encodedFrag = encodeUrl(fragment.toString());
			output.append(encodedFrag);
		}

		return output.toString();
	}

	/**
	 * Decodes a filename using the default encoding.
	 * 
	 */
	public static String decodeFilename(String path) throws UnsupportedEncodingException {
		if (path == null) {
			return null;
		}

		return URLDecoder.decode(path, getDefaultEncoding());
	}

	/**
	 * Decode an encoded URL, returning the original term if decoding fails
	 * 
	 * @param term
	 *            The term to decode
	 * @return The decoded term
	 */
	public static String urlDecode(String term) {
		try {
			return StringUtils.decodeFilename(term);
		} catch (UnsupportedEncodingException | IllegalArgumentException e) {
			return term;
		}
	}

	/**
	 * <p>
	 * Encodes a URL using the default encoding.
	 * </p>
	 * 
	 */
	public static String encodeUrl(String string) throws RuntimeException {
		try {
			return string == null ? null : URLEncoder.encode(string, getDefaultEncoding());
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException("Default encoding doesn't exist: " + getDefaultEncoding(), e);
		}
	}

	/**
	 * <p>
	 * Decodes a URL using the default encoding.
	 * </p>
	 * 
	 */
	public static String decodeUrl(String string) throws RuntimeException {
		try {
			return string == null ? null : URLDecoder.decode(string, getDefaultEncoding());
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException("Default encoding doesn't exist: " + getDefaultEncoding(), e);
		}
	}

	/**
	 * Parses a directory list. At a high level it does the following
	 * <ul>
	 * <li>ensure it does not start with a /
	 * <li>Trim surrounding whitespace
	 * </ul>
	 * 
	 */
	public static List<String> parseDirList(List<String> dirList) {
		return parseDirList(dirList, false);
	}

	/**
	 * Parses a directory list. At a high level it does the following
	 * <ul>
	 * <li>ensure it does not start with a /
	 * <li>Trim surrounding whitespace
	 * </ul>
	 * 
	 * @param dirList
	 *            list to parse
	 * @param base64Encoded
	 *            base64 decode?
	 * @return the parsed list
	 * 
	 */
	public static List<String> parseDirList(List<String> dirList, boolean base64Encoded) {
		if (dirList == null) {
			return null;
		}

		List<String> processedList = new ArrayList<String>();
		for (String dir : dirList) {
			if (base64Encoded) {
				dir = Base64Utils.decodeForUI(dir);
			}
			processedList.add(dir.length() > 0 && dir.charAt(0) == '/' ? dir.substring(1).trim() : dir.trim());
		}

		return processedList;
	}

	/**
	 * Shows the differences between a and b (a-b). Not a Diff algorithm
	 * 
	 * @param a
	 *            The preferred list
	 * @param b
	 *            The stuff to remove
	 * @return a - b
	 */
	public static List<String> diffDirLists(List<String> a, List<String> b) {
		if ((a == null) || (b == null)) {
			return parseDirList(a);
		}
		List<String> resultList = parseDirList(a);
		resultList.removeAll(parseDirList(b));
		return resultList;
	}

	/**
	 * Creates a String using the default encoding. Example usage. String myData
	 * stored in byte array myBytes getDefaultEncodedString(myBytes)
	 * 
	 * @throws IllegalArgumentException
	 * 
	 */
	public static String getDefaultEncodedString(byte[] value) throws IllegalArgumentException {
		String retVal = null;

		if (value != null) {
			try {
				retVal = new String(value, getDefaultEncoding());
			} catch (UnsupportedEncodingException e) {
				String errMsg = "Unable to create a String using the default encoding: " + getDefaultEncoding() + " for value:" + Arrays.toString(value)
						+ " Error Msg: " + e.getMessage();
				log.log(Level.SEVERE, errMsg);
				throw new IllegalArgumentException(errMsg);
			}
		}

		return retVal;
	}

	/**
	 * Get bytes for a String using the default encoding. Example: Get the
	 * encoded bytes for the String myString and store in myBytes: myBytes =
	 * getDefaultEncodedBytes(myString)
	 * 
	 * @throws IllegalArgumentException
	 * 
	 */
	public static byte[] getDefaultEncodedBytes(String value) throws IllegalArgumentException {
		byte[] retVal = null;

		if (value != null) {
			try {
				retVal = value.getBytes(getDefaultEncoding());
			} catch (UnsupportedEncodingException e) {
				String errMsg = "Unable to get encoded bytes for value: " + value + " Error Msg: " + e.getMessage();
				log.log(Level.SEVERE, errMsg);
				throw new IllegalArgumentException(errMsg);
			}
		}

		return retVal;
	}

	/** Converts a collection of cleartext strings into a TreeSet with case insensitive string collation. */
	public static Set<String> toCaseInsensitiveSet(Collection<String> collection) {
		Set<String> ret = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
		ret.addAll(collection);
		return ret;
	}
	
	
	/**
	 * Creates a list of UUIDs from a comma separated String
	 * 
	 * @param csvOfUUIDs
	 *            comma separate String list of UUIDs
	 * @return List of UUIDS in the passed {@link String}
	 */
	public static List<UUID> csvToListUUID(String csvOfUUIDs) {
		List<UUID> uuidList = new ArrayList<UUID>();
		if (csvOfUUIDs != null) {
			for (String uuid : Arrays.asList(csvOfUUIDs.trim().split(","))) {
				if (!uuid.trim().equals("")) {
					uuidList.add(UUID.fromString(uuid.trim()));
				}
			}
		}
		return uuidList;
	}

	/**
	 * Takes in a String used for filtering. If the String is null or blank,
	 * a null String is returned.
	 * 
	 * Otherwise the String is lower cased.
	 * 
	 * @param filterString
	 * 			The input filter String
	 * @return
	 * 			The output filter String
	 */
	public static String uiFilterParse(String filterString){
		String filter = uiStringParse(filterString);
		return filter == null ? null : filter.toLowerCase();
	}

	/**
	 * Takes in a UI input String. If the String is null or blank, a null
	 * String is returned; otherwise the String is returned unchanged.
	 * 
	 * @param uiString
	 * 			The input String from the UI
	 * @return
	 * 			The parsed String
	 */
	public static String uiStringParse(String uiString) {
		return uiString == null || "".equals(uiString.trim()) ? null: uiString;
	}
	
	/**
	 * Returns a filtered Collection based on the input String. If the filter
	 * String is null or empty, the same Collection is returned. The test for filtering in a case
	 * insensitive test for whether the input String is the beginning of a directory String. 
	 * 
	 * @param directories
	 * 			Collection to filter
	 * @param filter
	 * 			The String to filter on. Is case insensitive.
	 * @return
	 * 			The filtered Collection.
	 */
	public static Collection<String> filterStringCollection(Collection<String> directories, final String filter) {
		return Strings.isNullOrEmpty(filter) ? directories :
			Collections2.filter(directories, new Predicate<String>() {
				@Override
				public boolean apply(String input) {
					return input.toLowerCase().startsWith(filter.toLowerCase());
				}
			});
	}
	
	/** Converts from a collection of strings to a collection of UUIDs. This transformation is lazy. */
	public static Collection<UUID> stringsToUUIDs(Collection<String> strings) {
		return Collections2.transform(strings, new Function<String, UUID>() {
			@Override
			public UUID apply(String input) {
				return UUID.fromString(input);
			}
		});
	}

	public static List<UUID> stringsToUUIDs(List<String> strings) {
		return Lists.transform(strings, new Function<String, UUID>() {
			@Override
			public UUID apply(String input) {
				return UUID.fromString(input);
			}
		});
	}

	public static List<UUID> stringsToUUIDs(String csv) {
		return stringsToUUIDs(Lists.newArrayList(CSV_SPLITTER.split(csv)));
	}
	
	
	/**
	 * Removes the trailing slash from the passed {@link String}
	 * 
	 * @param str
	 *            The passed {@link String}
	 * @return The passed {@link String} with no trailing slash
	 */
	public static String removeTrailingSlash(String str) {
		if (str != null && str.endsWith(SLASH)) {
			return str.substring(0, str.length() - (SLASH.length()));
		}
		return str;
	}

	/**
	 * Calculates the number of bytes needed to encode the 
	 * given sequence in UTF-8.
	 * 
	 * @param sequence
	 *            a UTF-16 CharSequence
	 * @return number of bytes (utf8 encoding size)
	 */
	public static int getUTF8Length(CharSequence sequence) {
		if (null == sequence || sequence.length() == 0) return 0;
		int utf8Length = 0;
		final int len = sequence.length();
		for (int index = 0; index < len; index++) {
			char ch = sequence.charAt(index);
			if (ch <= 0x7F) 
				utf8Length++;
			else if (ch <= 0x7FF)
				utf8Length += 2;
			else if (Character.isHighSurrogate(ch)) {
				utf8Length += 4; // 4 for 32bit UCS-4 surrogates in UTF-8
				++index;
			} else {
				utf8Length += 3;
			}
		}
		
		return utf8Length;
	}

	public static String getDisplayString(final long bytes) {
		return getDisplayValue(bytes).getDisplayValue();
	}
	
	public static String getDisplayString(final long bytes, String formatString) {
		return getDisplayValue(bytes).getDisplayValue(formatString);
	}

	private static DisplaySize getDisplayValue(final long bytes) {
		return new DisplaySize(bytes);
	}
	
	private static class DisplaySize {
		private final double value;
		private final Unit unit;
		
		private enum Unit {PB,TB,GB,MB,KB,B}
		
		private static final String DEFAULT_FORMAT = "%01.2f %s";
		private static final String BYTES_FORMAT = "%01.0f %s";
		
		public DisplaySize(long bytes) {
			double value = bytes;
			double absValue = Math.abs(value);
			if (absValue > PB) {
				this.value = value / (double) (PB);
				this.unit = Unit.PB;
			} else if (absValue > TB) {
				this.value = value / (double) (TB);
				this.unit = Unit.TB;
			} else if (absValue > GB) {
				this.value = value / (double) (GB);
				this.unit = Unit.GB;
			} else if (absValue > MB) {
				this.value = value / (double) (MB);
				this.unit = Unit.MB;
			} else if (absValue > KB) {
				this.value = value / (double) (KB);
				this.unit = Unit.KB;
			} else {
				this.value = value;
				this.unit = Unit.B;
			}
		}
		
		public String getDisplayValue() {
			if (this.unit != Unit.B)
				return getDisplayValue(DEFAULT_FORMAT);
			else
				return getDisplayValue(BYTES_FORMAT);
		}
		
		public String getDisplayValue(String formatString) {
			return String.format(formatString, value, unit.toString());
		}
	}

	/** Converts the wildcard format admins are already familiar with to a regular expression. */
	public static String createRegexPattern(String simplePattern) {
		StringBuilder result;
		result = new StringBuilder();
		result.append('^');
		for (char c : simplePattern.toCharArray()) {
			switch (c) {
			// Regex special chars
			case '[':
			case ']':
			case '|':
			case '(':
			case ')':
			case '{':
			case '}':
			case '?':
			case '+':
			case '$':
			case '^':
			case '.':
			case '\\':
				result.append('\\');
				result.append(c);
				break;

			case '*':
				result.append(".*?");
				break;

			default:
				result.append(c);
				break;
			}
		}
		result.append('$');

		return result.toString();
	}

	/** Finds the match with the longest shared prefix. */
	public static <T> Map.Entry<String, T> longestPrefixMatch(String key, NavigableMap<String, T> map) {
		Map.Entry<String, T> entry;
		String currentKey = key;

		for (entry = map.floorEntry(currentKey); ((entry != null) && !key.startsWith(entry.getKey())); entry = map.floorEntry(currentKey)) {
			currentKey = Strings.commonPrefix(currentKey, entry.getKey());
		}

		return entry;
	}

	public static String blankToString(String input, String returnIfBlank) {
		return org.apache.commons.lang.StringUtils.isBlank(input) ? returnIfBlank : input;
	}

	/**
	 * Returns an ordering which sorts Strings according to their code point
	 * values, not their String.compareTo() ordering. This will sort non-ASCII
	 * characters differently than String.compareTo().
	 */
	public static Ordering<CharSequence> codePointOrder() {
		return CodePointOrder.INSTANCE;
	}

	/**
	 * Returns the least string that goes after all strings that start with
	 * <code>prefix</code>. There is no greatest string, but it is sometimes
	 * useful to filter items by prefix with whatever happens to sort after the
	 * start key. If the prefix is empty or contains only the maximum code point
	 * then <code>null</code> is returned.
	 * 
	 * @param prefix
	 * @return the least string that goes after all strings that start with
	 *         <code>prefix</code>.
	 */
	public static String leastStringGreaterThanAllPrefixed(CharSequence prefix) {
		Preconditions.checkNotNull(prefix);
		int endIndex = maxCodePointTrailingIndex(prefix);
		if (endIndex == 0)
			return null;
		int lastCodepoint = Character.codePointBefore(prefix, endIndex);
		StringBuilder builder = new StringBuilder(endIndex + 1);
		builder.append(prefix, 0, endIndex - Character.charCount(lastCodepoint));
		int nextCodePoint = incrementCodePoint(lastCodepoint);
		if (Character.isBmpCodePoint(nextCodePoint)) {
			builder.append((char) nextCodePoint);
		} else {
			builder.append(Character.highSurrogate(nextCodePoint)).append(Character.lowSurrogate(nextCodePoint));
		}
		return builder.toString();
	}

	/**
	 * Returns the next greater string for the given string.
	 */
	public static String nextGreatestString(CharSequence string) {
		return new StringBuilder(string.length() + 1).append(string).appendCodePoint(0).toString();
	}

	private static int incrementCodePoint(int codePoint) {
		Preconditions.checkArgument(Character.isValidCodePoint(codePoint) && codePoint < Character.MAX_CODE_POINT, "Not a valid code point");
		if (Character.isBmpCodePoint(codePoint)) {
			Preconditions.checkArgument(!Character.isSurrogate((char) codePoint), "Character is a surrogate");
		}
		// skip over the surrogate range
		if (codePoint == 0xD7FF) {
			return 0xE000;
		} else {
			return codePoint + 1;
		}
	}

	private static int maxCodePointTrailingIndex(CharSequence string) {
		int afterLast = string.length();
		while (afterLast > 0 && Character.codePointBefore(string, afterLast) == Character.MAX_CODE_POINT) {
			afterLast -= Character.charCount(Character.MAX_CODE_POINT);
		}
		return afterLast;
	}

	private static class CodePointOrder extends Ordering<CharSequence> implements Serializable {

		private static final long serialVersionUID = 1L;
		public static final CodePointOrder INSTANCE = new CodePointOrder();

		private CodePointOrder() {
			Preconditions.checkState(INSTANCE == null); // singleton with
														// readResolve
		}

		/**
		 * s1 < s2 if the first char of s1 < first char of s2 etc. if s1 is a
		 * strict prefix of s2 then s2 > s1 correctly handles surrogates in the
		 * compare.
		 */
		@Override
		public int compare(CharSequence left, CharSequence right) {
			int lim = Math.min(left.length(), right.length());
			for (int i = 0; i < lim; i++) {
				char cleft = left.charAt(i);
				char cright = right.charAt(i);
				if (cleft != cright) {
					int leftCodePoint = toCodePoint(left, cleft, i);
					int rightCodePoint = toCodePoint(right, cright, i);
					return leftCodePoint - rightCodePoint;
				}
			}
			return left.length() - right.length();
		}

		private int toCodePoint(CharSequence seq, char first, int index) {
			if (Character.isHighSurrogate(first)) {
				index++;
				if (index < seq.length()) {
					char second = seq.charAt(index);
					if (Character.isLowSurrogate(second)) {
						return Character.toCodePoint(first, second);
					}
				}
			}
			return (int) first;
		}

		private Object readResolve() {
			return INSTANCE;
		}

		@Override
		public String toString() {
			return "StringUtils.codePointOrder()";
		}
	}

	/**
	 * Constructor.
	 * 
	 */
	private StringUtils() {
		// Utility Class, don't construct
	}
}
