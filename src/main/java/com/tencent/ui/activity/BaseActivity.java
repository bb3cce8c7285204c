package com.tencent.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;

import com.tencent.ui.page.BasePage;
import com.tencent.ui.page.PageFactory;

/**
 * Hosts a page picked by the PAGE_ID extra, which defaults to 0, and forwards lifecycle and key
 * events to it.
 */
public class BaseActivity extends Activity
{
	protected BasePage page;
	private int pageId;

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		// Pushed before the page is built, so the stack counts this activity even if page creation
		// throws.
		ActivityStack.push( this );
		pageId = getIntent( ).getIntExtra( "PAGE_ID" , 0 );
		page = PageFactory.getInstance( ).createPage( pageId, this );
		// The page is initialised and created before its back button is bound, and the content
		// view is taken only after that.
		page.init( pageId );
		page.onCreate( savedInstanceState );
		page.controller.bindBackButton( this );
		setContentView( page.controller.getContentView( ) );
	}

	@Override
	protected void onResume( )
	{
		super.onResume( );
		page.onResume( );
	}
	
	@Override
	protected void onPause()
	{
		super.onPause( );
	}

	@Override
	protected void onDestroy( )
	{
		super.onDestroy( );
		if (page != null)
			page.destroy( );
		ActivityStack.pop( this );
	}

	@Override
	public boolean onKeyDown( int keyCode , KeyEvent event )
	{
		// The page sees the key first; a key it consumed skips default handling.
		if ( page != null && page.onKeyDown( keyCode , event ) ){
			return true;
		}
		return super.onKeyDown( keyCode , event );
	}

}
