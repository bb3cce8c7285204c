/*
 * Keeps a process-wide list of live activities in the order they were created. Screens add
 * themselves on create and remove themselves on destroy, and the last entry counts as the top. The
 * list has no synchronisation; the screens shown touch it only from lifecycle callbacks on the
 * main thread.
 */
package com.tencent.ui.activity;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class ActivityStack
{
	public static List<Activity> activityStack = new ArrayList<Activity>( );

	public static void push( Activity act )
	{
		activityStack.add( act );
	}

	public static void pop( Activity act )
	{
		activityStack.remove( act );
	}

	public static boolean isStackEmpty( )
	{
		return !( activityStack.size( ) != 0 );
	}

	public static boolean hasSingleActivity( )
	{
		return activityStack.size( ) == 1;
	}
	
	public static String getTopActivityName( )
	{
		// With an empty list the result is null rather than an index error. Otherwise it is the
		// class name, relative to the package, of the activity pushed last.
		Activity finalActivity = activityStack.size( ) > 0 ? activityStack.get( activityStack.size( ) - 1 ) : null;
		return finalActivity != null ? activityStack.get( activityStack.size( ) - 1 ).getLocalClassName( ) : null;
	}
}
