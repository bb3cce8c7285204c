/*
 * Wraps one tagged short. getNumber boxes it for NumberValue's conversions, and get returns the
 * raw value that JceWriter writes.
 */
package com.renmelor.codec;

public final class ShortValue extends NumberValue
{
  private short value;

  ShortValue(short value, int tag)
  {
    super(tag);
    this.value = value;
  }

  public Number getNumber()
  {
    return Short.valueOf(this.value);
  }

  public short get()
  {
    return this.value;
  }

  public void setValue(short value) {
    this.value = value;
  }
}
