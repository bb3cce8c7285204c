/*
 * Holds one application's identity and metadata as a JCE struct, serialised under tags 0 to 16.
 * writeTo always emits tags 0 to 2 and every int field, and emits the string tags 3, 4, 6 and 8
 * only when they are non-null. readFrom requires tags 0 to 2 and treats the rest as optional. The
 * four key fields pkgNam, appName, version and signature are the only inputs to equals, hashCode
 * and compareKeys. Two objects that differ only in other fields therefore agree on all three.
 */
package com.tencent.viruskiller.model.protocol;

import com.a.b.a.JceInputStream;
import com.a.b.a.JceOutputStream;
import com.a.b.a.JceStruct;
import com.a.b.a.h;
import java.util.Arrays;

public final class AppInfo extends JceStruct implements Cloneable, Comparable {
    public String pkgNam;
    public String appName;
    public String version;
    public String signature;
    public String pkgFeature;
    public int fileSize;
    public String name;
    public int appFlag;
    public String actName;
    public int minVer;
    public int maxVer;
    public int category;
    public int pid;
    public int fDt;
    public int marks;
    public int vc;
    public int perTs;

    @Override
    public int compareTo(Object o) {
        // The cast is unchecked. A non-AppInfo argument throws ClassCastException, and a null
        // argument throws NullPointerException once compareKeys reads rhs.pkgNam.
        return this.compareKeys((AppInfo)o);
	}

	public AppInfo() {
        this.pkgNam = "";
        this.appName = "";
        this.version = "";
        this.signature = "";
        this.pkgFeature = "";
        this.fileSize = 0;
        this.name = "";
        this.appFlag = 0;
        this.actName = "";
        this.minVer = 0;
        this.maxVer = 0;
        this.category = 0;
        this.pid = 0;
        this.fDt = 0;
        this.marks = 0;
        this.vc = 0;
        this.perTs = 0;

        // Each setter only assigns, so these calls leave the defaults above unchanged. Any logic
        // later added to a setter also runs here during construction.
        setPkgNam(pkgNam);
        setAppName(appName);
        setAppVer(version);
        setSignature(signature);
        setPkgFeature(pkgFeature);
        setFileSize(fileSize);
        setName(name);
        setAppFlag(appFlag);
        setActName(actName);
        setMinVer(minVer);
        setMaxVer(maxVer);
        setSubDt(category);
        setPid(pid);
        setSource(fDt);
        setMarks(marks);
        setVc(vc);
        setPerTs(perTs);
	}

    public void setPkgNam(String value) {
		this.pkgNam = value;
	}

	public void setAppName(String value) {
		this.appName = value;
	}

	/**
	 * This stores into version, because the setter name differs from the field. setSubDt
	 * (category) and setSource (fDt) differ in the same way.
	 */
	public void setAppVer(String value) {
		this.version = value;
	}

	public void setSignature(String value) {
		this.signature = value;
	}

	public void setPkgFeature(String value) {
		this.pkgFeature = value;
	}

	public void setFileSize(int value) {
		this.fileSize = value;
	}

	public void setName(String value) {
		this.name = value;
	}

	public void setAppFlag(int value) {
		this.appFlag = value;
	}

	public void setActName(String value) {
		this.actName = value;
	}

	public void setMinVer(int value) {
		this.minVer = value;
	}

	public void setMaxVer(int value) {
		this.maxVer = value;
	}

	public void setSubDt(int value) {
		this.category = value;
	}

	public void setPid(int pid) {
		this.pid = pid;
	}

	public void setSource(int source) {
		this.fDt = source;
	}

	public void setMarks(int value) {
		this.marks = value;
	}

	public void setVc(int vc) {
		this.vc = vc;
	}

	public void setPerTs(int value) {
		this.perTs = value;
	}

