package com.tencent.viruskiller.model.protocol;

import com.a.b.a.JceInputStream;
import com.a.b.a.JceOutputStream;
import com.a.b.a.JceStruct;

/**
 * File facts sent with a scan result: file name, state (0 file known, -1 no file), modification
 * time in seconds, extra info text and whether the app is installed.
 */
public final class RawExtra extends JceStruct {
    public String name;
    /**
     * 0 is never sent, so on the wire only -1 shows up.
     */
    public int state;
    /**
     * This is in seconds as an int, not milliseconds.
     */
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
    public void writeTo(JceOutputStream out) {
        if (this.name != null) {
            out.write(this.name, 0);
        }
        if (this.state != 0) {
            out.write(this.state, 1);
        }
        if (this.modified != 0) {
            out.write(this.modified, 2);
        }
        if (this.info != null) {
            out.write(this.info, 3);
        }
        // trusted is always written, even when false, unlike the fields above.
        out.write(this.trusted, 4);
    }

    @Override
    public void readFrom(JceInputStream in) {
        this.name = in.readString(0, false);
        this.state = in.read(this.state, 1, false);
        this.modified = in.read(this.modified, 2, false);
        this.info = in.readString(3, false);
        // A missing tag 4 keeps the current value, which is false on a fresh instance.
        this.trusted = in.read(this.trusted, 4, false);
    }
}
