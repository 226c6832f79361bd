/*
 * Wraps a thunk so that an Error or RuntimeException it throws gets, at the root of its cause
 * chain, an exception created when the wrapper was built, recording where the work was made.
 * Wrapping happens only when backtraces are enabled in config. The caught throwable is always
 * rethrown.
 */
package com.quanoren.commons.util;

import com.quanoren.commons.HdsCommonsConfig;

import java.lang.reflect.Field;
import java.util.logging.Level;
import java.util.logging.Logger;

public class TracingThunk implements Thunk {
    final static Logger log = Logger.getLogger(TracingThunk.class.getName());
    private final Thunk delegate;
    /**
     * Created along with the wrapper, so its stack trace shows the call to create.
     */
    private final Throwable t = new RuntimeException("enqueue");

    public static Thunk create(Thunk delegate) {
    	
    	return HdsCommonsConfig.isBacktraceEnabled() ? new TracingThunk(delegate) : delegate;
    }

    protected TracingThunk(Thunk delegate) {
        this.delegate = delegate;
    }

    public void doit() {
        try {
            delegate.doit();
        } catch (Error err) {
            try {
                Throwable root = getRoot(err);
                // If attaching the cause fails, it is only logged and the original throwable still
                // propagates.
                setCause(root, t);
            } catch (Exception ex) {
                log.log(Level.SEVERE, "cant set backtrace ", t);
            }
            throw err;
        } catch (RuntimeException ex) {
            try {
            Throwable root = getRoot(ex);
            setCause(root,t);
            } catch (Exception e){
                log.log(Level.SEVERE, "cant set backtrace ", t);                
            }
            throw ex;
        }
    }

    Throwable getRoot(Throwable t) {
        Throwable c = t.getCause();
        if (c == null) {
            return t; // end of the cause chain.
        } else if (c == t) {
            return c; // self-referencing cause.
        } else
            return getRoot(c);
    }

    void setCause(Throwable t, Throwable cause) throws NoSuchFieldException, IllegalAccessException {
        // Writing the field directly works even where initCause would refuse because a cause was
        // already initialized.
        Field f = Throwable.class.getDeclaredField("cause");
        f.setAccessible(true);
        f.set(t, cause);
    }

}