	public int compareKeys(AppInfo rhs) {
        // All four h.a results are computed before the loop, in key order pkgNam, appName,
        // version, signature, even when the first one alone decides the result.
        int[] value = {
			 h.a(this.pkgNam, rhs.pkgNam),
			 h.a(this.appName, rhs.appName),
			 h.a(this.version, rhs.version),
			 h.a(this.signature, rhs.signature)
		};

        int r = 0;
		// The loop returns the first nonzero entry, so earlier keys take precedence. For example,
		// results {0, -1, 5, 0} give -1, and four zeros give 0.
		for (int i = 0; i < value.length; i++) {
			if (value[i] != 0) {
				r = value[i];
				break;
			}
		}

		return r;
	}

    @Override
    public boolean equals(Object rhs) {
        // Objects whose keys match but whose other fields differ are still equal, which keeps
        // equals consistent with hashCode and compareTo.
        if (!(rhs instanceof AppInfo)) return false;
        AppInfo obj = (AppInfo) rhs;
        return h.equals(this.pkgNam, obj.pkgNam) &&
				h.equals(this.appName, obj.appName) &&
				h.equals(this.version, obj.version) &&
				h.equals(this.signature, obj.signature);
    }

    @Override
    public int hashCode() {
        int[] value = {
			 h.hashCode(this.pkgNam),
			 h.hashCode(this.appName),
			 h.hashCode(this.version),
			 h.hashCode(this.signature)
		};
		// Arrays.hashCode starts at 1 and folds each value as 31*result+e. That gives 923521 +
		// 29791*a + 961*b + 31*c + d, so four zero hashes yield 923521.
		return Arrays.hashCode(value);
	}

	@Override
	public Object clone() {
        Object o = null;
        try {
            o = super.clone();
            return o;
        } catch (CloneNotSupportedException e) {
            // With assertions disabled, a failing super.clone makes this method return null
            // instead of a copy.
            assert false;
            return o;
        }
    }

	@Override
	public void writeTo(JceOutputStream out) {
        // Tags 0 to 2 are written even when null, because readFrom reads them as required.
        out.write(this.pkgNam, 0);
        out.write(this.appName, 1);
        out.write(this.version, 2);
        if (this.signature != null) {
            out.write(this.signature, 3);
        }
        if (this.pkgFeature != null) {
            out.write(this.pkgFeature, 4);
        }
        // Int fields are always written, zero included, so a reader always finds tags 5, 7 and 9
        // to 16.
        out.write(this.fileSize, 5);
        if (this.name != null) {
            out.write(this.name, 6);
        }
        out.write(this.appFlag, 7);
        if (this.actName != null) {
            out.write(this.actName, 8);
        }
        out.write(this.minVer, 9);
        out.write(this.maxVer, 10);
        out.write(this.category, 11);
        out.write(this.pid, 12);
        out.write(this.fDt, 13);
        out.write(this.marks, 14);
        out.write(this.vc, 15);
        out.write(this.perTs, 16);
    }

	@Override
	public void readFrom(JceInputStream in) {
        // Each value goes through its setter, in the same tag order that writeTo uses.
        setPkgNam(in.readString(0, true));
        setAppName(in.readString(1, true));
        setAppVer(in.readString(2, true));
        setSignature(in.readString(3, false));
        setPkgFeature(in.readString(4, false));
        // Each int read passes the field's current value as its first argument, which after
        // construction is 0.
        setFileSize(in.read(fileSize, 5, false));
        setName(in.readString(6, false));
        setAppFlag(in.read(appFlag, 7, false));
        setActName(in.readString(8, false));
        setMinVer(in.read(minVer, 9, false));
        setMaxVer(in.read(maxVer, 10, false));
        setSubDt(in.read(category, 11, false));
        setPid(in.read(pid, 12, false));
        setSource(in.read(fDt, 13, false));
        setMarks(in.read(marks, 14, false));
        setVc(in.read(vc, 15, false));
        setPerTs(in.read(perTs, 16, false));
    }
}
