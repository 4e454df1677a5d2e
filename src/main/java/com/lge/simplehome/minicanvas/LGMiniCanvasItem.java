package com.lge.simplehome.minicanvas;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.lge.simplehome.R;

/**
 * One page slot of the mini canvas. LGMiniCanvas places its images by matrix; the slot only
 * carries the margin that the index image moves by while the slot is dragged.
 */
public class LGMiniCanvasItem extends FrameLayout {
    public int mDragMargin;

    public LGMiniCanvasItem(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.LGMiniCanvasItem);
        mDragMargin = typedArray.getDimensionPixelSize(R.styleable.LGMiniCanvasItem_drag_margin, 0);
        typedArray.recycle();
    }
}
