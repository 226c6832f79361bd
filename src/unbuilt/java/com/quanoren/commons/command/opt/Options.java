/*
 * Parses leading command-line flags into option objects and renders them as usage text. Each
 * option is registered in one map under "--" plus its name and, if set, under its bare one-letter
 * short key, and a clash on either key is rejected. parse walks the arguments from the front,
 * marks options present and stores parsed values on the option objects themselves, then returns
 * the arguments it did not consume. Callers read results through getValue and isPresent, and
 * nothing here resets them between parses.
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

    /**
     * Short keys are stored without a dash, so "-v" itself is never a key; parseInt resolves it
     * letter by letter.
     */
    private final Map<String, AbstractOption<?>> options = Maps.newHashMap();

    public Options(AbstractOption<?>[] opts) {
        add(opts);
    }

    public Options(Collection<? extends AbstractOption<?>> opts) {
        add(opts);
    }

    public void add(Collection<? extends AbstractOption<?>> opts) {
        for (AbstractOption<?> opt : opts) {
            add(opt);
        }
    }

    public void add(AbstractOption<?> arg) {
        addOption("--" + arg.name, arg);
        if (arg.shortOption != null) {
            addOption(arg.shortOption, arg);
        }
    }

    public void add(AbstractOption<?>... opts) {
        for (AbstractOption<?> opt : opts) {
            add(opt);
        }
    }

    public String[] parse(String[] args) {
        // parseInt gives the index of the first unconsumed argument, and everything from there on
        // is returned; with flag v and a value-taking count, ["-v","--count","3","file"] yields
        // ["file"].
        int i = parseInt(args);
        return Arrays.copyOfRange(args, i, args.length);
    }

    public StringBuilder forHelp(StringBuilder sb) {
        return toString(sb, true);
    }

    @Override
    public String toString() {
        return toString(new StringBuilder(), false).toString();
    }

    private void addOption(final String key, AbstractOption<?> value) {
        // Checking the previous mapping means a second option whose long name or short letter
        // matches an earlier one throws.
        if (options.put(key, value) != null) {
            throw new IllegalArgumentException("Can not add option: " + value
                    + " option already exists: " + key);
        }
    }

    private StringBuilder toString(StringBuilder sb, boolean forHelp) {
        boolean first = true;
        // An option with a short letter sits in the map twice, and the set keeps it from being
        // printed twice; order follows HashMap iteration, not registration.
        Set<AbstractOption<?>> seen = Sets.newHashSet();
        for (AbstractOption<?> o : options.values()) {
            // Help output omits options whose includeInHelp is false, while plain toString shows
            // all of them.
            if (!forHelp || o.includeInHelp) {
                if (seen.add(o)) {
                    if (first) {
                        first = false;
                    } else {
                        sb.append(' ');
                    }
                    sb.append("[ ");
                    o.toString(sb).append(" ]");
                }
            }
        }
        return sb;
    }

    private int parseInt(String[] args) {
        int i;
        for (i = 0; i < args.length; i++) {
            // Parsing stops at the first argument without a leading dash; it and everything after
            // it are left for the caller.
            if (!args[i].startsWith("-")) {
                break;
            }
            String arg = args[i];
            AbstractOption<?> opt = options.get(arg);
            if (opt == null) {
                // try parsing out the args using single dash
                for (int j = 1; j < arg.length(); j++) {
                    String c = arg.substring(j, j + 1);
                    opt = options.get(c);
                    // An unknown letter leaves opt null, which ends parsing with this argument
                    // returned unconsumed; letters before it in the group have already been
                    // applied.
                    if (opt == null) {
                        break;
                    } else {
                        i = handleOpt(opt, args, i);
                    }
                }
            } else {
                i = handleOpt(opt, args, i);
            }
            // A lone "-" never enters the letter loop, and an unknown "--x" fails on its second
            // '-', so both stop parsing here.
            if (opt == null) {
                break;
            }
        }
        return i;
    }

    /**
     * Returns the index of the last argument consumed, which is the value when hasValue is set, so
     * the caller's increment moves past it.
     */
    private int handleOpt(AbstractOption<?> opt, String[] args, int i) {
        if (opt.hasValue) {
            i++;
            if (i >= args.length) {
                throw new IllegalArgumentException(opt
                        + " requires a value but one was not provided");
            } else {
                // For IntOption a non-numeric value makes parseValue throw NumberFormatException
                // out of parse.
                opt.setValue(args[i]);
            }
        }
        opt.setPresent();
        return i;
    }

    /**
     * Holds both an option's definition and its parse result; the enclosing class reads the
     * private fields directly.
     */
    public abstract static class AbstractOption<V> {

        private final String name;
        private final String shortOption;
        private final boolean hasValue;
        private final boolean includeInHelp;
        private V value;
        private boolean present = false;

        public AbstractOption(String name) {
            this(name, null, false, null, true);
        }

        public AbstractOption(String name, String shortOption) {
            this(name, shortOption, false, null, true);
        }

        public AbstractOption(String name, boolean hasValue) {
            this(name, null, hasValue, null, true);
        }

        public AbstractOption(String name, boolean hasValue, boolean includeInHelp) {
            this(name, null, hasValue, null, includeInHelp);
        }

        public AbstractOption(String name, String shortOption, boolean hasValue, V defaultValue,
                boolean includeInHelp) {
            // A short option must be one character, matching how parseInt splits grouped letters.
            if (shortOption != null) {
                Preconditions.checkArgument(shortOption.length() == 1,
                        "shortOption can only be one char: %s", shortOption);
            }
            this.name = name;
            this.shortOption = shortOption;
            this.hasValue = hasValue;
            // getValue returns defaultValue until a value is parsed; the shorter constructors pass
            // null.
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

        /**
         * For a value-taking option named count with short letter c this renders "--count | -c
         * <count>".
         */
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

        /**
         * Called only for options with hasValue, to convert the raw argument text.
         */
        protected abstract V parseValue(String value);

        private void setValue(String value) {
            this.value = parseValue(value);
        }

        private void setPresent() {
            this.present = true;
        }
    }

    /**
     * Keeps the value as the raw argument string.
     */
    public static class Option extends AbstractOption<String> {

        public Option(String name, boolean hasValue, boolean includeInHelp) {
            super(name, hasValue, includeInHelp);
        }

        public Option(String name, boolean hasValue) {
            super(name, hasValue);
        }

        public Option(String name, String shortOption, boolean hasValue, String defaultValue,
                boolean includeInHelp) {
            super(name, shortOption, hasValue, defaultValue, includeInHelp);
        }

        public Option(String name, String shortOption) {
            super(name, shortOption);
        }

        public Option(String name) {
            super(name);
        }

        @Override
        protected String parseValue(String value) {
            return value;
        }
    }

    /**
     * Values go through Integer.parseInt, so they must be decimal digits with an optional sign and
     * within int range.
     */
    public static class IntOption extends AbstractOption<Integer> {

        public IntOption(String name, boolean hasValue, boolean includeInHelp) {
            super(name, hasValue, includeInHelp);
        }

        public IntOption(String name, boolean hasValue) {
            super(name, hasValue);
        }

        public IntOption(String name, String shortOption, boolean hasValue, Integer defaultValue,
                boolean includeInHelp) {
            super(name, shortOption, hasValue, defaultValue, includeInHelp);
        }

        public IntOption(String name, String shortOption) {
            super(name, shortOption);
        }

        public IntOption(String name) {
            super(name);
        }

        @Override
        protected Integer parseValue(String value) {
            return Integer.parseInt(value);
        }
    }

}
