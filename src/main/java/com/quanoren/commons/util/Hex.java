/*
 * Formats ints as lowercase hex, with optional zero padding, and converts byte arrays to and from
 * hex through Bouncy Castle. The array and string conversions return null for null input.
 */
package com.quanoren.commons.util;

public class Hex
{
  public static String string(int x)
  {
    return Integer.toHexString(x);
  }

  /**
   * Pads on the left only and never truncates: string(255, 4) gives "00ff", while string(0x12345,
   * 2) gives "12345". A negative x gives eight digits of its two's complement.
   */
  public static String string(int x, int length)
  {
    String hex = Integer.toHexString(x);
    int paddingLength = length - hex.length();
    if(paddingLength <= 0) return hex;
    String padding = "0".repeat(paddingLength);
    return padding + hex;
  }

  /**
   * Unboxes x, so a null Integer throws NullPointerException.
   */
  public static String string(Integer x, int length)
  {
    return string(x.intValue(), length);
  }

  public static String encode(byte[] bytes)
  {
    if(bytes == null) return null;
    return new String(org.bouncycastle.util.encoders.Hex.encode(bytes));
  }

  public static String encodeToUpperCase(byte[] bytes)
  {
    if(bytes == null) return null;
    return encode(bytes).toUpperCase();
  }

  public static byte[] decode(String string)
  {
    if(string == null) return null;
    return org.bouncycastle.util.encoders.Hex.decode(string);
  }
}
