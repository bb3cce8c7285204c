package com.tencent.viruskiller.model.protocol;

import com.a.b.a.e;
import com.a.b.a.f;
import com.a.b.a.g;

/**
 * The cloud's verdict on one app: type (0 clean, 1 virus, 2 and 3 risky, 4 safe, 9 bad url,
 * 10 bad phone number), virus id and name, safe level and texts.
 */
public final class CloudVirusInfo extends g {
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
    public void a(f out) {
        out.b(this.type, 0);
        if (this.virusId != 0) {
            out.b(this.virusId, 1);
        }
        if (this.safeLevel != 0) {
            out.b(this.safeLevel, 2);
        }
        if (this.virusName != null) {
            out.d(this.virusName, 3);
        }
        if (this.description != null) {
            out.d(this.description, 4);
        }
        if (this.remark != null) {
            out.d(this.remark, 5);
        }
        if (this.detail != null) {
            out.d(this.detail, 6);
        }
    }

    @Override
    public void a(e in) {
        this.type = in.b(this.type, 0, true);
        this.virusId = in.b(this.virusId, 1, false);
        this.safeLevel = in.b(this.safeLevel, 2, false);
        this.virusName = in.j(3, false);
        this.description = in.j(4, false);
        this.remark = in.j(5, false);
        this.detail = in.j(6, false);
    }
}
