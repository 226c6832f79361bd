package com.quanoren.commons.io;

import com.google.common.base.Preconditions;

import java.io.IOException;
import java.io.InputStream;

/**
 * A wrapper to allow detection of I/O errors.
 */
public class InputStreamWrapper extends InputStream {
  private final InputStream source;
  boolean threw = false;

  /**
   * Wrap the input stream or if the stream is already a wrapped stream, just
   * return the stream.
   *
   * @param source The stream to be wrapped.
   * @return The input stream wrapping the source stream or just the source
   *         stream.
   */
  public static InputStreamWrapper create(InputStream source) {
    if (source instanceof InputStreamWrapper) {
      return (InputStreamWrapper) source;
    }
    return new InputStreamWrapper(source);
  }

  private InputStreamWrapper(InputStream source) {
    Preconditions.checkNotNull(source);
    this.source = source;
  }

  @Override
  public int hashCode() {
    return source.hashCode();
  }

  @Override
  public int read(byte[] b) throws IOException {
    try {
      return source.read(b);
    } catch (Throwable t) {
      threw = true;
      throw t;
    }
  }

  @Override
  public boolean equals(Object obj) {
    if (obj instanceof InputStreamWrapper) {
      return source.equals(((InputStreamWrapper) obj).source);
    }
    return source.equals(obj);
  }

  @Override
  public long skip(long n) throws IOException {
    try {
      return source.skip(n);
    } catch (Throwable t) {
      threw = true;
      throw t;
    }
  }

  @Override
  public String toString() {
    return source.toString();
  }

  @Override
  public int available() throws IOException {
    try {
      return source.available();
    } catch (Throwable t) {
      threw = true;
      throw t;
    }
  }

  @Override
  public void close() throws IOException {
    try {
      source.close();
    } catch (Throwable t) {
      threw = true;
      throw t;
    }
  }

  @Override
  public void mark(int readlimit) {
    source.mark(readlimit);
  }

  @Override
  public void reset() throws IOException {
    try {
      source.reset();
    } catch (Throwable t) {
      threw = true;
      throw t;
    }
  }

  @Override
  public boolean markSupported() {
    return source.markSupported();
  }

  @Override
  public int read() throws IOException {
    try {
      return source.read();
    } catch (Throwable t) {
      threw = true;
      throw t;
    }
  }

  public boolean didThrow() {
    return threw;
  }
}
