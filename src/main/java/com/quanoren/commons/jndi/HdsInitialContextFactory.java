/*
 * Lets JNDI create HdsJndiContext instances: each call builds a new context from a copy of the
 * given environment, so contexts from separate calls keep separate bindings.
 */
package com.quanoren.commons.jndi;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.spi.InitialContextFactory;

public class HdsInitialContextFactory implements InitialContextFactory {

    @SuppressWarnings("unchecked")
    @Override
    public Context getInitialContext(Hashtable<?, ?> environment) throws NamingException {
        return new HdsJndiContext((Hashtable<String, Object>) environment);
    }

}
