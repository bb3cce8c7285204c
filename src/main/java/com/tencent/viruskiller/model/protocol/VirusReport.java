/*
 * Describes one detection report as a JCE struct of 47 fields under tags 0 to 46. It contains a
 * nested AppInfo at tag 0 and lists of FileInfo, ExtraInfo and String values. writeTo always emits
 * the brief, every int and every float, and emits strings, lists and the byte array only when they
 * are non-null. readFrom requires only tag 0 and passes each value through its setter in tag
 * order. The element-type samples for nested reads are static and are built on first use inside
 * readFrom. equals compares all 47 fields, while hashCode returns 0 for every instance.
 */
package com.tencent.viruskiller.model.protocol;

import com.a.b.a.JceInputStream;
import com.a.b.a.JceOutputStream;
import com.a.b.a.JceStruct;
import com.a.b.a.h;
import java.util.ArrayList;

public final class VirusReport extends JceStruct implements Cloneable {
    /**
     * These static samples are shared by all instances and are built lazily in readFrom. Unlike
     * SpanGroup's sample, they are not volatile.
     */
    static AppInfo defaultBrief;
    static ArrayList<FileInfo> defaultFileList;
    static ArrayList<String> defaultTags;
    static ArrayList<ExtraInfo> defaultExtraInfos;
    static ArrayList<String> defaultPkgNames;
    static ArrayList<String> defaultAliases;
    static byte[] defaultRawData;
    /**
     * This nested AppInfo at tag 0 is the only required tag. Its own readFrom in turn requires
     * AppInfo tags 0 to 2.
     */
    public AppInfo brief;
    public String title;
    public String description;
    public String type;
    public String name;
    /**
     * fileList and fileCount are independent fields. Nothing in this class keeps fileCount equal
     * to the size of fileList.
     */
    public ArrayList<FileInfo> fileList;
    public int fileCount;
    public int scanCount;
    public int scanLimit;
    public int scanMode;
    public int riskLevel;
    public String risk;
    public int hitCount;
    public String pathText;
    public int flagCount;
    public String vendorName;
    public int rating;
    public String md5;
    public String sha1;
    public ArrayList<String> tags;
    public int totalSize;
    public int lastTime;
    public int score;
    public int sourceType;
    public int flags;
    public int hitType;
    public int engineId;
    public int engineVersion;
    public int dangerLevel;
    /**
     * confidence, weight, ratio and threshold are the only float fields, and writeTo always writes
     * them.
     */
    public float confidence;
    public String detailUrl;
    public String iconUrl;
    public ArrayList<ExtraInfo> extraInfos;
    public ArrayList<String> pkgNames;
    public String signer;
    public float weight;
    public int ruleId;
    public float ratio;
    public float threshold;
    public ArrayList<String> aliases;
    /**
     * rawData is written at tag 40 only when it is non-null. Reading replaces it with whatever
     * read returns for that tag.
     */
    public byte[] rawData;
    public String localName;
    public String vendorUrl;
    public String updateTime;
    public String fixAdvice;
    public String sampleHash;
    /**
     * This field is filled by setExtraJson, whose name differs from the field.
     */
    public String extendJson;

