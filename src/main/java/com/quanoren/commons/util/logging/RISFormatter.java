/*
 * Turns java.util.logging records into text lines. A record's message is expanded with
 * MessageFormat when it has parameters, then split on newlines, and each line is rendered through
 * a record template whose twelve slots (0 to 11) are filled by buildParameters. Any thrown
 * throwable, and the chain behind it, is rendered first into slot 11 by writeThrowable, using
 * exception, description and stack-frame templates that reuse the record's slots 0 to 10 as a
 * shared prefix. The four templates are loaded lazily from LogConfiguration with built-in
 * defaults, and per-message formatters are kept in a synchronized cache keyed by the message
 * pattern.
 */
package com.quanoren.commons.util.logging;

import com.quanoren.commons.cache.SimpleLRUCache;

import java.lang.reflect.InvocationTargetException;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xml.sax.SAXException;

@SuppressWarnings("unchecked")
public class RISFormatter extends Formatter {

    /**
     * Slots: 0 sequence number, 1 date and time, 2 logger, 3 and 4 source class and method, 5 and
     * 6 file and line, 7 thread id, 8 level name, 9 level value, 10 one message line, 11 throwable
     * text; a sequence number of 42 prints as 00000042.
     */
    static final String DEFAULT_RECORD_FORMAT = "{0,number,00000000} {1, date} {1, time} logger: {2} at {3}.{4}({5}:{6, number,####}) thread:{7} severity:{8} value:{9, number, 0000} message: {10} "
            + "\n" + "{11}";

    /**
     * Slots 0 to 10 are copied from the record, so throwable lines carry the same sequence prefix;
     * 11 is a running line index, 12 the class name, 13 the message lines and 14 the rendered
     * stack frames.
     */
    static final String DEFAULT_EXCEPTION_FORMAT = "{0,number,00000000} {11,number,00}                                           {12} {13}\n"
            + "{14}";
    /**
     * Slots 12 to 15 hold the frame's class, method, file and line number.
     */
    static final String DEFAULT_STACK_ELEMENT_FORMAT = "{0,number,00000000} {11, number,00}                                                     at {12}.{13}({14}:{15, number,####})\n";
    static final String DEFAULT_DESCRIPTION_FORMAT = "{0,number,00000000} {11,number,00}                                                  {12}\n";
    final Pattern lineBreak = Pattern.compile("\n");
    /**
     * Captures the text after each opening brace up to the first comma or closing brace, so
     * "{0,number}" yields "0".
     */
    private static final Pattern PLACEHOLDER = Pattern.compile("\\{([^},]*)");
    final static LogConfiguration config = new LogConfiguration(RISFormatter.class);
    MessageFormat recordFormatter;
    MessageFormat exceptionFormatter;
    MessageFormat stackElementFormatter;
    MessageFormat descriptionFormatter;

    private static final Integer MINUS_ONE = -1;
    static final int MAXIMUM_CACHED_FORMATTERS = 1000;

    /**
     * Loads the template from config under "exception-format" on first use, falling back to the
     * default, and returns the stored instance afterwards; the other three getters follow the same
     * pattern with their own keys.
     */
    public MessageFormat getExceptionFormatter() {
        if (exceptionFormatter != null) {
            return exceptionFormatter;
        }
        return exceptionFormatter = config.getLocalFormatter("exception-format", DEFAULT_EXCEPTION_FORMAT);
    }

    public MessageFormat getRecordFormatter() {
        if (recordFormatter != null) {
            return recordFormatter;
        }
        return recordFormatter = config.getLocalFormatter("record-format", DEFAULT_RECORD_FORMAT);
    }

    public MessageFormat getStackElementFormatter() {
        if (stackElementFormatter != null) {
            return stackElementFormatter;
        }
        return stackElementFormatter = config.getLocalFormatter("stack-frame-format", DEFAULT_STACK_ELEMENT_FORMAT);
    }

    public MessageFormat getDescriptionFormatter() {
        if (descriptionFormatter != null) {
            return descriptionFormatter;
        }
        return descriptionFormatter = config.getLocalFormatter("description-format", DEFAULT_DESCRIPTION_FORMAT);
    }

    @Override
    public String format(LogRecord record) {
        return new String(formatToChars(record));
    }

    /**
     * All access goes through the synchronized wrapper, since format may be called from several
     * threads at once.
     */
    final Map<String, MessageFormat> formatCache = Collections.synchronizedMap(new SimpleLRUCache<String, MessageFormat>(
            1000));

