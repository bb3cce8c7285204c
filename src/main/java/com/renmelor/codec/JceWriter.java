/*
 * Encodes a JceValue tree by checking its concrete class and calling the matching typed write
 * overload inherited from JceOutput. Containers write their own head and then recurse into their
 * children in order. Lists and maps write their size as an int at tag 0 before the contents.
 * Structs write their fields and then a type-11 head at tag 0. This is the layout JceReader reads
 * back.
 */
package com.renmelor.codec;

import com.renmelor.codec.protocol.JceException;
import com.renmelor.codec.protocol.JceOutput;

import java.nio.ByteBuffer;

public final class JceWriter extends JceOutput
{
  public JceWriter(ByteBuffer buffer)
  {
    super(buffer);
  }

  public JceWriter(int initialByteBufferCapacity) {
    super(initialByteBufferCapacity);
  }

  public JceWriter() {
  }

  public void write(JceValue v) {
    int tag = v.getTag();
    // ZeroValue is tested first and written as the int 0 with its own tag.
    if ((v instanceof ZeroValue))
      write(0, tag);
    else if ((v instanceof IntValue))
      write(((IntValue)v).get(), tag);
    else if ((v instanceof ShortValue))
      write(((ShortValue)v).get(), tag);
    else if ((v instanceof ByteValue))
      write(((ByteValue)v).get(), tag);
    else if ((v instanceof StringValue))
      write(((StringValue)v).getString(), tag);
    else if ((v instanceof BytesValue))
      write(((BytesValue)v).getBytes(), tag);
    else if ((v instanceof ArrayValue))
    {
      ArrayValue lv = (ArrayValue)v;
      reserve(8);
      writeHead((byte)9, tag);

      // The count goes at tag 0, which JceReader reads with readValue and then checkLength. Each
      // element keeps its own tag.
      write(lv.size(), 0);
      for (JceValue e : lv.getElements())
        write(e);
    }
    else if ((v instanceof MapValue))
    {
      MapValue mv = (MapValue)v;
      reserve(8);
      writeHead((byte)8, tag);

      int size = mv.size();
      // Each key is written immediately before its value, in index order, the same pairing the
      // reader rebuilds.
      write(size, 0);
      for (int i = 0; i < size; i++)
      {
        write(mv.getKey(i));
        write(mv.getValueAt(i));
      }
    }
    else if ((v instanceof StructValue))
    {
      StructValue sv = (StructValue)v;
      reserve(2);
      writeHead((byte)10, tag);

      for (JceValue e : sv.getElements())
        write(e);
      reserve(2);
      // This end head, type 11 at tag 0, is what stops JceReader's struct loop.
      writeHead((byte)11, 0);
    }
    else if ((v instanceof LongValue))
    {
      write(((LongValue)v).get(), tag);
    }
    else if ((v instanceof FloatValue))
    {
      write(((FloatValue)v).get(), tag);
    }
    else if ((v instanceof DoubleValue))
    {
      write(((DoubleValue)v).get(), tag);
    }
    else
    {
      // Any other subclass throws. A null value fails earlier, at getTag, with
      // NullPointerException.
      throw new JceException("unknow JceField type: " + v.getClass().getName());
    }
  }
}
