/*
 * Encodes and decodes the scanned app's identity in tag order 0 to 6, with every tag read as
 * optional. writeTo leaves out null strings and zero ints, and readFrom reads the same tags in the
 * same order. Adding a field means changing both lists together.
 */
package com.tencent.viruskiller.model.protocol;

import com.a.b.a.JceInputStream;
import com.a.b.a.JceOutputStream;
import com.a.b.a.JceStruct;

/**
 * Identifies the scanned app in a cloud request and in each verdict: package name (uniCode),
 * label, version, size and certificate. Every field is optional; unset ones are not sent.
 */
public final class Header extends JceStruct {
    public String uniCode;
    public String appName;
    public String version;
    public int versionCode;
    public int installSource;
    public int fileSize;
    public String certMd5;

    /**
     * With these defaults a new Header writes tags 0, 1, 2 and 6 as empty texts unless those
     * fields are set to null.
     */
    public Header() {
        this.uniCode = "";
        this.appName = "";
        this.version = "";
        this.versionCode = 0;
        this.installSource = 0;
        this.fileSize = 0;
        this.certMd5 = "";
    }

    /**
     * certMd5 is not a parameter, so it keeps the empty default from this() until it is assigned.
     */
    public Header(String uniCode, String appName, String version, int versionCode,
            int installSource, int fileSize) {
        this();
        this.uniCode = uniCode;
        this.appName = appName;
        this.version = version;
        this.versionCode = versionCode;
        this.installSource = installSource;
        this.fileSize = fileSize;
    }

    @Override
    public void writeTo(JceOutputStream out) {
        if (this.uniCode != null) {
            out.write(this.uniCode, 0);
        }
        if (this.appName != null) {
            out.write(this.appName, 1);
        }
        if (this.version != null) {
            out.write(this.version, 2);
        }
        // Example: a Header built with versionCode 0 sends no tag 3. installSource and fileSize
        // behave the same way.
        if (this.versionCode != 0) {
            out.write(this.versionCode, 3);
        }
        if (this.installSource != 0) {
            out.write(this.installSource, 4);
        }
        if (this.fileSize != 0) {
            out.write(this.fileSize, 5);
        }
        if (this.certMd5 != null) {
            out.write(this.certMd5, 6);
        }
    }

    @Override
    public void readFrom(JceInputStream in) {
        this.uniCode = in.readString(0, false);
        this.appName = in.readString(1, false);
        this.version = in.readString(2, false);
        // Each int read passes the current field value as its first argument, so reading into a
        // fresh Header supplies 0 for versionCode, installSource and fileSize.
        this.versionCode = in.read(this.versionCode, 3, false);
        this.installSource = in.read(this.installSource, 4, false);
        this.fileSize = in.read(this.fileSize, 5, false);
        this.certMd5 = in.readString(6, false);
    }
}
