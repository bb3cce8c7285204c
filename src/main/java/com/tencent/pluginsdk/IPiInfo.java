package com.tencent.pluginsdk;

/**
 * Identity of a plugin: its id and the package it comes from.
 */
public class IPiInfo {

    public int id;
    public String packageName;

    /**
     * Both fields are public and stored as given.
     */
    public IPiInfo(int id, String packageName) {
        this.id = id;
        this.packageName = packageName;
    }
}
