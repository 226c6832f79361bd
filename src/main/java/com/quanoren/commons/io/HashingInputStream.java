/*
 * Passes reads through to a wrapped stream, feeding each byte returned into a caller-supplied
 * digest and counting it. The digest is left unfinished for the caller to complete.
 */
package com.quanoren.commons.io;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;

public class HashingInputStream extends InputStream {

  private final InputStream is;
  private final MessageDigest digest;
  private long sizeRead = 0;

  public HashingInputStream(final InputStream is, final MessageDigest digest) {
    this.is = is;
    this.digest = digest;
  }

  public MessageDigest getDigest() {
    return this.digest;
  }

  public long getSizeRead() {
    return this.sizeRead;
  }

  @Override
  public int read(byte[] b, int off, int len) throws IOException {
    final int result = is.read(b, off, len);
    // End of stream (-1) and zero-length reads leave both the digest and the count unchanged.
    if (result > 0) {
      sizeRead += result;
      digest.update(b, off, result);
    }
    return result;
  }

  @SuppressWarnings("cast")
  @Override
  public int read() throws IOException {
    final int data = is.read();
    // The cast keeps the low eight bits, so a read of 200 updates the digest with byte -56.
    if (data > -1) {
      sizeRead += 1;
      digest.update((byte) data);
    }
    return data;
  }

  @Override
  public void close() throws IOException {
    is.close();
  }
}
