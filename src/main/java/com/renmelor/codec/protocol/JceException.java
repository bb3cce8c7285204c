package com.renmelor.codec.protocol;

/**
 * Thrown for malformed input or output (bad length, bad tag, type mismatch, absent required
 * field); unchecked, so callers need no throws clause.
 */
public class JceException extends RuntimeException
{
  /**
   * Only the message is kept, no cause.
   */
  public JceException(String message)
  {
    super(message);
  }
}
