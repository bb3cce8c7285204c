package com.renmelor.codec.protocol;

import java.nio.ByteBuffer;

/**
 * Reads the head in front of every value: one byte with the type in the low four bits and the
 * tag in the high four; a tag of 15 there means the real tag (0 to 255) is the next byte.
 */
public class JceInput
{
  public static class HeadData
  {
    public int type;
    public int tag;
  }

  /**
   * Fills h and returns the number of head bytes; lets BufferUnderflowException escape at the
   * end of the buffer.
   */
  public static int readHead(HeadData h, ByteBuffer buffer)
  {
    byte b = buffer.get();
    h.type = b & 0x0F;
    // Mask before shifting: b is signed, and masking keeps tags 8 and up positive. A head byte
    // 0xA2 gives type 2, tag 10.
    h.tag = (b & 0xF0) >> 4;
    if (h.tag == 15) {
      // & 0xFF keeps tags 128 to 255 from going negative.
      h.tag = buffer.get() & 0xFF;
      return 2;
    }
    return 1;
  }
}
