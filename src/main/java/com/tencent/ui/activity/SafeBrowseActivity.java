/*
 * Screen with no logic of its own; BaseActivity creates and drives its page.
 */
package com.tencent.ui.activity;

import android.os.Bundle;

public class SafeBrowseActivity extends BaseActivity
{
	private String TAG = "SafeBrowseActivity";

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
	}
}
