package com.tencent.components;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The pages' horizontal pager, declared in layouts; the support library's ViewPager.
 */
public class QViewPager extends ViewPager {

    public QViewPager(Context context) {
        super(context);
    }

    /**
     * The two-argument constructor is the one layout inflation calls.
     */
    public QViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
