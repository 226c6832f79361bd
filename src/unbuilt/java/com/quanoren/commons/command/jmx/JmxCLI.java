/*
 * Runs commands against a remote MBean server over JMX, adding host, port and timeout options to
 * the generic command-line interface. Argument validation stores the timeout in the RMI
 * response-timeout system property and rejects ports outside 1 to 65535. createConnection opens
 * the connection that createCommandObject needs for its proxies, and closeConnection clears both
 * fields.
 */
package com.quanoren.commons.command.jmx;

import com.quanoren.commons.command.CommandLineInterface;
import com.quanoren.commons.command.Commands;
import com.quanoren.commons.command.opt.Options;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import javax.management.JMX;
import javax.management.MBeanServerConnection;
import javax.management.MXBean;
import javax.management.ObjectName;

public class JmxCLI<C extends JmxCommand> extends CommandLineInterface<C> {

    private static final Options.Option OPT_HOST = new Options.Option("host", true);
    private static final Options.IntOption OPT_PORT = new Options.IntOption("port", true);
    /**
     * The default timeout is five minutes in milliseconds, 300000, kept as a string because it is
     * copied into a system property.
     */
    private static final Options.Option OPT_TIMEOUT = new Options.Option("timeout", "t", true,
        Long.toString(TimeUnit.MINUTES.toMillis(5)), true);

    private JmxConnector jmxConnector;
    private MBeanServerConnection connection;

    public JmxCLI(String executableName, Commands<C> commands) {
        super(executableName, commands, OPT_HOST, OPT_PORT, OPT_TIMEOUT);
    }

    @Override
    protected void createConnection() throws IOException {
        jmxConnector = new JmxConnector();
        // Host and port are passed on only when given, so otherwise the connector's own defaults
        // apply.
        if (OPT_HOST.getValue() != null) {
            jmxConnector.host(OPT_HOST.getValue());
        }
        if (OPT_PORT.getValue() != null) {
            jmxConnector.port(OPT_PORT.getValue());
        }
        connection = jmxConnector.connect();
    }

    @Override
    protected Object createCommandObject(JmxCommand command) {
        ObjectName mbeanName = command.getObjectName();
        Class<?> clazz = command.getCommandClass();
        Object mbeanProxy;
        // Interfaces annotated @MXBean get an MXBean proxy, which maps open-type data; any other
        // class gets a plain MBean proxy.
        if (clazz.isAnnotationPresent(MXBean.class)) {
            mbeanProxy = JMX.newMXBeanProxy(connection, mbeanName, clazz);
        } else {
            mbeanProxy = JMX.newMBeanProxy(connection, mbeanName, clazz);
        }
        return mbeanProxy;
    }

    @Override
    protected void closeConnection() {
        if (jmxConnector != null) {
            try {
                jmxConnector.close();
            } catch (IOException e) {
                // ignore
            }
        }
        // Both fields are cleared even when close fails, so a later createConnection starts from a
        // new connector.
        jmxConnector = null;
        connection = null;
    }

    @Override
    protected void validateAndApplyArgs(String[] command) throws IllegalArgumentException {
        super.validateAndApplyArgs(command);
        // The property applies to the whole JVM, not just this connection.
        System.setProperty("sun.rmi.transport.tcp.responseTimeout", OPT_TIMEOUT.getValue());

        Integer port = OPT_PORT.getValue();
        // A missing port is allowed; for example 0 or 70000 is rejected with an
        // IllegalArgumentException.
        if (port != null && (port < 1 || port > 65535)) {
            throw new IllegalArgumentException("Invalid port argument: " + port);
        }
    }
}
