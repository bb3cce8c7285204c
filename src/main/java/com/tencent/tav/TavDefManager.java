/*
 * Keeps a local set of library files, described by a JSON config (top-level libmd5, version and
 * compatibleVer plus an updateFiles array), in step with a server copy and with the copy bundled
 * in the app's assets. UpdateLib is the entry point: it clears stale configs when compatibleVer
 * differs from the assets, fetches changed files from the server into a private download folder,
 * then copies that folder into the lib folder, falling back to the bundled assets. A folder counts
 * as complete only when its config file exists, and every writer puts that config down last, so
 * the config file acts as the shared completion marker. Slow network steps send a broadcast to
 * other components.
 */
package com.tencent.tav;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;

import com.tencent.common.PathUtils;
import com.tencent.util.FileUtil;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * No instance fields are kept, so calls share no state in memory; all state lives in the config
 * files and library files of the two folders.
 */
public class TavDefManager {
    private static final String UPDATE_FILES_KEY_NAME = "updateFiles";

    private static final String LIB_VERSION_KEY_NAME = "version";

    private static final String LIB_MD5_KEY_NAME = "libmd5";

    private static final String LIB_URL_KEY_NAME = "url";

    private static final String HEUR_LIB_NAME = "libheur.so";

    private static final String TAV_VIRUS_LIB_CONFIG_NAME = "virapk.json";

    private static final String LIB_URL = "http://updates.example/defs/";

    private static final String TAV_VIRUS_LIB_NAME = "virapk.def";

    /**
     * Milliseconds; the connect timeout for config requests, the total time limit when copying
     * assets or the config, and, less 500, the threshold for the slow-network broadcast.
     */
    private static final int CONFIG_TIME_OUT = 6000;

    /**
     * Milliseconds; both the connect timeout and the total read time limit for each library file
     * download.
     */
    private static final int LIB_TIME_OUT = 10000;

    /**
     * CopyFile buffer size, 3 MiB, so each read pulls up to 3,145,728 bytes.
     */
    private static final int APK_DEF_SIZE = 1024 * 1024 * 3;

    private static final String TAG = "TavDefUpdate";

    /**
     * Action of the broadcast sent when a network step is slow; receivers get a false boolean
     * under NETWORK_STATUS.
     */
    private static final String NETWORKEXCEPTION_BROADCAST = "com.tencent.tav.TavDefManager";

    private static final String NETWORK_STATUS = "NetWorkStatus";

    /**
     * Keys read from each element of the config's updateFiles array.
     */
    public static final String FILE_NAME_KEY_NAME = "fileName";

    public static final String FILE_MD5_KEY_NAME = "md5";

    public static final String FILE_VERSION_KEY_NAME = "version";


    /**
     * One entry of the config: a file name, its expected MD5 and version, and the URL it is
     * fetched from. As a non-static inner class each instance is bound to a TavDefManager.
     */
    class LIBINFO {
        public String libName ;
        public String libMd5 ;
        public String libVersion;
        public String libCompatVer;
        public String libUrl;
        public boolean IsSameLib(LIBINFO oDesLibInfo)
        {
            boolean bRet;

            // Names match ignoring case, so "A.def" and "a.def" count as the same file.
            bRet = 0 == this.libName.compareToIgnoreCase(oDesLibInfo.libName);
            return bRet;
        }
        public boolean IsExist(String dir)
        {
            boolean bRet ;
            bRet = false;
            try {

                // Only checks that dir/libName exists; size and content are not checked here.
                File file = new File(dir + File.separator + this.libName);
                bRet = file.exists();
            } catch (Exception e) {

            }
            return bRet;
        }
        public boolean IsNeedUpdate(LIBINFO oDstLibInfo)
        {
            boolean bRet = true;

            // Equal MD5s, compared ignoring case, mean the file is current whatever the versions
            // say.
            if (0 == this.libMd5.compareToIgnoreCase(oDstLibInfo.libMd5)) {
                bRet = false;
                return bRet;
            }

            // Versions compare as strings, so they order correctly only with the same length and
            // digit layout. Example: local "20160102" against server "20160101" compares above
            // zero, so no update; against server "20160103" it compares below zero and the file
            // updates. Equal versions with different MD5s also update.
            if (this.libVersion.compareToIgnoreCase(oDstLibInfo.libVersion) > 0) {
                bRet = false;
            }
            return bRet;
        }

    }

