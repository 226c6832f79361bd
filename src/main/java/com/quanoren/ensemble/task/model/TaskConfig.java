/*
 * Adds typed task settings on top of Config: each getter reads a named string property, falls back
 * to a default and parses it, turning parse failures into ConfigurationException. validateConfig
 * first hands this config and the workflow task defaults to the base validation. It then calls the
 * numeric getters purely so that an unparseable value fails there rather than when the task later
 * reads it. parseHeapMB converts heap size strings with a g, m or k suffix, or plain bytes, into
 * megabytes.
 */
package com.quanoren.ensemble.task.model;

import com.quanoren.commons.exception.InvalidEnumException;
import com.quanoren.commons.util.StringUtils;
import com.quanoren.ensemble.sdk.config.Config;
import com.quanoren.ensemble.sdk.exception.ConfigurationException;
import com.quanoren.ensemble.task.CustomPerformance;
import com.quanoren.ensemble.task.TaskSettingDefaults;

/**
 * Expanded config definition for tasks running in HCI.
 */
public class TaskConfig
        extends Config
{
    private static final long serialVersionUID = 42L;

    protected TaskConfig(final TaskConfig.Builder builder)
    {
        super(builder);
    }

    @Override
    public TaskConfig.Builder copy()
    {
        return new TaskConfig.Builder(this);
    }

    public static TaskConfig.Builder builder()
    {
        return new TaskConfig.Builder();
    }

    public static class Builder
            extends Config.Builder<TaskConfig, TaskConfig.Builder>
    {
        private Builder()
        {
            super();
        }

        private Builder(final TaskConfig taskConfig)
        {
            super(taskConfig);
        }

        @Override
        public TaskConfig build()
        {
            return new TaskConfig(this);
        }

        @Override
        protected TaskConfig.Builder getThis()
        {
            return this;
        }
    }

    public void validateConfig() throws ConfigurationException
    {
        Config.validateConfig(TaskSettingDefaults.getWorkflowTaskDefaults().getConfig(), this);

        // Each getter below throws a ConfigurationException if its value cannot be parsed.
        final String driverHeapLimit = this.getPropertyValueOrDefault("driverHeapLimit", "1024m");
        // The result is discarded; only a thrown exception matters here. The default 1024m parses
        // to 1024, and a blank value would return the 0 passed in.
        parseHeapMB(driverHeapLimit, 0);

        final String executorHeapLimit = this.getPropertyValueOrDefault("executorHeapLimit", "1024m");
        parseHeapMB(executorHeapLimit, 0);

        // Return values are ignored; each call only checks that its property parses. Boolean
        // getters are not needed here because Boolean.parseBoolean never throws.
        this.getProcessPartitions();
        this.getExecutorCoreMax();
        this.getProcessBatchSize();
        this.getOutputBatchSize();
        this.getParallelJobs();
        this.getMesosExtraCores();
        this.getRecursionMaxDepth();
        this.getHaltAtErrorCount();
        this.getCheckForUpdatesIntervalSec();

    }

    public boolean isCheckForUpdates() throws ConfigurationException
    {
        return this.getBooleanProperty("checkForUpdates", false);
    }


    public long getCheckForUpdatesIntervalSec() throws ConfigurationException
    {
        return this.getLongProperty("documentCheckInterval", TaskSettingDefaults.CONFIG_PROPERTY_DOCUMENT_CHECKING_INTERVAL_SEC_DEFAULT);
    }

    public boolean isRecursionEnabled() throws ConfigurationException
    {
        return this.getBooleanProperty("recursionEnabled", true);
    }

    public int getHaltAtErrorCount() throws ConfigurationException
    {
        // The property key is haltOnErrorCount, which differs from the method name; a config must
        // use that key to change this value.
        return this.getIntProperty("haltOnErrorCount", 100);
    }

    public int getRecursionMaxDepth() throws ConfigurationException
    {
        return this.getIntProperty("recursionMaxDepth", 50);
    }

    public CustomPerformance getCustomPerformance() throws InvalidEnumException
    {
        final String customPerformance = this.getPropertyValueOrDefault("customPerformanceSettings", TaskSettingDefaults.CONFIG_PROPERTY_CUSTOMIZE_PERFORMANCE_DEFAULT);

        // A bad value surfaces as InvalidEnumException, not ConfigurationException, and
        // validateConfig does not call this getter.
        return CustomPerformance.fromString(customPerformance);
    }

    public int getProcessPartitions() throws ConfigurationException
    {
        return this.getIntProperty("processPartitions", -1);
    }

    public int getOutputBatchSize() throws ConfigurationException
    {
        return this.getIntProperty("outputBatchSize", 100);
    }

    public int getExecutorCoreMax() throws ConfigurationException
    {
        return this.getIntProperty("executorCoreMax", -1);
    }

    public int getProcessBatchSize() throws ConfigurationException
    {
        return this.getIntProperty("processBatchSize", 10000);
    }

    public int getParallelJobs() throws ConfigurationException
    {
        return this.getIntProperty("parallelJobCount", 2);
    }

    public int getMesosExtraCores() throws ConfigurationException
    {
        return this.getIntProperty("mesosExtraCores", 4);
    }

    public boolean isDiscoveryMentricsEnabled() throws ConfigurationException
    {
        return this.getBooleanProperty("metricsDiscovery", true);
    }

    // Parse a value like 4g, 512m or 1024k into megabytes; a plain number is taken as bytes
    public static long parseHeapMB(final String val, final long defaultVal) throws ConfigurationException
    {
       // A null or blank value is not an error; the caller's default is returned unchanged.
       if (StringUtils.isNullOrBlank(val))
       {
           return defaultVal;
       }

       final String trimmed = val.trim().toLowerCase();
       // At least two characters are required, so a lone digit or a lone unit such as m is
       // rejected before parsing.
       if (trimmed.length() < 2)
       {
           throw new ConfigurationException("Invalid heap size: " + val);
       }

       try
       {
           final char lastChar = trimmed.charAt(trimmed.length() - 1);

           // Everything before the last character must be a long: for 512m this is 512; for 4.5g
           // the text 4.5 throws NumberFormatException, reported below as an invalid heap size.
           final long num = Long.parseLong(trimmed.substring(0, trimmed.length() - 1));

           switch (lastChar)
           {
           // Units scale to megabytes: 4g gives 4096, and k divides with truncation, so 2048k
           // gives 2 and 512k gives 0.
           case 'g':
               return num * 1024;
           case 'm':
               return num;
           case 'k':
               return num / 1024;
           default:

               // A final digit means the whole string is a byte count: 2147483648 gives 2048, and
               // anything below 1048576 bytes gives 0.
               if (Character.isDigit(lastChar))
               {
                   long parsed = Long.parseLong(trimmed);
                   return parsed/1048576;
               }

               // Reached for a numeric prefix with an unknown unit, such as 4x.
               throw new ConfigurationException("Invalid heap size. Not a valid unit: " + lastChar);
           }
       }
       catch (final NumberFormatException e)
       {
           throw new ConfigurationException("Invalid heap size: " + val, e);
       }
    }


    private int getIntProperty(final String property, final int defaultValue)
            throws ConfigurationException
    {
        int ret;

        try
        {
            String val = this.getPropertyValueOrDefault(property, String.valueOf(defaultValue));
            // The default is passed as a string so it takes the same parse path; values such as
            // 10.5 or 3000000000 fail Integer.parseInt.
            ret = Integer.parseInt(val);
        }
        catch (final NumberFormatException e)
        {
            throw new ConfigurationException("Invalid integer value for config: " + property);
        }

        return ret;
    }

    private long getLongProperty(final String property, final long defaultValue)
            throws ConfigurationException
    {
        long ret;

        try
        {
            String val = this.getPropertyValueOrDefault(property, String.valueOf(defaultValue));
            ret = Long.parseLong(val);
        }
        catch (final NumberFormatException e)
        {
            throw new ConfigurationException("Invalid long value for config: " + property);
        }

        return ret;
    }

    private boolean getBooleanProperty(final String property, final boolean defaultValue)
    {
        // Only true, in any letter case, gives true; any other text, including a typo, gives
        // false, so this never throws.
        return Boolean.parseBoolean(this.getPropertyValueOrDefault(property, String.valueOf(defaultValue)));
    }
}
