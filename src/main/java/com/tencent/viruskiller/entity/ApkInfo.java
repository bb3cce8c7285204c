/*
 * Plain data holder for an app's package name, label and version code.
 */
package com.tencent.viruskiller.entity;

public class ApkInfo {
    public String packageName;
    public String label;
    public int versionCode;
}
