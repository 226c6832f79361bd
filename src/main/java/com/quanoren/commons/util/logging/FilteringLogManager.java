package com.quanoren.commons.util.logging;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.logging.Filter;
import java.util.logging.LogManager;
import java.util.logging.Logger;

public class FilteringLogManager extends LogManager {

	private static final String FILTER_CONFIG = ".filter";

	private static final String FILTER_ARGS_CONFG = ".filterArguments";

	private static final String INHERT_FILTER_CONFIG = ".inheritFilter";

	private final Object inheritenceLock = new Object();

	private volatile boolean replaceSystemProperties = true;

	public FilteringLogManager() {
		super();
	}

	@Override
	public boolean addLogger(final Logger logger) {
		forceParentsWithConfigToExist(logger);
		final boolean result = super.addLogger(logger);
		inheritOrCreateFilter(logger);
		return result;
	}

	@Override
	public void readConfiguration(final InputStream ins) throws IOException,
			SecurityException {
		super.readConfiguration(ins);
		this.replaceSystemProperties = LogManagerHelper.getBooleanProperty(this,
				getClass().getName() + ".replaceSystemProperties", true);
		rebuildFilterInheritenceTree();
	}

	@Override
	public String getProperty(final String name) {
		String result = super.getProperty(name);
		if (result != null && this.replaceSystemProperties) {
			result = replace(result);
		}
		return result;
	}

	/**
	 * Replaces all ${key} with the result of System.getProperty(key).
	 *
	 * @param input
	 *            String that may contain ${key} values
	 * @return returns input with all ${key} values replaced with
	 *         System.getProperty(key)
	 */
	protected static String replace(final String input) {
		String result = input;
		StringBuilder sb = null;
		int endIndex = 0;
		for (int index = input.indexOf("${"); index >= 0; index = input
				.indexOf("${", endIndex)) {
			String value = null;
			if (sb == null) {
				sb = new StringBuilder(input.length());
			}
			sb.append(input, endIndex, index);
			endIndex = input.indexOf('}', index + 2);
			if (endIndex < 0) {
				/* nothing else to do set endIndex back to index and break */
				endIndex = index;
				break;
			}
			if (index + 2 < endIndex) {
				final String key = input.substring(index + 2, endIndex);
				value = System.getProperty(key);
			}
			/* increment end by one so we don't append } */
			++endIndex;
			if (value == null) {
				/*
				 * no property found so just append out the string as it was in
				 * the original
				 */
				sb.append(input, index, endIndex);
			} else {
				sb.append(value);
			}
		}
		if (sb != null) {
			result = sb.append(input, endIndex, input.length()).toString();
		}
		return result;
	}

	private void inheritOrCreateFilter(final Logger logger) {
		Filter filter = logger.getFilter();

		if (filter != null) {
			/*
			 * this just gets us out quick if we can right away there is really
			 * no reason to discuss this further
			 */
			return;
		}

		synchronized (this.inheritenceLock) {
			Class<? extends Filter> filterClass = null;
			Logger familyMember = logger;
			String filterArguments = getFilterArguments(logger);
			List<Logger> ancestors = null;

			/*
			 * Here we look up the logger's ancestor tree looking for a filter
			 * to inherit. If an ancestor filter is found and arguments are
			 * known, a new instance of the ancestor filter's class is created
			 * with those arguments. If no arguments are known yet we look
			 * deeper in the tree for a filterArguments property. All ancestors
			 * that need updating are stored for later update. If the ancestor
			 * filter is null we use the arguments combined with the filter
			 * class specified by the ancestor's filter property key.
			 */

			while (filter == null && familyMember != null) {
				filterClass = null;
				filter = familyMember.getFilter();
				if (filter == null) {
					filterClass = getFilterClass(familyMember);
					if (filterArguments == null) {
						filterArguments = getFilterArguments(familyMember);
						if (ancestors == null) {
							ancestors = new ArrayList<Logger>();
						}
						ancestors.add(familyMember);
					}
				} else {
					if (filterArguments != null) {
						filterClass = filter.getClass();
					}
				}

				if (filterClass != null) {
					filter = createFilter(filterClass, filterArguments);
				}
				familyMember = canInheritFilter(familyMember) ? familyMember
						.getParent() : null;
			}

			/*
			 * if a filter has been found then update the logger and all
			 * loggers in the ancestors list
			 */
			if (filter != null) {
				logger.setFilter(filter);
				if (ancestors != null && !ancestors.isEmpty()) {
					for (final Logger ancestor : ancestors) {
						ancestor.setFilter(filter);
					}
				}
			}
		}
	}