	public VirusReport() {
       // brief, the four lists and rawData start null, and strings start empty. Ints and floats
       // start at zero, except riskLevel.
       this.brief = null;
       this.title = "";
       this.description = "";
       this.type = "";
       this.name = "";
       this.fileList = null;
       this.fileCount = 0;
       this.scanCount = 0;
       this.scanLimit = 0;
       this.scanMode = 0;
       // riskLevel is the only numeric field whose default comes from another type. That default
       // is also what readFrom passes as the current value for tag 10.
       this.riskLevel = RiskLevel.DEFAULT.value();
       this.risk = "";
       this.hitCount = 0;
       this.pathText = "";
       this.flagCount = 0;
       this.vendorName = "";
       this.rating = 0;
       this.md5 = "";
       this.sha1 = "";
       this.tags = null;
       this.totalSize = 0;
       this.lastTime = 0;
       this.score = 0;
       this.sourceType = 0;
       this.flags = 0;
       this.hitType = 0;
       this.engineId = 0;
       this.engineVersion = 0;
       this.dangerLevel = 0;
       this.confidence = 0.0f;
       this.detailUrl = "";
       this.iconUrl = "";
       this.extraInfos = null;
       this.pkgNames = null;
       this.signer = "";
       this.weight = 0.0f;
       this.ruleId = 0;
       this.ratio = 0.0f;
       this.threshold = 0.0f;
       this.aliases = null;
       this.rawData = null;
       this.localName = "";
       this.vendorUrl = "";
       this.updateTime = "";
       this.fixAdvice = "";
       this.sampleHash = "";
       this.extendJson = "";

        // Each setter only assigns, so these calls reproduce the values above. Any logic added to
        // a setter also runs here, in tag order.
        setBrief(this.brief);
        setTitle(this.title);
        setDescription(this.description);
        setType(this.type);
        setVerdict(this.name);
        setFileList(this.fileList);
        setFileCount(this.fileCount);
        setScanCount(this.scanCount);
        setScanLimit(this.scanLimit);
        setScanMode(this.scanMode);
        setRiskLevel(this.riskLevel);
        setRemark(this.risk);
        setHitCount(this.hitCount);
        setPathText(this.pathText);
        setFlagCount(this.flagCount);
        setVendorName(this.vendorName);
        setRating(this.rating);
        setMd5(this.md5);
        setSha1(this.sha1);
        setTags(this.tags);
        setTotalSize(this.totalSize);
        setLastTime(this.lastTime);
        setScore(this.score);
        setSourceType(this.sourceType);
        setFlags(this.flags);
        setHitType(this.hitType);
        setEngineId(this.engineId);
        setEngineVersion(this.engineVersion);
        setDangerLevel(this.dangerLevel);
        setConfidence(this.confidence);
        setDetailUrl(this.detailUrl);
        setIconUrl(this.iconUrl);
        setExtraInfos(this.extraInfos);
        setPkgNames(this.pkgNames);
        setSigner(this.signer);
        setWeight(this.weight);
        setRuleId(this.ruleId);
        setRatio(this.ratio);
        setThreshold(this.threshold);
        setAliases(this.aliases);
        setRawData(this.rawData);
        setLocalName(this.localName);
        setVendorUrl(this.vendorUrl);
        setUpdateTime(this.updateTime);
        setFixAdvice(this.fixAdvice);
        setSampleHash(this.sampleHash);
        setExtraJson(this.extendJson);
    }

    public void setBrief(AppInfo value) {
		this.brief = value;
	}

	public void setTitle(String value) {
		this.title = value;
	}

	public void setDescription(String value) {
		this.description = value;
	}

	public void setType(String value) {
		this.type = value;
	}

	/**
	 * This stores into name. Like setRemark (risk) and setExtraJson (extendJson), the setter name
	 * differs from its field.
	 */
	public void setVerdict(String value) {
		this.name = value;
	}

	public void setFileList(ArrayList<FileInfo> fileList) {
		this.fileList = fileList;
	}

	public void setFileCount(int value) {
		this.fileCount = value;
	}

	public void setScanCount(int value) {
		this.scanCount = value;
	}

	public void setScanLimit(int value) {
		this.scanLimit = value;
	}

	public void setScanMode(int value) {
		this.scanMode = value;
	}

	public void setRiskLevel(int value) {
		this.riskLevel = value;
	}

	public void setRemark(String value) {
		this.risk = value;
	}

	public void setHitCount(int value) {
		this.hitCount = value;
	}

	public void setPathText(String value) {
		this.pathText = value;
	}

	public void setFlagCount(int value) {
		this.flagCount = value;
	}

	public void setVendorName(String value) {
		this.vendorName = value;
	}

	public void setRating(int value) {
		this.rating = value;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}

	public void setSha1(String sha1) {
		this.sha1 = sha1;
	}

	public void setTags(ArrayList<String> tags) {
		this.tags = tags;
	}

	public void setTotalSize(int totalSize) {
		this.totalSize = totalSize;
	}

