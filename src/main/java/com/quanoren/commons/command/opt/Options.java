/*
 * Maps option keys to option objects and parses leading command-line arguments against them. Each
 * option is stored under "--" plus its name and, if it has one, under its bare one-character short
 * name, so parse can find long forms and also the characters of short or bunched forms. Parsing
 * writes the value and presence flag into the option objects themselves, so callers read results
 * from the same objects they registered. The two toString forms render usage text and list an
 * option only once even though it may sit under two keys.
 */
package com.quanoren.commons.command.opt;

import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Arrays;
import java.util.Collection;
import java.util.Map;
import java.util.Set;

public class Options {
    private final Map<String, AbstractOption<?>> options = Maps.newHashMap();

    public Options(AbstractOption<?>[] args) {
        add(args);
    }

    public Options(Collection<? extends AbstractOption<?>> args) {
        add(args);
    }

    public void add(Collection<? extends AbstractOption<?>> args) {
        for (AbstractOption<?> arg : args) {
            add(arg);
        }
    }
    
    public void add(AbstractOption<?> arg) {
        // The short key has no leading dash: "-x" is found by looking up the character after the
        // dash, not the whole argument.
        addOption("--" + arg.name, arg);
        if (arg.shortOption != null) {
            addOption(arg.shortOption, arg);
        }
    }
    
    public void add(AbstractOption<?>... args) {
        for (AbstractOption<?> arg : args) {
            add(arg);
        }
    }

    /**
     * Parse options from the given arguments and return those arguments that are not options
     * (generally arguments not starting with a '-'). Options can have the following formats:
     * 
     * <ul>
     * <li>long forms with '--'
     * <li>short forms with '-'
     * <li>bunched boolean options '-xyz' same as '-x -y -z'
     * </ul>
     * 
     * Using bunched boolean options means that only the last option may have a value. Options with
     * a value need to have a space separating the argument and value. Parsing stops on the first
     * non-option argument or when the value is '--'.
     * 
     * @param args the command line arguments
     * @return the command line arguments that were not used as options
     */
    public String[] parse(String[] args) {
        int i = parseInt(args);
        // The returned slice starts at the first argument parsing did not consume; it is empty
        // when every argument was an option or option value.
        return Arrays.copyOfRange(args, i, args.length);
    }

    public StringBuilder forHelp(StringBuilder sb) {
        return toString(sb, true);
    }

    @Override
    public String toString() {
        return toString(new StringBuilder(), false).toString();
    }

    private void addOption(final String key, final AbstractOption<?> value) {
        // A key already held by another option throws IllegalArgumentException.
        if (options.put(key, value) != null) {
            throw new IllegalArgumentException("Can not add option: " + value + " option already exists: " + key);
        }
    }

    private StringBuilder toString(StringBuilder sb, boolean forHelp) {
        boolean first = true;
        // Each option sits under up to two keys, so the seen set keeps it to one entry; the
        // HashMap gives no fixed order, so option order in the text can vary.
        Set<AbstractOption<?>> seen = Sets.newHashSet();
        for (AbstractOption<?> o : options.values()) {
            // In help mode options built with includeInHelp false are skipped. Each entry looks
            // like "[ --count | -c <count> ]".
            if (!(forHelp && !o.includeInHelp) && seen.add(o)) {
                if (first) {
                    first = false;
                }
                else {
                    sb.append(' ');
                }
                sb.append("[ ");
                o.toString(sb).append(" ]");
            }
        }
        return sb;
    }

    private int parseInt(String[] args) {
        int i;
        parseLoop: for (i = 0; i < args.length; i++) {
            if (!args[i].startsWith("-")) {
                break;
            }
            String arg = args[i];
            // An exact match covers long forms such as "--count"; anything else is read as one or
            // more bunched short characters.
            AbstractOption<?> opt = options.get(arg);
            if (opt == null) {
                // Example with boolean v and valued n: for ["-vn", "5", "file"], "v" is marked
                // present, "n" consumes "5" moving i to 1, the loop steps to 2, "file" stops
                // parsing and parse returns ["file"].
                for (int j = 1; j < arg.length(); j++) {
                    String c = arg.substring(j, j + 1);
                    opt = options.get(c);
                    if (opt != null) {
                        i = handleOpt(opt, args, i);
                    }
                    else {
                        // An unknown character ends all parsing at the current index, so unless an
                        // earlier character in the bunch consumed a value this argument is
                        // returned to the caller, while characters handled before it keep their
                        // effect; "--" ends parsing this way unless "-" is itself a short option.
                        break parseLoop;
                    }
                }
            }
            else {
                i = handleOpt(opt, args, i);
            }
            // Only reached with opt null for the bare argument "-", whose character loop never
            // runs; it ends parsing and is returned.
            if (opt == null) {
                break;
            }
        }
        return i;
    }

