/*
 * Wraps one tagged long. getNumber boxes it for NumberValue's conversions, and get returns the raw
 * value that JceWriter writes.
 */
package com.renmelor.codec;

public class LongValue extends NumberValue
{
  private long value;

  LongValue(long value, int tag)
  {
    super(tag);
    this.value = value;
  }

  public Number getNumber()
  {
    return Long.valueOf(this.value);
  }

  public long get()
  {
    return this.value;
  }
  public void set(long value) {
    this.value = value;
  }
}
