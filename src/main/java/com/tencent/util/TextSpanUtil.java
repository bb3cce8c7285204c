/*
 * Wraps text in a SpannableString coloured from start, inclusive, to end, exclusive; for "Found 3
 * risks" with 6 and 7, only "3" changes colour.
 */
package com.tencent.util;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

/**
 * Text with a coloured range.
 */
public class TextSpanUtil {

    public static SpannableString createColoredText(String text, int color, int start, int end) {
        SpannableString span = new SpannableString(text);
        span.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }
}
