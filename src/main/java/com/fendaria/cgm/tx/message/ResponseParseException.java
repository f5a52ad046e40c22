/*
 * Unchecked exception that carries only a message, with no cause.
 */
package com.fendaria.cgm.tx.message;

public final class ResponseParseException extends RuntimeException {
   public ResponseParseException(String message) {
      super(message);
   }
}
