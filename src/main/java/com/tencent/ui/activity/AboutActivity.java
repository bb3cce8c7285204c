/*
 * Screen whose page BaseActivity builds from the PAGE_ID intent extra.
 */
package com.tencent.ui.activity;

import android.os.Bundle;

public class AboutActivity extends BaseActivity
{
	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
	}
}
