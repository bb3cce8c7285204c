/*
 * Dialog-style panel hosted by a DesktopBaseView. It inflates a fixed layout with a title row, a
 * content area, a top spacer and two buttons, and adds it with 40 dip side margins. The title
 * setters reveal the title row and hide the top spacer, the content setters append views to the
 * content area, and the button setters set text, listener and text colour. After button or
 * content-icon changes, updateButtonVisibility hides any button whose text is null or empty. The
 * message view is built on the first setMessage call, and its margins depend on whether the
 * content image is visible at that moment.
 */
package com.tencent.qqpimsecureglobal.uilib.components;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.pluginsdk.DesktopBaseView;
import com.tencent.qqpimsecureglobal.R;

import tcs.DesktopUtils;
import tcs.ScreenUtils;

public class QDesktopDialogView extends DesktopBaseView {
    /**
     * The activity passed in, used for the message view and for dip conversions after inflation.
     */
    private Context mContext;
    private LinearLayout dialogView, titleLayout, contentLayout;
    protected View mTopSpace;
    protected Button mButtonOne, mButtonTwo;
    private ImageView titleIcon;
    private TextView titleText, messageView;
    private View contentImgLayout;
    private ImageView contentImg;
    /**
     * Defaults to true, so a touch outside finishes the host activity unless this is turned off.
     */
    private boolean outsideCancel = true;

    public QDesktopDialogView(Bundle iBundle, Activity activity) {
        super(iBundle, activity);
        mContext = activity;
        initViews();
    }

    private void initViews() {
        // Inflated through the app context's inflater with no parent, so the params below decide
        // its size.
        dialogView = (LinearLayout) LayoutInflater.from(DesktopUtils.appContext).inflate(R.layout.layout_desktop_dialog, null);
        mTopSpace = dialogView.findViewById(R.id.top_space);
        titleLayout = (LinearLayout) dialogView.findViewById(R.id.dialog_title_layout);
        titleIcon = (ImageView) dialogView.findViewById(R.id.dialog_title_icon);
        titleText = (TextView) dialogView.findViewById(R.id.dialog_title_text);
        contentLayout = (LinearLayout) dialogView.findViewById(R.id.dialog_content_layout);
        mButtonOne = (Button) dialogView.findViewById(R.id.dialog_button_one);
        mButtonTwo = (Button) dialogView.findViewById(R.id.dialog_button_two);

        contentImg = (ImageView) dialogView.findViewById(R.id.content_img);
        contentImgLayout = dialogView.findViewById(R.id.content_img_layout);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.leftMargin = ScreenUtils.dipToPx(mActivity, 40);
        params.rightMargin = ScreenUtils.dipToPx(mActivity, 40);
        addView(dialogView, params);
    }

    public void setOutsideCancel(boolean isCancel) {
        outsideCancel = isCancel;
    }

