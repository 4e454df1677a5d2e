package com.lge.simplehome;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;

/**
 * The picture of a dragged item that follows the finger in the DragLayer.
 */
public class DragView extends View {
    /** How long moveTo takes to fly the picture into its place. */
    private static final int MOVE_DURATION = 200;

    private final Bitmap mBitmap;
    private final View mOrigin;
    private Paint mPaint;
    /** Set by moveTo: the picture leaves the DragLayer by itself when it lands. */
    private boolean mMoving;

    public DragView(Context context, Bitmap bitmap, View origin) {
        super(context);
        mBitmap = bitmap;
        mOrigin = origin;
    }

    public Bitmap getIconBitmap() {
        return mBitmap;
    }

    public View getOrigin() {
        return mOrigin;
    }

    /** A paint for the picture, e.g. a colour filter; null draws it plainly. */
    public void setPaint(Paint paint) {
        mPaint = paint;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(mBitmap.getWidth(), mBitmap.getHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(mBitmap, 0, 0, mPaint);
    }

    /** Puts the picture into the DragLayer with its top left at x, y. */
    void show(DragLayer dragLayer, int x, int y) {
        DragLayer.LayoutParams lp = new DragLayer.LayoutParams(mBitmap.getWidth(), mBitmap.getHeight());
        lp.customPosition = true;
        lp.x = x;
        lp.y = y;
        dragLayer.addView(this, lp);
    }

    /** Moves the top left to x, y of the DragLayer. */
    void move(int x, int y) {
        DragLayer.LayoutParams lp = (DragLayer.LayoutParams) getLayoutParams();
        lp.x = x;
        lp.y = y;
        layout(x, y, x + mBitmap.getWidth(), y + mBitmap.getHeight());
    }

    /**
     * Flies the picture to x, y of the screen (where the target view is drawn), then takes it out
     * of the DragLayer.
     */
    public void moveTo(View target, int x, int y) {
        if (getParent() == null) {
            return;
        }
        mMoving = true;
        int[] layerXY = new int[2];
        ((View) getParent()).getLocationOnScreen(layerXY);
        DragLayer.LayoutParams lp = (DragLayer.LayoutParams) getLayoutParams();
        animate().translationX(x - layerXY[0] - lp.x).translationY(y - layerXY[1] - lp.y)
                .setDuration(MOVE_DURATION).withEndAction(new Runnable() {
                    public void run() {
                        mMoving = false;
                        remove();
                    }
                });
    }

    /** Takes the picture out of the DragLayer, unless moveTo is still flying it. */
    void remove() {
        if (!mMoving && getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }
}
