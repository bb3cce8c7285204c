/*
 * Decodes a whole tagged buffer once into fields sorted by tag, then serves typed reads by tag.
 * Each read passes through field, which enforces the required flag, and then through convert,
 * where the sample's runtime class picks the decoding. Struct samples recurse through a nested
 * JceInputStream and the struct's own readFrom.
 */
package com.a.b.a;

import com.renmelor.codec.ArrayValue;
import com.renmelor.codec.BytesValue;
import com.renmelor.codec.JceReader;
import com.renmelor.codec.JceValue;
import com.renmelor.codec.MapValue;
import com.renmelor.codec.NumberValue;
import com.renmelor.codec.StringValue;
import com.renmelor.codec.StructValue;
import com.renmelor.codec.protocol.JceException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Input of the tagged wire structs: the whole buffer is decoded once by JceReader, then each call
 * takes its field by tag. An absent field gives the default (numbers) or null (the rest), and
 * throws JceException when required. Typed values follow a sample: a struct sample gives a new
 * struct of its class, a list or map sample gives a new one whose elements follow its first
 * element (or entry).
 */
public class JceInputStream {

    /**
     * Orders values by ascending tag; with tags of 0 to 255, as JceInput reads them, the
     * subtraction cannot overflow.
     */
    private static final Comparator<JceValue> byTag = new Comparator<JceValue>() {
        public int compare(JceValue v1, JceValue v2) {
            return v1.getTag() - v2.getTag();
        }
    };

    private final StructValue fields;

    public JceInputStream(byte[] data) {
        JceReader reader = new JceReader(data);
        List<JceValue> values = new ArrayList<JceValue>();
        // Reads top-level values until readValue returns null, keeping them in wire order before
        // they are wrapped as one struct.
        for (JceValue v = reader.readValue(); v != null; v = reader.readValue()) {
            values.add(v);
        }
        this.fields = (StructValue) JceValue.ofStruct(values.toArray(new JceValue[0]), 0);
        // StructValue finds fields by binary search
        Arrays.sort(this.fields.getElements(), byTag);
    }

    /**
     * Called only by convert for nested structs, so each nested readFrom sees just that struct's
     * fields, sorted the same way as the top level.
     */
    private JceInputStream(StructValue struct) {
        this.fields = struct;
        Arrays.sort(this.fields.getElements(), byTag);
    }

    /**
     * A missing tag is an error only when required; otherwise null comes back, and each read maps
     * it to its default or to null.
     */
    private JceValue field(int tag, boolean required) {
        JceValue v = fields.getByTag(tag);
        if (v == null && required) {
            throw new JceException("require field not exist, tag: " + tag);
        }
        return v;
    }

    public int read(int def, int tag, boolean required) {
        JceValue v = field(tag, required);
        // The boxed 0 sample selects the NumberValue branch, so IntValue, ZeroValue or any other
        // NumberValue is accepted; a zero sent as type 12 reads as 0.
        return v == null ? def : ((Integer) convert(v, 0)).intValue();
    }

    public float read(float def, int tag, boolean required) {
        JceValue v = field(tag, required);
        return v == null ? def : ((Float) convert(v, 0f)).floatValue();
    }

    public boolean read(boolean def, int tag, boolean required) {
        JceValue v = field(tag, required);
        // Any nonzero number is true: the byte 1 that JceOutputStream writes for true reads back
        // true, and a type-12 zero reads false.
        return v == null ? def : ((Boolean) convert(v, false)).booleanValue();
    }

    public String readString(int tag, boolean required) {
        JceValue v = field(tag, required);
        return v == null ? null : (String) convert(v, "");
    }

    public JceStruct read(JceStruct sample, int tag, boolean required) {
        JceValue v = field(tag, required);
        return v == null ? null : (JceStruct) convert(v, sample);
    }

    public Object read(Object sample, int tag, boolean required) {
        JceValue v = field(tag, required);
        return v == null ? null : convert(v, sample);
    }

    public byte[] read(byte[] sample, int tag, boolean required) {
        JceValue v = field(tag, required);
        return v == null ? null : (byte[]) convert(v, sample);
    }

    private static Object convert(JceValue v, Object sample) {
        if (sample instanceof JceStruct) {
            JceStruct struct = ((JceStruct) sample).newInit();
            struct.readFrom(new JceInputStream(expect(v, StructValue.class)));
            return struct;
        }
        if (sample instanceof List) {
            // The first sample element drives every decoded element, so an empty sample list
            // throws before any decoding.
            Object element = ((List<?>) sample).get(0);
            ArrayList<Object> list = new ArrayList<Object>();
            for (JceValue item : expect(v, ArrayValue.class).getElements()) {
                list.add(convert(item, element));
            }
            return list;
        }
        if (sample instanceof Map) {
            // As with lists, only the first entry matters; an empty sample map has no entry, and
            // next throws.
            Map.Entry<?, ?> entry = ((Map<?, ?>) sample).entrySet().iterator().next();
            MapValue mv = expect(v, MapValue.class);
            HashMap<Object, Object> map = new HashMap<Object, Object>();
            // Keys and values convert with separate samples; a duplicate decoded key keeps the
            // later value, because HashMap.put replaces it.
            for (int i = 0; i < mv.size(); i++) {
                map.put(convert(mv.getKey(i), entry.getKey()), convert(mv.getValueAt(i), entry.getValue()));
            }
            return map;
        }
        if (sample instanceof String) {
            return expect(v, StringValue.class).getString();
        }
        if (sample instanceof byte[]) {
            return expect(v, BytesValue.class).getBytes();
        }
        if (sample instanceof Integer) {
            return expect(v, NumberValue.class).intValue();
        }
        if (sample instanceof Float) {
            return expect(v, NumberValue.class).floatValue();
        }
        if (sample instanceof Boolean) {
            return expect(v, NumberValue.class).intValue() != 0;
        }
        throw new JceException("cannot read " + sample.getClass().getName() + ", tag: " + v.getTag());
    }

    private static <T> T expect(JceValue v, Class<T> type) {
        // isInstance is false for null, so an absent map key or value also throws here, reported
        // as nothing.
        if (!type.isInstance(v)) {
            throw new JceException("type mismatch, expected " + type.getSimpleName() + ", got "
                    + (v == null ? "nothing" : v.getClass().getSimpleName() + " at tag " + v.getTag()));
        }
        return type.cast(v);
    }
}
