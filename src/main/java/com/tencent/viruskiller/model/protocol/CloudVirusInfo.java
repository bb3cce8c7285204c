/*
 * Encodes and decodes one verdict in tag order 0 to 6. Only type, at tag 0, is always written and
 * read as required. The other fields are left out on write when they are zero or null.
 */
package com.tencent.viruskiller.model.protocol;

import com.a.b.a.JceInputStream;
import com.a.b.a.JceOutputStream;
import com.a.b.a.JceStruct;

/**
 * The cloud's verdict on one app: type (0 clean, 1 virus, 2 and 3 risky, 4 safe, 9 bad url,
 * 10 bad phone number), virus id and name, safe level and texts.
 */
public final class CloudVirusInfo extends JceStruct {
    public int type;
    public int virusId;
    public int safeLevel;
    public String virusName;
    public String description;
    public String remark;
    public String detail;

    public CloudVirusInfo() {
        this.type = 0;
        this.virusId = 0;
        this.safeLevel = 0;
        this.virusName = "";
        this.description = "";
        this.remark = "";
        this.detail = "";
    }

    @Override
    public void writeTo(JceOutputStream out) {
        out.write(this.type, 0);
        // A zero id sends no tag 1. On a fresh instance readFrom passes the same 0 for that tag.
        if (this.virusId != 0) {
            out.write(this.virusId, 1);
        }
        if (this.safeLevel != 0) {
            out.write(this.safeLevel, 2);
        }
        // Null strings are left out, but the empty strings the constructor sets are still written
        // at their tags.
        if (this.virusName != null) {
            out.write(this.virusName, 3);
        }
        if (this.description != null) {
            out.write(this.description, 4);
        }
        if (this.remark != null) {
            out.write(this.remark, 5);
        }
        if (this.detail != null) {
            out.write(this.detail, 6);
        }
    }

    @Override
    public void readFrom(JceInputStream in) {
        this.type = in.read(this.type, 0, true);
        this.virusId = in.read(this.virusId, 1, false);
        this.safeLevel = in.read(this.safeLevel, 2, false);
        // The strings are read as optional, so a verdict carrying only a type still decodes.
        this.virusName = in.readString(3, false);
        this.description = in.readString(4, false);
        this.remark = in.readString(5, false);
        this.detail = in.readString(6, false);
    }
}
