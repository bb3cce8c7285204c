package com.tencent.viruskiller.model.protocol;

import com.a.b.a.JceInputStream;
import com.a.b.a.JceOutputStream;
import com.a.b.a.JceStruct;

/**
 * Element of ScanResult.entries. The app fills no entries and reads none, so the struct carries
 * no field.
 */
public final class ScanEntry extends JceStruct {

    /**
     * This writes and reads nothing, so every entry encodes as an empty struct.
     */
    @Override
    public void writeTo(JceOutputStream out) {
    }

    @Override
    public void readFrom(JceInputStream in) {
    }
}
