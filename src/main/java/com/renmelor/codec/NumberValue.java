/*
 * Base for numeric values, where each subclass supplies getNumber. The conversions then narrow or
 * widen through java.lang.Number, so intValue on a LongValue of 5000000000 returns 705032704.
 */
package com.renmelor.codec;

public abstract class NumberValue extends JceValue
{
  NumberValue(int tag)
  {
    super(tag);
  }

  public abstract Number getNumber();

  public byte byteValue()
  {
    return getNumber().byteValue();
  }

  public double doubleValue() {
    return getNumber().doubleValue();
  }

  public float floatValue() {
    return getNumber().floatValue();
  }

  public int intValue() {
    return getNumber().intValue();
  }

  public long longValue() {
    return getNumber().longValue();
  }

  public short shortValue() {
    return getNumber().shortValue();
  }
}
