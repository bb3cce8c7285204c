package com.renmelor.codec.protocol;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

/**
 * Writes tagged values into a growing buffer, in the layout JceInput and JceReader read: numbers
 * take the smallest type that holds them (0 becomes the zero type 12), strings are GBK.
 */
public class JceOutput
{
  private ByteBuffer buffer;
  private String charset = "GBK";

  public JceOutput(ByteBuffer buffer)
  {
    this.buffer = buffer;
  }

  public JceOutput(int initialCapacity) {
    this.buffer = ByteBuffer.allocate(initialCapacity);
  }

  public JceOutput() {
    this(128);
  }

  /**
   * The bytes written so far.
   */
  public byte[] toByteArray()
  {
    // A duplicate is flipped so this buffer keeps its position and writing can go on after
    // toByteArray.
    ByteBuffer b = this.buffer.duplicate();
    b.flip();
    byte[] result = new byte[b.remaining()];
    b.get(result);
    return result;
  }

  /**
   * Grows the buffer, keeping what was written, so that len more bytes fit.
   */
  public void reserve(int len)
  {
    if (this.buffer.remaining() < len) {
      // Twice the size needed: with 100 bytes written and 10 asked, the new buffer holds 220.
      ByteBuffer bigger = ByteBuffer.allocate((this.buffer.position() + len) * 2);
      // flip sets the limit to what was written, so only those bytes are copied.
      this.buffer.flip();
      bigger.put(this.buffer);
      this.buffer = bigger;
    }
  }

  public void writeHead(byte type, int tag)
  {
    // Tags 0 to 14 fit the high four bits; 15 there is the escape JceInput reads as a second tag
    // byte.
    if (tag < 15) {
      this.buffer.put((byte)((tag << 4) | type));
    } else if (tag < 256) {
      this.buffer.put((byte)(0xF0 | type));
      this.buffer.put((byte)tag);
    } else {
      throw new JceException("tag is too large: " + tag);
    }
  }

  public void write(byte v, int tag)
  {
    // Three bytes cover the largest form: a two-byte head plus one value byte.
    reserve(3);
    if (v == 0) {
      writeHead((byte)12, tag);
    } else {
      writeHead((byte)0, tag);
      this.buffer.put(v);
    }
  }

  public void write(short v, int tag)
  {
    reserve(4);
    // Each width falls back to the smaller one when the value fits: 5 takes type 0 and one byte,
    // 300 type 1 and two bytes.
    if ((v >= Byte.MIN_VALUE) && (v <= Byte.MAX_VALUE)) {
      write((byte)v, tag);
    } else {
      writeHead((byte)1, tag);
      this.buffer.putShort(v);
    }
  }

  public void write(int v, int tag)
  {
    reserve(6);
    if ((v >= Short.MIN_VALUE) && (v <= Short.MAX_VALUE)) {
      write((short)v, tag);
    } else {
      writeHead((byte)2, tag);
      this.buffer.putInt(v);
    }
  }

  public void write(long v, int tag)
  {
    reserve(10);
    if ((v >= Integer.MIN_VALUE) && (v <= Integer.MAX_VALUE)) {
      write((int)v, tag);
    } else {
      writeHead((byte)3, tag);
      this.buffer.putLong(v);
    }
  }

  public void write(float v, int tag)
  {
    reserve(6);
    writeHead((byte)4, tag);
    this.buffer.putFloat(v);
  }

  public void write(double v, int tag)
  {
    reserve(10);
    writeHead((byte)5, tag);
    this.buffer.putDouble(v);
  }

  /**
   * Up to 255 bytes get the one-byte length (type 6), longer strings the four-byte one (type 7).
   */
  public void write(String v, int tag)
  {
    byte[] bytes;
    try {
      bytes = v.getBytes(this.charset);
    } catch (UnsupportedEncodingException e) {
      bytes = v.getBytes();
    }
    reserve(bytes.length + 10);
    // A length of 255 still fits the one unsigned byte; 256 takes type 7 and an int length.
    if (bytes.length > 255) {
      writeHead((byte)7, tag);
      this.buffer.putInt(bytes.length);
    } else {
      writeHead((byte)6, tag);
      this.buffer.put((byte)bytes.length);
    }
    this.buffer.put(bytes);
  }

  /**
   * A simple list (type 13): a second head of the byte type, the length at tag 0, then the raw
   * bytes.
   */
  public void write(byte[] v, int tag)
  {
    // Room for the bytes plus the two heads and the length written before them.
    reserve(v.length + 12);
    writeHead((byte)13, tag);
    // The inner head of type 0 marks the elements as bytes.
    writeHead((byte)0, 0);
    write(v.length, 0);
    this.buffer.put(v);
  }
}
