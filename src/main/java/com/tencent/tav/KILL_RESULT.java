/*
 * Outcome codes 0 to 6 for OnReportKillResult, which takes them as a plain int; TavScanner accepts
 * every value and answers S_OK.
 */
package com.tencent.tav;

class KILL_RESULT {
    public final static int KR_S_SUCCESS = 0; // 杀毒成功
    public final static int KR_S_CLEAR = 1;     // 文件本身干净，无需杀毒
    public final static int KR_E_NONE = 2;    // 本杀毒引擎不支持杀此类型文件
    public final static int KR_E_FAIL = 3;    // 杀毒失败，杀毒动作无法完成
    public final static int KR_E_COMPOUND = 4;    // 多动作复合文件，需要拆分如压缩文件，仅出现在所有重试次数已经用尽情况下
    public final static int KR_E_REOPEN = 5;      // 文件需要重新打开才可以继续杀，仅出现在所有重试次数已经用尽情况下
    public final static int KR_E_KILLMAX = 6;     // 文件超过杀毒大小
}
