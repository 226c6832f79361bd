/*
 * Subtype of InvalidInputException built from a message and optional cause; AbstractProperties
 * rethrows it as IllegalArgumentException for a bad storage unit.
 */
package com.quanoren.commons.exception;

public class InvalidEnumException extends InvalidInputException {

   private static final long serialVersionUID = 6665000682697877650L;

   public InvalidEnumException(String msg) {
         super(msg);
   }
   
   public InvalidEnumException(String msg, Throwable cause) {
         super(msg, cause);
   }
   
}
