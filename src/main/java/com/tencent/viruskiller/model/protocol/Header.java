package com.tencent.viruskiller.model.protocol;

import com.a.b.a.e;
import com.a.b.a.f;
import com.a.b.a.g;

/**
 * Identifies the scanned app in a cloud request and in each verdict: package name (uniCode),
 * label, version, size and certificate. Every field is optional; unset ones are not sent.
 */
public final class Header extends g {
    public String uniCode;
    public String appName;
    public String version;
    public int versionCode;
    public int installSource;
    public int fileSize;
    public String certMd5;

    public Header() {
        this.uniCode = "";
        this.appName = "";
        this.version = "";
        this.versionCode = 0;
        this.installSource = 0;
        this.fileSize = 0;
        this.certMd5 = "";
    }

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
    public void a(f out) {
        if (this.uniCode != null) {
            out.d(this.uniCode, 0);
        }
        if (this.appName != null) {
            out.d(this.appName, 1);
        }
        if (this.version != null) {
            out.d(this.version, 2);
        }
        if (this.versionCode != 0) {
            out.b(this.versionCode, 3);
        }
        if (this.installSource != 0) {
            out.b(this.installSource, 4);
        }
        if (this.fileSize != 0) {
            out.b(this.fileSize, 5);
        }
        if (this.certMd5 != null) {
            out.d(this.certMd5, 6);
        }
    }

    @Override
    public void a(e in) {
        this.uniCode = in.j(0, false);
        this.appName = in.j(1, false);
        this.version = in.j(2, false);
        this.versionCode = in.b(this.versionCode, 3, false);
        this.installSource = in.b(this.installSource, 4, false);
        this.fileSize = in.b(this.fileSize, 5, false);
        this.certMd5 = in.j(6, false);
    }
}
