/*
 * Keeps an in-memory JNDI naming tree in two maps, plain bindings and subcontexts, each keyed by
 * the whole Name, so a compound name such as a/b is one flat key and is never resolved through a
 * subcontext named a. Every String overload parses its argument into a CompositeName and delegates
 * to the Name overload. lookup checks subcontexts before bindings, and it turns a stored Reference
 * into an object through the Reference's factory, then caches that object. Listing merges both
 * maps.
 */
package com.quanoren.commons.jndi;

import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;
import com.quanoren.commons.exception.FatalException;

import java.lang.reflect.Constructor;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import javax.naming.Binding;
import javax.naming.CompositeName;
import javax.naming.Context;
import javax.naming.Name;
import javax.naming.NameAlreadyBoundException;
import javax.naming.NameClassPair;
import javax.naming.NameNotFoundException;
import javax.naming.NameParser;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.OperationNotSupportedException;
import javax.naming.Reference;
import javax.naming.spi.ObjectFactory;

public class HdsJndiContext implements Context {
    /**
     * A Hash table of the context's environment.
     */
    private final Hashtable<String, Object> env = new Hashtable<String, Object>();

    /**
     * A map of the context's bindings.
     */
    private final Map<Name, Object> bindings = Maps.newHashMap();

    /**
     * A map of name/context pairs for subcontexts.
     */
    private final Map<Name, Context> subContexts = Maps.newHashMap();

    /**
     * Returns a new context instance with the given environment.
     * 
     * @param environment
     *            The environment.
     */
    public HdsJndiContext(Hashtable<String, Object> environment) {
        // A null environment leaves this context with an empty one; otherwise the entries are
        // copied, so later changes to the caller's table are not seen here.
        if (environment != null)
            env.putAll(environment);
    }

    /**
     * Used internally for creating a subcontext withthe same environment and bindings..
     * 
     * @param environment
     * @param bindings
     */
    HdsJndiContext(Hashtable<String, Object> environment, Map<Name, Object> bindings) {
        // Copies both maps, so binding or unbinding in the new context leaves the source context
        // unchanged; the bound objects themselves are shared, and subcontexts are not carried
        // over.
        env.putAll(environment);
        this.bindings.putAll(bindings);
    }

    @Override
    public Object lookup(Name name) throws NamingException {
        // An empty name yields a fresh copy of this context's environment and bindings rather than
        // this instance, so its subcontexts are absent and changes to it do not reach this
        // context.
        if (name.isEmpty()) {
            return new HdsJndiContext(env, bindings);
        }
        // Subcontexts win over bindings for the same name; a name found in neither map gives null
        // instead of a NameNotFoundException.
        Object bind = subContexts.containsKey(name) ? subContexts.get(name) : bindings.get(name);

        // A Reference is resolved on each lookup until one succeeds; the rebind below then
        // replaces it with the created object, so later lookups return that same object without
        // calling the factory again.
        if (bind instanceof Reference) {
            Reference ref = (Reference) bind;
            String factory = ref.getFactoryClassName();

            try
            {
                ObjectFactory of = getObjectFactory(factory);
                Object instance = of.getObjectInstance(ref, name, this, env);
                rebind(name, instance);
                return instance;
            }
            catch (ClassNotFoundException e)
            {
                // Only a factory class that cannot be loaded is reported as a load failure; this
                // catch has to stay before the general one below.
                NamingException exception = new NamingException("Unable to load factory " + factory);
                exception.initCause(e);
                throw exception;
            }
            catch (Exception e)
            {
                // Everything else ends up here with the original exception as cause, including the
                // IllegalArgumentException and FatalException from getObjectFactory and any
                // exception the factory throws.
                NamingException exception = new NamingException("Unable to create instance " + name);
                exception.initCause(e);
                throw exception;
            }
        }

        return bind;
    }

    @Override
    public Object lookup(String name) throws NamingException {
        return lookup(new CompositeName(name));
    }

    @Override
    public void bind(Name name, Object obj) throws NamingException {
        // The name is checked against both maps before the null check, so binding null under a
        // name already in use reports the duplicate rather than throwing NullPointerException.
        if (subContexts.containsKey(name) || bindings.containsKey(name))
            throw new NameAlreadyBoundException(name + " is already bound");
        Preconditions.checkNotNull(obj);
        bindings.put(name, obj);
    }

    @Override
    public void bind(String name, Object obj) throws NamingException {
        bind(new CompositeName(name), obj);
    }

