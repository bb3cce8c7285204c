package com.tencent.viruskiller.model.protocol;

import com.a.b.a.e;
import com.a.b.a.f;
import com.a.b.a.g;

/**
 * File facts sent with a scan result: file name, state (0 file known, -1 no file), modification
 * time in seconds, extra info text and whether the app is installed.
 */
public final class RawExtra extends g {
    public String name;
    public int state;
    public int modified;
    public String info;
    public boolean trusted;

    public RawExtra() {
        this.name = "";
        this.state = 0;
        this.modified = 0;
        this.info = "";
        this.trusted = false;
    }

    @Override
    public void a(f out) {
        if (this.name != null) {
            out.d(this.name, 0);
        }
        if (this.state != 0) {
            out.b(this.state, 1);
        }
        if (this.modified != 0) {
            out.b(this.modified, 2);
        }
        if (this.info != null) {
            out.d(this.info, 3);
        }
        out.b(this.trusted, 4);
    }

    @Override
    public void a(e in) {
        this.name = in.j(0, false);
        this.state = in.b(this.state, 1, false);
        this.modified = in.b(this.modified, 2, false);
        this.info = in.j(3, false);
        this.trusted = in.a(this.trusted, 4, false);
    }
}
