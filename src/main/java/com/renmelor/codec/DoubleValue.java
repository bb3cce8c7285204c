/*
 * Wraps one tagged double. getNumber boxes it for NumberValue's conversions, and get returns the
 * raw value that JceWriter writes.
 */
package com.renmelor.codec;

public class DoubleValue extends NumberValue
{
  private double value;

  DoubleValue(double value, int tag)
  {
    super(tag);
    this.value = value;
  }

  public Number getNumber()
  {
    return Double.valueOf(this.value);
  }

  public double get()
  {
    return this.value;
  }
  public void setValue(double value) {
    this.value = value;
  }
}
