/*
 * Builds a list row from up to seven optional child views that subclasses supply through the
 * createLocationN hooks, and refreshes the row from an ItemModel. Construction calls every hook
 * once and wires RelativeLayout rules. The icon sits on the left, a container for slot 7 sits at
 * the right with slot 6 beside it, and between them goes either slot 2 or a stacked block of slots
 * 3 to 5. Each updateView stores the model, lets the subclass fill its views in doUpdateUI, then
 * applies height, right width, enabled state and click listeners. Icon visibility and last height
 * are cached so repeated updates skip redundant layout calls.
 */
package com.tencent.qqpimsecureglobal.uilib.components.item;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.tencent.qqpimsecureglobal.R;

import java.lang.ref.SoftReference;

import tcs.IconModel;
import tcs.ItemModel;

public abstract class QAbsListRelativeItem<T extends ItemModel> extends RelativeLayout implements View.OnClickListener,
        View.OnLongClickListener, ItemModelView<T> {

    /**
     * Values for iconState: the icon's layout has not been set yet, it carries the visible layout
     * from showIconView, or it carries the 0×0 layout from hideIconView.
     */
    private static byte STATE_DEFAULT = 0;
    private static byte STATE_VISIBLE = 1;
    private static byte STATE_HIDDEN = 2;

    /**
     * Set by updateView before doUpdateUI runs, so subclasses and the click handlers read the
     * current model here. It stays null until the first updateView, and the click handlers are
     * only attached then.
     */
    protected T mModel; //需要响应用户事件的话，需要实现了ItemModel类

    /**
     * Null when the subclass returns no slot-7 view; slot 6 is then never added to the layout,
     * even if it was created.
     */
    private View rightView; //7号位置的View的容器

    private byte iconState = STATE_DEFAULT;
    private int lastHeight = -1;

    public QAbsListRelativeItem(Context context) {
        super(context);
        init(context);
    }

    public QAbsListRelativeItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Runs from the base constructors, before any subclass field initializers. A subclass field
     * assigned inside a createLocationN hook must therefore have no initializer, or that
     * initializer would overwrite the view just stored.
     */
    private void init(Context context) {
        initBg();
        initUILayout(context);
    }

    protected void initBg() {
        setBackgroundResource(R.drawable.item_bg_white);
    }

    //该view最初的高度
    protected int getItemInitialHeight() {
        return ItemConfig.getInstance().getDefaultItemHeight();
    }

    private void applyInitialHeight() {
        int height = getItemInitialHeight();
        if (height > 0) {
            setItemHeight(height);
        }
    }

    /**
     * Attached by updateView only when the model has a click listener. It reports position 0,
     * while QDLButtonItemView's button reports 1.
     */
    @Override
    public void onClick(View v) {
        if (mModel.getClickListener() != null) {
            mModel.getClickListener().onItemClick(mModel, 0);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if (mModel.getLongClickListener() != null) {
            mModel.getLongClickListener().onItemLongClick(mModel, 0);
            return true;
        }
        return false;
    }

    /**
     * Runs on every updateView, so the model's right width replaces whatever width
     * createLocation7LayoutParams gave the container, and layout is requested only when the value
     * differs. Example: container width 120 and model width 120 do nothing; model width 160 sets
     * 160 and relays out.
     */
    private void applyRightViewWidth(ItemModel model) {
        if (rightView != null) {
            ViewGroup.LayoutParams layoutParams = rightView.getLayoutParams();
            if (layoutParams != null) {
                if (layoutParams.width != model.getRightViewWidth()) {
                    layoutParams.width = model.getRightViewWidth();

                    requestLayout();
                }
            }
        }
    }

    /**
     * The model must be non-null, since applyModelHeight dereferences it. mModel is assigned first
     * because doUpdateUI and the click handlers read it, and height and width are applied after
     * the subclass has filled its views.
     */
    @Override
    public void updateView(T model) {
        mModel = model;
        doUpdateUI(mModel);
        applyModelHeight(mModel);
        applyRightViewWidth(mModel);

        if (model.isViewEnabled()) {
            setEnabled(true);
        } else {
            setEnabled(false);
        }

        if (model.getClickListener() != null) {
            setOnClickListener(this);
        } else {
            setOnClickListener(null);
        }

        if (model.getLongClickListener() != null) {
            setOnLongClickListener(this);
        } else {
            setOnLongClickListener(null);
        }

    }

    /**
     * Picks the icon source by priority: first the IconModel (its soft-cached drawable if still
     * held, otherwise getDrawable), then the default drawable, then the default bitmap. With none
     * of these the icon is hidden. Example: iconModel and defaultDrawable null with a bitmap given
     * shows the bitmap. Must be given the slot-1 view, since iconState tracks that view alone.
     */
    protected final void updateLocation1IconView(ImageView iconView, Drawable defaultDrawable, Bitmap defaultBitmap,
            IconModel iconModel) {
        if (iconModel != null) {
            SoftReference<Drawable> drawableRef = iconModel.getDrawableReference();
            // The referent is read once, so it cannot be cleared between the check and the use.
            Drawable cached = drawableRef != null ? drawableRef.get() : null;
            if (cached != null) {
                iconView.setImageDrawable(cached);
            } else {
                iconView.setImageDrawable(iconModel.getDrawable());
            }
            showIconView(iconView);

        } else if (defaultDrawable != null) {
            iconView.setImageDrawable(defaultDrawable);
            showIconView(iconView);

        } else if (defaultBitmap != null) {
            iconView.setImageBitmap(defaultBitmap);
            showIconView(iconView);

        } else {
            hideIconView(iconView);
        }

    }
    
    /**
     * Collapses the icon to a 0×0 layout with no rules and makes it invisible. Views placed
     * RIGHT_OF it then start at the left edge, offset only by their own left margin. Skipped when
     * the icon is already hidden.
     */
    private void hideIconView(View iconView) {
        if (iconState != STATE_HIDDEN) {
            iconState = STATE_HIDDEN;
            
            LayoutParams params = new LayoutParams(0, 0);
            iconView.setLayoutParams(params);
            iconView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Restores the full icon layout only on a state change. While the icon is already visible it
     * keeps whatever params are in place, including sizes a subclass set itself. The margin comes
     * straight from ItemConfig, not from the overridable getDefaultWMargin.
     */
    private void showIconView(View iconView) {
        if (iconState != STATE_VISIBLE) {
            iconState = STATE_VISIBLE;
            
            LayoutParams params = createLocation1LayoutParams();
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            params.leftMargin = ItemConfig.getInstance().getDefaultWMargin();

            iconView.setLayoutParams(params);
            iconView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Heights of 0 or less are ignored, so a recycled row keeps its previous height: a model
     * height of 0 after one of 120 leaves the row at 120.
     */
    private void applyModelHeight(ItemModel model) {
        if (model.getItemHeight() > 0) {
            setItemHeight(model.getItemHeight());
        }
    }

    /**
     * 高度有变化时才重新设置该view的高度
     */
    private void setItemHeight(int height) {
        if (height != lastHeight) {
            ItemConfig.getInstance().applyItemHeight(this, height);
            lastHeight = height;
        }
    }

    /**
     * Wraps the slot-7 view in a horizontal LinearLayout that centers it horizontally, which
     * matters when the container is wider than the view, as with a fixed width. Returns null when
     * there is no slot-7 view.
     */
    private LinearLayout createRightContainer() {
        LinearLayout rightViews = null;
        View nextView = createLocation7View();
        if (nextView != null) {
            rightViews = new LinearLayout(getContext());
            rightViews.setOrientation(LinearLayout.HORIZONTAL);
            rightViews.setGravity(Gravity.CENTER_HORIZONTAL);

            rightViews.addView(nextView);
        }
        return rightViews;
    }

    protected int getDefaultWMargin() {
        return ItemConfig.getInstance().getDefaultWMargin();
    }

    //根据各个位置的View对象，生成最基本的UI样式
    protected void initUILayout(Context context) {

        //初始化布局参数
        applyInitialHeight();
        int defaultWMargin = getDefaultWMargin();

        //创建各个位置的View
        View location1 = createLocation1View();
        View location2 = createLocation2View();
        View location3 = createLocation3View();
        View location4 = createLocation4View();
        View location5 = createLocation5View();
        View location6 = createLocation6View();
        
        rightView = createRightContainer();
        
        //各位置的View以位置号作为id
        if (location1 != null) {
            location1.setId(1);
            // The icon params are set through showIconView before addView, so addView keeps them
            // and iconState starts as visible. A first update that has an icon therefore leaves
            // these params alone.
            showIconView(location1);
            addView(location1);
        }

        //6号位置是右侧view，要挂在7号位置的左侧
        if (rightView != null) {
            rightView.setId(7);
            LayoutParams params = createLocation7LayoutParams();
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            params.rightMargin = defaultWMargin;
            addView(rightView, params);

            if (location6 != null) {
                location6.setId(6);
                LayoutParams location6Params = new LayoutParams(LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT);
                location6Params.addRule(RelativeLayout.LEFT_OF, rightView.getId());
                location6Params.addRule(RelativeLayout.CENTER_VERTICAL);
                // Visibility is checked only here, at construction. A slot-6 view created GONE
                // gets no right margin, and later visibility changes do not add one.
                if (location6.getVisibility() != View.GONE) {
                    location6Params.rightMargin = defaultWMargin;
                }

                addView(location6, location6Params);
            }
        }

        if (location2 != null) {
            location2.setId(2);

            LayoutParams location2Params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            if (location1 != null) {
                location2Params.addRule(RelativeLayout.RIGHT_OF, location1.getId());
            } else {
                location2Params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            }
            location2Params.addRule(RelativeLayout.CENTER_VERTICAL);
            location2Params.leftMargin = defaultWMargin;
            // The right bound is slot 6 when present, otherwise the right container, so long text
            // stops before the right-hand views. With neither, the view just wraps its content.
            if (location6 != null) {
                if (location6.getVisibility() != View.GONE) {
                    location2Params.rightMargin = defaultWMargin;
                }
                location2Params.addRule(RelativeLayout.LEFT_OF, location6.getId());
            } else if (rightView != null) {
                location2Params.rightMargin = defaultWMargin;
                location2Params.addRule(RelativeLayout.LEFT_OF, rightView.getId());
            }

            addView(location2, location2Params);
        }

        if (location3 != null) {
            location3.setId(3);

            RelativeLayout textContainer = new RelativeLayout(context);
            LayoutParams location3Params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            textContainer.addView(location3, location3Params);

            // Slot 4 is only placed when slot 3 exists, and slot 5 only when slot 4 exists;
            // otherwise those views are created but never added.
            if (location4 != null) {
                location4.setId(4);

                LayoutParams location4Params = createLocation4LayoutParams();
                location4Params.addRule(RelativeLayout.BELOW, location3.getId());
                textContainer.addView(location4, location4Params);

                if (location5 != null) {
                    LayoutParams location5Params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                    location5Params.addRule(RelativeLayout.BELOW, location3.getId());
                    location5Params.addRule(RelativeLayout.RIGHT_OF, location4.getId());
                    location5Params.leftMargin = defaultWMargin;
                    textContainer.addView(location5, location5Params);
                }
            }

            LayoutParams textContainerParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            if (location1 != null) {
                textContainerParams.addRule(RelativeLayout.RIGHT_OF, location1.getId());
            } else {
                textContainerParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            }
            textContainerParams.addRule(RelativeLayout.CENTER_VERTICAL);
            textContainerParams.leftMargin = defaultWMargin;
            if (location6 != null) {
                if (location6.getVisibility() != View.GONE) {
                    textContainerParams.rightMargin = defaultWMargin;
                }
                textContainerParams.addRule(RelativeLayout.LEFT_OF, location6.getId());
            } else if (rightView != null) {
                textContainerParams.rightMargin = defaultWMargin;
                textContainerParams.addRule(RelativeLayout.LEFT_OF, rightView.getId());
            }

            addView(textContainer, textContainerParams);
        }
    }

    //以下是子类可能实现的函数
    protected View createLocation1View() {
        return null;
    }

    protected View createLocation2View() {
        return null;
    }

    protected View createLocation3View() {
        return null;
    }

    protected View createLocation4View() {
        return null;
    }

    protected View createLocation5View() {
        return null;
    }

    protected View createLocation6View() {
        return null;
    }

    protected View createLocation7View() {
        return null;
    }

    // 必须返回非null，当location1View非null时
    protected LayoutParams createLocation1LayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    // 必须返回非null，当location3View和location4View非null时
    protected LayoutParams createLocation4LayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    // 必须返回非null，当location7View非null时
    protected LayoutParams createLocation7LayoutParams() {
        // initUILayout adds right alignment, vertical centering and the right margin to these
        // params. A fixed width set here is replaced once a model's right width differs from it.
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    protected abstract void doUpdateUI(T model);
}
