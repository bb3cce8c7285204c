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
public class f extends JceOutput {

    public f() {
        super();
    }

    public void b(int v, int tag) {
        write(v, tag);
    }

    public void b(boolean v, int tag) {
        write((byte) (v ? 1 : 0), tag);
    }

    public void a(float v, int tag) {
        write(v, tag);
    }

    public void d(String v, int tag) {
        write(v, tag);
    }

    public void c(byte[] v, int tag) {
        write(v, tag);
    }

    public void a(g v, int tag) {
        reserve(2);
        writeHead((byte) 10, tag);
        v.a(this);
        reserve(2);
        writeHead((byte) 11, 0);
    }

    public void b(Collection<?> v, int tag) {
        reserve(8);
        writeHead((byte) 9, tag);
        write(v.size(), 0);
        for (Object o : v) {
            a(o, 0);
        }
    }

    /**
     * Writes any value the structs hold, by its class.
     */
    public void a(Object v, int tag) {
        if (v instanceof g) {
            a((g) v, tag);
        } else if (v instanceof Integer) {
            write(((Integer) v).intValue(), tag);
        } else if (v instanceof Float) {
            write(((Float) v).floatValue(), tag);
        } else if (v instanceof Boolean) {
            b(((Boolean) v).booleanValue(), tag);
        } else if (v instanceof String) {
            write((String) v, tag);
        } else if (v instanceof byte[]) {
            write((byte[]) v, tag);
        } else if (v instanceof Collection) {
            b((Collection<?>) v, tag);
        } else if (v instanceof Map) {
            Map<?, ?> m = (Map<?, ?>) v;
            reserve(8);
            writeHead((byte) 8, tag);
            write(m.size(), 0);
            for (Map.Entry<?, ?> entry : m.entrySet()) {
                a(entry.getKey(), 0);
                a(entry.getValue(), 1);
            }
        } else {
            throw new JceException("cannot write " + (v == null ? "null" : v.getClass().getName())
                    + ", tag: " + tag);
        }
    }
}
