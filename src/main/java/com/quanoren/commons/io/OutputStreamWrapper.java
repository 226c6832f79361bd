/*
 * Forwards writes, flush and close to one wrapped stream and records whether any of them threw, so
 * callers can later ask didThrow. Equality, hashing and toString defer to the wrapped stream.
 */
package com.quanoren.commons.io;

import com.google.common.base.Preconditions;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A wrapper to allow detection of I/O errors.
 */
public class OutputStreamWrapper extends OutputStream {
  private final OutputStream stream;
  /**
   * Set by the first failing call and never cleared, so it stays true for the wrapper's life.
   */
  private boolean threw = false;

  /**
   * Wraps the provided output stream or if its already a wrapped stream, just
   * returns it.
   *
   * @param stream
   * @return
   */
  public static OutputStreamWrapper create(OutputStream stream) {
    // Returning an existing wrapper instead of nesting keeps a single flag, so a failure through
    // either reference shows in didThrow.
    if (stream instanceof OutputStreamWrapper) {
      return (OutputStreamWrapper) stream;
    }
    return new OutputStreamWrapper(stream);
  }

  private OutputStreamWrapper(OutputStream stream) {
    Preconditions.checkNotNull(stream);
    this.stream = stream;
  }

  @Override
  public void write(int b) throws IOException {
    try {
      stream.write(b);
    } catch (Throwable t) {
      threw = true;
      // The same Throwable is rethrown after recording; precise rethrow lets it pass the
      // IOException clause, since the try can only throw IOException or unchecked errors.
      throw t;
    }
  }

  @Override
  public int hashCode() {
    return stream.hashCode();
  }

  @Override
  public void write(byte[] b) throws IOException {
    try {
      stream.write(b);
    } catch (Throwable t) {
      threw = true;
      throw t;
    }
  }

  @Override
  public void write(byte[] b, int off, int len) throws IOException {
    try {
      stream.write(b, off, len);
    } catch (Throwable t) {
      threw = true;
      throw t;
    }
  }

  @Override
  public boolean equals(Object obj) {
    if (obj instanceof OutputStreamWrapper) {
      // A wrapper also equals its raw target, so wrapper.equals(target) is true while
      // target.equals(wrapper) depends on the target.
      return stream.equals(((OutputStreamWrapper) obj).stream);
    }
    return stream.equals(obj);
  }

  @Override
  public void flush() throws IOException {
    try {
      stream.flush();
    } catch (Throwable t) {
      threw = true;
      throw t;
    }
  }

  @Override
  public void close() throws IOException {
    try {
      stream.close();
    } catch (Throwable t) {
      threw = true;
      throw t;
    }
  }

  @Override
  public String toString() {
    return stream.toString();
  }

  /**
   *
   * @return True if any stream operation threw an error, otherwise false.
   */
  public boolean didThrow() {
    return threw;
  }
}
