/*
 * Maintains one ongoing, non-dismissable status notification, id 105, that shows whether the
 * device has an active connected network. The refresh and update methods either probe connectivity
 * or take a given state, then choose a title, text and icon and post through one of two builders.
 * Because the id is fixed, each post replaces the previous notification. lastIcon records the icon
 * last posted, so updateWorkingNotification can skip a post whose icon would not change. Tapping
 * the notification sends an in-app intent flagged FROM_NOTIFICATION.
 */
package com.tencent.ui.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.tencent.common.AppResources;
import com.tencent.qqpimsecureglobal.R;

public class NetworkNotifier
{
	/**
	 * Starts as the plain connected icon, so before any post the first updateWorkingNotification
	 * call always posts, since neither working icon equals it.
	 */
	private static int lastIcon = R.drawable.msg_wifi_connect;
	private static boolean lastConnected = true;
	
	/**
	 * Returns false when there is no connectivity service, when there is no active network, or
	 * when the lookup throws. An active network that is not yet connected also counts as false.
	 */
	public static boolean isNetworkConnected( Context context )
	{
		ConnectivityManager conMgr = (ConnectivityManager) context
				.getSystemService( Context.CONNECTIVITY_SERVICE );
		if ( conMgr != null )
		{
			NetworkInfo netInfo = null;
			try
			{
				netInfo = conMgr.getActiveNetworkInfo( );
			}
			catch ( Exception e )
			{
			}
			return netInfo != null && netInfo.isConnected( );
		}
		return false;
	}

	/**
	 * connected picks the normal title and text over the warning pair, and the icon is used as
	 * given. lastConnected is set even when no notification manager exists, but lastIcon is set
	 * only when a post is made.
	 */
	public static void postNetworkNotification( Context context , boolean connected, int icon )
	{
		String title = AppResources.getInstance( ).getString( R.string.wesecure_warn_title );
		String text = AppResources.getInstance( ).getString( R.string.wesecure_warn_context );
		lastConnected = connected;
		if ( connected )
		{
			title = AppResources.getInstance( ).getString(
					R.string.wesecure_msg_title );
			text = AppResources.getInstance( ).getString(
					R.string.wesecure_msg_context );
		}
		NotificationManager nm = (NotificationManager) context
				.getSystemService( Context.NOTIFICATION_SERVICE );
		if ( nm != null )
		{
			lastIcon = icon;
			Intent intent = new Intent();
			// Action intent held to this app; HomeActivity reads FROM_NOTIFICATION to finish at
			// once when the app already has activities on the stack.
			intent.setAction( "com.tencent.ui.activity.HomeActivity" );
			intent.setPackage( context.getPackageName( ) );
			intent.putExtra( "FROM_NOTIFICATION" , true );
			// FLAG_IMMUTABLE means the receiving side cannot fill in or change the intent.
			PendingIntent pendingIntent = PendingIntent.getActivity(
					context , 0 , intent , PendingIntent.FLAG_IMMUTABLE );
			Notification notification = new Notification.Builder( context )
					.setContentTitle( title ).setContentText( text )
					.setContentIntent( pendingIntent ).setSmallIcon( icon )
					.setWhen( System.currentTimeMillis( ) ).build( );
			// Together the flags keep the notification in place: it is marked ongoing and is not
			// removed by clear-all.
			notification.flags |= Notification.FLAG_ONGOING_EVENT;
			notification.flags |= Notification.FLAG_NO_CLEAR;
			// Both posting methods use the fixed id 105, so whichever ran last owns the single
			// notification.
			nm.notify( 105 , notification );
		}
	}
	
	/**
	 * Posts the same way as postNetworkNotification, but derives the icon from isConnected and
	 * uses only the plain connect or disconnect icon.
	 */
	public static void postConnectNotification( Context context , boolean isConnected )
	{
		String title = AppResources.getInstance( ).getString( R.string.wesecure_warn_title );
		String text = AppResources.getInstance( ).getString( R.string.wesecure_warn_context );
		int icon = R.drawable.msg_wifi_disconnect;
		lastConnected = isConnected;
		if ( isConnected )
		{
			title = AppResources.getInstance( ).getString(
					R.string.wesecure_msg_title );
			text = AppResources.getInstance( ).getString(
					R.string.wesecure_msg_context );
			icon = R.drawable.msg_wifi_connect;
		}
		NotificationManager nm = (NotificationManager) context
				.getSystemService( Context.NOTIFICATION_SERVICE );
		if ( nm != null )
		{
			lastIcon = icon;
			Intent intent = new Intent();
			intent.setAction( "com.tencent.ui.activity.HomeActivity" );
			intent.setPackage( context.getPackageName( ) );
			intent.putExtra( "FROM_NOTIFICATION" , true );
			PendingIntent pendingIntent = PendingIntent.getActivity(
					context , 0 , intent , PendingIntent.FLAG_IMMUTABLE );
			Notification notification = new Notification.Builder( context )
					.setContentTitle( title ).setContentText( text )
					.setContentIntent( pendingIntent ).setSmallIcon( icon )
					.setWhen( System.currentTimeMillis( ) ).build( );
			notification.flags |= Notification.FLAG_ONGOING_EVENT;
			notification.flags |= Notification.FLAG_NO_CLEAR;
			nm.notify( 105 , notification );
		}
	}
	
	public static void refreshConnectNotification( Context context )
	{
		postConnectNotification( context , isNetworkConnected( context ) );
	}
	
	public static void refreshWorkingNotification( Context context )
	{
		boolean isNetworkConnected = isNetworkConnected( context );
		postNetworkNotification( context ,  isNetworkConnected, 
				isNetworkConnected ? R.drawable.msg_wifi_connect_working : R.drawable.msg_wifi_disconnect_working);
	}
	
	/**
	 * Example: lastIcon is msg_wifi_connect_working and connected is true, so the target icon
	 * matches and nothing is posted. With connected false, the target becomes
	 * msg_wifi_disconnect_working, which differs, so a new notification replaces the old one.
	 */
	public static void updateWorkingNotification( Context context , boolean connected )
	{
		if ( getLastIcon( ) != ( connected ? R.drawable.msg_wifi_connect_working
				: R.drawable.msg_wifi_disconnect_working ) )
		{
			postNetworkNotification( context , connected, connected ? R.drawable.msg_wifi_connect_working
					: R.drawable.msg_wifi_disconnect_working );
		}
	}
	
	/**
	 * Unlike refreshWorkingNotification, this uses the plain icons, the same ones
	 * postConnectNotification would choose.
	 */
	public static void refreshNotification( Context context )
	{
		boolean isNetworkConnected = isNetworkConnected( context );
		postNetworkNotification( context , isNetworkConnected, 
				isNetworkConnected ? R.drawable.msg_wifi_connect : R.drawable.msg_wifi_disconnect);
	}

	
	public static int getLastIcon( )
	{
		return lastIcon;
	}
	
	
}
