/*
 * Screen that defers all work to BaseActivity, including page creation, lifecycle forwarding and
 * key handling.
 */
package com.tencent.ui.activity;

import android.os.Bundle;

public class PhoneAccelerateActivity extends BaseActivity
{
	private String TAG = "PhoneAccelerateActivity";

	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
	}
}
