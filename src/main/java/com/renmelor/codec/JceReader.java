/*
 * Decodes values one at a time from a byte buffer into the JceValue tree. Each call reads a head
 * giving a type code and a tag, then that type's payload, and recurses for counts, map entries,
 * list elements and struct fields. The buffer's position is the only cursor, so values come out in
 * stream order. Text is decoded with a settable charset, GBK unless changed. A
 * BufferUnderflowException ends the current call with null, while a bad length or a non-byte
 * simple list throws JceException.
 */
package com.renmelor.codec;

import com.renmelor.codec.protocol.JceException;
import com.renmelor.codec.protocol.JceInput;

import java.io.UnsupportedEncodingException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public final class JceReader
{
  private ByteBuffer buffer;
  private String charset;

  public JceReader(ByteBuffer buffer)
  {
    this.charset = "GBK";
    this.buffer = buffer;
  }

  public JceReader(byte[] array) {
    this.charset = "GBK";
    this.buffer = ByteBuffer.wrap(array);
  }

  /**
   * Always returns 0. The charset only affects strings read after this call.
   */
  public int setCharset(String cs)
  {
    this.charset = cs;
    return 0;
  }

  /**
   * Reads the head, then dispatches on its type code. Numeric payloads are read in the buffer's
   * byte order.
   */
  public JceValue readValue()
  {
    try
    {
      JceInput.HeadData h = new JceInput.HeadData();
      JceInput.readHead(h, this.buffer);

      JceValue v = null;
      switch (h.type)
      {
      case 0:
        v = JceValue.ofByte(this.buffer.get(), h.tag);
        break;
      case 1:
        v = JceValue.ofShort(this.buffer.getShort(), h.tag);
        break;
      case 2:
        v = JceValue.ofInt(this.buffer.getInt(), h.tag);
        break;
      case 3:
        v = JceValue.ofLong(this.buffer.getLong(), h.tag);
        break;
      case 4:
        v = JceValue.ofFloat(this.buffer.getFloat(), h.tag);
        break;
      case 5:
        v = JceValue.ofDouble(this.buffer.getDouble(), h.tag);
        break;
      case 6:
        // the length is stored as an unsigned byte
        int sourceSize = this.buffer.get();
        // Example: a stored byte 0xC8 reads as -56, and adding 256 gives 200.
        if (sourceSize < 0) {
          sourceSize += 256;
        }

        v = readString(h, sourceSize);
        break;
      case 7:
        // Type 7 stores a four-byte length. A negative or oversized value is rejected by
        // checkLength before any bytes are taken.
        v = readString(h, this.buffer.getInt());
        break;
      case 8:
        // The entry count is itself an encoded value, checked against the remaining bytes before
        // both arrays are allocated. For example, a count of 1000 with 40 bytes left throws
        // JceException.
        int len = checkLength(readValue());
        JceValue[] keys = new JceValue[len];
        JceValue[] values = new JceValue[len];

        for (int i = 0; i < len; i++) {
          keys[i] = readValue();
          values[i] = readValue();
        }

        v = JceValue.ofMap(keys, values, h.tag);
        break;
      case 10:
        // Struct fields carry no count. Reading stops at the first null, which comes from end
        // marker 11, an unknown type code or a truncated buffer.
        List l = new ArrayList();
        while (true) {
          JceValue e = readValue();
          if (e == null) {
            break;
          }
          l.add(e);
        }
        v = JceValue.ofStruct((JceValue[])l.toArray(new JceValue[0]), h.tag);
        break;
      case 9:
        // Same count check as maps. Each element is read with its own head and tag.
        int size = checkLength(readValue());
        JceValue[] elements = new JceValue[size];

        for (int i = 0; i < size; i++) {
          elements[i] = readValue();
        }
        v = JceValue.ofList(elements, h.tag);
        break;
      case 13:
        // The outer tag is saved because readHead reuses h for the inner head, whose type must be
        // 0 (byte).
        int tag_ = h.tag;
        JceInput.readHead(h, this.buffer);
        if (h.type != 0) {
          throw new JceException("type mismatch, simple_list only support byte, tag: " + tag_ + ", type: " + h.type);
        }

        // The count is at most remaining(), so get(ab) cannot underflow after this check.
        int len_ = checkLength(readValue());
        byte[] ab = new byte[len_];
        this.buffer.get(ab);
        v = JceValue.ofBytes(ab, tag_);
        break;
      case 11:
        // End-of-struct marker. Returning null is what ends the enclosing struct loop.
        v = null;
        break;
      case 12:
        // Type 12 is a zero value. ofTag returns the shared cached instance and throws for tags
        // outside 0 to 255.
        v = JceValue.ofTag(h.tag);
        break;
      default:
        v = null;
      }

      return v;
    } catch (BufferUnderflowException e) {
    }
    // Reached when any read in this call ran past the end of the buffer, including a null count
    // turned into an underflow by checkLength.
    return null;
  }

  /**
   * Lengths from 0 up to remaining() are allowed. A length equal to remaining() consumes exactly
   * the rest of the buffer.
   */
  private int checkLength(int len)
  {
    if ((len < 0) || (len > this.buffer.remaining())) {
      throw new JceException("invalid length: " + len + ", remaining: " + this.buffer.remaining());
    }
    return len;
  }

  /**
   * A count that readValue gives as null, as when the buffer ends before it, makes the whole
   * value null too, like any other truncation.
   */
  private int checkLength(JceValue count)
  {
    if (count == null) {
      throw new BufferUnderflowException();
    }
    // Any NumberValue works as a count, and a long count is truncated by intValue. A non-numeric
    // value fails the cast with ClassCastException.
    return checkLength(((NumberValue)count).intValue());
  }

  private JceValue readString(JceInput.HeadData h, int strSize)
  {
    // The length is checked before allocating, so a corrupt length cannot request more bytes than
    // remain.
    byte[] s = new byte[checkLength(strSize)];
    this.buffer.get(s);
    String str;
    try {
      str = new String(s, this.charset);
    }catch (UnsupportedEncodingException e) {
      str = new String(s);
    }
    return JceValue.ofString(str, h.tag);
  }
}
