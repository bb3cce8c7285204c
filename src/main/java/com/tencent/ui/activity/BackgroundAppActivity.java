/*
 * Screen relying wholly on BaseActivity to build, show and tear down its page.
 */
package com.tencent.ui.activity;

import android.os.Bundle;

public class BackgroundAppActivity extends BaseActivity
{
	private String TAG = "BackgroundAppActivity";

	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
	}
}
