/*
 * Holds app-wide scan settings and records in one preference store named "VirusKillerCommon",
 * reached through a lazily created singleton. Each setting pairs a key constant with a getter and
 * a setter. Every getter reads the store afresh and every setter writes straight to it, so this
 * class keeps no copies of the values.
 */
package com.tencent.viruskiller.cache;

import com.tencent.storage.SharedPrefStore;

public class CommonSettings {
    
    private CommonSettings() {
        prefs = new SharedPrefStore(
                "VirusKillerCommon");
    }

    private SharedPrefStore prefs;
    private static CommonSettings instance = null;

    /**
     * Uses double-checked locking on the class, so the constructor runs once and opens the store
     * on the first call.
     */
    public static CommonSettings getInstance() {
        if (instance == null) {
            synchronized (CommonSettings.class) {
                if (instance == null) {
                    instance = new CommonSettings();
                }
            }

        }
        return instance;
    }
    
    // 扫描方式
    private final String scanModeKey = "scan_mode";

    public int getScanMode() {
        // Passes 0 as the fallback value to the store.
        return prefs.getInt(scanModeKey, 0);
    }

    public void setScanMode(int mode) {
        prefs.putInt(scanModeKey, mode, true);
    }
    
    //快速扫描记录
    private final String lastScanTimeKey = "last_scan_time";
    
    public long getLastScanTime(){
        // Passes -1 as the fallback, so a caller can check for -1 before treating the result as a
        // time.
        return prefs.getLong(lastScanTimeKey, -1);
    }
    
    public void setLastScanTime(long lastTime){
        prefs.putLong(lastScanTimeKey, lastTime, true);
    }
    
    private final String cloudScanStatusKey = "cloudscan_status";
    
    public void setCloudScanStatus(boolean status){
        prefs.putBoolean(cloudScanStatusKey, status, true);
    }
    
    //全盘扫描记录
    private final String lastWholeScanTimeKey = "last_wholescan_time";
    
    public long getLastWholeScanTime(){
        return prefs.getLong(lastWholeScanTimeKey, -1);
    }
    
    public void setLastWholeScanTime(long lastTime){
        prefs.putLong(lastWholeScanTimeKey, lastTime, true);
    }
    
    //最近扫描数量
    private final String lastScanContKey = "last_scan_cont";
    
    public int getLastScanCont(){
        return prefs.getInt(lastScanContKey, 0);
    }
    
    public void setLastScanCont(int cont){
        prefs.putInt(lastScanContKey, cont, true);
    }
    
    //云库状态
    private final String cloudStatusKey = "cloud_status";
    
    public int getCloudStatus(){
        // Unlike the other int settings, the fallback here is 1, not 0.
        return prefs.getInt(cloudStatusKey, 1);
    }
    
    public void setCloudStatus(int status){
        prefs.putInt(cloudStatusKey, status, true);
    }
    
    private final String autoUpdateKey = "auto_update";
    
    private final String lastUpdateTimeKey = "last_update_time";
    
    private final String lastNewestCheckTimeKey = "last_newest_check_time";
    
    private final String flawKeyPrefix = "flaw_";
    
    //首次扫描数量
    private final String firstScanContKey = "frist_scan_cont";
    
    /**
     * The fallback passed to getBoolean is true, so with nothing stored the previous scan reads as
     * finished.
     */
    private final String lastScanFinishKey = "last_scan_finish";
    //上一次扫描是否完成
    public boolean getLastScanFinish(){
        return prefs.getBoolean(lastScanFinishKey, true);
    }
    
    public void setLastScanFinish(boolean finished){
        prefs.putBoolean(lastScanFinishKey, finished, true);
    }
    
    //是否需要更新
    private final String needUpdateKey = "need_update";
}
