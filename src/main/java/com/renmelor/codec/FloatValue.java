/*
 * Wraps one tagged float. getNumber boxes it for NumberValue's conversions, and get returns the
 * raw value that JceWriter writes.
 */
package com.renmelor.codec;

public class FloatValue extends NumberValue
{
  private float value;

  FloatValue(float value, int tag)
  {
    super(tag);
    this.value = value;
  }

  public Number getNumber()
  {
    return Float.valueOf(this.value);
  }

  public void setValue(float value) {
    this.value = value;
  }
  public float get() {
    return this.value;
  }
}
