/*
 * Main title bar that tracks the current page among a list of ItemViewHolder models and animates
 * their titles. onPageWillChange records the current index and updates the selection.
 * startTitleAnimation slides the current item and fades out the others, saving the slide offset in
 * the model; clearTitleAnimation reads that offset to slide it back and fade the others in.
 * hideSecBar and showSecBar switch the logo text between the current item's title and the app
 * name. Touch handling is handed entirely to an optional TouchListener, and showBackButton makes
 * the back button send message 1 to a Handler.
 */
package com.tencent.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.common.AppResources;
import com.tencent.menu.ItemViewHolder;
import com.tencent.qqpimsecureglobal.R;

import java.util.List;

/**
 * @ClassName: MainTitleLayout
 * @Description: 主标题栏
 */
public class MainTitleLayout extends LinearLayout {

    private Context mContext;

    private List<ItemViewHolder> models;
    private int currentIndex = 0;

    private TextView logoText;
    private View settingView;
    private ImageView backSplit;
    private Button backButton;

    public MainTitleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    /** 拦截touch事件 */
    private TouchListener touchListener = null;

    /**
     * Lets another object decide touch handling: onIntercept answers onInterceptTouchEvent and
     * onTouch answers onTouchEvent, and with no listener set both return false.
     */
    public interface TouchListener {
        public boolean onTouch(MotionEvent ev);

        public boolean onIntercept(MotionEvent ev);
    }

    public void setTitleLayoutOnTouchListener(TouchListener listener) {
        touchListener = listener;
    }

