package com.a.b.a;

import com.renmelor.codec.protocol.JceException;
import com.renmelor.codec.protocol.JceOutput;

import java.util.Collection;
import java.util.Map;

/**
 * Output of the tagged wire structs, on the com.renmelor codec: a struct is its fields between
 * a type-10 head and a type-11 end, a list its size at tag 0 then every element at tag 0, a map
 * its size then each key at tag 0 and value at tag 1. Booleans travel as bytes 0/1.
 */
public class JceOutputStream extends JceOutput {

    public JceOutputStream() {
        super();
    }

    public void write(boolean v, int tag) {
        // Written as a byte, so false becomes the bare zero head and true a type-0 head with one
        // byte.
        write((byte) (v ? 1 : 0), tag);
    }

    public void write(JceStruct v, int tag) {
        // Room for a head of up to two bytes; writeTo then reserves for its own fields.
        reserve(2);
        writeHead((byte) 10, tag);
        v.writeTo(this);
        reserve(2);
        // The end marker always carries tag 0, whatever tag the head had.
        writeHead((byte) 11, 0);
    }

    public void write(Collection<?> v, int tag) {
        reserve(8);
        writeHead((byte) 9, tag);
        // The size goes first so the reader knows how many elements follow; an empty list still
        // writes size 0.
        write(v.size(), 0);
        for (Object o : v) {
            write(o, 0);
        }
    }

    /**
     * Writes any value the structs hold, by its class.
     */
    public void write(Object v, int tag) {
        // Collection covers any List or Set; a null value reaches the last branch and throws.
        if (v instanceof JceStruct) {
            write((JceStruct) v, tag);
        } else if (v instanceof Integer) {
            write(((Integer) v).intValue(), tag);
        } else if (v instanceof Float) {
            write(((Float) v).floatValue(), tag);
        } else if (v instanceof Boolean) {
            write(((Boolean) v).booleanValue(), tag);
        } else if (v instanceof String) {
            write((String) v, tag);
        } else if (v instanceof byte[]) {
            write((byte[]) v, tag);
        } else if (v instanceof Collection) {
            write((Collection<?>) v, tag);
        } else if (v instanceof Map) {
            Map<?, ?> m = (Map<?, ?>) v;
            reserve(8);
            writeHead((byte) 8, tag);
            write(m.size(), 0);
            for (Map.Entry<?, ?> entry : m.entrySet()) {
                // Key at tag 0 and value at tag 1 in each pair, as the map reader pairs them.
                write(entry.getKey(), 0);
                write(entry.getValue(), 1);
            }
        } else {
            throw new JceException("cannot write " + (v == null ? "null" : v.getClass().getName())
                    + ", tag: " + tag);
        }
    }
}
