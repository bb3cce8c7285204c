/*
 * Draws a vertical strip of index letters and turns touches on it into letter selections.
 * dispatchTouchEvent maps the finger's Y position to a cell in the letters array, reports that
 * entry to the registered OnTouchingLetterChangedListener and records it as touchIndex. onDraw
 * lays out one equal-height cell per entry and, when no finger is down, highlights touchIndex with
 * a bitmap. updateSelectLetter lets a scrolling list move the highlight from outside, using a
 * per-type table from character to cell. setType and setfoucusLetterMode choose which table
 * applies and, for TYPE_NORMAL, reload the letters from resources.
 */
package com.tencent.qqpimsecureglobal.uilib.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.tencent.common.DensityUtil;
import com.tencent.qqpimsecureglobal.R;

public class QLetterSelectListView extends View {
    /**
     * The four TYPE_ values select the character-to-cell table used by updateSelectLetter; only
     * TYPE_NORMAL also loads a letters array in setType.
     */
    public static final int TYPE_NORMAL = 0;

    public static final int TYPE_RECIPIENT_BATCH = 1;

    public static final int TYPE_SEARCH = 2;

    public static final int TYPE_STAR_SEARCH = 3;

    private OnTouchingLetterChangedListener listener;
    /**
     * Entries shown top to bottom, one per cell; an entry equal to "%" is drawn as a
     * circle-and-line glyph instead of text.
     */
    private String[] letters = null;

    private Paint normalTextPaint = new Paint();
    private Paint selectedTextPaint = new Paint();
    private Paint circlePaint = new Paint();
    private Paint selectedCirclePaint = new Paint();
    private Paint bitmapPaint = new Paint();
    /**
     * Cell highlighted while idle; set by touch or updateSelectLetter, and reset to the first cell
     * by clearTouchIndex.
     */
    private int touchIndex = 0;
    private float touchY = 0f;
    /**
     * True between ACTION_DOWN and ACTION_UP or ACTION_CANCEL; while it is set no cell gets the
     * highlight bitmap and touch events update touchIndex.
     */
    private boolean touching = false;
    private int normalColor = 0xFF838383;
    private int pressedColor = 0xFF838383;

    private Bitmap selectedIcon = null;
    private int listType = TYPE_NORMAL;
    /**
     * Last type other than TYPE_STAR_SEARCH, so leaving focus-letter mode can return to it; -1
     * means none has been recorded.
     */
    private int lastListType = -1;
    private boolean focusLetterMode;

    public QLetterSelectListView(Context context) {
        this(context, null);
    }

    public QLetterSelectListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QLetterSelectListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        normalTextPaint.setColor(normalColor);
        selectedTextPaint.setColor(0xFFFFFFFF);
        // Loads the letter array for the default TYPE_NORMAL, so letters is non-null before the
        // first draw or touch.
        setType(listType);

        normalTextPaint.setAntiAlias(true);
        normalTextPaint.setTextAlign(Paint.Align.CENTER);
        selectedTextPaint.setAntiAlias(true);
        selectedTextPaint.setTextAlign(Paint.Align.CENTER);

        circlePaint.setAntiAlias(true);
        circlePaint.setStrokeWidth(DensityUtil.dip2px(context, 2.0F));
        circlePaint.setStyle(Paint.Style.STROKE);

        selectedCirclePaint.setAntiAlias(true);
        selectedCirclePaint.setStrokeWidth(DensityUtil.dip2px(context, 2.0F));
        selectedCirclePaint.setStyle(Paint.Style.STROKE);

        listener = null;

