/*
 * Plain data holder for a record's name, signature, flags, path and timestamps.
 */
package com.tencent.viruskiller.entity;

public class RecordInfo {
    public String name;
    public String signature;
    public int flags;
    public String path;
    public long modifyTime;
    public long createTime;
}
