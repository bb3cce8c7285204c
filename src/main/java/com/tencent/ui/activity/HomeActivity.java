/*
 * Entry screen that routes each launch three ways. A notification tap while other screens exist
 * just closes again. A launch after the guide is done builds page 1 and starts a startup report
 * and an update check. Any other launch opens GuideActivity and closes. super.onCreate runs on
 * every path because Android requires it before finish; on the closing paths its failures are
 * swallowed. The update check runs on a worker thread and posts its result to the main-thread
 * handler, which starts the download only when an update is needed.
 */
package com.tencent.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.tencent.common.SettingsStore;
import com.tencent.beacon.event.UserAction;
import com.tencent.update.UpdateChecker;
import com.tencent.viruskiller.entity.ApkInfo;
import com.tencent.viruskiller.entity.ReportUploader;

import java.util.ArrayList;
import java.util.List;

public class HomeActivity extends BaseActivity
{
	/**
	 * Static, so it lasts as long as the process; this class only ever resets it to false.
	 */
	public  static boolean guideLaunched = false;
	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		UserAction.initUserAction(this);
		Intent intent = getIntent( );
		Boolean fromNotification = false;

		if ( intent != null )
		{
			try
			{
				fromNotification = intent.getBooleanExtra( "FROM_NOTIFICATION" , false );
			}
			catch ( Exception e )
			{
				fromNotification = false;
			}
		}
		if ( intent != null && fromNotification && !ActivityStack.isStackEmpty( ) )
		{
			try
			{
				super.onCreate( savedInstanceState );
			}
			catch ( Exception e )
			{
			}
			finish( );
		}
		else
		{
			// WeSecure may set guideLaunched when the app starts; a false flag with isShowGuide set
			// leads straight to the home page.
			if ( !guideLaunched && SettingsStore.getBoolean( "isShowGuide" ))
			{
				// PAGE_ID is written into the intent before super.onCreate because BaseActivity
				// reads it there to build the page.
				getIntent( ).putExtra( "PAGE_ID" , 1 );
				super.onCreate( savedInstanceState );
				reportStartup( );
				startPreCheck( );
			}
			else
			{
				guideLaunched = false;
				startActivity( new Intent( this , GuideActivity.class ) );
				try
				{
					super.onCreate( savedInstanceState );
				}
				catch ( Exception e )
				{
				}
				finish( );
			}
		}
	}

	private void reportStartup( )
	{
		new Thread( new Runnable( )
		{
			@Override
			public void run( )
			{
				List<ApkInfo> infos = new ArrayList<ApkInfo>( );
				ApkInfo apkInfo = new ApkInfo( );
				apkInfo.label = ReportUploader.currentDateTime( );
				apkInfo.versionCode = 0;
				infos.add( apkInfo );
				ReportUploader.report( infos , HomeActivity.this , 1001 );
			}
		} ).start( );
	}

	private void startPreCheck( )
	{
		final UpdateChecker checker = new UpdateChecker(this,
				1 );
		new Thread( new Runnable( )
		{
			@Override
			public void run( )
			{
				boolean updateNeeded = checker.isUpdateNeeded( );
				Message message = new Message( );
				// 0 means an update is needed and the handler starts the download; 1 means nothing
				// to do.
				message.what =
						updateNeeded ? ( 0 ) : ( 1 );
				message.obj = checker;
				HomeActivity.this.mHandler.sendMessage( message );
			}
		} ).start( );
	}

	private Handler mHandler = new Handler( )
	{
		@Override
		public void handleMessage( Message msg )
		{
			super.handleMessage( msg );
			UpdateChecker checker = (UpdateChecker) msg.obj;
			switch ( msg.what )
			{
			case 0:
				checker.startApkDownload( );
				break;
			case 1:
				break;
			default:
				break;
			}
		}
	};
}