    /**
     * Streams one URL into a local file. nTimeOut sets only the connect timeout; reading time is
     * bounded by CopyFile's own elapsed-time check with the same value. Any exception gives false,
     * including HTTP error statuses, which make getInputStream throw.
     */
    private boolean DownloadFile(String strSrcUrl, String strDstFileName, int nTimeOut) {
        boolean bRet = true;
        InputStream inputStream = null;
        try {
            URL url = new URL(strSrcUrl);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setConnectTimeout(nTimeOut);
            urlConnection.setRequestMethod("GET");
            inputStream = urlConnection.getInputStream();
            bRet = CopyFile(inputStream, strDstFileName, nTimeOut);
        } catch (Exception e) {
            bRet = false;
            String failedMsg = "down load faile " + e.getMessage();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException exceptionMsg) {

                }
            }
        }
        return bRet;
    }

    /**
     * Downloads each listed file, then the config. A null list means the server list could not be
     * read and fails; an empty list succeeds without touching the folder.
     */
    private boolean DownloadLib(String strDstDir, List<LIBINFO> listUpdateLibs) {
        boolean bRet = false;
        if (null == listUpdateLibs) {
            return bRet;
        }
        if (listUpdateLibs.isEmpty()) {
            return true;
        }
        // The config is removed first so the folder reads as incomplete to CheckLibComplete until
        // every file and then the config are written again; a failure part-way leaves it without a
        // config.
        File tmpFile = new File(strDstDir + File.separator + TAV_VIRUS_LIB_CONFIG_NAME);
        if (tmpFile.exists()) {
            tmpFile.delete();
        }

        for (LIBINFO oLibInfo : listUpdateLibs) {
            // An entry's own libUrl wins; otherwise the file is fetched from LIB_URL plus its
            // name.
            String strSrcUrl = LIB_URL + oLibInfo.libName;
            if (oLibInfo.libUrl != null && oLibInfo.libUrl.length() != 0) {
                strSrcUrl = oLibInfo.libUrl;
            }

            // A name that is not a plain file name would write outside the folder.
            String strDstFileName = strDstDir + File.separator + oLibInfo.libName;
            // A file counts only when the name check passes, the download finishes in time and the
            // written file's MD5 matches the config ignoring case; short-circuiting skips the
            // download when the name is rejected.
            bRet = new File(oLibInfo.libName).getName().equals(oLibInfo.libName)
                    && DownloadFile(strSrcUrl, strDstFileName, LIB_TIME_OUT)
                    && oLibInfo.libMd5.equalsIgnoreCase(GetFileMd5(strDstFileName));
            // The first failing file stops the loop, and files already written stay in place.
            if (!bRet) {
                String strMsg = "down load file Failed " + strSrcUrl;
                break;
            }
        }
        if (!bRet) {
            return bRet;
        }
        // The config always comes from LIB_URL, not from any per-entry URL, and its arrival marks
        // the folder complete.
        bRet = DownloadFile(LIB_URL + TAV_VIRUS_LIB_CONFIG_NAME, strDstDir + File.separator + TAV_VIRUS_LIB_CONFIG_NAME, CONFIG_TIME_OUT);
        if (!bRet) {
            String strMsg = "down load file Failed " + LIB_URL + TAV_VIRUS_LIB_CONFIG_NAME;
        }
        return bRet;

    }

    /**
     * Reads the whole file into one array sized from its length and hashes it with PathUtils;
     * returns an empty string when the file cannot be read.
     */
    private String GetFileMd5(String strFileName) {
        File file = new File(strFileName);
        byte[] data = new byte[(int) file.length()];
        try {
            DataInputStream inputStream = new DataInputStream(new FileInputStream(file));
            inputStream.readFully(data);
            inputStream.close();
        } catch (IOException e) {
            return "";
        }
        return PathUtils.getMD5String(data);
    }

    /**
     * Fetches and parses the server config. Returns null only when the connection or stream fails;
     * GetLibInfo catches its own parse errors and returns whatever entries it built.
     */
    private List<LIBINFO> GetServerLibMd5(Context oContext) {

        List<LIBINFO> listLibInfo = null;

        InputStream inputStream = null;


        try {
            URL url = new URL(LIB_URL + TAV_VIRUS_LIB_CONFIG_NAME);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setConnectTimeout(CONFIG_TIME_OUT);
            urlConnection.setRequestMethod("GET");
            inputStream = urlConnection.getInputStream();
            listLibInfo = GetLibInfo(inputStream);
        } catch (Exception e) {
            String failedMsg = "GetJsonFailed:" + e.getMessage();
            listLibInfo = null;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException exceptionMsg) {

                }
            }
        }
        return listLibInfo;
    }

    /**
     * A server entry whose file is missing from the folder always needs downloading; otherwise the
     * first local entry with the same name decides through LIBINFO.IsNeedUpdate. A file on disk
     * with no matching local entry also counts as needed, since bRet stays true.
     */
    private boolean IsNeedUpdate(String strDstDir, List<LIBINFO> listLocalLib, LIBINFO oServerLib) {
        boolean bRet = true;
        if (!oServerLib.IsExist(strDstDir)) {
            return bRet;
        }

        for (LIBINFO oLocalLibInfo : listLocalLib) {
            if (!oLocalLibInfo.IsSameLib(oServerLib)) {
                    continue;
            }
            bRet = oLocalLibInfo.IsNeedUpdate(oServerLib);
            break;
        }
        return bRet;
    }

    private List<LIBINFO> GetDownloadListFromServer(Context oContext) {
        List<LIBINFO> listRet=  GetServerLibMd5(oContext);
        return listRet;
    }

    /**
     * Parses the config bundled in the assets; null when the asset cannot be opened.
     */
    private List<LIBINFO> GetLibListFromPackage(Context oContext)
    {
        List<LIBINFO> listLibInfo = null;
        InputStream inputStream = null;
        try {
            AssetManager oAssetManager = oContext.getAssets();
            inputStream = oAssetManager.open(TAV_VIRUS_LIB_CONFIG_NAME);
            listLibInfo = GetLibInfo(inputStream);
        } catch (IOException e) {
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException exceptionMsg) {

                }
            }
        }
        return listLibInfo;
    }

    /**
     * Parses dstDir's config; null when the folder has no config or reading throws. A readable but
     * empty config gives an empty list, not null.
     */
    private List<LIBINFO> GetLibListFromDir(String dstDir)
    {
        List<LIBINFO>  listLibInfo = null;

        try {
            String jsonFile = dstDir + File.separator +TAV_VIRUS_LIB_CONFIG_NAME;
            File file = new File(jsonFile);
            if (file.exists())
            {
                InputStream inputStream = new FileInputStream(file);
                List<LIBINFO>  listSrcJson = GetLibInfo(inputStream);
                if (null != listSrcJson) {
                    listLibInfo = listSrcJson;
                }
            }

        } catch (Exception e) {

        }
        return listLibInfo;
    }

    /**
     * Returns null when the server list is null, the whole server list when there is no local
     * config, and otherwise only the server entries IsNeedUpdate selects. isNeedDownload treats
     * null and empty the same way, but DownloadLib fails on null and succeeds on empty.
     */
    private List<LIBINFO>  GetNeedDownloadLibs(String dstDir, List<LIBINFO> listLibInfoServer, List<LIBINFO> listLibInfoLocal) {
        List < LIBINFO > listRetLib = new ArrayList<LIBINFO>();
        if (!listRetLib.isEmpty()) {
            listRetLib.clear();
        }

        if (null == listLibInfoServer) {
            listRetLib = null;
        } else if (null == listLibInfoLocal) {
            // The server list object itself is returned, not a copy.
            listRetLib = listLibInfoServer;
        } else {
            for (LIBINFO oLibInfo : listLibInfoServer) {
                if (IsNeedUpdate(dstDir, listLibInfoLocal, oLibInfo)) {
                    listRetLib.add(oLibInfo);
                }
            }
        }

        return listRetLib;
    }

    /**
     * Copies a stream to a file and fails when the whole copy runs longer than nTimeOut
     * milliseconds. The clock starts after the first read and is checked before each write, so
     * with 10000 ms a stream still sending at 10.5 s stops, keeping the data written so far in the
     * file.
     */
    private boolean CopyFile(InputStream inputStream, String strDstFileName, int nTimeOut) {
        boolean bRet = true;
        try {
            DataOutputStream outputStream = new DataOutputStream(new FileOutputStream(strDstFileName));
            byte[] buffer = new byte[APK_DEF_SIZE];
            int length = inputStream.read(buffer);
            long aTime = System.currentTimeMillis();
            // read returns -1 at end of stream, which ends the loop; a zero-byte read would end it
            // too.
            while (length > 0) {
                long currentTime = System.currentTimeMillis();
                if (currentTime - aTime > nTimeOut) {
                    bRet = false;
                    break;
                }
                outputStream.write(buffer, 0, length);
                length = inputStream.read(buffer);
            }
            // 刷新文件流到磁盘
            outputStream.close();
        } catch (Exception e) {
            bRet = false;
        }
        return bRet;
    }

    /**
     * Copies each listed file from the assets, then the assets config last, each within
     * CONFIG_TIME_OUT. A null list fails; an empty list succeeds without copying the config, so
     * the folder stays as it was.
     */
    private boolean CopyLib(Context oContext, String strDstDir, List<LIBINFO> listUpdateList) {
        boolean bRet = false;

        if (null == listUpdateList) {
            return bRet;
        }
        InputStream inputStream = null;
        InputStream configInputStream = null;
        try {
            if (listUpdateList.isEmpty()) {
                return true;
            }
            AssetManager oAssetManager = oContext.getAssets();
            for (LIBINFO oLibInfo : listUpdateList) {
                String strDstFileName = strDstDir + File.separator + oLibInfo.libName;
                // An entry whose name has no matching asset makes open throw, which ends the copy
                // with false.
                inputStream = oAssetManager.open(oLibInfo.libName);
                bRet = CopyFile(inputStream, strDstFileName, CONFIG_TIME_OUT);
                if (!bRet) {
                    break;
                }
            }
            if (!bRet) {
                return bRet;
            } else {
                // Writing the config last means the folder reads as complete only after every file
                // has been copied.
                String strDstFileName = strDstDir + File.separator + TAV_VIRUS_LIB_CONFIG_NAME;
                configInputStream = oAssetManager.open(TAV_VIRUS_LIB_CONFIG_NAME);
                bRet = CopyFile(configInputStream, strDstFileName, CONFIG_TIME_OUT);
                if (!bRet) {
                    return bRet;
                }
            }
        } catch (IOException e) {
            bRet = false;
        } finally {
            try {
                if (null != inputStream) {
                    inputStream.close();
                }
                if (configInputStream != null) {
                    configInputStream.close();
                }
            } catch (IOException e) {
            }
        }
        return bRet;
    }

    /**
     * read compatible value form local config json file
     * @return local config json file's compatValue
     */
    private int getCompatValueFromLocal(Context context) {
        // -2 marks a failed asset read, distinct from the -1 the server and folder readers use, so
        // failures on both sides never compare equal.
        int ret = -2;
        InputStream inputStream = null;
        AssetManager oAssetManager = context.getAssets();
        try {
            inputStream = oAssetManager.open(TAV_VIRUS_LIB_CONFIG_NAME);
            String data = ReadFile(inputStream);
            ret = getDataFromJSONString(data, "compatibleVer");
            // getDataFromJSONString gives 0 for a missing or unreadable compatibleVer, so a config
            // without that key counts as version 1; an explicit 0 is also read as 1.
            if (0 == ret) {
                ret = 1;
            }

        } catch (IOException e) {
            ret = -2;
            String exceptionMsg = "getCompatValueFromLocal error " + e.getMessage();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e){
                    ret = 0;
                }
            }
        }
        String exceptionMsg = "getCompatValueFromLocal: " + ret;
        return ret;
    }

    /**
     * read compatible value form server config json file
     */
    private int getCompatValueFromServer() {
        // -1 covers network and stream failures; a response that is not JSON or lacks
        // compatibleVer gives 0 and is then read as 1, like the other readers.
        int ret = -1;
        InputStream inputStream = null;
        try {
            URL url = new URL(LIB_URL + TAV_VIRUS_LIB_CONFIG_NAME);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setConnectTimeout(CONFIG_TIME_OUT);
            urlConnection.setRequestMethod("GET");
            inputStream = urlConnection.getInputStream();
            String data = ReadFile(inputStream);
            ret = getDataFromJSONString(data, "compatibleVer");
            if (0 == ret) {
                ret = 1;
            }
        } catch (Exception e) {
            String exceptionMsg = "Get compatible vale form server error:" + e.getMessage();
            ret = -1;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e){

                }
            }
        }
        String exceptionMsg = "getCompatValueFromServer: " + ret;
        return  ret;
    }

    /**
     * Check the compatible version to determine whether to download the current version
     * of TAV files.
     * @return return true if compatible value in server equals to the value in local phone, otherwise return false.
     */
    private boolean CheckCompatible(Context context) {
        // The server read is timed so that a request taking more than 5500 ms, close to the 6000
        // ms connect timeout, raises the slow-network broadcast; the comparison still runs
        // afterward.
        long time = System.currentTimeMillis();
        int serverValue = getCompatValueFromServer();
        long netcost = System.currentTimeMillis() - time;
        // 如果网络超时, 则发送网络异常的广播
        if (netcost > CONFIG_TIME_OUT - 500) {
            sendNetExceptionBroadCast(context);
        }
        boolean ret = false;
        int localValue = getCompatValueFromLocal(context);
        String exceptionMsg = "serverValue: " + serverValue + " localValue: " + localValue;
        // A match needs both reads to give the same number; failure values -1 and -2 never match
        // each other.
        if (serverValue == localValue) {
            ret = true;
        }
        exceptionMsg = "ret: " + ret;
        return  ret;
    }

    /**
     * 发送网络异常的广播通知外部程序
     */
    private void sendNetExceptionBroadCast(Context context) {
        Intent intent = new Intent();
        intent.setAction(NETWORKEXCEPTION_BROADCAST);
        // The extra is always false; this broadcast is sent only for slow network steps.
        intent.putExtra(NETWORK_STATUS, false);
        context.sendBroadcast(intent);
    }

    /**
     * 从json中解析出对应tag的值
     * @param data json的字符串
     * @param TAG   要查询的TAG
     * @return    返回结果
     */
    private int getDataFromJSONString(String data, String TAG) {
        // Any JSON failure, including a missing key or a non-integer value, collapses to 0, which
        // callers cannot tell apart from a stored 0.
        int ret = 0;

        try {
            JSONObject dataObj = new JSONObject(data);
            ret = dataObj.getInt(TAG);
        } catch (JSONException e) {
            ret = 0;
            String exceptionMsg = "getDataFromString function error TAG = " + TAG;
        }
        return ret;
    }

    /**
     * Only the config file's presence is checked, not the listed files. DownloadLib and CopyLib
     * both write the config after all other files, which is what makes its presence stand for a
     * finished set.
     */
    private boolean CheckLibComplete(String strDstDir) {
        boolean bRet ;
        String jsonFile = strDstDir + File.separator + TAV_VIRUS_LIB_CONFIG_NAME;
        File file = new File(jsonFile);
        if (!file.exists()) {
            bRet =  false;
        } else {
            bRet = true;
        }

        return bRet;
    }

    /**
     * Download starts when there is something to fetch or the folder is incomplete. Examples: two
     * entries give true; an empty list with a complete folder gives false; a null list with an
     * incomplete folder gives true, and DownloadLib then fails on the null list.
     */
    private boolean isNeedDownload(List<LIBINFO> listNeedDownloadLibs, boolean bDstDirLibComplete) {
        boolean bStartDownload = true;
        if (null != listNeedDownloadLibs) {
            if (0 != listNeedDownloadLibs.size()) {
                bStartDownload = true;
            } else {
                if (bDstDirLibComplete) {
                    bStartDownload = false;
                }
            }
        } else {
            if (bDstDirLibComplete) {
                bStartDownload = false;
            }
        }
        return bStartDownload;
    }

    /**
     * Runs the server side of an update into dstDir. Returns false when the server's compatibleVer
     * differs from the assets, true when nothing needs fetching, and otherwise DownloadLib's
     * result.
     */
    private boolean DownloadLibFromServer(Context oContext, String dstDir,  boolean bDstDirLibComplete)
    {
        boolean bRet = false;
        // 检查服务器与本地的兼容版本
        if (!CheckCompatible(oContext)) {
            return bRet;
        }

        // 从服务器获取需要下载的库列表
        List<LIBINFO> listNeedDownloadLibs = GetDownloadListFromServer(oContext);
        // The folder's own config is the local side of the comparison; when it is null every
        // server entry is downloaded.
        List<LIBINFO> listFromDst = GetLibListFromDir(dstDir);
        // 过滤需要下载的文件
        listNeedDownloadLibs = GetNeedDownloadLibs(dstDir, listNeedDownloadLibs, listFromDst);

        if (!isNeedDownload(listNeedDownloadLibs, bDstDirLibComplete)) {
            bRet = true;
            String noNeedDown = "No need to download lib from server, use the last time update lib in the " + dstDir;
        } else {
            // 请求网络时
            long time = System.currentTimeMillis();

            bRet = DownloadLib(dstDir, listNeedDownloadLibs);

            long netcost = System.currentTimeMillis() - time;
            // 如果网络超时, 则发送网络异常的广播
            if (netcost > 11500) {
                sendNetExceptionBroadCast(oContext);
            }
            if (bRet) {
                bRet = true;
            } else {
                bRet = false;
            }
        }
        return bRet;
    }

    /**
     * Tries the server first; on failure it still reports success when the folder had a config
     * before the attempt.
     */
    private boolean UpdateFromServer(Context oContext, String dstDir)
    {
        boolean bRet = false;
        // Completeness is read once, before any download, and the same value drives both
        // isNeedDownload and the fallback below.
        boolean bDstDirLibComplete = CheckLibComplete(dstDir);

        bRet = DownloadLibFromServer(oContext, dstDir,bDstDirLibComplete);
        if (bRet) {
            return true;
        }

        if (bDstDirLibComplete) {
            bRet = true;
            String useLastTime = "Use the last time update lib in the " + dstDir;
        } else {
            bRet = false;
        }
        return  bRet;
    }

    /**
     * Fills strDstDir from the assets only when it has no config; a folder with a config is kept
     * as is, whatever its version.
     */
    private boolean CopyLocalLib(Context oContext, String strDstDir)
    {
        boolean bRet = false;
        // 检测路径的库文件是否完整
        if (CheckLibComplete(strDstDir)) {
            bRet = true;
            String useLastTime = "Use the last time update lib in the " + strDstDir;
            return  bRet;
        }

        // 从包内拷贝库文件
        List<LIBINFO> listUpdateList = GetLibListFromPackage(oContext);

        bRet = CopyLib(oContext, strDstDir, listUpdateList);

        if (bRet) {
            bRet = true;
        } else {
            bRet = false;
        }
        return  bRet;
    }

    /**
     * Order matters: stale configs are cleared before anything reads them, the download folder is
     * updated before its contents are copied, and the assets are the last resort. Returns true
     * when the lib folder ends with a config from the download folder or the assets. It makes
     * blocking network calls, so it cannot run on Android's main thread.
     */
    public boolean UpdateLib(Context oContext, String strDstDir) {
        boolean bRet = false;
        // The app-private "download" directory from getDir, created when absent; downloads never
        // write into strDstDir directly.
        String strDstDownloadDir = oContext.getDir("download", Context.MODE_PRIVATE).getAbsolutePath();
        // 比较LibDir与assets中的compatibleVer，不一致时删除LibDir和下载目录中的库配置文件
        if (isDirsCompatNotEqualAsset(oContext, strDstDir)) {
            List<String> pathList = new ArrayList<String>();
            pathList.add(strDstDir);
            // Only the config files are deleted, which marks both folders incomplete so later
            // steps fetch or copy a full set again.
            pathList.add(strDstDownloadDir);
            RemoveAllLocalLibs(pathList);
        }

        // 拷贝基础文件
        CopyHeurLibFromAssets(oContext, strDstDir);

        long time = System.currentTimeMillis();
        // The result is not used; what reached the download folder is judged by
        // CopyDownloadFileToLibDir instead.
        UpdateFromServer(oContext, strDstDownloadDir);
        long netcost = System.currentTimeMillis() - time;
        // 如果网络超时, 则发送网络异常的广播
        if (netcost > CONFIG_TIME_OUT - 500) {
            // This timing covers the compatibility check and the downloads together, so one slow
            // update can send the broadcast up to three times.
            sendNetExceptionBroadCast(oContext);
        }
        // The downloaded set is preferred; the assets are used only when the download folder is
        // incomplete or the copy left the lib folder without a config.
        if (CopyDownloadFileToLibDir(oContext, strDstDir, strDstDownloadDir)) {
            bRet =  true;
        } else if (CopyLocalLib(oContext, strDstDir)) {
            bRet =  true;
        } else {
            bRet =  false;
        }
        return bRet;
    }

    /**
     * Copies the download folder over the lib folder when the download folder is complete and
     * isNeedCopyFile agrees. An incomplete download folder returns false so UpdateLib falls back
     * to the assets.
     */
    private boolean CopyDownloadFileToLibDir(Context oContext, String strDstDir, String strDstDownloadDir)
    {
        boolean bRet = false;
        if (CheckLibComplete(strDstDownloadDir)) {
            if (isNeedCopyFile(oContext, strDstDir, strDstDownloadDir)) {
                // Whether copyDirectory succeeded is judged afterwards only by whether the lib
                // folder now has a config.
                FileUtil.copyDirectory(new File(strDstDownloadDir), new File(strDstDir));
                String logStr = "Copy file from " + strDstDownloadDir + " to " + strDstDir + " success.";
                if (!CheckLibComplete(strDstDir)) {
                    bRet = false;
                    String copyFailed = "Copy file from " + strDstDownloadDir + " to " + strDstDir + " fail.";
                } else {
                    bRet = true;
                }

            } else {
                bRet = true;
                String needNotCopy = "No need copy file form " + strDstDownloadDir + " to " + strDstDir;
            }
        } else {
            bRet = false;
            String copyFailed = "Copy file from " + strDstDownloadDir + " to " + strDstDir + " fail.";
        }
        return bRet;
    }

    /**
     * A copy is needed when the lib folder's version is not newer than the download folder's, or
     * when any downloaded entry differs from the lib folder's entries by IsNeedUpdate.
     */
    private boolean isNeedCopyFile(Context oContext, String dstDir , String downloadDir) {
        boolean bRet = true;

        List<LIBINFO> listFromDst = GetLibListFromDir(dstDir);
        List<LIBINFO> listFromDownloadDir = GetLibListFromDir(downloadDir);
        // The download folder's entries take the server role here, compared against the lib
        // folder's config and files.
        List<LIBINFO> listToBeDownload = GetNeedDownloadLibs(dstDir, listFromDownloadDir, listFromDst);
        // 比较版本号
        if (CheckVersion(oContext, dstDir, downloadDir)) {
            bRet = true;
        } else if (null != listToBeDownload && 0 != listToBeDownload.size()) {
            bRet = true;
        } else {
            bRet = false;
        }
        return bRet;
    }


    /**
     * Copies libheur.so from the assets once; an existing file is never replaced, even by a newer
     * asset. Read and write errors are swallowed, so the caller is not told whether the copy
     * happened.
     */
    private void CopyHeurLibFromAssets(Context context, String strDstDir) {
        String strDstFileName = strDstDir + File.separator + HEUR_LIB_NAME;
        File file = new File(strDstFileName);
        if(file.exists()) {
            return;
        }
        InputStream inputStream = null;
        FileOutputStream outputStream = null;
        AssetManager oAssetManager = context.getAssets();
        try {
            inputStream = oAssetManager.open(HEUR_LIB_NAME);
            outputStream = new FileOutputStream(file);
            byte[] buffer = new byte[2048];
            int len = 0;
            // Copies in 2 KiB chunks until read returns -1.
            while((len = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, len);
            }
            inputStream.close();
            outputStream.close();
        }catch(FileNotFoundException e) {
        }catch(IOException e) {
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                }catch(IOException e){

                }
            }
            if (outputStream != null) {
                try {
                    outputStream.close();
                }catch(IOException e){

                }
            }
        }
    }

    /**
     * Joins all lines without their line breaks, which leaves JSON text parseable. Any read or
     * close error empties the result, so callers get an empty string, never a partial one.
     */
    private String ReadFile(InputStream inputStream){
        StringBuilder buff = new StringBuilder();
        BufferedReader reader = null;
        try {
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
            reader = new BufferedReader(inputStreamReader);
            String line = reader.readLine();
            while (line != null) {
                buff.append(line);
                line = reader.readLine();
            }
            inputStreamReader.close();
        } catch (IOException e) {
            buff.setLength(0);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                }catch(IOException e){
                    buff.setLength(0);
                }
            }
        }
        return buff.toString();
    }

    /**
     * Reports the version of the config in the app's files directory. A missing file gives the
     * fixed default; an empty or unusable config gives an empty string; otherwise it is the first
     * entry's version, which GetLibInfo fills from the top-level version key.
     */
    public String GetLibVersion(Context oContext) {
        String strDefaultVersion = "20150101010101";
        String strLibVersion = "";
        String strJsonFile  = oContext.getFilesDir().toString() + File.separator + TAV_VIRUS_LIB_CONFIG_NAME;
        FileInputStream fileInputStream = null;
        try {
            File file = new File(strJsonFile);
            if (!file.exists()) {
                strLibVersion = strDefaultVersion;
                return strLibVersion;
            }
            fileInputStream = new FileInputStream(file);
            List<LIBINFO> listLibs = GetLibInfo(fileInputStream);
            if (null == listLibs) {
                return strLibVersion;
            }
            if (listLibs.isEmpty()) {
                return strLibVersion;
            }
            LIBINFO oLibInfo = listLibs.get(0);
            if (null == oLibInfo) {
                return strLibVersion;
            }
            strLibVersion = oLibInfo.libVersion;
        } catch (IOException e) {
            strLibVersion = "";
        } finally {
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                }catch(IOException e){
                }
            }
        }

        return strLibVersion;
    }

    /**
     * Parses config JSON. The first entry is always virapk.def, built from the top-level libmd5
     * and version; updateFiles elements follow in order. Empty input gives an empty list, and a
     * parse error returns the entries built so far, so a config without updateFiles still yields
     * the first entry.
     */
    private List<LIBINFO> GetLibInfo(InputStream oInputStream )
    {
        List<LIBINFO> listLibInfo = null;
        try {
            listLibInfo = new ArrayList<LIBINFO>();
            final String configJson = ReadFile(oInputStream);
            if (configJson.length() == 0) {
                return listLibInfo;
            }
            JSONObject jsonObject = new JSONObject(configJson);

            String tavVirusMd5 = jsonObject.getString(LIB_MD5_KEY_NAME);
            if (null == tavVirusMd5) {
                return listLibInfo;
            }
            if (0 == tavVirusMd5.length()) {
                return listLibInfo;
            }

            String tavVirusVersion = jsonObject.getString(LIB_VERSION_KEY_NAME);
            if (null == tavVirusVersion) {
                return listLibInfo;
            }
            if (0 == tavVirusVersion.length()) {
                return listLibInfo;
            }

            // A top-level url, with a slash appended, replaces LIB_URL as the base for every
            // entry; a url value X gives X/virapk.def for the first entry.
            String downLoadUrl = LIB_URL;
            if (!jsonObject.isNull(LIB_URL_KEY_NAME)) {
                String strUrlTmp = jsonObject.getString(LIB_URL_KEY_NAME);
                if (strUrlTmp != null && strUrlTmp.length() != 0) {
                    downLoadUrl = strUrlTmp + "/";
                }
            }

            LIBINFO virusLibInfo =new LIBINFO();
            virusLibInfo.libMd5=tavVirusMd5;
            virusLibInfo.libVersion=tavVirusVersion;
            virusLibInfo.libName=TAV_VIRUS_LIB_NAME;
            virusLibInfo.libUrl = downLoadUrl + virusLibInfo.libName;

            listLibInfo.add(virusLibInfo);
            JSONArray updateFiles = jsonObject.getJSONArray(UPDATE_FILES_KEY_NAME);
            for (int i = 0; i < updateFiles.length(); i++) {
                LIBINFO oLibInfo = new LIBINFO();
                oLibInfo.libMd5 = updateFiles.getJSONObject(i).getString(FILE_MD5_KEY_NAME);
                oLibInfo.libVersion = updateFiles.getJSONObject(i).getString(FILE_VERSION_KEY_NAME);
                oLibInfo.libName = updateFiles.getJSONObject(i).getString(FILE_NAME_KEY_NAME);
                oLibInfo.libUrl = downLoadUrl + oLibInfo.libName;
                // An entry's own url overrides the base for that entry only, again with a slash
                // and the file name appended.
                if (!updateFiles.getJSONObject(i).isNull(LIB_URL_KEY_NAME)) {
                    String strUrlTmp = updateFiles.getJSONObject(i).getString(LIB_URL_KEY_NAME);
                    if (strUrlTmp != null && strUrlTmp.length() != 0) {
                        oLibInfo.libUrl = strUrlTmp  + "/" +  oLibInfo.libName;
                    }
                }
                listLibInfo.add(oLibInfo);
            }

        } catch (Exception e) {
           e.printStackTrace();
        }
        return listLibInfo;
    }

    /**
     * String counterpart of getDataFromJSONString: any JSON failure gives an empty string.
     */
    private String getStringFromJSONString(String data, String TAG) {
        String ret = "";

        try {
            JSONObject dataObj = new JSONObject(data);
            ret = dataObj.getString(TAG);
        } catch (JSONException e) {
            ret = "";
            String exceptionMsg = "getDataFromString function error TAG = " + TAG;
        }
        return ret;
    }

    /**
     * Deletes only the config file in each folder, which is enough for CheckLibComplete to treat
     * it as incomplete. An exception stops the loop, so later folders keep their configs.
     */
    private void RemoveAllLocalLibs(List<String> dirList)
    {
        try{
            for (String dirPath:dirList) {
                String jsonFile = dirPath + File.separator + TAV_VIRUS_LIB_CONFIG_NAME;
                File file = new File(jsonFile);
                if (file.exists() && file.isFile() ) {
                    file.delete();
                }
            }
        }catch(Exception e) {

        }
    }

    /**
     * 比较LibDir与assets中的compatibleVer
     * @return ret true if libdir's compat differs from asset's compat
     */
    private boolean isDirsCompatNotEqualAsset(Context context, String dirPath) {
        boolean ret = false;

        // A lib folder with no config gives -1, which differs from any asset value of 1 or more,
        // so a fresh folder also takes the removal path.
        int dirValue = getCompatFromDir(context, dirPath);
        int localValue = getCompatValueFromLocal(context);
        String exceptionMsg = "disvalue: " + dirValue + " localValue: " + localValue;
        if (dirValue != localValue) {
            ret = true;
        }
        exceptionMsg = "ret: " + ret;
        return  ret;
    }

    /**
     * Reads compatibleVer from dirPath's config: -1 when the file is absent, otherwise 0 is mapped
     * to 1 as in the other readers.
     */
    private int getCompatFromDir(Context context, String dirPath) {
        int ret = -1;
        String jsonFile = dirPath + File.separator + TAV_VIRUS_LIB_CONFIG_NAME;
        File file = new File(jsonFile);
        if (file.exists()) {
            InputStream inputStream = null;
            try {
                inputStream = new FileInputStream(file);
                String data = ReadFile(inputStream);
                ret = getDataFromJSONString(data, "compatibleVer");
                if (0 == ret) {
                    ret = 1;
                }

            } catch (IOException e) {
                String exceptionMsg = "getVersion error " + e.getMessage();
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (Exception e) {
                    }
                }
            }
        }

        String exceptionMsg = "getVersion: " + "";
        return ret;
    }

    /**
     * Top-level version string of dirPath's config; empty when the file is absent, unreadable or
     * lacks the key.
     */
    private String getVersion(Context context, String dirPath) {
        String ret = "";
        String jsonFile = dirPath + File.separator + TAV_VIRUS_LIB_CONFIG_NAME;
        File file = new File(jsonFile);
        if (!file.exists()) {
            ret = "";
        } else {
            InputStream inputStream = null;
            try {
                inputStream = new FileInputStream(file);
                String data = ReadFile(inputStream);
                ret = getStringFromJSONString(data, LIB_VERSION_KEY_NAME);

            } catch (IOException e) {
                String exceptionMsg = "getVersion error " + e.getMessage();
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (Exception e) {
                        ret = "";
                    }
                }
            }
            String exceptionMsg = "getVersion: " + ret;
        }
        return ret;
    }

    /**
     * True when the lib folder's version sorts at or below the download folder's by plain string
     * comparison, so equal versions also trigger a copy. Example: "20160101" against "20160102"
     * gives a negative compareTo and returns true; the reverse returns false.
     */
    private boolean CheckVersion(Context context, String dstDir, String downloadDir) {
        boolean ret = false;

        String dstDirVersion = getVersion(context, dstDir);
        String downloadVersion = getVersion(context, downloadDir);
        if (dstDirVersion != null) {
            if (dstDirVersion.compareTo(downloadVersion) <= 0) {
                ret = true;
            }
        }
        String exceptionMsg = "CheckVersion return: " + ret;
        return ret;
    }
}
