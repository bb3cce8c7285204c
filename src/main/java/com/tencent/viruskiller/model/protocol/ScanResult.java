/*
 * Carries a scan result as a JCE struct, with a header and two counts at tags 0 to 2 and optional
 * fields at tags 3 to 17. readFrom takes the element types for the nested struct, the lists, the
 * RawExtra and the byte array from the shared samples built in the static initialiser. newInit
 * hands out fresh instances with constructor defaults. writeTo leaves out null references and
 * several zero-valued ints, so the stream holds the always-written fields plus whichever optional
 * ones are set.
 */
package com.tencent.viruskiller.model.protocol;

import com.a.b.a.JceInputStream;
import com.a.b.a.JceOutputStream;
import com.a.b.a.JceStruct;
import java.util.ArrayList;

public final class ScanResult extends JceStruct {
    static Header defaultHeader;
    static ArrayList<ScanEntry> defaultEntries;
    static ArrayList<Integer> defaultIds;
    static RawExtra defaultExtra;
    static byte[] defaultBytes;
    public Header header;
    public int flags;
    public int count;
    public ArrayList<ScanEntry> entries;
    public int offset;
    public boolean enabled;
    public int category;
    public int position;
    public int level;
    public int weight;
    public String label;
    public int status;
    public int priority;
    public int rank;
    public String summary;
    public ArrayList<Integer> codes;
    public RawExtra extra;
    public byte[] data;

    static {
        // These static instances only act as type samples for the reader in readFrom. They are shared,
        // so code must never modify them.
        defaultHeader = new Header();
        defaultEntries = new ArrayList<ScanEntry>();
        defaultEntries.add(new ScanEntry());
        defaultIds = new ArrayList<Integer>();
        defaultIds.add(0);
        defaultExtra = new RawExtra();
        defaultBytes = new byte[1];
        defaultBytes[0] = 0;
    }

    public ScanResult() {
        // entries, codes, extra and data start null, so writeTo leaves tags 3, 15, 16 and 17 out
        // until they are set.
        this.header = null;
        this.flags = 0;
        this.count = 0;
        this.entries = null;
        this.offset = 0;
        this.enabled = false;
        this.category = 0;
        this.position = 0;
        this.level = 0;
        this.weight = 0;
        this.label = "";
        this.status = 0;
        this.priority = 0;
        this.rank = 0;
        this.summary = "";
        this.codes = null;
        this.extra = null;
        this.data = null;
    }

    @Override
    public JceStruct newInit() {
        // This returns a new instance with constructor defaults and copies nothing from this
        // object.
        return new ScanResult();
    }

    @Override
    public void writeTo(JceOutputStream out) {
        // header, flags, count, enabled and weight are written on every call, and readFrom
        // requires tags 0 to 2.
        out.write(this.header, 0);
        out.write(this.flags, 1);
        out.write(this.count, 2);
        if (this.entries != null) {
            out.write(this.entries, 3);
        }
        // Zero counts as unset for offset, category, position, level, status, priority and rank.
        // For example, an offset of 0 adds no tag 4. When reading, readFrom passes the field's
        // current value for that tag.
        if (this.offset != 0) {
            out.write(this.offset, 4);
        }
        // enabled is written even when false, unlike the zero-skipped ints around it.
        out.write(this.enabled, 5);
        if (this.category != 0) {
            out.write(this.category, 6);
        }
        if (this.position != 0) {
            out.write(this.position, 7);
        }
        if (this.level != 0) {
            out.write(this.level, 8);
        }
        out.write(this.weight, 9);
        if (this.label != null) {
            out.write(this.label, 10);
        }
        if (this.status != 0) {
            out.write(this.status, 11);
        }
        if (this.priority != 0) {
            out.write(this.priority, 12);
        }
        if (this.rank != 0) {
            out.write(this.rank, 13);
        }
        if (this.summary != null) {
            out.write(this.summary, 14);
        }
        if (this.codes != null) {
            out.write(this.codes, 15);
        }
        if (this.extra != null) {
            out.write(this.extra, 16);
        }
        if (this.data != null) {
            out.write(this.data, 17);
        }
    }

    @Override
    public void readFrom(JceInputStream in) {
        // The casts are unchecked. Each sample only selects the type that is read for its tag.
        this.header = (Header) in.read(ScanResult.defaultHeader, 0, true);
        this.flags = in.read(this.flags, 1, true);
        this.count = in.read(this.count, 2, true);
        // entries and codes receive whatever read returns for tags 3 and 15. No current value is
        // passed for them.
        this.entries = (ArrayList<ScanEntry>) in.read(ScanResult.defaultEntries, 3, false);
        this.offset = in.read(this.offset, 4, false);
        this.enabled = in.read(this.enabled, 5, false);
        this.category = in.read(this.category, 6, false);
        this.position = in.read(this.position, 7, false);
        this.level = in.read(this.level, 8, false);
        this.weight = in.read(this.weight, 9, false);
        // Strings and lists are not given the old value, so an absent tag replaces it with
        // whatever readString and read return.
        this.label = in.readString(10, false);
        this.status = in.read(this.status, 11, false);
        this.priority = in.read(this.priority, 12, false);
        this.rank = in.read(this.rank, 13, false);
        this.summary = in.readString(14, false);
        this.codes = (ArrayList<Integer>) in.read(ScanResult.defaultIds, 15, false);
        this.extra = (RawExtra) in.read(ScanResult.defaultExtra, 16, false);
        // data is assigned straight from read with the one-byte sample, in the same way as extra
        // and the lists above.
        this.data = in.read(ScanResult.defaultBytes, 17, false);
    }
}