    @Override
    public void rebind(Name name, Object obj) throws NamingException {
        // Unlike bind, this overwrites silently and accepts a null object. It writes only to
        // bindings, so a name that is also a subcontext still looks up to the subcontext.
        Preconditions.checkNotNull(name);
        bindings.put(name, obj);
    }

    @Override
    public void rebind(String name, Object obj) throws NamingException {
        Preconditions.checkNotNull(name);
        rebind(new CompositeName(name), obj);
    }

    @Override
    public void unbind(Name name) throws NamingException {
        // Removes only plain bindings; an absent name is ignored, and subcontexts are removed only
        // by destroySubcontext.
        Preconditions.checkNotNull(name);
        bindings.remove(name);
    }

    @Override
    public void unbind(String name) throws NamingException {
        Preconditions.checkNotNull(name);
        unbind(new CompositeName(name));
    }

    @Override
    public void rename(Name oldName, Name newName) throws NamingException {
        throw new OperationNotSupportedException();
    }

    @Override
    public void rename(String oldName, String newName) throws NamingException {
        throw new OperationNotSupportedException();
    }

    @Override
    public NamingEnumeration<NameClassPair> list(Name name) throws NamingException {
        // The empty name lists this context; any other name must be a direct key in the subcontext
        // map, so a plain binding gives NameNotFoundException.
        if (name.isEmpty()) {
            return new HdsNamingEnumeration(bindingsAndSubContexts());
        }
        Context context = subContexts.get(name);
        if (context == null) throw new NameNotFoundException(name + " is not bound");
        // The subcontext is asked for its own root, which reaches its empty-name branch.
        return context.list(new CompositeName());
    }

    @Override
    public NamingEnumeration<NameClassPair> list(String name) throws NamingException {
        return list(new CompositeName(name));
    }

    @Override
    public NamingEnumeration<Binding> listBindings(Name name) throws NamingException {
        if (name.isEmpty()) {
            return new HdsBindingEnumeration(bindingsAndSubContexts());
        }
        Context context = subContexts.get(name);
        if (context == null) throw new NameNotFoundException(name + " is not bound");
        return context.listBindings(new CompositeName());
    }

    @Override
    public NamingEnumeration<Binding> listBindings(String name) throws NamingException {
        return listBindings(new CompositeName(name));
    }

    /**
     * What this context lists: its bindings and its subcontexts.
     */
    private Map<Name, Object> bindingsAndSubContexts() {
        // Works on a copy, so the enumerations see a snapshot and the context can be changed while
        // one is open. A subcontext replaces a binding with the same name, which rebind can
        // create. Iteration order follows HashMap and is unspecified.
        Map<Name, Object> all = Maps.newHashMap(bindings);
        all.putAll(subContexts);
        return all;
    }

    /**
     * Returns Binding, a subclass of NameClassPair, so each pair also carries the bound object.
     * next and hasMore only delegate, and reading past the end throws NoSuchElementException from
     * the iterator.
     */
    private class HdsNamingEnumeration implements NamingEnumeration<NameClassPair> {
        private final Iterator<Map.Entry<Name, Object>> entryIter;

        public HdsNamingEnumeration(Map<Name, Object> bindings) {
            entryIter = bindings.entrySet().iterator();
        }

        @Override
        public boolean hasMoreElements() {
            return entryIter.hasNext();
        }

        @Override
        public Binding nextElement() {
            Map.Entry<Name, Object> entry = entryIter.next();
            // The class name in the pair comes from the bound object, so a null value stored by
            // rebind gives a null class name.
            return new Binding(entry.getKey().toString(), entry.getValue());
        }

        @Override
        public Binding next() throws NamingException {
            return nextElement();
        }

        @Override
        public boolean hasMore() throws NamingException {
            return hasMoreElements();
        }

        @Override
        public void close() throws NamingException {
            // As this implementation does not make use of any external resources, this method can be blank.
        }
    }

    private class HdsBindingEnumeration implements NamingEnumeration<Binding> {
        private final Iterator<Map.Entry<Name, Object>> entryIter;

        public HdsBindingEnumeration(Map<Name, Object> bindings) {
            entryIter = bindings.entrySet().iterator();
        }

        @Override
        public boolean hasMoreElements() {
            return entryIter.hasNext();
        }

        @Override
        public Binding nextElement() {
            Map.Entry<Name, Object> entry = entryIter.next();
            return new Binding(entry.getKey().toString(), entry.getValue());
        }

        @Override
        public Binding next() throws NamingException {
            return nextElement();
        }

