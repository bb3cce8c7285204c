/*
 * Offers a popup with two scan-mode rows and marks the current mode with an icon. Each row's tag
 * holds its mode number; a click updates the icons, sends the handler a message for that mode and
 * closes the menu. The handler, the mode field and menu closing come from PopupSelector.
 */
package com.tencent.components;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.tencent.common.AppResources;
import com.tencent.qqpimsecureglobal.R;

public class ScanModeView extends PopupSelector implements View.OnClickListener{

    private ImageView fullIcon;
    private ImageView fastIcon;
    private RelativeLayout fullSelectLayout;
    private RelativeLayout fastSelectLayout;
    
    public ScanModeView(Context context, Handler handler, int mode) {
        super(context, handler,mode);
        mMode = mode;
    }

    @Override
    public View createView() {
    	View layout = AppResources.getInstance().inflate(R.layout.layout_select_scanmode, null);
    	
    	fullSelectLayout = (RelativeLayout)AppResources.findView(layout, R.id.anti_select_full);
    	// The tag holds the mode value that onClick switches on and passes to updateSelection.
    	fullSelectLayout.setTag(Integer.valueOf(2));
    	fullSelectLayout.setOnClickListener(this);
    	
    	fastSelectLayout = (RelativeLayout)AppResources.findView(layout, R.id.anti_select_fast);
    	fastSelectLayout.setTag(Integer.valueOf(1));
    	fastSelectLayout.setOnClickListener(this);
    	
    	fullIcon = (ImageView)AppResources.findView(layout, R.id.anti_select_full_ico);
    	fastIcon = (ImageView)AppResources.findView(layout, R.id.anti_select_fast_ll_ico);
        
        updateSelection(mMode);
        
        return layout;
    }
    
    // mode 2 is the full scan, mode 1 the quick scan
    private void updateSelection(final int mode){
        if (mode == 2) {
            fullIcon.setVisibility(View.VISIBLE);
            fastIcon.setVisibility(View.INVISIBLE);
        } else if(mode == 1){
            fullIcon.setVisibility(View.INVISIBLE);
            fastIcon.setVisibility(View.VISIBLE);
        }else{
            // Any other mode leaves neither row marked.
            fullIcon.setVisibility(View.INVISIBLE);
            fastIcon.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // The cast expects an Integer tag on the clicked view, which the two rows registered in
        // createView both carry.
        switch ((Integer) v.getTag()) {
            case 1:
                updateSelection(1);
                // Tag 1 sends message 1001 and tag 2 sends 1002.
                mHandler.sendEmptyMessage(1001);
                break;
            case 2:
                updateSelection(2);
                mHandler.sendEmptyMessage(1002);
                break;
            default:
                break;
        }
        
        // The menu closes after every click, including a tag that matches neither case.
        dismissMenu();
    }

}
