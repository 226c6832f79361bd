/*
 * Returns the password unchanged when it looks like an MD5 hex digest, and otherwise decrypts it
 * with the given EncryptionUtils.
 */
package com.quanoren.commons.util;

import com.quanoren.commons.exception.InvalidInputException;
import com.quanoren.commons.security.EncryptionUtils;

import java.util.regex.Pattern;

public class PasswordUtils
{
  public static final Pattern MD5_REGEX = Pattern.compile("^[0-9a-f]{32}$");

  public static String decryptPassword(final EncryptionUtils encryptionUtils, final String password) throws InvalidInputException
  {
    // Only exactly 32 lowercase hex characters count as a digest, so upper-case hex goes to
    // decrypt. A null password throws NullPointerException in the matcher.
    return MD5_REGEX.matcher(password).matches() ? password : encryptionUtils.decrypt(password);
  }
}
