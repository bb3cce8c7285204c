package com.tencent.components;

import android.support.v4.view.PagerAdapter;

/**
 * Adapter base for QViewPager: the support library's PagerAdapter, whose View-container
 * instantiateItem/destroyItem the pages override.
 */
public abstract class QPagerAdapter extends PagerAdapter {
}
