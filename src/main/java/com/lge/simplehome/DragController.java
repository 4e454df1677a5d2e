package com.lge.simplehome;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.lge.simplehome.textview.LGTextView;

import java.util.ArrayList;

/**
 * Runs a drag: from the DragSource that starts it, through the DropTargets under the finger, to
 * the drop.
 */
public class DragController {
    /** How near the left or right edge the finger rests to turn the page, in dp. */
    private static final int SCROLL_ZONE = 20;
    /** How long it rests there before the page turns, in ms. */
    private static final int SCROLL_DELAY = 600;
    private static final int SCROLL_NONE = 0;
    private static final int SCROLL_LEFT = 1;
    private static final int SCROLL_RIGHT = 2;

    private final Context mContext;
    private final Handler mHandler = new Handler();
    /** The targets; the last added is tested first (the open folder, then the dock, then the pages). */
    private final ArrayList<DropTarget> mDropTargets = new ArrayList<DropTarget>();
    private final int[] mCoordinates = new int[2];
    private final int mScrollZone;

    private DragLayer mDragLayer;
    private DragScroller mDragScroller;

    private boolean mDragging;
    private DragSource mDragSource;
    private Object mDragInfo;
    private DragView mDragView;
    private DropTarget mLastDropTarget;
    /** The last touch point, in DragLayer coordinates. */
    private float mMotionX;
    private float mMotionY;
    /** Where the finger holds the dragged view. */
    private int mTouchOffsetX;
    private int mTouchOffsetY;
    private int mScrollDirection = SCROLL_NONE;

    private final Runnable mScrollRunnable = new Runnable() {
        public void run() {
            if (mScrollDirection == SCROLL_LEFT && !mDragScroller.isFirstScreen()) {
                mDragScroller.scrollLeft();
            } else if (mScrollDirection == SCROLL_RIGHT && !mDragScroller.isLastScreen()) {
                mDragScroller.scrollRight();
            }
            // Resting on, the pages keep turning.
            mHandler.postDelayed(this, SCROLL_DELAY);
        }
    };

    public DragController(Context context) {
        mContext = context;
        mScrollZone = (int) (SCROLL_ZONE * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Starts dragging v: its picture (an icon's own bitmap, where it is drawn in v; else all of v)
     * follows the finger from the last touch point, and the target under the finger hears of the
     * drag at once (onDragEnter with true).
     */
    public void startDrag(View v, DragSource source, Object dragInfo, int dragAction) {
        final int[] xy = mCoordinates;
        mDragLayer.getLocationInDragLayer(v, xy);
        Bitmap bitmap = (v instanceof LGTextView) ? ((LGTextView) v).getIconBitmap() : null;
        if (bitmap != null) {
            xy[0] += (v.getWidth() - bitmap.getWidth()) / 2;
            xy[1] += v.getPaddingTop();
        } else {
            bitmap = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()),
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.translate(-v.getScrollX(), -v.getScrollY());
            v.draw(canvas);
        }

        mTouchOffsetX = (int) mMotionX - xy[0];
        mTouchOffsetY = (int) mMotionY - xy[1];
        mDragView = new DragView(mContext, bitmap, v);
        mDragView.show(mDragLayer, xy[0], xy[1]);

        mDragging = true;
        mDragSource = source;
        mDragInfo = dragInfo;
        mLastDropTarget = findDropTarget((int) mMotionX, (int) mMotionY, xy);
        if (mLastDropTarget != null) {
            mLastDropTarget.onDragEnter(source, xy[0], xy[1], mTouchOffsetX, mTouchOffsetY, mDragView,
                    dragInfo, true);
        }
    }

    public boolean isDragging() {
        return mDragging;
    }

    public void addDropTarget(DropTarget target) {
        mDropTargets.add(target);
    }

    public void removeDropTarget(DropTarget target) {
        mDropTargets.remove(target);
        if (mLastDropTarget == target) {
            mLastDropTarget = null;
        }
    }

    public void setDragScroller(DragScroller scroller) {
        mDragScroller = scroller;
    }

    public void setDragLayer(DragLayer dragLayer) {
        mDragLayer = dragLayer;
    }

    /** Keys are swallowed while dragging. */
    public boolean dispatchKeyEvent(KeyEvent event) {
        return mDragging;
    }

    public boolean dispatchUnhandledMove(View focused, int direction) {
        return mDragging;
    }

    /**
     * Keeps the last touch point for startDrag; while dragging takes the gesture from the
     * children. The event that is taken is handled here, since the DragLayer does not see it again.
     */
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!mDragging) {
            mMotionX = ev.getX();
            mMotionY = ev.getY();
        } else if (ev.getAction() != MotionEvent.ACTION_DOWN) {
            onTouchEvent(ev);
        }
        return mDragging;
    }

