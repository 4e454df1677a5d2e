package com.lge.simplehome;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * The grid of one page: children sit in cells given by their LayoutParams.
 */
public class CellLayout extends ViewGroup {
    /** The cell size that the styleable asks for. */
    final int mWantedCellWidth;
    final int mWantedCellHeight;
    /** The cell size of the last measure. */
    int mCellWidth;
    int mCellHeight;
    int mXStartPadding;
    int mXEndPadding;
    int mYStartPadding;
    int mYEndPadding;
    int mCountX;
    int mCountY;

    public CellLayout(Context context) {
        this(context, null);
    }

    public CellLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CellLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CellLayout, defStyle, 0);
        mWantedCellWidth = a.getDimensionPixelSize(R.styleable.CellLayout_cellWidth, 10);
        mWantedCellHeight = a.getDimensionPixelSize(R.styleable.CellLayout_cellHeight, 10);
        mXStartPadding = a.getDimensionPixelSize(R.styleable.CellLayout_xAxisStartPadding, 0);
        mXEndPadding = a.getDimensionPixelSize(R.styleable.CellLayout_xAxisEndPadding, 0);
        mYStartPadding = a.getDimensionPixelSize(R.styleable.CellLayout_yAxisStartPadding, 0);
        mYEndPadding = a.getDimensionPixelSize(R.styleable.CellLayout_yAxisEndPadding, 0);
        mCountX = a.getInt(R.styleable.CellLayout_cellCountX, 4);
        mCountY = a.getInt(R.styleable.CellLayout_cellCountY, 4);
        a.recycle();
    }

    /**
     * The styleable cell size is the wanted size; a page given its size by the Workspace divides
     * that size among its cells instead.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = resolveSize(mXStartPadding + mCountX * mWantedCellWidth + mXEndPadding, widthMeasureSpec);
        int height = resolveSize(mYStartPadding + mCountY * mWantedCellHeight + mYEndPadding,
                heightMeasureSpec);
        mCellWidth = (width - mXStartPadding - mXEndPadding) / mCountX;
        mCellHeight = (height - mYStartPadding - mYEndPadding) / mCountY;
        setMeasuredDimension(width, height);

        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            lp.width = lp.cellHSpan * mCellWidth - lp.leftMargin - lp.rightMargin;
            lp.height = lp.cellVSpan * mCellHeight - lp.topMargin - lp.bottomMargin;
            lp.x = mXStartPadding + lp.cellX * mCellWidth + lp.leftMargin;
            lp.y = mYStartPadding + lp.cellY * mCellHeight + lp.topMargin;
            child.measure(MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                LayoutParams lp = (LayoutParams) child.getLayoutParams();
                child.layout(lp.x, lp.y, lp.x + lp.width, lp.y + lp.height);
            }
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    /** Which cells the visible children cover, [x][y]; ignore (may be null) is left out. */
    boolean[][] getOccupiedCells(View ignore) {
        boolean[][] occupied = new boolean[mCountX][mCountY];
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child == ignore || child.getVisibility() == GONE) {
                continue;
            }
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            for (int x = lp.cellX; x < lp.cellX + lp.cellHSpan && x < mCountX; x++) {
                for (int y = lp.cellY; y < lp.cellY + lp.cellVSpan && y < mCountY; y++) {
                    if (x >= 0 && y >= 0) {
                        occupied[x][y] = true;
                    }
                }
            }
        }
        return occupied;
    }

    /** The first free cell, row by row, into cellXY; false when the page is full. */
    public boolean findEmptySingleCell(int[] cellXY) {
        return findCellForSpan(cellXY, 1, 1);
    }

    /** The first cell, row by row, whose spanX by spanY area is free, into cellXY; false when none. */
    public boolean findCellForSpan(int[] cellXY, int spanX, int spanY) {
        final boolean[][] occupied = getOccupiedCells(null);
        for (int y = 0; y + spanY <= mCountY; y++) {
            for (int x = 0; x + spanX <= mCountX; x++) {
                if (isVacant(occupied, x, y, spanX, spanY)) {
                    cellXY[0] = x;
                    cellXY[1] = y;
                    return true;
                }
            }
        }
        return false;
    }

    /** Whether spanX by spanY cells from cellX, cellY are inside the grid and not occupied. */
    boolean isVacant(boolean[][] occupied, int cellX, int cellY, int spanX, int spanY) {
        if (cellX + spanX > mCountX || cellY + spanY > mCountY) {
            return false;
        }
        for (int x = cellX; x < cellX + spanX; x++) {
            for (int y = cellY; y < cellY + spanY; y++) {
                if (occupied[x][y]) {
                    return false;
                }
            }
        }
        return true;
    }

    // ---- The page's thumbnail for the page editor

    /** A thumbnail against its page: the scale of a mini canvas slot. */
    static final float THUMB_SCALE = 0.26f;
    private Bitmap mThumb;
    private boolean mLayoutChanged = true;

    /**
     * The page drawn at THUMB_SCALE; drawn again only after the page changed. Null while the page
     * has no size yet.
     */
    public Bitmap getThumb() {
        if (mThumb == null || mLayoutChanged) {
            final int width = (int) (getWidth() * THUMB_SCALE);
            final int height = (int) (getHeight() * THUMB_SCALE);
            if (width <= 0 || height <= 0) {
                return null;
            }
            mThumb = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(mThumb);
            canvas.scale(THUMB_SCALE, THUMB_SCALE);
            draw(canvas);
            mLayoutChanged = false;
        }
        return mThumb;
    }

    public void setLayoutChanged(boolean changed) {
        mLayoutChanged = changed;
    }

    /** A child added, removed or moved asks for a layout: the thumbnail is out of date. */
    @Override
    public void requestLayout() {
        super.requestLayout();
        mLayoutChanged = true;
    }

    public static class LayoutParams extends ViewGroup.MarginLayoutParams {
        public int cellX;
        public int cellY;
        public int cellHSpan;
        public int cellVSpan;
        public long animationStartTime;
        int x;
        int y;

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
            cellHSpan = 1;
            cellVSpan = 1;
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
            cellHSpan = 1;
            cellVSpan = 1;
        }

        public LayoutParams(int cellX, int cellY, int cellHSpan, int cellVSpan) {
            super(MATCH_PARENT, MATCH_PARENT);
            this.cellX = cellX;
            this.cellY = cellY;
            this.cellHSpan = cellHSpan;
            this.cellVSpan = cellVSpan;
        }
    }

    /** What a long press found: the view (or null for an empty cell) and where it sits. */
    public static final class CellInfo {
        public View cell;
        public int cellX = -1;
        public int cellY = -1;
        public int spanX;
        public int spanY;
        public int screen;
        public boolean valid;
    }
}
