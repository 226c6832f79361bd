package com.quanoren.commons.command.jmx;

import com.quanoren.commons.command.Command;

import javax.management.ObjectName;

public interface JmxCommand extends Command {
    
    /**
     * Get the JMX ObjectName of the MBean this command connects to.
     * @return the JMX ObjectName
     */
    public ObjectName getObjectName();

}
