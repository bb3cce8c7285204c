/*
 * First-run screen that shows either a splash or a guide with a terms checkbox, and hands off to
 * HomeActivity after a two-second delay posted on the main-thread Handler. The persistent
 * isShowGuide flag picks the branch: once a start tap sets it, later launches get the splash.
 * Messages 0 and 1 carry the two hand-offs. onDestroy clears all pending messages, so a screen
 * that has already gone never starts HomeActivity. The activity registers itself with
 * ActivityStack directly because it does not extend BaseActivity.
 */
package com.tencent.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.common.AppResources;
import com.tencent.common.SettingsStore;
import com.tencent.components.QCheckBox;
import com.tencent.components.QLoadingView;
import com.tencent.qqpimsecureglobal.R;

public class GuideActivity extends Activity
{
	private TextView startNowText;
	private RelativeLayout startNowLayout;
	private QCheckBox agreeCheckBox;
	private QLoadingView loadingView;

	/**
	 * Both message codes start HomeActivity and finish this screen; 0 comes from the splash and 1
	 * from the start button.
	 */
	private Handler mHandler = new Handler( )
	{
		@Override
		public void handleMessage( Message msg )
		{
			super.handleMessage( msg );
			switch ( msg.what )
			{
			case 0:
				Intent intent = new Intent( GuideActivity.this , HomeActivity.class );
				GuideActivity.this.startActivity( intent );
				GuideActivity.this.finish( );
				break;
			case 1:
				Intent intent1 = new Intent( GuideActivity.this , HomeActivity.class );
				GuideActivity.this.startActivity( intent1 );
				GuideActivity.this.finish( );
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		if(SettingsStore.getBoolean( "isShowGuide" ))
		{
			setContentView( AppResources.getInstance( ).inflate( R.layout.activity_splash , null ) );
			// Splash branch: start was tapped on an earlier launch, so the home screen opens after
			// 2000 ms.
			this.mHandler.sendEmptyMessageDelayed( 0, 2000);
		}
		else
		{
			View rootView =  AppResources.getInstance( ).inflate( R.layout.activity_guide , null );
			setContentView(rootView);
			this.initViews( rootView );
		}
		ActivityStack.push( this );
	}

	/**
	 * Binds the guide layout's views. It is called only on the guide branch, so on the splash
	 * branch these fields stay null, and onDestroy's null check on loadingView relies on that.
	 */
	private void initViews( View rootView )
	{
		startNowText = (TextView) rootView.findViewById( R.id.textview_start_now );
		startNowLayout = (RelativeLayout) rootView.findViewById( R.id.layout_start_now );
		agreeCheckBox = (QCheckBox) rootView.findViewById( R.id.checkbox_protocal_agree );
		loadingView = (QLoadingView) rootView.findViewById( R.id.loading_view );

		startNowLayout.setOnClickListener( new View.OnClickListener( )
		{
			@Override
			public void onClick( View v )
			{
				// The flag is saved before the delay, so a relaunch after this tap takes the
				// splash branch even if the hand-off never runs.
				SettingsStore.putBoolean( "isShowGuide" , true );
				loadingView.setVisibility( View.VISIBLE );
				loadingView.startRotationAnimation( );
				// a second tap restarts the delay instead of queueing a second hand-off
				GuideActivity.this.mHandler.removeMessages( 1 );
				GuideActivity.this.mHandler.sendEmptyMessageDelayed( 1, 2000);
			}
		} );

		// The box is checked before its listener is attached, so the listener does not fire for
		// this initial state. Later changes toggle the start button's enabled state and its text
		// colour.
		agreeCheckBox.setChecked( true );
		agreeCheckBox.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener( )
		{
			@Override
			public void onCheckedChanged( CompoundButton buttonView , boolean isChecked )
			{
				if ( startNowLayout != null )
				{
					startNowLayout.setEnabled( isChecked );
					if ( isChecked )
					{
						startNowText.setTextColor( getResources( ).getColor(
								R.color.white_text ) );

					}
					else
					{
						startNowText.setTextColor( getResources( ).getColor(
								R.color.btn_disable_text ) );
					}
				}
			}
		} );

		TextView protocal = (TextView) rootView.findViewById( R.id.textview_protocal );
		// Html.fromHtml parses the label's existing text, so any markup characters in it are
		// interpreted rather than shown.
		protocal.setText( Html.fromHtml( "<u>" + protocal.getText( ) + "</u>" ) );
		protocal.setOnClickListener( new View.OnClickListener( )
		{
			@Override
			public void onClick( View v )
			{
				// Opens the terms address through a chooser titled from resources, so the user
				// picks the app to view it.
				Uri uri = Uri.parse( getResources( ).getString( R.string.protocal_url ) );
				Intent it = new Intent( Intent.ACTION_VIEW , uri );
				String browser_open_title = AppResources.getInstance( ).getString( R.string.browser_open_title);
				GuideActivity.this.startActivity( Intent.createChooser( it , browser_open_title) );
			}
		} );
	}
	
	
	@Override
	protected void onDestroy( ) {
		super.onDestroy( );
		// A screen left early must not open HomeActivity after its delay.
		mHandler.removeCallbacksAndMessages( null );
		if ( loadingView != null){
			loadingView.stopRotationAnimation();
			loadingView = null;
		}
		ActivityStack.pop( this );
	}
}
