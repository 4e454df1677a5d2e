package com.lge.simplehome;

import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

/**
 * Runs a drag: from the DragSource that starts it, through the DropTargets under the finger, to
 * the drop.
 */
public class DragController {
    private final Context mContext;

    public DragController(Context context) {
        mContext = context;
    }

    public void startDrag(View v, DragSource source, Object dragInfo, int dragAction) {
        throw new UnsupportedOperationException("issue 6: drag");
    }

    public boolean isDragging() {
        return false;
    }

    public void addDropTarget(DropTarget target) {
    }

    public void removeDropTarget(DropTarget target) {
    }

    public void setDragScroller(DragScroller scroller) {
    }

    public void setDragLayer(DragLayer dragLayer) {
    }

    public boolean dispatchKeyEvent(KeyEvent event) {
        return false;
    }

    public boolean dispatchUnhandledMove(View focused, int direction) {
        return false;
    }

    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }

    public boolean onTouchEvent(MotionEvent ev) {
        return false;
    }
}