    public void setMainTitleLayoutModels(List<ItemViewHolder> models,
            final int pagerWidth) {
        // The list is kept by reference, so later changes by the caller show here; nothing is
        // marked selected until onPageWillChange runs.
        this.models = models;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /**
     * Makes position the current item, then marks the model whose position matches as selected
     * and all others unselected; marks nothing before models are set.
     */
    public void onPageWillChange(int position) {
        currentIndex = position;
        if (models != null) {
            for (ItemViewHolder model : models) {
                if (model.getPosition() == position) {
                    model.setSelected();
                } else {
                    model.setUnselected();
                }
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (touchListener != null) {
            return touchListener.onIntercept(ev);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (touchListener != null) {
            return touchListener.onTouch(ev);
        }
        return false;
    }


    /**
     * 启动顶部主标题栏动画
     */
    public void startTitleAnimation() {
        // Needs models to be set, since size() is read; an index outside the list starts no
        // animation.
        if (currentIndex >= 0 && currentIndex < models.size()) {
            initViews();

            int width = getMeasuredWidth();
            int space = width / 3;
            // Example: width 900 gives space 300 and startPosition 300. currentIndex 2 gives
            // moveLength 300 - 600 = -300, a 300 px slide left, while index 0 gives +300, a slide
            // right.
            int startPosition = (width - space) >> 1;
            int moveLength = startPosition - (currentIndex * space);
            TranslateAnimation aniTrans = new TranslateAnimation(0,
                    moveLength, 0, 0);
            aniTrans.setInterpolator(new OvershootInterpolator());
            aniTrans.setDuration(1000);
            // fillAfter keeps the view at its moved position after the animation ends, until
            // clearTitleAnimation moves it back.
            aniTrans.setFillAfter(true);

            ItemViewHolder current = models.get(currentIndex);
            // The offset is saved so clearTitleAnimation can start the reverse slide from the same
            // distance.
            current.setOffset(moveLength);
            current.getContainer().startAnimation(aniTrans);

            // The other titles fade out over 300 ms and stay hidden; all of them share one
            // AlphaAnimation instance.
            AlphaAnimation aniAlpha = new AlphaAnimation(1, 0);
            aniAlpha.setDuration(300);
            aniAlpha.setFillAfter(true);

            for (ItemViewHolder model : models) {
                if (model != current) {
                    model.getTitleView().startAnimation(aniAlpha);
                }
            }

            if (currentIndex == 0) {
                AnimationSet set = new AnimationSet(false);
                set.setDuration(1000);
                set.setFillAfter(true);
                TranslateAnimation animation = new TranslateAnimation(0,
                        moveLength, 0, 0);
                animation.setInterpolator(new OvershootInterpolator());
                AlphaAnimation alpha = new AlphaAnimation(1, 0);
                set.addAnimation(animation);
                set.addAnimation(alpha);
            }

        }

    }

    /**
     * 清除动画
     */
    public void clearTitleAnimation() {
        AlphaAnimation aniAlpha = new AlphaAnimation(0, 1);
        aniAlpha.setDuration(500);
        aniAlpha.setFillAfter(true);

        // Like startTitleAnimation, this needs models to be set. Here the current item is matched
        // by getPosition, whereas startTitleAnimation picks it by list index.
        boolean firstFlag = false;
        for (ItemViewHolder model : models) {
            int length = model.getOffset();
            // Slides from the saved offset back to 0 over 300 ms; one is built for every model,
            // but only the current model runs it.
            TranslateAnimation aniTrans = new TranslateAnimation(length, 0, 0,
                    0);
            aniTrans.setInterpolator(new DecelerateInterpolator());
            aniTrans.setDuration(300);
            aniTrans.setFillAfter(true);

            if (model.getPosition() == currentIndex) {
                model.getContainer().startAnimation(aniTrans);
            } else {
                // The other titles fade back in over 500 ms, sharing one alpha animation.
                model.getTitleView().startAnimation(aniAlpha);
            }

            if (!firstFlag) {
                if (model.getPosition() == 0 && currentIndex == 0) {
                    AnimationSet set = new AnimationSet(false);
                    set.setDuration(500);
                    set.setFillAfter(true);
                    TranslateAnimation animation = new TranslateAnimation(
                            length, 0, 0, 0);
                    animation.setInterpolator(new DecelerateInterpolator());
                    animation.setDuration(500);
                    animation.setFillAfter(true);

                    set.addAnimation(aniAlpha);
                    set.addAnimation(animation);
                }
                firstFlag = true;
            }
        }
    }

    public void hideSecBar() {
        // Puts the current item's title into the logo text and hides the settings view; does
        // nothing without models or with an index outside the list.
        if (models != null && currentIndex >= 0 && currentIndex < models.size()) {
            initViews();
            String title = models.get(currentIndex).getTitleView().getText()
                    .toString();
            logoText.setText(title);
            settingView.setVisibility(View.INVISIBLE);
        }

    }

    public void showSecBar() {
        initViews();
        logoText.setText(AppResources.getInstance().getString(
                R.string.app_name));
        settingView.setVisibility(View.VISIBLE);
    }

    private void initViews() {
        // Each view is cached once found, so later calls search again only while it is still
        // missing.
        if (logoText == null) {
            logoText = (TextView) AppResources.getInstance().findView(this, R.id.title_logo_txt);
        }

        if (settingView == null) {
            settingView = AppResources.getInstance().findView(this, R.id.title_setting);
        }
    }

    public void showBackButton(boolean showBackButton, final Handler handler) {
        if (backSplit == null) {
            backSplit = (ImageView) AppResources.getInstance().findView(this, R.id.button_back_split);
        }

        // The listener is attached only by the first call that finds the button, so the Handler
        // from that call is the one used; later calls change only visibility.
        if (backButton == null) {
            backButton = (Button) AppResources.getInstance().findView(this, R.id.button_back);
            backButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (handler != null) {
                        // Message 1 is the code that WhitelistAppPage's handler treats as going
                        // back.
                        handler.sendEmptyMessage(1);
                    }
                }
            });
        }

        // Hiding uses GONE, so the back button and its divider take no space.
        if (backSplit != null && backButton != null) {
            int visibility = View.GONE;
            if (showBackButton) {
                visibility = View.VISIBLE;
            }

            backSplit.setVisibility(visibility);
            backButton.setVisibility(visibility);
        }
    }

}