    @Override
    public void onTouchOutside(Activity activity) {
        // Skips a null or already finishing activity, so repeated outside touches don't finish it
        // twice.
        if (outsideCancel && activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }

    public void setIcon(int resID) {
        // Ids of 0 or below hide the icon instead of loading it.
        if (resID <= 0) {
            titleIcon.setVisibility(View.GONE);
        } else {
            titleIcon.setVisibility(View.VISIBLE);
            titleIcon.setImageDrawable(DesktopUtils.getDrawable(resID));
        }
    }

    public void setIcon(Drawable iconDrawable) {
        if (iconDrawable == null) {
            titleIcon.setVisibility(View.GONE);
        } else {
            titleIcon.setVisibility(View.VISIBLE);
            titleIcon.setImageDrawable(iconDrawable);
        }
    }

    public void setTitle(CharSequence title) {
        // Only titleLayout is null-checked; titleText and mTopSpace are used as they are.
        if (titleLayout != null) {
            titleLayout.setVisibility(View.VISIBLE);
            mTopSpace.setVisibility(View.GONE);
        }
        titleText.setText(title);
    }

    public void setTitle(int resID) {
        if (titleLayout != null) {
            titleLayout.setVisibility(View.VISIBLE);
            mTopSpace.setVisibility(View.GONE);
        }
        titleText.setText(DesktopUtils.getText(resID));
    }

    public void setMessage(int resID) {
        setMessage(DesktopUtils.getText(resID));
    }

    public void setContentIcon(Drawable drawable) {
        // Call this before the first setMessage, because the message margins are fixed when that
        // view is created.
        contentImgLayout.setVisibility(View.VISIBLE);
        contentImg.setImageDrawable(drawable);
        // Also hides any button that still has no text.
        updateButtonVisibility();
    }

    public void setMessage(CharSequence message) {
        // Created only once. Later calls only change its text, so the margins chosen here persist.
        if (messageView == null) {
            messageView = new TextView(mContext);
            messageView.setText(message);
            messageView.setTextColor(DesktopUtils.appContext.getResources().getColor(R.color.f24_05_text));
            messageView.setTextSize(16);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
            params.leftMargin = params.rightMargin = ScreenUtils.dipToPx(mContext, 20);
            params.topMargin = ScreenUtils.dipToPx(mContext, 20);
            // With the content image visible, the margins are 20 dip on top and 25 dip below;
            // otherwise they are 40 dip above and below. The sides are 20 dip either way.
            if (contentImgLayout.getVisibility() == View.VISIBLE) {
                params.bottomMargin = ScreenUtils.dipToPx(mContext, 25);
            } else {
                params.topMargin = params.bottomMargin = ScreenUtils.dipToPx(mContext, 40);
            }
            contentLayout.addView(messageView, params);
        }
        messageView.setText(message);
    }

    public void setPositiveButton(int resourceId, OnClickListener listener) {
        setPositiveButton(DesktopUtils.getText(resourceId), listener);
    }

    public void setPositiveButton(String title, OnClickListener listener) {
        mButtonOne.setVisibility(View.VISIBLE);
        mButtonOne.setText(title);
        mButtonOne.setOnClickListener(listener);
        // Colour type 2, the blue selector, is the default for both two-argument button setters.
        setButtonColor(mButtonOne, 2);
        // A null or empty title hides the button again right after it was made visible.
        updateButtonVisibility();
    }

    public void setPositiveButton(String title, OnClickListener listener, int colorType) {
        mButtonOne.setVisibility(View.VISIBLE);
        mButtonOne.setText(title);
        mButtonOne.setOnClickListener(listener);
        setButtonColor(mButtonOne, colorType);
        updateButtonVisibility();
    }

    public void setPositiveButtonText(String buttonText) {
        // Changes only the text and does not re-check visibility, so an empty text leaves the
        // button as it was.
        mButtonOne.setText(buttonText);
    }

    public void setNegativeButton(int resourceId, OnClickListener listener, int colorType) {
        setNegativeButton(DesktopUtils.getText(resourceId), listener, colorType);
    }

    public void setNegativeButton(String title, OnClickListener listener, int colorType) {
        mButtonTwo.setVisibility(View.VISIBLE);
        mButtonTwo.setText(title);
        mButtonTwo.setOnClickListener(listener);
        setButtonColor(mButtonTwo, colorType);
        updateButtonVisibility();
    }

    public void setNegativeButton(String title, OnClickListener listener) {
        mButtonTwo.setVisibility(View.VISIBLE);
        mButtonTwo.setText(title);
        mButtonTwo.setOnClickListener(listener);
        setButtonColor(mButtonTwo, 2);
        updateButtonVisibility();
    }

    public void setNegativeButtonText(String buttonText) {
        mButtonTwo.setText(buttonText);
    }

    private void setButtonColor(Button button, int colorType) {
        // 1 gives the red selector, 2 the blue one and 3 common_dialog_text__gary_selector; any
        // other value leaves the current text colour.
        switch (colorType) {
            case 1:
                button.setTextColor(DesktopUtils.appContext.getResources().getColorStateList(R.color.common_dialog_text_red_selector));
                break;

            case 2:
                button.setTextColor(DesktopUtils.appContext.getResources().getColorStateList(R.color.common_dialog_text_blue_selector));
                break;

            case 3:
                button.setTextColor(DesktopUtils.appContext.getResources().getColorStateList(R.color.common_dialog_text__gary_selector));
                break;
        }

    }

    public void setContentView(View view) {
        // A ListView spans the content area with no margins, and any other view gets 20 dip on
        // every side. Each call appends, so repeated calls stack views.
        if (view instanceof ListView) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            contentLayout.addView(view, params);
        } else {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.leftMargin = params.rightMargin = ScreenUtils.dipToPx(mContext, 20);
            params.topMargin = ScreenUtils.dipToPx(mContext, 20);
            params.bottomMargin = ScreenUtils.dipToPx(mContext, 20);
            contentLayout.addView(view, params);
        }
    }

    public void setContentView(View view, boolean isFillParent) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // isFillParent true drops the margins; otherwise the 20 dip margins apply, whether or not
        // the view is a ListView.
        if (!isFillParent) {
            params.leftMargin = params.rightMargin = ScreenUtils.dipToPx(mContext, 20);
            params.topMargin = ScreenUtils.dipToPx(mContext, 20);
            params.bottomMargin = ScreenUtils.dipToPx(mContext, 20);
        }
        contentLayout.addView(view, params);
    }

    public void setHideTopSpace(boolean isHide) {
        if (isHide) {
            mTopSpace.setVisibility(View.GONE);
        } else {
            mTopSpace.setVisibility(View.VISIBLE);
        }
    }

    public void setHideBottomSpace(boolean isHide) {
    }

    /**
     * Set the screen content based on the specified view. The specified layoutParams is used when adding.
     */
    public void setContentView(View view, LinearLayout.LayoutParams params) {
        contentLayout.addView(view, params);
    }

    private void updateButtonVisibility() {
        // Each button's text is read fresh and compared with null and the empty String.
        if (mButtonOne.getText() == null || mButtonOne.getText().equals("")) {
            mButtonOne.setVisibility(View.GONE);
        } else {
            mButtonOne.setVisibility(View.VISIBLE);
        }

        if (mButtonTwo.getText() == null || mButtonTwo.getText().equals("")) {
            mButtonTwo.setVisibility(View.GONE);
        } else {
            mButtonTwo.setVisibility(View.VISIBLE);
        }
    }
}
