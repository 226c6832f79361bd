package com.quanoren.ensemble.config;

/**
 * Exception type for {@link ProductVersion} when invalid.
 */
public class InvalidVersionStringException extends Exception {

  private static final long serialVersionUID = 42L;

  /**
   * Constructs a new validation exception with the specified detail message.
   * 
   * @param message detail message
   */
  public InvalidVersionStringException(final String message) {
    super(message);
  }
}