    public boolean onTouchEvent(MotionEvent ev) {
        if (!mDragging) {
            return false;
        }
        final int x = (int) ev.getX();
        final int y = (int) ev.getY();
        switch (ev.getAction()) {
        case MotionEvent.ACTION_MOVE:
            onDragMove(x, y);
            break;
        case MotionEvent.ACTION_UP:
            onDragMove(x, y);
            drop(x, y);
            endDrag();
            break;
        case MotionEvent.ACTION_CANCEL:
            if (mLastDropTarget != null) {
                toTarget(mLastDropTarget, x, y, mCoordinates);
                mLastDropTarget.onDragExit(mDragSource, mCoordinates[0], mCoordinates[1], mTouchOffsetX,
                        mTouchOffsetY, mDragView, mDragInfo, false);
            }
            mDragSource.onDropCompleted(null, mDragInfo, false);
            endDrag();
            break;
        }
        return true;
    }

    /** The picture follows the finger; the targets under it hear enter, over and exit. */
    private void onDragMove(int x, int y) {
        mMotionX = x;
        mMotionY = y;
        mDragView.move(x - mTouchOffsetX, y - mTouchOffsetY);

        final int[] xy = mCoordinates;
        DropTarget target = findDropTarget(x, y, xy);
        if (mLastDropTarget != null && mLastDropTarget != target) {
            int[] lastXY = new int[2];
            toTarget(mLastDropTarget, x, y, lastXY);
            mLastDropTarget.onDragExit(mDragSource, lastXY[0], lastXY[1], mTouchOffsetX, mTouchOffsetY,
                    mDragView, mDragInfo, false);
        }
        if (target != null) {
            if (mLastDropTarget != target) {
                target.onDragEnter(mDragSource, xy[0], xy[1], mTouchOffsetX, mTouchOffsetY, mDragView,
                        mDragInfo, false);
            }
            target.onDragOver(mDragSource, xy[0], xy[1], mTouchOffsetX, mTouchOffsetY, mDragView, mDragInfo);
        }
        mLastDropTarget = target;

        // The pages turn when the finger rests near an edge of them.
        int direction = SCROLL_NONE;
        if (mDragScroller != null && target == mDragScroller) {
            if (x < mScrollZone) {
                direction = SCROLL_LEFT;
            } else if (x > mDragLayer.getWidth() - mScrollZone) {
                direction = SCROLL_RIGHT;
            }
        }
        if (direction != mScrollDirection) {
            mHandler.removeCallbacks(mScrollRunnable);
            mScrollDirection = direction;
            if (direction != SCROLL_NONE) {
                mHandler.postDelayed(mScrollRunnable, SCROLL_DELAY);
            }
        }
    }

    /**
     * The target under the finger leaves the drag (onDragExit with true), then takes the drop if
     * it accepts it; the source hears whether it was taken.
     */
    private void drop(int x, int y) {
        final int[] xy = mCoordinates;
        DropTarget target = findDropTarget(x, y, xy);
        boolean success = false;
        if (target != null) {
            target.onDragExit(mDragSource, xy[0], xy[1], mTouchOffsetX, mTouchOffsetY, mDragView, mDragInfo,
                    true);
            if (target.acceptDrop(mDragSource, xy[0], xy[1], mTouchOffsetX, mTouchOffsetY, mDragView,
                    mDragInfo)) {
                target.onDrop(mDragSource, xy[0], xy[1], mTouchOffsetX, mTouchOffsetY, mDragView, mDragInfo);
                success = true;
            }
        }
        mDragSource.onDropCompleted((View) target, mDragInfo, success);
    }

    private void endDrag() {
        mDragging = false;
        mHandler.removeCallbacks(mScrollRunnable);
        mScrollDirection = SCROLL_NONE;
        mDragView.remove();
        mDragView = null;
        mDragSource = null;
        mDragInfo = null;
        mLastDropTarget = null;
    }

    /** The shown target under x, y of the DragLayer, with x, y in its own coordinates. */
    private DropTarget findDropTarget(int x, int y, int[] targetXY) {
        for (int i = mDropTargets.size() - 1; i >= 0; i--) {
            DropTarget target = mDropTargets.get(i);
            View view = (View) target;
            if (!view.isShown()) {
                continue;
            }
            toTarget(target, x, y, targetXY);
            if (targetXY[0] >= 0 && targetXY[1] >= 0 && targetXY[0] < view.getWidth()
                    && targetXY[1] < view.getHeight()) {
                return target;
            }
        }
        return null;
    }

    private void toTarget(DropTarget target, int x, int y, int[] targetXY) {
        mDragLayer.getLocationInDragLayer((View) target, targetXY);
        targetXY[0] = x - targetXY[0];
        targetXY[1] = y - targetXY[1];
    }
}
