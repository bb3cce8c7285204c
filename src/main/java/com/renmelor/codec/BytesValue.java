/*
 * Holds a tagged byte array, the form JceReader gives a simple byte list. The array is kept as
 * given.
 */
package com.renmelor.codec;

public class BytesValue extends JceValue
{
  private byte[] bytes;

  BytesValue(byte[] bArray, int tag)
  {
    super(tag);
    this.bytes = bArray;
  }

  public byte[] getBytes()
  {
    return this.bytes;
  }
  public void setBytes(byte[] bArray) {
    this.bytes = bArray;
  }
}
