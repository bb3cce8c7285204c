package com.tencent.viruskiller.model.protocol;

import com.a.b.a.e;
import com.a.b.a.f;
import com.a.b.a.g;

/**
 * One entry of the cloud answer (vecAnalyseInfo): the app it is about and the verdict. Both are
 * required.
 */
public final class CloudResultItem extends g {
    static Header defaultHeader = new Header();
    static CloudVirusInfo defaultVirusInfo = new CloudVirusInfo();
    public Header header;
    public CloudVirusInfo virusInfo;

    public CloudResultItem() {
        this.header = null;
        this.virusInfo = null;
    }

    @Override
    public void a(f out) {
        out.a(this.header, 0);
        out.a(this.virusInfo, 1);
    }

    @Override
    public void a(e in) {
        this.header = (Header) in.b(CloudResultItem.defaultHeader, 0, true);
        this.virusInfo = (CloudVirusInfo) in.b(CloudResultItem.defaultVirusInfo, 1, true);
    }
}
