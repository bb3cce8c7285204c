/*
 * Base of the value tree, where every value carries a tag. Static factories wrap a raw value and
 * tag in the matching subclass. ofTag instead hands out one of 256 ZeroValue instances, built once
 * in the static initializer, so the same object is returned for a given tag every time.
 */
package com.renmelor.codec;

import com.renmelor.codec.protocol.JceException;

public class JceValue
{
  private static ZeroValue[] cache;
  private int tag;

  JceValue(int tag_)
  {
    this.tag = tag_;
  }

  public int getTag() {
    return this.tag;
  }

  public static JceValue ofByte(byte b, int tag) {
    return new ByteValue(b, tag);
  }

  public static JceValue ofShort(short s, int tag) {
    return new ShortValue(s, tag);
  }

  public static JceValue ofInt(int i, int tag) {
    return new IntValue(i, tag);
  }

  public static JceValue ofLong(long l, int tag) {
    return new LongValue(l, tag);
  }

  public static JceValue ofFloat(float f, int tag) {
    return new FloatValue(f, tag);
  }

  public static JceValue ofDouble(double d, int tag) {
    return new DoubleValue(d, tag);
  }

  public static JceValue ofString(String str, int tag) {
    return new StringValue(str, tag);
  }

  public static JceValue ofBytes(byte[] bs, int tag) {
    return new BytesValue(bs, tag);
  }

  public static JceValue ofList(JceValue[] elements, int tag) {
    return new ArrayValue(elements, tag);
  }

  public static JceValue ofMap(JceValue[] keys, JceValue[] values, int tag) {
    return new MapValue(keys, values, tag);
  }

  public static JceValue ofStruct(JceValue[] elements, int tag) {
    return new StructValue(elements, tag);
  }

  /**
   * Valid tags are 0 through 255, matching the cache size. For example, ofTag(300) throws
   * JceException. StructValue also uses these instances as binary-search keys, so its tag
   * arguments obey the same range.
   */
  public static JceValue ofTag(int tag) {
    if ((tag >= 0) && (tag < cache.length)) {
      return cache[tag];
    }
    throw new JceException("invalid tag: " + tag);
  }

  static
  {
    // Filled once at class load, before any call to ofTag can read it.
    cache = new ZeroValue[256];

    for (int i = 0; i < cache.length; i++)
      cache[i] = new ZeroValue(i);
  }
}
