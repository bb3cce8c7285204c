package com.tencent.viruskiller.model.protocol;

import com.a.b.a.e;
import com.a.b.a.f;
import com.a.b.a.g;

/**
 * Element of ScanResult.entries. The app fills no entries and reads none, so the struct carries
 * no field.
 */
public final class ScanEntry extends g {

    @Override
    public void a(f out) {
    }

    @Override
    public void a(e in) {
    }
}
