/*
 * Pairs a string id with a list of Span values as a JCE struct, with the id at tag 0 and the list
 * at tag 1. writeTo emits both tags unconditionally, and readFrom reads both as required. equals
 * compares both fields, while hashCode prints a stack trace and returns 0 for every instance. The
 * shared defaultSpans sample is created on the first readFrom and reused by every later call on
 * any instance.
 */
package com.tencent.viruskiller.model.protocol;

import com.a.b.a.JceInputStream;
import com.a.b.a.JceOutputStream;
import com.a.b.a.JceStruct;
import com.a.b.a.h;
import java.util.ArrayList;

public final class SpanGroup extends JceStruct implements Cloneable {
    /**
     * The field is volatile, so a thread that reads a non-null list also sees the Span that was
     * added before it was assigned.
     */
    static volatile ArrayList<Span> defaultSpans;
    public String id;
    public ArrayList<Span> spans;

    public SpanGroup() {
        this.id = "";
        this.spans = null;

        setId(id);
        setSpans(spans);
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setSpans(ArrayList<Span> spans) {
		this.spans = spans;
	}

    @Override
    public boolean equals(Object rhs) {
       if (!(rhs instanceof SpanGroup)) return false;
        SpanGroup obj = (SpanGroup) rhs;
        return h.equals(this.id, obj.id) &&
               h.equals(this.spans, obj.spans);
    }

    @Override
    public int hashCode() {
        // Every call prints a stack trace and returns 0, whatever the id or spans.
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
        out.write(this.id, 0);
        out.write(this.spans, 1);
    }

    @Override
    public void readFrom(JceInputStream in) {
        setId(in.readString(0, true));
        // The single sample Span only tells the reader the list's element type. It is shared and
        // built lazily, and published only once it holds its sample.
        if (defaultSpans == null) {
            ArrayList<Span> sample = new ArrayList<Span>();
            sample.add(new Span());
            defaultSpans = sample;
        }
        // The cast is unchecked. The list that read returns replaces spans through setSpans.
        setSpans((ArrayList<Span>) in.read(defaultSpans, 1, true));
    }
}
