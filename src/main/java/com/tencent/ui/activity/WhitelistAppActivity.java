/*
 * Screen that relies on BaseActivity to build its page, forward lifecycle calls to it and destroy
 * it.
 */
package com.tencent.ui.activity;

import android.os.Bundle;

public class WhitelistAppActivity extends BaseActivity
{
	private String TAG = "WhitelistAppActivity";
	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
	}
}
