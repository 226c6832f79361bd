/*
 * Runs JMX commands against a remote MBean server. It adds host, port and timeout options to the
 * base CLI. After the base argument validation it copies the timeout into an RMI system property
 * and rejects ports outside 1–65535. createConnection opens a JmxConnector and keeps its
 * MBeanServerConnection; createCommandObject turns each command into a proxy over that connection,
 * so it must run after createConnection. closeConnection closes the connector and clears both
 * fields.
 */
package com.quanoren.commons.command.jmx;

import com.google.common.collect.ImmutableSet;
import com.quanoren.commons.command.CommandLineInterface;
import com.quanoren.commons.command.Commands;
import com.quanoren.commons.command.opt.Options;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import javax.management.JMX;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;

/**
 * A generic JMX command line interface. This class adds the following command-line
 * arguments common to all JMX commands:
 * <ul>
 * <li>host</li>
 * <li>port</li>
 * <li>timeout</li>
 * </ul>
 * This class also sets the sun.rmi.transport.tcp.responseTimeout system property based
 * on the value of the timeout argument.
 *
 */
public class JmxCLI<C extends JmxCommand> extends CommandLineInterface<C> {

    private final Options.Option optHost = new Options.Option("host", true);
    private final Options.IntOption optPort = new Options.IntOption("port", true);
    /**
     * Unless overridden, the timeout is five minutes in milliseconds, 300000.
     */
    private final Options.Option optTimeout = new Options.Option("timeout", "t", true, Long.toString(TimeUnit.MINUTES.toMillis(5)), true);

    private JmxConnector jmxConnector;
    private MBeanServerConnection connection;
    
    public static <C extends JmxCommand> Configuration<C> configuration(String executableName, Commands<C> commands) {
        return configurationBase(executableName, commands);
    }

    public JmxCLI(Configuration<C> configuration) {
        super(configuration);
        // Registers the three options next to the base class's own options.
        addCommandOptions(ImmutableSet.of(optHost, optPort, optTimeout));
    }

    @Deprecated
    public JmxCLI(String executableName, Commands<C> commands) {
        this(configuration(executableName, commands));
    }

    @Override
    protected void createConnection() throws IOException {
        jmxConnector = new JmxConnector();
        // Host and port are passed on only when given; otherwise JmxConnector's own settings
        // apply.
        if (optHost.getValue() != null)
            jmxConnector.host(optHost.getValue());
        if (optPort.getValue() != null)
            jmxConnector.port(optPort.getValue());
        connection = jmxConnector.connect();     
    }

    @Override
    protected Object createCommandObject(JmxCommand command) {
        ObjectName mbeanName = command.getObjectName();
        Class<?> clazz = command.getCommandClass();
        Object mbeanProxy;
        // JMX.isMXBeanInterface is true for interfaces named with the MXBean suffix or annotated
        // @MXBean, such as RuntimeMXBean; those need an MXBean proxy to map open types. Any other
        // interface gets a standard MBean proxy.
        if (JMX.isMXBeanInterface(clazz))
            mbeanProxy = JMX.newMXBeanProxy(connection, mbeanName, clazz);
        else
            mbeanProxy = JMX.newMBeanProxy(connection, mbeanName, clazz);
        return mbeanProxy;
    }

    @Override
    protected void closeConnection() {
        // A failed close is ignored and both fields are cleared anyway, so a second call does
        // nothing.
        if (jmxConnector != null) {
            try {
                jmxConnector.close();
            }
            catch (IOException e) {
            }
        }
        jmxConnector = null;
        connection = null;
    }

    @Override
    protected void validateAndApplyArgs(String[] command) throws IllegalArgumentException {
        // The base validation runs before the option values below are read.
        super.validateAndApplyArgs(command);

        // Set the RMI response timeout.
        System.setProperty("sun.rmi.transport.tcp.responseTimeout", optTimeout.getValue());

        // Check that the port is in the valid range.
        Integer port = optPort.getValue();
        // The system property is already set when this check runs. A missing port (null) passes,
        // while 0 or 70000 throws.
        if (port != null && (port < 1 || port > 65535))
            throw new IllegalArgumentException("Invalid port argument: " + port);
    }

}
