/*
 * Builds a page with a header bar above its content: a RelativeLayout root holds the inflated
 * header at the top, and views passed to addContent are placed below it, filling the rest. The
 * constructor sets the title text, hides the left back area when no back button is wanted, and
 * hides the right area. setRightButton and setRightChecked can change the right area later. The
 * back button closes the hosting Activity only after bindBackButton is called with it, and
 * getContentView returns the root for the host to attach.
 */
package com.tencent.ui.content;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.common.AppResources;
import com.tencent.qqpimsecureglobal.R;

/**
 * @ClassName: TitledPage
 * @Description: 包含次级导航栏的页面
 */
public class TitledPage extends ContentPage {

    protected RelativeLayout root;

    /** 标题栏 */
    protected FrameLayout headerLayout;
    private View leftArea;
    private View rightArea;
    private ImageView rightImage;
    private Button rightButton;

    private TextView mTitleTextView;

    private boolean backPressed;
    private boolean showBack;

    /**
     * Describes the right header button: type 0 shows the drawable if one is set and the text
     * otherwise, and any other type shows a check box image whose state comes from checked.
     */
    public static abstract class ButtonModel {
        public String text;
        public Drawable drawable;
        public boolean checked;
        public int type;
    }

    public TitledPage(Context context, String title, boolean withBackButton) {
        super(context);
        init(context, title, withBackButton, null);
    }
    
    private void init(Context context, String title, boolean withBackButton,
            ButtonModel rightBtn) {
        root = new RelativeLayout(context);
        // A null title becomes an empty string, so neither the title field nor the header text is
        // ever null.
        this.title = ((title == null) ? "" : title);

        // set background color
        Resources resources = context.getResources();
        root.setBackgroundColor(resources
                .getColor(R.color.common_sub_page_backage_color));

        // add the header view, with back button and title text (in center)
        headerLayout = (FrameLayout) AppResources.getInstance().inflate(
                R.layout.layout_sec_page_common, null);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        root.addView(headerLayout, params);

        mTitleTextView = (TextView) headerLayout.findViewById(R.id.title_text);
        mTitleTextView.setText(this.title);

        leftArea = headerLayout.findViewById(R.id.left_button_area);
        rightArea = headerLayout.findViewById(R.id.right_button_area);
        rightImage = (ImageView) headerLayout.findViewById(R.id.rigth_btn_image);

        showBack = withBackButton;
        if (!withBackButton) {
            // Without a back button the left area is hidden but keeps its layout space, and
            // showBack stays false, so bindBackButton wires nothing.
            leftArea.setVisibility(View.INVISIBLE);
        }

        setRightButton(rightBtn);
    }
    
    public void setRightButton(ButtonModel rightBtn) {
        // The button is looked up again on every call; a null model hides the whole right area.
        rightButton = (Button) headerLayout.findViewById(R.id.button_right);
        if (rightBtn == null) {
            rightArea.setVisibility(View.INVISIBLE);
        } else {
            rightArea.setVisibility(View.VISIBLE);
            if (rightBtn.type == 0) {
                // Type 0 with a drawable shows the image and clears the button text, so only one
                // of image or text is visible.
                if (rightBtn.drawable != null) {
                    rightImage.setBackgroundDrawable(rightBtn.drawable);
                    rightImage.setVisibility(View.VISIBLE);
                    rightButton.setText("");
                } else {
                    rightButton.setText(rightBtn.text);
                    rightImage.setVisibility(View.INVISIBLE);
                }
            } else {
                // Any non-zero type is shown as a check box whose image follows checked.
                rightImage.setVisibility(View.VISIBLE);
                this.setRightChecked(rightBtn.checked);
                rightButton.setText("");
            }
            rightButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
        }
    }

    public void setRightChecked(boolean checked) {
        // Swaps the right image between the selected and unselected check box backgrounds; it
        // works any time after construction, since init has already found rightImage.
        if (checked) {
            rightImage.setBackgroundResource(R.drawable.check_box_selected);
        } else {
            rightImage.setBackgroundResource(R.drawable.check_box_unselect);
        }
    }

    @Override
    public void addContent(View view) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // Each added view fills the root below the header; calling this again adds another view
        // rather than replacing the first.
        params.addRule(RelativeLayout.BELOW, headerLayout.getId());
        root.addView(view, params);
    }

    @Override
    public void bindBackButton(final Activity activity) {
        // The click finishes the given Activity; nothing is wired when the page was built without
        // a back button.
        if (showBack && !backPressed) {
            View view = headerLayout.findViewById(R.id.button_back);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.finish();
                }
            });
        }
    }

    @Override
    public View getContentView() {
        return root;
    }

}
