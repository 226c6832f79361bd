package com.quanoren.ensemble.plugin;

/**
 * Constant types of the EMv2 plugins.
 */
public class PluginType
{
    public static final String CONNECTOR = "Connector";
    public static final String IDENTITY = "Identity";
    public static final String NOTIFIER = "Notifier";
    public static final String UPDATE = "Update";
}
