/*
 * Draws a wallpaper Drawable behind the home screen, placed relative to the window rather than
 * this view, and shifted horizontally by a stored offset. A scroller calls setWallpaperOffsets,
 * which turns a scroll fraction into a pixel offset and posts a redraw, and onDraw then applies
 * it. The visible rectangle is recorded only in onDraw and read by setWallpaperOffsets, so offsets
 * are ignored until the view has drawn once.
 */
package com.lge.simplehome.wallpaper;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * A plain View, where the background of screen is shown, and able to have the
 * wallpaper scroll with the home scrolling.
 */
public class LGCustomWallpaperView extends View {
    private Drawable mWallpaper = null;
    private Rect mRect = new Rect();
    private float mXOffset = 0 ;

    public LGCustomWallpaperView(Context context) {
        super(context);
    }

    public LGCustomWallpaperView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LGCustomWallpaperView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mWallpaper != null) {
            // mRect gets window coordinates; negating its top keeps the wallpaper's top edge at
            // the window's top.
            getGlobalVisibleRect(mRect);
            float xoffset = mXOffset;
            float yoffset = mRect.top * -1;
            
            // Center the wallpaper when it is smaller than the visible area
            if ( (mWallpaper.getIntrinsicWidth() < mRect.width())
                    || (mWallpaper.getIntrinsicHeight() < mRect.height()) ) {
                // A smaller image ignores the scroll offset and is centered; 600 wide in 720 gives
                // 60.
                if (mWallpaper.getIntrinsicWidth() < mRect.width()) {
                    xoffset = (float)(mRect.width() - mWallpaper.getIntrinsicWidth()) * 0.5F;
                }

                if (mWallpaper.getIntrinsicHeight() < mRect.height()) {
                    yoffset = (float)(mRect.bottom - mWallpaper.getIntrinsicHeight()) * 0.5F - (float)mRect.top;
                }

                // The wallpaper will not cover the whole area, so earlier pixels are cleared
                // first.
                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            }

            // Saving lets the translate be undone so later drawing is not shifted.
            int saveCount = canvas.save();

            canvas.translate(xoffset, yoffset);
            mWallpaper.draw(canvas);
            canvas.restoreToCount(saveCount);
        }
    }

    public void setWallpaperOffsets(float scrollPosition, float pageSpan) {
        if (mWallpaper == null) return;
        final int width = mRect.width();
        if (width == 0) return;
        // Shifts left by the overhang times the fraction; 1440 wide, 720 visible, position 0.5
        // gives -360.
        float xOffset = (float)(mWallpaper.getIntrinsicWidth() - width) * -1 * scrollPosition;
        // Changes under one pixel skip the redraw.
        if (Math.abs(mXOffset - xOffset) >= 1.0F) {
            mXOffset  = xOffset;
            postInvalidate();
        }
    }

    public boolean getWallpaperMode() {
        if (mWallpaper != null) {
            return true;
        } else {
            return false;
        }

    }

    public Drawable getDrawable() {
		return mWallpaper;
	}
    
    public void setDrawable(Drawable inDrawable) {
    	mWallpaper = inDrawable;
    }
    
    public float getXOffset() {
		return mXOffset;
	}

	/**
	 * Unlike setWallpaperOffsets, this always posts a redraw.
	 */
	public void setXOffset(float XOffset) {
		mXOffset = XOffset;
        postInvalidate();
	}
}
