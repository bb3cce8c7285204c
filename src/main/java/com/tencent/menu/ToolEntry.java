/*
 * Describes one tool tile by icon, title and description, and launches the tool's activity from
 * its page id. open maps the id to an activity, logging a usage event for some tools first.
 * startPage then passes the same id on as the PAGE_ID extra.
 */
package com.tencent.menu;

import android.content.Context;
import android.content.Intent;

import com.tencent.beacon.event.UserAction;
import com.tencent.ui.activity.AntiVirusActivity;
import com.tencent.ui.activity.BackgroundAppActivity;
import com.tencent.ui.activity.DataBackupActivity;
import com.tencent.ui.activity.InstalledAppActivity;
import com.tencent.ui.activity.PhoneAccelerateActivity;
import com.tencent.ui.activity.PhoneInterceptActivity;
import com.tencent.ui.activity.SafeBrowseActivity;
import com.tencent.ui.activity.WhitelistAppActivity;

public class ToolEntry
{
  private String title;
  private String description;
  private int pageId;
  private int iconId;
  
  public ToolEntry(int iconId, String title, String description, int pageId)
  {
    this.title = title;
    this.description = description;
    this.pageId = pageId;
    this.iconId = iconId;
  }
  
  public String getTitle()
  {
    return title;
  }
  
  public String getDescription()
  {
    return description;
  }
  
  public int getIconId()
  {
    return iconId;
  }
  
  public void open(Context context)
  {
    // Ids 9, 10 and 11 open their pages without a usage event; any id not listed here does
    // nothing.
    switch (pageId)
    {
    case 2: 
      UserAction.onUserAction("VirusScan", true, -1L, -1L, null, true);
      startPage(context, AntiVirusActivity.class);
      break;
    case 4: 
      UserAction.onUserAction("Data Backup", true, -1L, -1L, null, true);
      startPage(context, DataBackupActivity.class);
      break;
    case 9: 
      startPage(context, BackgroundAppActivity.class);
      break;
    case 10: 
      startPage(context, WhitelistAppActivity.class);
      break;
    case 11: 
      startPage(context, InstalledAppActivity.class);
      break;
    case 12: 
      UserAction.onUserAction("Safe Browse", true, -1L, -1L, null, true);
      startPage(context, SafeBrowseActivity.class);
      break;
    case 7: 
      UserAction.onUserAction("Phone Intercept", true, -1L, -1L, null, true);
      startPage(context, PhoneInterceptActivity.class);
      break;
    case 8: 
      UserAction.onUserAction("Phone Accelerate", true, -1L, -1L, null, true);
      startPage(context, PhoneAccelerateActivity.class);
      break;
    }
  }
  
  private void startPage(Context context, Class activityClass)
  {
    // No NEW_TASK flag is added, so context needs to be an Activity for startActivity to succeed.
    Intent startActivtiesIntent = new Intent(context, activityClass);
    // Example: an entry built with pageId 2 starts AntiVirusActivity with PAGE_ID 2 in its extras.
    startActivtiesIntent.putExtra("PAGE_ID", pageId);
    context.startActivity(startActivtiesIntent);
  }
}
