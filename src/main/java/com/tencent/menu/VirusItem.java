/*
 * Wraps one scan result for display. The constructor resolves the app name and icon and builds a
 * coloured danger or caution label. The public fields are filled once there and never refreshed.
 */
package com.tencent.menu;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;

import com.tencent.qqpimsecureglobal.R;
import com.tencent.common.AppResources;
import com.tencent.util.TextSpanUtil;
import com.tencent.viruskiller.manager.AppInfoManager;
import com.tencent.viruskiller.model.AppInfo;
import com.tencent.viruskiller.model.ScanItem;

public class VirusItem
{
  public ScanItem item;
  public Drawable mIcon;
  public String mName;
  public SpannableString label;
  private Context mContext;
  
  public VirusItem(ScanItem item, Context context)
  {
    mContext = context;
    this.item = item;
    loadAppInfo(item);
    label = buildLabel(item);
  }
  
  private void loadAppInfo(ScanItem item)
  {
    AppResources resLoader = AppResources.getInstance();
    
    // These defaults remain when the item is neither installed nor matched by signature: an empty
    // name and the default icon.
    mName = "";
    mIcon = resLoader.getDrawable(R.drawable.app_icon_default);
    AppInfoManager appInfoManager = AppInfoManager.getInstance(mContext);
    if (item.isInstalledApp())
    {
      mName = item.entity.softName;
      AppInfo appInfo = appInfoManager.getAppInfo(item.entity.packageName, 4);
      if (appInfo != null) {
        mIcon = appInfo.getIcon();
      }
    }
    else if ((item.isSignatureMatched()) && 
      (appInfoManager.getAppInfoBySignature(item.entity.certMd5, 1) != null))
    {
      // A signature match sets the name only when an app with that certificate is found; the icon
      // stays the default.
      mName = item.entity.softName;
    }
    // Names over 18 characters are cut to 18 plus an ellipsis, so a 25-character name becomes 21
    // characters.
    if ((mName != null) && (mName.length() > 18)) {
      mName = (mName.substring(0, 18) + "...");
    }
  }
  
  private SpannableString buildLabel(ScanItem item)
  {
    String labelTxt = "";
    
    AppResources resLoader = AppResources.getInstance();
    // Level 2 gives the danger text, level 3 caution, and any other level an empty label.
    switch (item.level)
    {
    case 2: 
      if (item.entity.type == 1)
      {
        labelTxt = resLoader.getString(R.string.danger);
        break;
      }
      labelTxt = resLoader.getString(R.string.danger);
      break;
    case 3: 
      labelTxt = resLoader.getString(R.string.caution);
      break;
    }
    // Colour depends on entity type, not level: type 1 is red and any other type is yellow.
    return item.entity.type == 1 ? 
      TextSpanUtil.createColoredText(labelTxt, resLoader.getColor(R.color.red_text), 0, labelTxt.length()) : TextSpanUtil.createColoredText(labelTxt, resLoader.getColor(R.color.yellow_text), 0, labelTxt.length());
  }
  
  public boolean equals(Object object)
  {
    if ((object instanceof VirusItem))
    {
      VirusItem item = (VirusItem)object;
      // Equality is identity of the wrapped ScanItem, so two wrappers of the same scan result
      // compare equal.
      return this.item == item.item;
    }
    return false;
  }
}
