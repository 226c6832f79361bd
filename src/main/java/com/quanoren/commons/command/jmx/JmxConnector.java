/*
 * Holds the host, port and optional credentials for a remote JMX agent reached through an RMI
 * registry, and opens the connection lazily on the first connect call. The setters return this for
 * chaining and refuse to run once a connection is open, so configuration must come before connect.
 * Later connect calls reuse the open connector until close clears it.
 */
package com.quanoren.commons.command.jmx;

import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;

import java.io.Closeable;
import java.io.IOException;
import java.util.Map;

import javax.management.MBeanServerConnection;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

public class JmxConnector implements Closeable {
    private final String protocol = "rmi";
    private String host = "localhost";
    private int port = 5555;
    private String username = null;
    private String password = null;
    private final String urlPathBase = "/jndi/rmi://";
    private final String urlPathTail = "/jmxrmi";
    private JMXConnector jmxc = null;
    
    public JmxConnector host(String host) {
        Preconditions.checkState(jmxc == null, "cannot change host after connecting");
        this.host = host;
        return this;
    }
    
    public JmxConnector port(int port) {
        Preconditions.checkState(jmxc == null, "cannot change port after connecting");
        this.port = port;
        return this;
    }

    public JmxConnector credentials(String username, String password) {
        Preconditions.checkState(jmxc == null, "cannot change credentials after connecting");
        this.username = Preconditions.checkNotNull(username);
        this.password = Preconditions.checkNotNull(password);
        return this;
    }

    public MBeanServerConnection connect() throws IOException {
        if (jmxc == null) {
            JMXServiceURL url = new JMXServiceURL(protocol, null, 0, urlPathBase + host + ":" + port + urlPathTail);
            Map<String, Object> env = Maps.newHashMap();
            // credentials rejects nulls, so a non-null username here means the password is set
            // too.
            if (username != null) {
                String[] creds = { username, password };
                env.put(JMXConnector.CREDENTIALS, creds);
            }
            jmxc = JMXConnectorFactory.connect(url, env);
        }
        return jmxc.getMBeanServerConnection();
    }
    
    @Override
    public void close() throws IOException {
        if (jmxc != null) {
            jmxc.close();
            // Clearing the field lets the setters work again and makes the next connect open a new
            // connection.
            jmxc = null;
        }
    }
}