    /**
     * On a cache miss, the number of distinct placeholder indices is compared with the parameter
     * count. When they differ, the pattern is replaced by the quoted original followed by one slot
     * per parameter, e.g. "a {0} {1}" with one parameter becomes "'a {0} {1}': {0} ", so the
     * original text prints literally and the parameters print after it.
     */
    MessageFormat getFormatter(String format, Object[] params) {
        MessageFormat formatter = formatCache.get(format);
        if (formatter == null) {
            int count = params == null ? 0 : params.length;
            int placeholders = countPlaceholders(format);
            if (placeholders != count) {
                List<Object> list = params == null ? Collections.emptyList() : Arrays.asList(params);
                Thread.dumpStack();
                System.out.println("Message format has " + placeholders
                        + " parameters but only " + count + " have been provided. Message is: " + format
                        + " parameters are " + list);
                format = getReplacementFormat(format, list);
            }
            formatter = config.getFormatter(format);
            // A null result is treated as an unparsable pattern; the code then tries the quoted
            // replacement, and after that a generic pattern, and neither fallback is cached.
            if (formatter == null) {
                System.out.println("Message format invalid: " + format);
                MessageFormat fakeFormatter = config.getFormatter(getReplacementFormat(format,
                        params == null ? Collections.EMPTY_LIST : Arrays.asList(params)));
                if (fakeFormatter == null) {
                    fakeFormatter = config.getFormatter(getReplacementFormat(
                            params == null ? Collections.EMPTY_LIST : Arrays.asList(params)));
                }
                return fakeFormatter;
            }
            // Stored under the current value of format, which is the replacement pattern when the
            // counts differed.
            formatCache.put(format, formatter);
        }
        return formatter;
    }

    /**
     * Counts distinct trimmed indices, so "{0} and {0}" gives 1 and "{ 0}" matches "{0}".
     */
    private static int countPlaceholders(String format) {
        Set<String> indices = new HashSet<String>();
        Matcher m = PLACEHOLDER.matcher(format);
        while (m.find()) {
            indices.add(m.group(1).trim());
        }
        return indices.size();
    }

    private String getReplacementFormat(String format, List<?> list) {
        StringBuilder buf = new StringBuilder(format.length() + 10);
        buf.append('\'').append(format).append("': ");
        for (int i = 0; i < list.size(); i++) {
            buf.append('{').append(i).append("} ");
        }
        format = buf.toString();
        return format;
    }

    private String getReplacementFormat(List<?> list) {
        StringBuilder buf = new StringBuilder(19);
        buf.append(" format not ok  ");
        for (int i = 0; i < list.size(); i++) {
            buf.append('{').append(i).append("} ");
        }
        return buf.toString();
    }

    /**
     * Parameters are built before the message is expanded, so the throwable text in slot 11 is
     * already rendered at this point.
     */
    public StringBuffer formatToChars(LogRecord record) {
        Object[] arguments = buildParameters(record);
        StringBuffer result = new StringBuffer(100);
        // Without parameters the message is appended as is, so braces in it are not interpreted.
        if (record.getParameters() == null || record.getParameters().length == 0) {
            result.append(record.getMessage());
        } else {
            MessageFormat messageFormatter = getFormatter(record.getMessage(), record.getParameters());
            messageFormatter.format(record.getParameters(), result, null);
        }
        List<CharSequence> messages = split(result);

        int count = messages.size();
        StringBuffer formatedLogRecord = new StringBuffer(100 * count);

        try {
            if (count == 1) {
                arguments[10] = messages.get(0);
                getRecordFormatter().format(arguments, formatedLogRecord, null);
            } else {
                Object thrown = arguments[11];
                for (int i = 0; i < count; i++) {
                    arguments[11] = i == count - 1 ? thrown : "";
                    String s = Integer.toString(i);
                    arguments[10] = getPad(s) + s + " " + messages.get(i);
                    getRecordFormatter().format(arguments, formatedLogRecord, null);
                }
            }
            return formatedLogRecord;
        } catch (Exception e) {
            System.err.println("Logging error. Stack trace follows");
            e.printStackTrace();
            return new StringBuffer(Arrays.asList(arguments).toString() + '\n');
        }
    }

    /**
     * Left-pads an index to three digits: "7" gets "00" and "12" gets "0", while three or more
     * digits get nothing.
     */
    private CharSequence getPad(String s) {
        return s.length() < 3 ? "000".subSequence(s.length(), 3) : "";
    }

    /**
     * Builds the twelve slots for the record template; a record that is not a RISLogRecord gets an
     * empty file name and line -1.
     */
    private Object[] buildParameters(LogRecord record) {
        Object[] arguments = new Object[12];
        arguments[0] = record.getSequenceNumber();
        arguments[1] = new Date(record.getMillis());
        arguments[2] = record.getLoggerName();
        arguments[3] = record.getSourceClassName();
        arguments[4] = record.getSourceMethodName();
        if (record instanceof RISLogRecord) {
            arguments[5] = ((RISLogRecord) record).getFilename();
            arguments[6] = ((RISLogRecord) record).getLineNumber();
        } else {
            arguments[5] = "";
            arguments[6] = MINUS_ONE;
        }
        arguments[7] = record.getThreadID();
        arguments[8] = record.getLevel().getName();
        arguments[9] = record.getLevel().intValue();
        // arguments[10] is set per message line in formatToChars
        arguments[11] = writeThrowable(arguments, record, 0);
        return arguments;
    }

