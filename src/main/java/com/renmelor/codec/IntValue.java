package com.renmelor.codec;

/**
 * Holds one int under a tag; getNumber boxes it for the NumberValue conversions.
 */
public final class IntValue extends NumberValue
{
  private int value;

  IntValue(int value, int tag)
  {
    super(tag);
    this.value = value;
  }

  public Number getNumber()
  {
    return Integer.valueOf(this.value);
  }

  /**
   * The unboxed value, without the boxing getNumber does.
   */
  public int get()
  {
    return this.value;
  }
}
