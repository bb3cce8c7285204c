package com.tencent.util;

import android.content.Context;

import java.util.Locale;

/**
 * The UI language as a Windows language id: 2052 for Chinese, 1033 (English) otherwise.
 */
public class LocaleUtil {

    public static final int LANG_ENGLISH = 1033;
    public static final int LANG_CHINESE = 2052;

    public static int getLanguageId(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        // Only the language is checked, so both zh_CN and zh_TW give 2052.
        if (locale != null && "zh".equals(locale.getLanguage())) {
            return LANG_CHINESE;
        }
        return LANG_ENGLISH;
    }
}