	public void setLastTime(int lastTime) {
		this.lastTime = lastTime;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public void setSourceType(int sourceType) {
		this.sourceType = sourceType;
	}

	public void setFlags(int flags) {
		this.flags = flags;
	}

	public void setHitType(int hitType) {
		this.hitType = hitType;
	}

	public void setEngineId(int engineId) {
		this.engineId = engineId;
	}

	public void setEngineVersion(int engineVersion) {
		this.engineVersion = engineVersion;
	}

	public void setDangerLevel(int dangerLevel) {
		this.dangerLevel = dangerLevel;
	}

	public void setConfidence(float confidence) {
		this.confidence = confidence;
	}

	public void setDetailUrl(String detailUrl) {
		this.detailUrl = detailUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public void setExtraInfos(ArrayList<ExtraInfo> extraInfos) {
		this.extraInfos = extraInfos;
	}

	public void setPkgNames(ArrayList<String> pkgNames) {
		this.pkgNames = pkgNames;
	}

	public void setSigner(String signer) {
		this.signer = signer;
	}

	public void setWeight(float weight) {
		this.weight = weight;
	}

	public void setRuleId(int ruleId) {
		this.ruleId = ruleId;
	}

	public void setRatio(float ratio) {
		this.ratio = ratio;
	}

	public void setThreshold(float threshold) {
		this.threshold = threshold;
	}

	public void setAliases(ArrayList<String> aliases) {
		this.aliases = aliases;
	}

	public void setRawData(byte[] rawData) {
		this.rawData = rawData;
	}

	public void setLocalName(String localName) {
		this.localName = localName;
	}

	public void setVendorUrl(String vendorUrl) {
		this.vendorUrl = vendorUrl;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	public void setFixAdvice(String fixAdvice) {
		this.fixAdvice = fixAdvice;
	}

	public void setSampleHash(String sampleHash) {
		this.sampleHash = sampleHash;
	}

	public void setExtraJson(String extraJson) {
		this.extendJson = extraJson;
	}

	@Override
	public boolean equals(Object rhs) {
        if (!(rhs instanceof VirusReport)) return false;
        VirusReport obj = (VirusReport) rhs;
        // Every field is compared in tag order, and && stops at the first mismatch. A report
        // differing in any field, including brief or a list, is therefore unequal.
        return h.equals(this.brief, obj.brief) &&
				h.equals(this.title, obj.title) &&
				h.equals(this.description, obj.description) &&
				h.equals(this.type, obj.type) &&
				h.equals(this.name, obj.name) &&
				h.equals(this.fileList, obj.fileList) &&
				h.equals(this.fileCount, obj.fileCount) &&
				h.equals(this.scanCount, obj.scanCount) &&
				h.equals(this.scanLimit, obj.scanLimit) &&
				h.equals(this.scanMode, obj.scanMode) &&
				h.equals(this.riskLevel, obj.riskLevel) &&
				h.equals(this.risk, obj.risk) &&
				h.equals(this.hitCount, obj.hitCount) &&
				h.equals(this.pathText, obj.pathText) &&
				h.equals(this.flagCount, obj.flagCount) &&
				h.equals(this.vendorName, obj.vendorName) &&
				h.equals(this.rating, obj.rating) &&
				h.equals(this.md5, obj.md5) &&
				h.equals(this.sha1, obj.sha1) &&
				h.equals(this.tags, obj.tags) &&
				h.equals(this.totalSize, obj.totalSize) &&
				h.equals(this.lastTime, obj.lastTime) &&
				h.equals(this.score, obj.score) &&
				h.equals(this.sourceType, obj.sourceType) &&
				h.equals(this.flags, obj.flags) &&
				h.equals(this.hitType, obj.hitType) &&
				h.equals(this.engineId, obj.engineId) &&
				h.equals(this.engineVersion, obj.engineVersion) &&
				h.equals(this.dangerLevel, obj.dangerLevel) &&
				h.equals(this.confidence, obj.confidence) &&
				h.equals(this.detailUrl, obj.detailUrl) &&
				h.equals(this.iconUrl, obj.iconUrl) &&
				h.equals(this.extraInfos, obj.extraInfos) &&
				h.equals(this.pkgNames, obj.pkgNames) &&
				h.equals(this.signer, obj.signer) &&
				h.equals(this.weight, obj.weight) &&
				h.equals(this.ruleId, obj.ruleId) &&
				h.equals(this.ratio, obj.ratio) &&
				h.equals(this.threshold, obj.threshold) &&
				h.equals(this.aliases, obj.aliases) &&
				h.equals(this.rawData, obj.rawData) &&
				h.equals(this.localName, obj.localName) &&
				h.equals(this.vendorUrl, obj.vendorUrl) &&
				h.equals(this.updateTime, obj.updateTime) &&
				h.equals(this.fixAdvice, obj.fixAdvice) &&
				h.equals(this.sampleHash, obj.sampleHash) &&
				h.equals(this.extendJson, obj.extendJson);
    }

	@Override
	public int hashCode() {
		// Every call prints a stack trace and returns 0, so equal reports always share a hash.
		try {
			throw new Exception("Need define key first!");
		} catch (Exception e) {
			e.printStackTrace();

			return 0;
		}
	}

	@Override
	public Object clone() {
        // If super.clone throws and assertions are disabled, this method returns null.
        Object o = null;
        try {
            o = super.clone();
            return o;
        } catch (CloneNotSupportedException e) {
            assert false;
            return o;
        }
    }

	@Override
	public void writeTo(JceOutputStream out) {
        // brief is written even when null, because it is the one tag that readFrom requires.
        out.write(brief, 0);
        // Null strings, lists and the byte array are left out of the stream. An empty string is
        // still written.
        if (title != null) {
            out.write(title, 1);
        }
        if (description != null) {
            out.write(description, 2);
        }
        if (type != null) {
            out.write(type, 3);
        }
        if (name != null) {
            out.write(name, 4);
        }
        if (fileList != null) {
            out.write(fileList, 5);
        }
        // Int fields are written every time, zero included, unlike ScanResult, which skips some
        // zero-valued ints.
        out.write(fileCount, 6);
        out.write(scanCount, 7);
        out.write(scanLimit, 8);
        out.write(scanMode, 9);
        out.write(riskLevel, 10);
        if (risk != null) {
            out.write(risk, 11);
        }
        out.write(hitCount, 12);
        if (pathText != null) {
            out.write(pathText, 13);
        }
        out.write(flagCount, 14);
        if (vendorName != null) {
            out.write(vendorName, 15);
        }
        out.write(rating, 16);
        if (md5 != null) {
            out.write(md5, 17);
        }
        if (sha1 != null) {
            out.write(sha1, 18);
        }
        if (tags != null) {
            out.write(tags, 19);
        }
        out.write(totalSize, 20);
        out.write(lastTime, 21);
        out.write(score, 22);
        out.write(sourceType, 23);
        out.write(flags, 24);
        out.write(hitType, 25);
        out.write(engineId, 26);
        out.write(engineVersion, 27);
        out.write(dangerLevel, 28);
        // Floats are always written as well, including 0.0f.
        out.write(confidence, 29);
        if (detailUrl != null) {
            out.write(detailUrl, 30);
        }
        if (iconUrl != null) {
            out.write(iconUrl, 31);
        }
        if (extraInfos != null) {
            out.write(extraInfos, 32);
        }
        if (pkgNames != null) {
            out.write(pkgNames, 33);
        }
        if (signer != null) {
            out.write(signer, 34);
        }
        out.write(weight, 35);
        out.write(ruleId, 36);
        out.write(ratio, 37);
        out.write(threshold, 38);
        if (aliases != null) {
            out.write(aliases, 39);
        }
        if (rawData != null) {
            out.write(rawData, 40);
        }
        if (localName != null) {
            out.write(localName, 41);
        }
        if (vendorUrl != null) {
            out.write(vendorUrl, 42);
        }
        if (updateTime != null) {
            out.write(updateTime, 43);
        }
        if (fixAdvice != null) {
            out.write(fixAdvice, 44);
        }
        if (sampleHash != null) {
            out.write(sampleHash, 45);
        }
        if (extendJson != null) {
            out.write(extendJson, 46);
        }
    }

	@Override
	public void readFrom(JceInputStream in) {
        // Each sample is built by the first readFrom that reaches it, on any instance, and is
        // reused by all later calls.
        if (defaultBrief == null) {
            defaultBrief = new AppInfo();
        }
        // Tag 0 is read as required, and the result replaces brief through setBrief.
        setBrief((AppInfo) in.read(defaultBrief, 0, true));
        setTitle(in.readString(1, false));
        setDescription(in.readString(2, false));
        setType(in.readString(3, false));
        setVerdict(in.readString(4, false));
        // A single FileInfo element tells the reader the element type of the tag 5 list.
        if (defaultFileList == null) {
            defaultFileList = new ArrayList<FileInfo>();
            defaultFileList.add(new FileInfo());
        }
        setFileList((ArrayList<FileInfo>) in.read(defaultFileList, 5, false));
        // Ints and floats pass their current field value. On a fresh report that value is 0, or
        // the default riskLevel for tag 10.
        setFileCount(in.read(fileCount, 6, false));
        setScanCount(in.read(scanCount, 7, false));
        setScanLimit(in.read(scanLimit, 8, false));
        setScanMode(in.read(scanMode, 9, false));
        setRiskLevel(in.read(riskLevel, 10, false));
        // setRemark stores tag 11 into risk.
        setRemark(in.readString(11, false));
        setHitCount(in.read(hitCount, 12, false));
        setPathText(in.readString(13, false));
        setFlagCount(in.read(flagCount, 14, false));
        setVendorName(in.readString(15, false));
        setRating(in.read(rating, 16, false));
        setMd5(in.readString(17, false));
        setSha1(in.readString(18, false));
        // A single empty string marks each of tags 19, 33 and 39 as a list of String. Each tag
        // keeps its own sample list.
        if (defaultTags == null) {
            defaultTags = new ArrayList<String>();
            defaultTags.add("");
        }
        setTags((ArrayList<String>) in.read(defaultTags, 19, false));
        setTotalSize(in.read(totalSize, 20, false));
        setLastTime(in.read(lastTime, 21, false));
        setScore(in.read(score, 22, false));
        setSourceType(in.read(sourceType, 23, false));
        setFlags(in.read(flags, 24, false));
        setHitType(in.read(hitType, 25, false));
        setEngineId(in.read(engineId, 26, false));
        setEngineVersion(in.read(engineVersion, 27, false));
        setDangerLevel(in.read(dangerLevel, 28, false));
        setConfidence(in.read(confidence, 29, false));
        setDetailUrl(in.readString(30, false));
        setIconUrl(in.readString(31, false));
        if (defaultExtraInfos == null) {
            defaultExtraInfos = new ArrayList<ExtraInfo>();
            defaultExtraInfos.add(new ExtraInfo());
        }
        setExtraInfos((ArrayList<ExtraInfo>) in.read(defaultExtraInfos, 32, false));
        if (defaultPkgNames == null) {
            defaultPkgNames = new ArrayList<String>();
            defaultPkgNames.add("");
        }
        setPkgNames((ArrayList<String>) in.read(defaultPkgNames, 33, false));
        setSigner(in.readString(34, false));
        setWeight(in.read(weight, 35, false));
        setRuleId(in.read(ruleId, 36, false));
        setRatio(in.read(ratio, 37, false));
        setThreshold(in.read(threshold, 38, false));
        if (defaultAliases == null) {
            defaultAliases = new ArrayList<String>();
            defaultAliases.add("");
        }
        setAliases((ArrayList<String>) in.read(defaultAliases, 39, false));
        // The one-byte sample marks tag 40 as a byte array.
        if (defaultRawData == null) {
            defaultRawData = new byte[1];
            defaultRawData[0] =  (byte)0;
        }
        setRawData(in.read(defaultRawData, 40, false));
        setLocalName(in.readString(41, false));
        setVendorUrl(in.readString(42, false));
        setUpdateTime(in.readString(43, false));
        setFixAdvice(in.readString(44, false));
        setSampleHash(in.readString(45, false));
        // Tag 46 is the highest tag. writeTo and readFrom use the same number for every field, so
        // a new field needs matching tags in both.
        setExtraJson(in.readString(46, false));
    }
}