        // Drawn behind the highlighted cell in onDraw, scaled into a square cellHeight pixels on
        // each side.
        selectedIcon = BitmapFactory.decodeResource(getResources(), R.drawable.content_privacy_sequence_icon_num_small);
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }

    public void setType(int type) {
        this.listType = type;

        // TYPE_STAR_SEARCH is not remembered here, so setfoucusLetterMode(false) restores the type
        // that was active before focus mode.
        if (this.listType != TYPE_STAR_SEARCH)
            lastListType = listType;
        // Other types keep whatever letters array was loaded before.
        if (listType == TYPE_NORMAL) {
            letters = getResources().getStringArray(R.array.letter_list);
        }
    }

    public void setfoucusLetterMode(boolean on) {
        // Calls with the current value do nothing and skip the redraw; switching on forces
        // TYPE_STAR_SEARCH, switching off returns to lastListType if one was recorded.
        if (this.focusLetterMode != on) {
            this.focusLetterMode = on;
            if (this.focusLetterMode)
                setType(TYPE_STAR_SEARCH);
            else if (lastListType != -1) {
                setType(lastListType);
            }
            invalidate();
        }
    }

    public void setType(int type, boolean relayout) {
        setType(type);
        if (relayout)
            invalidate();
    }

    /**
     * Maps a section character to a cell index under the current type, moves the highlight there
     * and returns the character the caller should treat as the section. Upper-case A to Z shift by
     * 65 to 0..25; TYPE_NORMAL and TYPE_SEARCH place them after one leading cell, the other two
     * types after two. For example 'C' gives 2, so index 3 in TYPE_NORMAL and 4 in
     * TYPE_RECIPIENT_BATCH. A few fixed non-letter offsets go to reserved cells, and in
     * TYPE_NORMAL any other character becomes '#' at cell 0.
     */
    public char updateSelectLetter(char pinyin) {
        int index = -1;
        int pinyinInt = pinyin;

        char tempPinyin = pinyin;
        pinyinInt -= 65;// A--Z
        if (listType == TYPE_NORMAL) {
            if (pinyinInt >= 0 && pinyinInt < 26) {
                index = pinyinInt + 1;
            } else {
                tempPinyin = '#';
                index = 0;
            }
        }
        else if (listType == TYPE_RECIPIENT_BATCH) {
            if (pinyinInt >= 0 && pinyinInt < 26) {
                index = pinyinInt + 2;
            } else if (pinyinInt == -30) {
                index = 1;
            }
        } else if (listType == TYPE_SEARCH) {
            if (pinyinInt >= 0 && pinyinInt < 26) {
                index = pinyinInt + 1;
            } else if ((pinyinInt == -30) || (pinyinInt == -65)) {
                tempPinyin = '#';
                index = 0;
            } else if (pinyinInt == -2) {
                index = 27;
            }
        } else if (listType == TYPE_STAR_SEARCH) {
            if (pinyinInt >= 0 && pinyinInt < 26) {
                index = pinyinInt + 2;
            } else if ((pinyinInt == -30) || (pinyinInt == -65)) {
                tempPinyin = '#';
                index = 1;
            } else if (pinyinInt != 9668) {
                if (pinyinInt == -2) {
                    index = 28;
                }
            } else {
                index = 0;
            }
        }

        // An unmapped character leaves index at -1 and the highlight unchanged; an unchanged index
        // skips the redraw.
        if (index != -1 && index != touchIndex) {
            touchIndex = index;
            invalidate();
        }
        // Returned as given except where a branch above replaced it with '#'.
        return tempPinyin;
    }

    public void clearTouchIndex() {
        touchIndex = 0;
        invalidate();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_MOVE)
            ;
        else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            touching = false;
            // Restores the idle look: transparent background and normal colour for the text and
            // the circle glyph.
            setBackgroundColor(0);
            normalTextPaint.setColor(normalColor);
            circlePaint.setColor(normalColor);
            if (listener != null)
                listener.onTouchUp();
        } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touching = true;
            // Pressed look: a background drawable plus pressedColor, which starts equal to
            // normalColor, so by default only the background changes.
            setBackgroundDrawable(getResources().getDrawable(R.drawable.content_privacy_sequence_bg));
            normalTextPaint.setColor(pressedColor);
            circlePaint.setColor(pressedColor);
            if (listener != null)
                listener.onTouchDown();
        }
        touchY = event.getY();
        // Without a listener touchIndex does not follow the finger.
        if (touching && listener != null) {
            final int c = letters.length;
            final int viewHeight = getHeight();
            // Each entry gets an integer-height cell and the leftover pixels are split above and
            // below, matching onDraw. For example height 550 with 27 entries gives cells of 20 and
            // a gap of 5, so y = 45 lands in cell (45 - 5) / 20 = 2.
            final int letterHeight = viewHeight / c;
            final int gapHeight = (viewHeight - letterHeight * c) / 2;
            int i = (int)((event.getY() - gapHeight) / letterHeight);
            // Clamping keeps drags above or below the strip on the first or last entry, so the
            // listener still gets a letter.
            if (i < 0) {
                i = 0;
            } else if (i >= c) {
                i = c - 1;
            }
            // The listener is told on every event while touching, even when the cell has not
            // changed.
            if (listener != null)
                listener.onLetterChanged(letters[i]);
            touchIndex = i;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Uses the same cell height and gap as dispatchTouchEvent so drawn cells line up with
        // touched ones; baseY is the bottom of the first cell and serves as its text baseline,
        // with cell i at baseY + i * cellHeight.
        final int count = letters.length;
        final int viewHeight = getHeight();
        final int viewWidth = getWidth();
        final int cellHeight = viewHeight / count;
        final int gap = (viewHeight - cellHeight * count) / 2;
        float baseY = cellHeight + gap;
        // Text is five sixths of the cell height in integer steps: height 540 with 27 entries
        // gives 540 * 5 / 6 = 450, then 450 / 27 = 16.
        normalTextPaint.setTextSize(viewHeight * 5 / 6 / count);
        selectedTextPaint.setTextSize(viewHeight * 5 / 6 / count);
        // Space in the cell above the text; the highlight square for cell i is that cell shifted
        // down by this amount.
        float center = (cellHeight - normalTextPaint.getTextSize());
        for (int i = 0; i < count; i++) {
            boolean isSimbol = "%".equals(letters[i]);
            // Highlight only when idle and not on a "%" entry.
            if ((!touching && (i == touchIndex)) && !isSimbol) {
                canvas
                .drawBitmap(
                        selectedIcon,
                        null,
                        new Rect(viewWidth / 2 - cellHeight / 2, (int)(cellHeight * i + baseY - cellHeight
                                + center), viewWidth / 2 + cellHeight / 2, (int)(cellHeight * i + baseY + center)),
                                bitmapPaint);
            }

            // The "%" entry is drawn as a circle of radius cellHeight / 4 above the baseline plus
            // a short line running down and right from below it to the baseline.
            if ("%".equals(letters[i])) {
                float radius = cellHeight / 4;
                Paint paint = circlePaint;
                if ((!touching && (i == touchIndex)) && !isSimbol) {
                    paint = selectedCirclePaint;
                }
                canvas.drawCircle(viewWidth / 2, cellHeight * i + baseY - radius * 2, radius, paint);
                canvas.drawLine(radius / 2f + viewWidth / 2, cellHeight * i + baseY - radius, viewWidth
                        / 2 + radius, baseY + cellHeight * i, paint);
            } else if ((!touching && (i == touchIndex)) && !isSimbol) {
                canvas.drawText(letters[i], viewWidth / 2, cellHeight * i + baseY, selectedTextPaint);
            } else {
                canvas.drawText(letters[i], viewWidth / 2, cellHeight * i + baseY, normalTextPaint);
            }
        }

    }

    /**
     * Callbacks from dispatchTouchEvent: onTouchDown and onTouchUp bracket a gesture, and
     * onLetterChanged gives the entry under the finger for the down event and each move.
     */
    public interface OnTouchingLetterChangedListener {
        public void onLetterChanged(String s);

        public void onTouchDown();

        public void onTouchUp();
    }

}
