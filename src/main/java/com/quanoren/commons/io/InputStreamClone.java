package com.quanoren.commons.io;

import java.io.IOException;
import java.io.InputStream;

/**
 * An InputStream that is a clone of another InputStream or supports being a
 * clone of another InputStream.
 */
public abstract class InputStreamClone extends InputStream {
  /**
   * Force the InputStream to be closed. In general, this violates normal
   * expectations of the InputStream interface, but in the case of a cloned
   * InputStream, the cloner should not be closing it. It can be force closed
   * using this method when the cloner is done with it.
   *
   * @throws IOException
   */
  abstract public void forceClose() throws IOException;

  /**
   * Check if the InputStream has been forceClosed before.
   *
   * @return True if its been forced closed before.
   */
  abstract public boolean wasForcedClosed();
}
