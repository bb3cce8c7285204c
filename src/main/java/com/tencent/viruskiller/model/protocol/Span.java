/*
 * Holds two ints, pos and size, as a JCE struct under tags 0 and 1. Both tags are always written
 * and are required on read. equals compares both fields.
 */
package com.tencent.viruskiller.model.protocol;

import com.a.b.a.JceInputStream;
import com.a.b.a.JceOutputStream;
import com.a.b.a.JceStruct;
import com.a.b.a.h;

public final class Span extends JceStruct implements Cloneable {
    public int pos;
    public int size;

    public Span() {
        this.pos = 0;
        this.size = 0;

        setStart(pos);
        setSize(size);
    }

    /**
     * This writes pos, because the setter name differs from the field.
     */
    public void setStart(int start) {
        this.pos = start;
    }

    public void setSize(int size) {
		this.size = size;
	}

    @Override
    public boolean equals(Object rhs) {
        if (!(rhs instanceof Span)) return false;
        Span obj = (Span) rhs;
        return h.equals(this.pos, obj.pos) &&
                h.equals(this.size, obj.size);
    }

    @Override
    public int hashCode() {
        // Every call prints a stack trace and returns 0. All Spans therefore share one hash, so
        // equal Spans always hash alike.
        try {
			throw new Exception("Need define key first!");
		} catch (Exception e) {
			e.printStackTrace();

			return 0;
		}
    }

    @Override
    public Object clone() {
        Object o = null;
        try {
            o = super.clone();
            return o;
        } catch (CloneNotSupportedException e) {
            assert false;
            return o;
        }
    }

    @Override
    public void writeTo(JceOutputStream out) {
        out.write(this.pos, 0);
        out.write(this.size, 1);
    }

    @Override
    public void readFrom(JceInputStream in) {
        // The current pos and size are passed as the first argument to each read.
        setStart(in.read(pos, 0, true));
        setSize(in.read(size, 1, true));
    }
}
