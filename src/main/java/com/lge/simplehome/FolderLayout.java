package com.lge.simplehome;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The grid of an open folder that UserFolder drives; it scrolls when it holds more than four rows.
 */
public class FolderLayout extends CellLayout {

    public FolderLayout(Context context) {
        this(context, null);
    }

    public FolderLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FolderLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setUserFolder(UserFolder folder) {
        throw new UnsupportedOperationException("issue 5: folders");
    }

    public boolean addViewToCellLayout(View child, int index, int childId, CellLayout.LayoutParams params,
            boolean markCells) {
        throw new UnsupportedOperationException("issue 5: folders");
    }

    public View getChildAt(int x, int y) {
        throw new UnsupportedOperationException("issue 5: folders");
    }

    public int getCountX() {
        throw new UnsupportedOperationException("issue 5: folders");
    }

    public int getCountY() {
        throw new UnsupportedOperationException("issue 5: folders");
    }

    public void setGridSize(int x, int y) {
        throw new UnsupportedOperationException("issue 5: folders");
    }

    public boolean findCellForSpan(int[] cellXY, int spanX, int spanY) {
        throw new UnsupportedOperationException("issue 5: folders");
    }

    public boolean getVacantCell(int[] vacant, int spanX, int spanY) {
        throw new UnsupportedOperationException("issue 5: folders");
    }

    public boolean childToPosition(View child, int cellX, int cellY, int duration) {
        throw new UnsupportedOperationException("issue 5: folders");
    }

    public void pointToCellExactForScroll(int x, int y, int[] result) {
        throw new UnsupportedOperationException("issue 5: folders");
    }

    public boolean doScroll(int y) {
        throw new UnsupportedOperationException("issue 5: folders");
    }

    public void stopScrollWhenDragging() {
        throw new UnsupportedOperationException("issue 5: folders");
    }

    public void adjustPosition() {
        throw new UnsupportedOperationException("issue 5: folders");
    }

    public void reorderFolderLayout() {
        throw new UnsupportedOperationException("issue 5: folders");
    }

    public int getDesiredWidth() {
        throw new UnsupportedOperationException("issue 5: folders");
    }

    public int getDesiredHeight() {
        throw new UnsupportedOperationException("issue 5: folders");
    }

    public int getDesiredHeightForScroll() {
        throw new UnsupportedOperationException("issue 5: folders");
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
