/*
 * Screen whose page creation, key handling and teardown all come from BaseActivity.
 */
package com.tencent.ui.activity;

import android.os.Bundle;

public class DataBackupActivity extends BaseActivity
{
	private String TAG = "DataBackupActivity";

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
	}
}
