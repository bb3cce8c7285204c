package com.tencent.viruskiller.model.protocol;

import com.a.b.a.JceInputStream;
import com.a.b.a.JceOutputStream;
import com.a.b.a.JceStruct;

/**
 * One entry of the cloud answer (vecAnalyseInfo): the app it is about and the verdict. Both are
 * required.
 */
public final class CloudResultItem extends JceStruct {
    /**
     * These are type samples shared by every decode, not stored data.
     */
    static Header defaultHeader = new Header();
    static CloudVirusInfo defaultVirusInfo = new CloudVirusInfo();
    public Header header;
    public CloudVirusInfo virusInfo;

    public CloudResultItem() {
        this.header = null;
        this.virusInfo = null;
    }

    @Override
    public void writeTo(JceOutputStream out) {
        out.write(this.header, 0);
        out.write(this.virusInfo, 1);
    }

    @Override
    public void readFrom(JceInputStream in) {
        // Both are required, so missing either fails the whole item.
        this.header = (Header) in.read(CloudResultItem.defaultHeader, 0, true);
        this.virusInfo = (CloudVirusInfo) in.read(CloudResultItem.defaultVirusInfo, 1, true);
    }
}
