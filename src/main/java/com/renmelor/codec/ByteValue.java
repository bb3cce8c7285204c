/*
 * Wraps one tagged byte. getNumber boxes it for NumberValue's conversions, and get returns the raw
 * byte that JceWriter writes.
 */
package com.renmelor.codec;

public final class ByteValue extends NumberValue
{
  private byte value;

  ByteValue(byte value, int tag)
  {
    super(tag);
    this.value = value;
  }

  public Number getNumber()
  {
    return Byte.valueOf(this.value);
  }

  public byte get()
  {
    return this.value;
  }
  public void setValue(byte value) {
    this.value = value;
  }
}
