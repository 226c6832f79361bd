package com.quanoren.commons.io;

//Utility functions for unsigned types
public class Unsigned {

  /**
   * Convert to unsigned octet
   *
   */
  public static byte toOctet(int value) {
    assert value <= 0xff : "overflow converting to octet " + value;
    return (byte) ((value) & 0xff);
  }

  /**
   * Convert from unsigned octet
   *
   */
  public static short fromOctet(byte value) {
    return (short) (value & 0xff);
  }

  /**
   * Convert to a short
   *
   */
  public static short toShort(int value) {
    assert value <= 0xFFFF : "overflow converting to short " + value;
    return (short) (value & 0xFFFF);
  }

  /**
   * Convert from unsigned short
   *
   */
  public static int fromShort(short value) {
    return value & 0xFFFF;
  }

  /**
   * Convert to an unsigned int
   *
   */
  public static int toInt(long value) {
    assert value <= 0xFFFFFFFFL : "overflow converting int " + value;
    return (int) (value & 0xFFFFFFFFL);
  }

  /**
   * Convert from unsigned int
   *
   */
  public static long fromInt(int value) {
    return value & 0xFFFFFFFFL;
  }

}
