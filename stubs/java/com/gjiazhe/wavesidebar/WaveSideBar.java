// Stand-in for the WaveSideBar library (not served by any registry): only what this app calls,
// as a plain letter index bar (no wave animation, no custom XML attributes).
package com.gjiazhe.wavesidebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/** Vertical column of index letters; touching or sliding over it reports the letter under the finger. */
public class WaveSideBar extends View {

    public interface OnSelectIndexItemListener {
        void onSelectIndexItem(String index);
    }

    /**
     * The index list starts empty in this stub, so the bar draws nothing until setIndexItems is
     * called, unlike WaveSideBar, which starts with the letters A to Z and "#".
     */
    private String[] items = new String[0];
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnSelectIndexItemListener listener;
    private int current = -1;

    public WaveSideBar(Context context) {
        this(context, null);
    }

    public WaveSideBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WaveSideBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setColor(0xFF666666);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                getResources().getDisplayMetrics()));
    }

    public void setIndexItems(String... items) {
        this.items = items == null ? new String[0] : items;
        current = -1;
        requestLayout();
        invalidate();
    }

    public void setOnSelectIndexItemListener(OnSelectIndexItemListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float textWidth = paint.measureText("W");
        for (String item : items) {
            if (item != null) {
                textWidth = Math.max(textWidth, paint.measureText(item));
            }
        }
        int width = (int) Math.ceil(textWidth * 2) + getPaddingLeft() + getPaddingRight();
        setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = items.length;
        if (count == 0) {
            return;
        }
        float top = getPaddingTop();
        float itemHeight = (getHeight() - top - getPaddingBottom()) / count;
        float x = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        Paint.FontMetrics fm = paint.getFontMetrics();
        float baseline = itemHeight / 2 - (fm.ascent + fm.descent) / 2;
        for (int i = 0; i < count; i++) {
            if (items[i] != null) {
                canvas.drawText(items[i], x, top + itemHeight * i + baseline, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        int count = items.length;
        if ((action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) && count > 0) {
            int height = Math.max(getHeight(), 1);
            int index = (int) (event.getY() * count / height);
            index = Math.max(0, Math.min(count - 1, index));
            if (action == MotionEvent.ACTION_DOWN || index != current) {
                current = index;
                if (listener != null) {
                    listener.onSelectIndexItem(items[index]);
                }
            }
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            current = -1;
        }
        return true;
    }
}