	private void rebuildFilterInheritenceTree() {
		synchronized (this.inheritenceLock) {
			final SortedSet<String> loggers = new TreeSet<String>();
			final Enumeration<String> e = getLoggerNames();
			while (e.hasMoreElements()) {
				loggers.add(e.nextElement());
			}
			String inheritUnderName = null;
			Filter currentFilter = null;
			for (final String loggerName : loggers) {
				final Logger logger = getLogger(loggerName);
				if (logger != null) {
					final boolean canInherit = canInheritFilter(logger);
					final boolean createdParents = forceParentsWithConfigToExist(logger);
					/*
					 * First reset the current in case we started a new logger
					 * family. We only need to reset the current if we created a
					 * parent, this is not an inheriting logger, or this logger
					 * does not start with the inheritUnderName prefix.
					 */
					if (currentFilter != null
							&& (createdParents || !canInherit || !loggerName
									.startsWith(inheritUnderName))) {
						currentFilter = null;
						inheritUnderName = null;
					}

					if (canInherit && currentFilter == null) {
						final Logger parent = logger.getParent();
						if (parent != null) {
							currentFilter = parent.getFilter();
							if (currentFilter != null) {
								inheritUnderName = getStartswithForChildren(parent
										.getName());
							}
						}
					}

					final String filterArgs = getFilterArguments(logger);
					Class<? extends Filter> filterClass = getFilterClass(logger);
					if (filterClass == null && currentFilter != null
							&& filterArgs != null) {
						filterClass = currentFilter.getClass();
					}
					if (filterClass != null) {
						currentFilter = createFilter(filterClass, filterArgs);
						inheritUnderName = getStartswithForChildren(loggerName);
					}
					logger.setFilter(currentFilter);
				}
			}
		}
	}

	private String getStartswithForChildren(final String name) {
		return (name.isEmpty()) ? name : name + '.';
	}

	private Filter createFilter(final Class<? extends Filter> filterClass,
			final String argumentsString) {
		Filter filter = null;
		Object[] arguments;
		if (argumentsString == null || argumentsString.isEmpty()) {
			arguments = new Object[0];
		} else {
			arguments = argumentsString.split("\\s+");
		}
		final Class<?>[] parameterTypes = new Class[arguments.length];
		Arrays.fill(parameterTypes, String.class);

		try {
			Constructor<? extends Filter> constructor;
			constructor = filterClass.getConstructor(parameterTypes);
			filter = constructor.newInstance(arguments);
		} catch (final Exception e) {
			/**
			 * we should really warn about this into a parent logger. maybe we
			 * refactor to use LogManagerHelper and then can warn in a useful
			 * reasonable logger
			 */
			e.printStackTrace();
		}

		return filter;
	}

	private Class<Filter> getFilterClass(final Logger logger) {
		Class<Filter> filterClass = null;
		final String className = LogManagerHelper.getStringProperty(this,
				logger.getName() + FILTER_CONFIG, null);
		if (className != null) {
			try {
				filterClass = (Class<Filter>) getClass().getClassLoader()
						.loadClass(className);
			} catch (final ClassNotFoundException e) {
				/**
				 * we should really warn about this into a parent logger. maybe
				 * we refactor to use LogManagerHelper and then can warn in a
				 * useful reasonable logger
				 */
				e.printStackTrace();
			}
		}
		return filterClass;
	}

	private String getFilterArguments(final Logger logger) {
		return LogManagerHelper.getStringProperty(this, logger.getName()
				+ FILTER_ARGS_CONFG, null);
	}

	private boolean canInheritFilter(final Logger logger) {
		return LogManagerHelper.getBooleanProperty(this, logger.getName()
				+ INHERT_FILTER_CONFIG, true);
	}

	private boolean forceParentsWithConfigToExist(final Logger logger) {
		boolean result = false;
		String name = logger.getName();

		final int lastIndex = name.lastIndexOf('.');
		for (int index = name.indexOf('.'); index > 0 && index <= lastIndex; index = name
				.indexOf('.', index + 1)) {
			final String subName = name.substring(0, index);

			if (anyFilterConfigurationExists(subName)
					&& getLogger(subName) == null) {
				Logger.getLogger(subName);
				result = true;
			}
		}
		return result;
	}

	private boolean anyFilterConfigurationExists(final String name) {
		return getProperty(name + FILTER_CONFIG) != null
				|| getProperty(name + FILTER_ARGS_CONFG) != null
				|| getProperty(name + INHERT_FILTER_CONFIG) != null;
	}
}
