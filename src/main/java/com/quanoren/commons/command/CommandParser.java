package com.quanoren.commons.command;

import com.google.common.annotations.VisibleForTesting;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * A class for parsing a stream containing commands and their arguments into commands to be executed.
 * 
 * <p>
 * The stream contains a list of commands to be executed in the order in which they were read from the stream.
 * Commands are separated from each other by a new line or a {@code ;}, and arguments are separated by white space.
 * Arguments may be quoted with {@code '} or {@code "}, characters may be escaped with {@code \}, and a {@code #}
 * starts a comment.
 * 
 * <p>
 * Stream may be any stream of characters that can be wrapped in a {@link BufferedReader}.  For example,
 * some of the choices are:
 * <ul>
 * <li>Command line</li>
 * <li>File
 * <li>{@code -} to read from {@link System#in}
 * </ul>
 */
public class CommandParser implements Iterator<String[]>, Closeable, Iterable<String[]> {
	public static final String STDIN_FILE = "-";

	//Comments use a standard #
	private static final char COMMENT_CHAR = '#';

	//String escapes use a standard \
	private static final char ESCAPE = '\\';

	private static final char SEMI_COLON = ';';

	/**
	 * A match class for parsing to match on new lines, spaces or quotes. 
	 */
	private static enum Match {
		/**
		 * Characters that match for the default state, both whitespace and {@code ;} will end
		 * arguments.
		 */
		DEFAULT_MATCH {
			/**
			 * Is white space or {@code ;}.
			 */
			@Override
			public boolean isChar(char c) {
				return Character.isWhitespace(c) || c == SEMI_COLON;
			}

			/**
			 * Not a quote.
			 */
			@Override
			public boolean isQuote() {
				return false;
			}
		},
		/**
		 * Only single quotes are matched.
		 */
		SINGLE_QUOTE {
			/**
			 * Is a {@code '}.
			 */
			@Override
			public boolean isChar(char c) {
				return c == '\'';
			}
		},
		/**
		 * Only double quotes are matched.
		 */
		DOUBLE_QUOTE {
			/**
			 * Is a {@code "}.
			 */
			@Override
			public boolean isChar(char c) {
				return c == '"';
			}
		};

		/**
		 * Identifies if the passed in character should match this {@code Match} criteria.
		 * 
		 * @param c The character to match
		 * @return {@code true} if {@code c} matches
		 */
		public abstract boolean isChar(char c);

		/**
		 * {@code true} if this is a quote.
		 * 
		 * @return {@code true} if this represents a quote character, {@code false} otherwise
		 */
		public boolean isQuote() {
			return true;
		}

		/**
		 * If the character passed in is either a double quotes {@code "} or a single quote {@code '} this
		 * will return {@code true}.
		 * 
		 * @param c The character to check
		 * 
		 * @return {@code true} if the character is a quote, {@code false} otherwise
		 */
		public static boolean isQuote(char c) {
			return SINGLE_QUOTE.isChar(c) || DOUBLE_QUOTE.isChar(c);
		}

		/**
		 * Returns the {@link Match} type associated with the specified {@code c}.
		 * 
		 * @param c The character who's type should be returned
		 * @return The {@link Match} type associated with {@code c}
		 * @throws IllegalArgumentException If {@code c} is not a quote
		 */
		public static Match toMatch(char c) {
			switch (c) {
			case '"':
				return DOUBLE_QUOTE;
			case '\'':
				return SINGLE_QUOTE;
			default:
				throw new IllegalArgumentException("Not a quote: " + c);
			}
		}
	}

	private final BufferedReader input;

	private boolean eos = false;

	private String[] next = null;

	private IOException exception = null;

	/**
	 * Create a parser for the specified file.
	 * 
	 * @param inputFile The file to be parsed, or {@code -} to read from {@link System#in}.
	 * @throws FileNotFoundException if the file cannot be found.
	 */
	public CommandParser(String inputFile) throws FileNotFoundException {
		this(STDIN_FILE.equals(inputFile) ? new InputStreamReader(System.in) : new FileReader(inputFile));
	}

	/**
	 * Create a parser for the specified reader.
	 * 
	 * @param reader The reader to use as the input stream
	 */
	public CommandParser(Reader reader) {
		this(new BufferedReader(reader));
	}

	@VisibleForTesting
	CommandParser(BufferedReader reader) {
		input = reader;
	}

	@Override
	public Iterator<String[]> iterator() {
		return this;
	}

	@Override
	public boolean hasNext() {
		if (!eos && next == null) {
			try {
				next = parseNext();
			} catch (IOException e) {
				exception = e;
			}
			eos = (next == null);
		}
		return next != null;
	}

	@Override
	public String[] next() throws NoSuchElementException {
		if (!hasNext()) {
			throw new NoSuchElementException();
		}
		try {
			return next;
		} finally {
			next = null;
		}
	}

	@Override
	public void close() throws IOException {
		try {
			input.close();
		} catch (IOException e) {
			if (exception == null) {
				throw e;
			}
		}

		if (exception != null) {
			throw exception;
		}
	}

	@Override
	public void remove() {
		throw new UnsupportedOperationException("remove");
	}

	private String[] parseNext() throws IOException {
		List<String> result = null;
		StringBuilder sb = new StringBuilder();
		Match match = Match.DEFAULT_MATCH;
		boolean escaped = false;
		boolean comment = false;
		boolean quoted = false;
		int in;
		while ((in = input.read()) >= 0) {
			char current = (char) in;
			boolean newCommand = false;
			if (escaped) {
				escaped = false;
				sb.append(escaped(current));
			} else if (match.isChar(current) && !(comment && current == SEMI_COLON)) {
				if (match.isQuote()) {
					match = Match.DEFAULT_MATCH;
				} else {
					if (sb.length() > 0 || quoted) {
						if (result == null) {
							result = new ArrayList<String>();
						}
						result.add(sb.toString());
						sb.delete(0, sb.length());
						quoted = false;
					}

					newCommand = isCommandSeperator(current);
					if (newCommand && result != null) {
						break;
					}
					if (current == '\n') {
						//A comment ends at the end of its line
						comment = false;
					}
				}
			} else if (comment) {
				//Skip comment text
			} else if (current == ESCAPE) {
				escaped = true;
			} else if (!match.isQuote() && Match.isQuote(current)) {
				quoted = true;
				match = Match.toMatch(current);
			} else if (current == COMMENT_CHAR && !match.isQuote()) {
				comment = true;
			} else {
				sb.append(current);
			}
		}

		if (match.isQuote()) {
			throw new IllegalArgumentException("Unmatched quote");
		}

		if (sb.length() > 0 || quoted) {
			if (result == null) {
				result = new ArrayList<String>();
			}
			result.add(sb.toString());
		}

		return result == null ? null : result.toArray(new String[result.size()]);
	}

	private char escaped(char c) {
		switch (c) {
		case 'n':
			return '\n';
		case 't':
			return '\t';
		case 'r':
			return '\r';
		default:
			return c;
		}
	}

	private boolean isCommandSeperator(char c) {
		return c == '\n' || c == SEMI_COLON;
	}
}