    /**
     * Eleven empty strings serve as the prefix slots when a throwable is rendered without a record
     * context; otherPartsSize is a compile-time constant, so it can be read here before its
     * declaration.
     */
    static final Object[] nonParts;
    static {
        nonParts = new Object[RISFormatter.otherPartsSize];
        for (int i = 0; i < RISFormatter.otherPartsSize; i++) {
            nonParts[i] = "";
        }
    }

    public CharSequence writeThrowable(LogRecord record) {
        return writeThrowable(nonParts, record, 0);

    }

    final static int otherPartsSize = 11;

    /**
     * The index is bumped for each exception header, each message line and each stack frame, so
     * every output line gets its own number. An exception with a one-line message and two frames
     * uses 0 for the header, 1 for the description and 2 and 3 for the frames, and its cause
     * starts at 4.
     */
    public CharSequence writeThrowable(Object[] otherParts, LogRecord record, int index) {
        Throwable t = record.getThrown();
        if (t == null) {
            return ""; // nothing thrown
        }
        assert (otherParts.length >= otherPartsSize);
        StringBuffer tb = new StringBuffer(1000);
        while (t != null) {
            // The size is checked once per throwable, so the output of the last throwable rendered
            // may extend past this limit.
            if (tb.length() > 200000) {
                tb.append("Stack trace too large to completely format\n");
                return tb;
            }

            Object[] throwParts = new Object[otherPartsSize + 4];
            throwParts[otherPartsSize] = index++;
            throwParts[otherPartsSize + 1] = t.getClass().getName();
            if (t.getMessage() == null) {
                throwParts[otherPartsSize + 2] = "";
            } else {
                StringBuffer mb = new StringBuffer(1000);
                mb.append('\n');
                String[] messageLines = t.getMessage().split("\n");
                for (String line : messageLines) {
                    Object[] descriptionParts = new Object[otherPartsSize + 2];
                    descriptionParts[otherPartsSize] = index++;
                    descriptionParts[otherPartsSize + 1] = line;
                    System.arraycopy(otherParts, 0, descriptionParts, 0, otherPartsSize);
                    getDescriptionFormatter().format(descriptionParts, mb, null);
                }
                throwParts[otherPartsSize + 2] = mb;
            }
            StackTraceElement[] elements = t.getStackTrace();
            StringBuffer sb = new StringBuffer(1000);
            for (StackTraceElement element : elements) {
                Object[] stackParts = new Object[otherPartsSize + 5];
                stackParts[otherPartsSize] = index++;
                stackParts[otherPartsSize + 1] = element.getClassName();
                stackParts[otherPartsSize + 2] = element.getMethodName();
                stackParts[otherPartsSize + 3] = element.getFileName();
                stackParts[otherPartsSize + 4] = element.getLineNumber();
                System.arraycopy(otherParts, 0, stackParts, 0, otherPartsSize);
                getStackElementFormatter().format(stackParts, sb, null);
            }
            throwParts[otherPartsSize + 3] = sb;

            System.arraycopy(otherParts, 0, throwParts, 0, otherPartsSize);

            getExceptionFormatter().format(throwParts, tb, null);
            // SQLException follows its next exception, InvocationTargetException its target and
            // SAXException its wrapped exception; all other throwables follow getCause. If one of
            // these classes cannot be loaded at runtime, the walk stops and the output so far is
            // returned.
            try {
                if (t instanceof SQLException) {
                    SQLException sqlt = (SQLException) t;
                    t = sqlt.getNextException();
                } else if (t instanceof InvocationTargetException) {
                    t = ((InvocationTargetException) t).getTargetException();
                } else if (t instanceof SAXException) {
                    t = ((SAXException) t).getException();
                } else {
                    t = t.getCause();
                }
            } catch (NoClassDefFoundError e) {
                System.out.println("cannot find class. backtrace will not be printed " + e);
                t = null;
            }
        }
        return tb;
    }

    /**
     * Splits on "\n" and keeps a trailing empty segment, so "a\nb\n" gives "a", "b" and "". Input
     * without a line break is returned unchanged as a single element.
     */
    public List<CharSequence> split(CharSequence input) {
        int index = 0;
        ArrayList<CharSequence> matchList = null;
        Matcher m = lineBreak.matcher(input);

        // Add segments before each match found
        while (m.find()) {
            if (m.start() - index >= 0) {
                if (matchList == null) {
                    matchList = new ArrayList<CharSequence>();
                }
                CharSequence match = input.subSequence(index, m.start());
                matchList.add(match);
                index = m.end();
            }
        }
        if (index == 0) {
            return Collections.singletonList(input);
        }
        // Add remaining segment
        CharSequence match = input.subSequence(index, input.length());
        matchList.add(match);
        return matchList;
    }

}
