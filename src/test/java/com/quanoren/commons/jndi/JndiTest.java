/*
 * Uses HdsInitialContextFactory through a standard InitialContext to check binding, rebinding,
 * unbinding, subcontexts, and References that are turned into objects by an ObjectFactory.
 */
package com.quanoren.commons.jndi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.Name;
import javax.naming.NameAlreadyBoundException;
import javax.naming.NamingException;
import javax.naming.Reference;
import javax.naming.spi.ObjectFactory;

import org.junit.jupiter.api.Test;

class JndiTest {

    /**
     * The factory is public and has an implicit public constructor, as a factory loaded by class
     * name needs. It returns a new StringBuilder, so object identity shows whether a later lookup
     * made a new object.
     */
    public static class Factory implements ObjectFactory {
        @Override
        public Object getObjectInstance(Object obj, Name name, Context ctx, Hashtable<?, ?> env) {
            return new StringBuilder("made for ").append(name);
        }
    }

    @Test
    void bindAndLookUpThroughInitialContext() throws Exception {
        Hashtable<String, Object> env = new Hashtable<>();
        env.put(Context.INITIAL_CONTEXT_FACTORY, HdsInitialContextFactory.class.getName());
        InitialContext ctx = new InitialContext(env);

        ctx.bind("jdbc/ds", "pool");
        assertEquals("pool", ctx.lookup("jdbc/ds"));
        // bind refuses a name that is already bound, while rebind replaces the value.
        assertThrows(NameAlreadyBoundException.class, () -> ctx.bind("jdbc/ds", "other"));
        ctx.rebind("jdbc/ds", "other");
        assertEquals("other", ctx.lookup("jdbc/ds"));
        ctx.unbind("jdbc/ds");
        // Once a name is unbound, lookup is expected to return null rather than throw.
        assertNull(ctx.lookup("jdbc/ds"));
        Context sub = ctx.createSubcontext("env");
        assertSame(sub, ctx.lookup("env"));

        // a reference is made by its factory once and then kept
        ctx.bind("made", new Reference(StringBuilder.class.getName(), Factory.class.getName(), null));
        Object made = ctx.lookup("made");
        // The factory receives the bound name "made", so its result reads "made for made".
        assertEquals("made for made", made.toString());
        assertSame(made, ctx.lookup("made"));
        // The Reference names a factory class that does not exist, and lookup is expected to
        // surface this as a NamingException.
        ctx.bind("broken", new Reference("x", "no.such.Factory", null));
        assertThrows(NamingException.class, () -> ctx.lookup("broken"));
    }
}
