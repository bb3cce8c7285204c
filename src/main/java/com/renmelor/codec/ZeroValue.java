package com.renmelor.codec;

/**
 * A number 0 sent as a bare head (type 12); a NumberValue, so counts of 0 read as 0.
 */
public final class ZeroValue extends NumberValue
{
  ZeroValue(int tag)
  {
    super(tag);
  }

  public Number getNumber()
  {
    // Nothing follows the head on the wire, so the value is fixed.
    return Integer.valueOf(0);
  }
}
