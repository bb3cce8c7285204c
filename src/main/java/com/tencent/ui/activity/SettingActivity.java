/*
 * Screen showing whatever page BaseActivity builds for the PAGE_ID extra.
 */
package com.tencent.ui.activity;

import android.os.Bundle;

public class SettingActivity extends BaseActivity
{
	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
	}
}
