package com.lge.simplehome;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.TranslateAnimation;

/**
 * The grid of an open folder that UserFolder drives; it scrolls when it holds more than four rows.
 */
public class FolderLayout extends CellLayout {
    /** Rows shown at once; the rows below them are reached by scrolling. */
    private static final int VISIBLE_ROWS = 4;
    /** Delay between two scroll steps while an item is dragged over an edge of the grid. */
    private static final int SCROLL_DELAY = 50;

    private UserFolder mUserFolder;

    /** -1 up, 1 down, 0 while no drag scroll runs. */
    private int mScrollDirection;
    private final Runnable mScrollRunnable = new Runnable() {
        public void run() {
            int scrollY = getScrollY();
            scrollToClamped(scrollY + mScrollDirection * mCellHeight / 4);
            if (getScrollY() != scrollY) {
                postDelayed(this, SCROLL_DELAY);
            } else {
                mScrollDirection = 0;
            }
        }
    };

    private final int mTouchSlop;
    private float mLastMotionY;
    private boolean mTouchScrolling;

    public FolderLayout(Context context) {
        this(context, null);
    }

    public FolderLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FolderLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // A folder's cells keep the size that the styleable asks for.
        mCellWidth = mWantedCellWidth;
        mCellHeight = mWantedCellHeight;
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setUserFolder(UserFolder folder) {
        mUserFolder = folder;
    }

    public boolean addViewToCellLayout(View child, int index, int childId, CellLayout.LayoutParams params,
            boolean markCells) {
        child.setId(childId);
        addView(child, index, params);
        return true;
    }

    /** The child that covers the cell, or null. */
    public View getChildAt(int x, int y) {
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            if (x >= lp.cellX && x < lp.cellX + lp.cellHSpan && y >= lp.cellY && y < lp.cellY + lp.cellVSpan) {
                return child;
            }
        }
        return null;
    }

    public int getCountX() {
        return mCountX;
    }

    public int getCountY() {
        return mCountY;
    }

    public void setGridSize(int x, int y) {
        mCountX = x;
        mCountY = y;
        requestLayout();
    }

    /** The first free cell in reading order (left to right, top to bottom). */
    public boolean getVacantCell(int[] vacant, int spanX, int spanY) {
        return findCellForSpan(vacant, spanX, spanY);
    }

    /**
     * Moves the child into a free cell and slides it there from where it was drawn. Returns false,
     * moving nothing, for no child, the child's own cell or a cell that another child holds.
     */
    public boolean childToPosition(View child, int cellX, int cellY, int duration) {
        if (child == null) {
            return false;
        }
        LayoutParams lp = (LayoutParams) child.getLayoutParams();
        View occupant = getChildAt(cellX, cellY);
        if ((lp.cellX == cellX && lp.cellY == cellY) || (occupant != null && occupant != child)) {
            return false;
        }
        int fromLeft = child.getLeft();
        int fromTop = child.getTop();
        lp.cellX = cellX;
        lp.cellY = cellY;
        ItemInfo info = (ItemInfo) child.getTag();
        if (info != null) {
            info.cellX = cellX;
            info.cellY = cellY;
        }
        int toLeft = mXStartPadding + cellX * mCellWidth;
        int toTop = mYStartPadding + cellY * mCellHeight;
        child.layout(toLeft, toTop, toLeft + child.getWidth(), toTop + child.getHeight());
        TranslateAnimation animation = new TranslateAnimation(fromLeft - toLeft, 0, fromTop - toTop, 0);
        animation.setDuration(duration);
        child.startAnimation(animation);
        requestLayout();
        return true;
    }

    /** The cell under a point of the grid as shown, counting the rows scrolled past. */
    public void pointToCellExactForScroll(int x, int y, int[] result) {
        result[0] = Math.max(0, Math.min(mCountX - 1, (x - mXStartPadding) / mCellWidth));
        result[1] = Math.max(0, Math.min(mCountY - 1, (y + getScrollY() - mYStartPadding) / mCellHeight));
    }

    /**
     * While an item is dragged over the top or bottom half row of a grid that can still scroll that
     * way, scrolls it step by step and returns true; elsewhere stops scrolling and returns false.
     */
    public boolean doScroll(int y) {
        int direction = 0;
        if (y < mCellHeight / 2 && getScrollY() > 0) {
            direction = -1;
        } else if (y > getDesiredHeightForScroll() - mCellHeight / 2 && getScrollY() < getMaxScrollY()) {
            direction = 1;
        }
        if (direction == 0) {
            stopScrollWhenDragging();
            return false;
        }
        if (direction != mScrollDirection) {
            stopScrollWhenDragging();
            mScrollDirection = direction;
            post(mScrollRunnable);
        }
        return true;
    }

    public void stopScrollWhenDragging() {
        removeCallbacks(mScrollRunnable);
        mScrollDirection = 0;
    }

    /** Keeps the scroll inside the grid after it shrank. */
    public void adjustPosition() {
        scrollToClamped(getScrollY());
        requestLayout();
    }

    /** After a child was taken out (LGTextView's remove mark), the items close up in reading order. */
    public void reorderFolderLayout() {
        mUserFolder.reorderFolderLayout(getChildCount());
    }

    public int getDesiredWidth() {
        return mXStartPadding + mCountX * mCellWidth + mXEndPadding;
    }

    /** The grid as shown: at most four rows, the others scroll inside it. */
    public int getDesiredHeight() {
        return getDesiredHeightForScroll();
    }

    public int getDesiredHeightForScroll() {
        return mYStartPadding + Math.min(mCountY, VISIBLE_ROWS) * mCellHeight + mYEndPadding;
    }

    private int getMaxScrollY() {
        return Math.max(0, (mCountY - VISIBLE_ROWS) * mCellHeight);
    }

    private void scrollToClamped(int y) {
        scrollTo(0, Math.max(0, Math.min(getMaxScrollY(), y)));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            child.measure(MeasureSpec.makeMeasureSpec(lp.cellHSpan * mCellWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(lp.cellVSpan * mCellHeight, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(resolveSize(getDesiredWidth(), widthMeasureSpec),
                resolveSize(getDesiredHeight(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            int left = mXStartPadding + lp.cellX * mCellWidth;
            int top = mYStartPadding + lp.cellY * mCellHeight;
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
    }

    /** A vertical move past the touch slop on a grid of more than four rows scrolls it. */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (getMaxScrollY() == 0) {
            return false;
        }
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            mLastMotionY = ev.getY();
            mTouchScrolling = false;
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE && Math.abs(ev.getY() - mLastMotionY) > mTouchSlop) {
            mLastMotionY = ev.getY();
            mTouchScrolling = true;
        }
        return mTouchScrolling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            scrollToClamped(getScrollY() + (int) (mLastMotionY - ev.getY()));
        }
        mLastMotionY = ev.getY();
        return true;
    }

    @Override
    public void setChildrenDrawnWithCacheEnabled(boolean enabled) {
        super.setChildrenDrawnWithCacheEnabled(enabled);
    }

    @Override
    public void setChildrenDrawingCacheEnabled(boolean enabled) {
        super.setChildrenDrawingCacheEnabled(enabled);
    }
}