        @Override
        public boolean hasMore() throws NamingException {
            return hasMoreElements();
        }

        @Override
        public void close() throws NamingException {
            // As this implementation does not make use of any external resources, this method can be blank.
        }
    }

    @Override
    public void destroySubcontext(Name name) throws NamingException {
        // Removal only detaches the child, and a caller still holding it keeps its bindings. A
        // missing name is reported, while unbind ignores one.
        Context context = subContexts.remove(name);
        if (context == null) throw new NameNotFoundException(name + " is not bound");
    }

    @Override
    public void destroySubcontext(String name) throws NamingException {
        destroySubcontext(new CompositeName(name));
    }

    @Override
    public Context createSubcontext(Name name) throws NamingException {
        Preconditions.checkNotNull(name);
        if (subContexts.containsKey(name) || bindings.containsKey(name))
            throw new NameAlreadyBoundException(name + " is already bound");
        // The child gets a copy of this environment at creation time and starts with no bindings;
        // later addToEnvironment calls here do not reach it.
        Context context = new HdsJndiContext(env);
        // The stored instance is the one returned, so anything bound into it shows up in later
        // list and lookup calls for this name.
        subContexts.put(name, context);
        return context;
    }

    @Override
    public Context createSubcontext(String name) throws NamingException {
        return createSubcontext(new CompositeName(name));
    }

    @Override
    public Object lookupLink(Name name) throws NamingException {
        throw new OperationNotSupportedException();
    }

    @Override
    public Object lookupLink(String name) throws NamingException {
        throw new OperationNotSupportedException();
    }

    @Override
    public NameParser getNameParser(Name name) throws NamingException {
        // The name argument is ignored; parsing gives the same CompositeName form the String
        // overloads use.
        return new HdsNameParser();
    }

    @Override
    public NameParser getNameParser(String name) throws NamingException {
        return new HdsNameParser();
    }

    public class HdsNameParser implements NameParser {
        @Override
        public Name parse(String name) throws NamingException {
            return new CompositeName(name);
        }
    }

    @Override
    public Name composeName(Name name, Name prefix) throws NamingException {
        throw new OperationNotSupportedException();
    }

    @Override
    public String composeName(String name, String prefix) throws NamingException {
        throw new OperationNotSupportedException();
    }

    @Override
    public Object addToEnvironment(String propName, Object propVal) throws NamingException {
        // Returns the previous value or null; Hashtable throws NullPointerException for a null
        // name or value.
        return env.put(propName, propVal);
    }

    @Override
    public Object removeFromEnvironment(String propName) throws NamingException {
        return env.remove(propName);
    }

    @Override
    public Hashtable<?, ?> getEnvironment() throws NamingException {
        // Returns a copy, so callers cannot change this context's environment through it.
        return new Hashtable<Object, Object>(env);
    }

    @Override
    public void close() throws NamingException {
        // As this implementation does not make use of any external resources, this method can be blank.
    }

    @Override
    public String getNameInNamespace() throws NamingException {
        throw new OperationNotSupportedException();
    }

    /**
     * Attempt to construct an instance of an object factory.
     * 
     * @param factoryName
     *            The name of the object factory's class.
     * @return The new instance of the {@link ObjectFactory}
     * @throws ClassNotFoundException
     *             If the object factory's class could not be found.
     * @throws IllegalArgumentException
     *             If the object factory could not be constructed.
     * @see HdsJndiContext#lookup(Name)
     */
    @SuppressWarnings("all")
    private ObjectFactory getObjectFactory(String factoryName) throws ClassNotFoundException {
        // Loaded with Class.forName, so the class must be visible to the class loader of this
        // class.
        Class klass = Class.forName(factoryName);
        if (klass == null) {
            throw new IllegalArgumentException("Invalid object factory: " + factoryName);
        }

        Constructor cons;
        try {
            // getConstructor finds only a public no-argument constructor; a factory without one
            // fails here.
            cons = klass.getConstructor();
        } catch (NoSuchMethodException nsme) {
            throw new FatalException(klass + " doesn't have a constructor", nsme);
        }

        // create a new instance of the object factory
        try {
            // The cast is inside the try, so a class that is not an ObjectFactory also ends as an
            // IllegalArgumentException, which lookup then wraps in a NamingException.
            return (ObjectFactory) cons.newInstance();
        } catch (Exception e) {
            throw new IllegalArgumentException("Failed to construct class: " + klass, e);
        }
    }
}
