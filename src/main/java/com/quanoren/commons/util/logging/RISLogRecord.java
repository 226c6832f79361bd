package com.quanoren.commons.util.logging;

import java.util.logging.Level;
import java.util.logging.LogRecord;

public class RISLogRecord extends LogRecord {

    protected String sourceClassName;
    protected String sourceMethodName;
    protected String filename;
    protected int lineNumber;
    protected boolean needToInferCaller = true;

    public RISLogRecord(Level level, String msg) {
        super(level, msg);
    }

    public String getFilename() {
        inferCaller();
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public int getLineNumber() {
        inferCaller();
        return lineNumber;
    }

    public void setLineNumber(int lineNumber) {
        this.lineNumber = lineNumber;
    }

    // Returns the name of the class that (allegedly) issued the logging
    // request.
    @Override
    public String getSourceClassName() {
        inferCaller();
        return sourceClassName;
    }

    // Sets the name of the class that (allegedly) issued the logging request.
    //
    // @param sourceClassName
    // the originating class name, may be null.
    @Override
    public void setSourceClassName(String sourceClassName) {
        this.sourceClassName = sourceClassName;
        needToInferCaller = false;
    }

    // Returns the name of the method that (allegedly) issued the logging
    // request.
    //
    // @return the source method name, may be null.
    @Override
    public String getSourceMethodName() {
        inferCaller();
        return sourceMethodName;
    }

    // Sets the name of the method that (allegedly) issued the logging request.
    //
    // @param sourceMethodName
    // the originating method name, may be null.
    @Override
    public void setSourceMethodName(String sourceMethodName) {
        this.sourceMethodName = sourceMethodName;
        needToInferCaller = false;
    }

    protected void inferCaller() {
        if (!needToInferCaller) {
            return;
        }
        needToInferCaller = false;
        StackTraceElement frame = getCaller();
        if (frame != null) {
            setSourceClassName(frame.getClassName());
            setSourceMethodName(frame.getMethodName());
            setFilename(frame.getFileName());
            setLineNumber(frame.getLineNumber());
            return;
        }
    }

    protected static StackTraceElement getCaller() {
        StackTraceElement[] stack = new Throwable().getStackTrace();
        int ix = stack.length - 1;
        StackTraceElement frame = null;
        String cname = null;
        for (; ix >= 0; ix--) {
            frame = stack[ix];
            cname = frame.getClassName();
            if (cname.equals("com.quanoren.commons.util.logging.RISLogger") || cname.equals("java.util.logging.Logger")
                    || cname.equals("org.mortbay.log.Log")) {
                return stack[ix + 1];
            }
        }
        return null;
    }
}
