/*
 * Builds and at once shows a detail dialog for one scan result inside a CommonDialog: app icon,
 * name, package, a coloured danger level and scrollable warning text. Which buttons appear depends
 * on the result's kind: kind 2 gets a single clear button, and any other kind gets ignore on the
 * left and clear on the right. A button click dismisses the dialog, passes the result to
 * ActionHandler with an action code and has the result page reload its list, either straight away
 * or from the handler's callback.
 */
package com.tencent.components;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.common.AppResources;
import com.tencent.util.TextSpanUtil;
import com.tencent.menu.ButtonItem;
import com.tencent.menu.VirusItem;
import com.tencent.qqpimsecureglobal.R;
import com.tencent.risk.RiskDescriptions;
import com.tencent.ui.page.VirusScanResultPage;
import com.tencent.viruskiller.ThreatChecker;
import com.tencent.viruskiller.scan.ActionHandler;
import com.tencent.viruskiller.manager.AppInfoManager;
import com.tencent.viruskiller.model.AppInfo;

import java.util.ArrayList;
import java.util.List;

public class VirusDetailPopup {
    
    private int mPosition;
    
    private VirusItem scanResult;
    
    private ActionHandler virusHandler;
    
    private VirusScanResultPage actionListener;
    
    private final int defaultFlag = 0;
    
    private ImageView appIcon;
    
    private TextView appNameView;
    
    private TextView pkgNameView;
    
    private TextView damageLevelView;
    
    private TextView detailTextView;
    
    private CommonDialog dialog;
    
    Context mContext = null;
    
    private View mView = null;

    public VirusDetailPopup(Context ctx, VirusItem item, int pos, VirusScanResultPage listener, Drawable icon) {
        mContext = ctx;
        scanResult = item;
        actionListener = listener;
        // A new handler per popup, used only by the button listeners.
        virusHandler = new ActionHandler(ctx);
        mPosition = pos;
        setupView(icon);
    }

    private void setupView(Drawable icon) {
        mView = (LinearLayout)AppResources.getInstance().inflate(R.layout.layout_result_detail_view, null);
        appIcon = (ImageView)AppResources.findView(mView, R.id.av_dt_app_ico);
        appNameView = (TextView)AppResources.findView(mView, R.id.av_dt_app_name);
        pkgNameView = (TextView)AppResources.findView(mView, R.id.av_dt_pkg_name);
        damageLevelView = (TextView)AppResources.findView(mView, R.id.av_dt_damage_level);
        detailTextView = (TextView)AppResources.findView(mView, R.id.av_dt_detail_text);
        String pkgName = scanResult.mName;
        // Either flag appends the localized unofficial suffix to the displayed name.
        if(scanResult.item.entity.isUnofficial||scanResult.item.entity.isRepackaged) {
            pkgName = pkgName + AppResources.getInstance().getString(R.string.unofficial);
        }
        
        // Icon fallback order: the given icon, then the installed app's icon looked up by package
        // name, then the default app icon. The chosen icon is written back into the result.
        if (icon == null) {
            AppInfo filterAppInfo = AppInfoManager.getInstance(mContext).getAppInfo(scanResult.item.entity.packageName, 5);
            if (filterAppInfo != null) {
                icon = filterAppInfo.getIcon();
                if (icon == null) {
                    icon = AppResources.getInstance().getDrawable(R.drawable.app_icon_default);
                }
            } else {
                icon = AppResources.getInstance().getDrawable(R.drawable.app_icon_default);
            }
        }
        scanResult.mIcon = icon;
        appIcon.setImageDrawable(icon);
        appNameView.setText(pkgName);
        pkgNameView.setText(scanResult.item.entity.packageName);
    
        SpannableString buffer = null;
        // Type 1 shows the danger label in red and every other type the caution label in yellow;
        // the colour span covers the whole label, from 0 to its length.
        if(scanResult.item.entity.type == 1) {
            //危害程度： 高
            String damageLevel = AppResources.getInstance().getString(R.string.danger);
            buffer = TextSpanUtil.createColoredText(damageLevel,
                    AppResources.getInstance().getColor(R.color.red_text), 0, damageLevel.length());
            
        }else {
            //危害程度： 中
            String damageLevel = AppResources.getInstance().getString(R.string.caution);
            buffer = TextSpanUtil.createColoredText(damageLevel,
                    AppResources.getInstance().getColor(R.color.yellow_text), 0, damageLevel.length());
        }
        damageLevelView.setText(buffer);
        detailTextView.setText(getDetailText(scanResult));
        // Lets the detail text scroll inside its own view when it is longer than the space it is
        // given.
        detailTextView.setMovementMethod(ScrollingMovementMethod.getInstance());

        List<ButtonItem> buttons = new ArrayList<ButtonItem>();
        
        ButtonItem clearItem = new ButtonItem(AppResources.getInstance().getString(R.string.clear), 
                1, 
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The dialog field is assigned before the dialog is shown, so it is
                        // already set when a button can be clicked; the check also skips a dialog
                        // that is already closed.
                        if(dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        // Kind 2 runs action 2 and reloads the result page from the callback
                        // whatever its success flag; other kinds run action 1 with no callback and
                        // no reload here.
                        if (scanResult.item.entity.kind == 2) {
                            virusHandler.handle(2, scanResult.item, new ThreatChecker.ActionCallback() {
                                @Override
                                public void onResult(boolean success) {
                                    actionListener.loadVirusResults();
                                }
                            });
                        } else {
                            virusHandler.handle(1, scanResult.item, null);
                        }
                    }
                });
               
        // Added before clearItem, so it becomes the left button and clear the right; for kind 2
        // only clear is in the list and CommonDialog shows it as the single button.
        if (scanResult.item.entity.kind != 2) {
            buttons.add(new ButtonItem(AppResources.getInstance().getString(R.string.av_ignore), 
                    2, 
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if(dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            // Action 4 is issued, and then the page reloads right away without
                            // waiting for a result.
                            virusHandler.handle(4, scanResult.item, null);
                            actionListener.loadVirusResults();
                        }
                    }));
        }     
        buttons.add(clearItem);
        // The detail view goes into the dialog's content area, and that constructor hides the
        // dialog's own text line.
        dialog = new CommonDialog(mContext, buttons, mView);
        dialog.show();
    
    }
    
    /**
     * Creates a new RiskDescriptions and initialises it with the context on every call, then has
     * it build the warning text for the given item.
     */
    public String getDetailText(VirusItem item) {
        RiskDescriptions descriptions = new RiskDescriptions();
        descriptions.initMessages(mContext);
        return descriptions.buildWarning(item);
    }
}