    private int handleOpt(AbstractOption<?> opt, String[] args, int i) {
        // A valued option takes the next argument even within a bunch; a missing one throws, and
        // parseValue failures propagate out of parse.
        if (opt.hasValue) {
            if (++i >= args.length) {
                throw new IllegalArgumentException(opt + " requires a value but one was not provided");
            }
            opt.setValue(args[i]);
        }
        opt.setPresent();
        // Returns the index of the last argument consumed; the caller's loop increment moves past
        // it.
        return i;
    }

    public static abstract class AbstractOption<V> {
        private final String name;
        private final String shortOption;
        private final boolean hasValue;
        private final boolean includeInHelp;
        /**
         * Holds the default until a value is parsed; neither value nor present is ever reset here,
         * so reusing options across parse calls keeps earlier results.
         */
        private V value;
        private boolean present = false;

        public AbstractOption(final String name) {
            this(name, null, false, null, true);
        }

        public AbstractOption(final String name, final String shortOption) {
            this(name, shortOption, false, null, true);
        }

        public AbstractOption(final String name, final boolean hasValue) {
            this(name, null, hasValue, null, true);
        }

        public AbstractOption(final String name, final boolean hasValue, final boolean includeInHelp) {
            this(name, null, hasValue, null, includeInHelp);
        }

        public AbstractOption(final String name, final String shortOption, final boolean hasValue, final V defaultValue,
                final boolean includeInHelp) {
            if (shortOption != null) {
                // Short options must be exactly one character because the parser matches bunched
                // forms one character at a time.
                Preconditions.checkArgument(shortOption.length() == 1, "shortOption can only be one char: %s", shortOption);
            }
            this.name = name;
            this.shortOption = shortOption;
            this.hasValue = hasValue;
            this.value = defaultValue;
            this.includeInHelp = includeInHelp;
        }

        public V getValue() {
            return value;
        }

        public String getName() {
            return name;
        }

        public boolean isPresent() {
            return present;
        }

        public StringBuilder toString(StringBuilder sb) {
            sb.append("--").append(name);
            if (shortOption != null) {
                sb.append(" | -").append(shortOption);
            }
            if (hasValue) {
                sb.append(" <").append(name).append('>');
            }
            return sb;
        }

        @Override
        public String toString() {
            return toString(new StringBuilder()).toString();
        }

        protected abstract V parseValue(String value);

        private void setValue(String value) {
            this.value = parseValue(value);
        }

        private void setPresent() {
            present = true;
        }
    }

    public static class Option extends AbstractOption<String> {

        public Option(final String name, final boolean hasValue, final boolean includeInHelp) {
            super(name, hasValue, includeInHelp);
        }

        public Option(final String name, final boolean hasValue) {
            super(name, hasValue);
        }

        public Option(final String name, final String shortOption, final boolean hasValue,
                final String defaultValue, final boolean includeInHelp) {
            super(name, shortOption, hasValue, defaultValue, includeInHelp);
        }

        public Option(final String name, final String shortOption) {
            super(name, shortOption);
        }

        public Option(final String name) {
            super(name);
        }

        @Override
        protected String parseValue(String value) {
            return value;
        }

    }

    public static class IntOption extends AbstractOption<Integer> {

        public IntOption(final String name, final boolean hasValue, final boolean includeInHelp) {
            super(name, hasValue, includeInHelp);
        }

        public IntOption(final String name, final boolean hasValue) {
            super(name, hasValue);
        }

        public IntOption(final String name, final String shortOption, final boolean hasValue,
                final Integer defaultValue, final boolean includeInHelp) {
            super(name, shortOption, hasValue, defaultValue, includeInHelp);
        }

        public IntOption(final String name, final String shortOption) {
            super(name, shortOption);
        }

        public IntOption(final String name) {
            super(name);
        }

        @Override
        protected Integer parseValue(String value) {
            // Text such as "5x" throws NumberFormatException here.
            return Integer.parseInt(value);
        }
    }
}
