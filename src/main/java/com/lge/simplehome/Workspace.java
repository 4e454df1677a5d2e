package com.lge.simplehome;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * The pages of the home screen, each a CellLayout, scrolled sideways.
 */
public class Workspace extends ViewGroup implements DropTarget, DragSource, DragScroller {

    public Workspace(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Workspace(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    // ---- issue 4: start (pages, scrolling, indicator, wallpaper)

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }

    void setLauncher(Launcher launcher) {
    }

    public void addInScreen(View child, int screen, int x, int y, int spanX, int spanY) {
        throw new UnsupportedOperationException("issue 4: start");
    }

    public void displayPageIndicatorForASecond() {
    }

    public CellLayout getCurrentDropLayout() {
        return (CellLayout) getChildAt(getCurrentScreen());
    }

    public int getCurrentScreen() {
        throw new UnsupportedOperationException("issue 4: start");
    }

    public void setCurrentScreen(int screen) {
        throw new UnsupportedOperationException("issue 4: start");
    }

    public void setCurrentScreenOnly(int screen) {
        throw new UnsupportedOperationException("issue 4: start");
    }

    public void snapToScreen(int screen) {
        throw new UnsupportedOperationException("issue 4: start");
    }

    public int getDefaultScreen() {
        throw new UnsupportedOperationException("issue 4: start");
    }

    public void setDefaultScreen(int screen) {
        throw new UnsupportedOperationException("issue 4: start");
    }

    public void updateWallpaperOffset() {
    }

    public UserFolder getOpenFolder() {
        return null;
    }

    public void addScreen() {
        throw new UnsupportedOperationException("issue 4: start");
    }

    // ---- issue 6: drag (the Workspace as drag source, drop target and drag scroller)

    @Override
    public void setDragController(DragController dragController) {
    }

    public void addInCurrentScreen(Object dragInfo, CellLayout layout) {
        throw new UnsupportedOperationException("issue 6: drag");
    }

    public void clearVacantCache() {
    }

    public void onDropInternal(CellLayout.CellInfo cellInfo, CellLayout layout) {
        throw new UnsupportedOperationException("issue 6: drag");
    }

    public void onDropExternal(int x, int y, Object dragInfo, CellLayout layout) {
        throw new UnsupportedOperationException("issue 6: drag");
    }

    @Override
    public boolean acceptDrop(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView,
            Object dragInfo) {
        return false;
    }

    @Override
    public Rect estimateDropLocation(DragSource source, int x, int y, int xOffset, int yOffset,
            DragView dragView, Object dragInfo, Rect recycle) {
        return null;
    }

    @Override
    public void onDrop(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView,
            Object dragInfo) {
    }

    @Override
    public void onDragEnter(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView,
            Object dragInfo, boolean b) {
    }

    @Override
    public void onDragOver(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView,
            Object dragInfo) {
    }

    @Override
    public void onDragExit(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView,
            Object dragInfo, boolean b) {
    }

    @Override
    public void onDropCompleted(View target, Object dragObject, boolean success) {
    }

    @Override
    public void onDropCanceled() {
    }

    @Override
    public void scrollLeft() {
    }

    @Override
    public void scrollRight() {
    }

    @Override
    public boolean isFirstScreen() {
        return getCurrentScreen() == 0;
    }

    @Override
    public boolean isLastScreen() {
        return getCurrentScreen() == getChildCount() - 1;
    }


    // ---- issue 8: pages (the page editor)

    public void removeScreen(int screen) {
        throw new UnsupportedOperationException("issue 8: pages");
    }

    public void shiftScreen(int from, int to) {
        throw new UnsupportedOperationException("issue 8: pages");
    }

    public void swapCellChild(int screenA, int screenB) {
        throw new UnsupportedOperationException("issue 8: pages");
    }

    public int getMiniCanvasState() {
        throw new UnsupportedOperationException("issue 8: pages");
    }

    public void hideAll(boolean hide, boolean animate) {
        throw new UnsupportedOperationException("issue 8: pages");
    }

    public void scaleCanvas(boolean scale) {
        throw new UnsupportedOperationException("issue 8: pages");
    }
}
