/*
 * Hosts the home screen's views in a frame and routes key, touch and unhandled focus-move events
 * to the DragController, which must be set before any event arrives. Touches that land outside an
 * open user folder close it. Children whose layout params ask for a custom position are placed at
 * exact pixel rectangles. Drawing is skipped entirely while landscape is unsupported and the
 * device is landscape, and an optional FPS counter is drawn over the children.
 */
package com.lge.simplehome;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lge.simplehome.feature.LGFeatureConfig;

/**
 * A ViewGroup that coordinates dragging across its descendants
 */
public class DragLayer extends FrameLayout {
	/**
	 * Cast from the constructing context, so this view can only be inflated by a Launcher
	 * activity.
	 */
	Launcher mLauncher;
    public DragController mDragController;
    private TextView mFpsView;

    /**
     * Kept across draws so each landscape redraw cancels and re-shows the same toast rather than
     * stacking new ones.
     */
    private Toast toast = null;
    /**
     * Start time and frame count of the current FPS sampling window, reset roughly every second by
     * calculateFPSView.
     */
    long mDrawingTime = 0;
    int mDrawingCount = 0;

    private int[] mTmpXY = new int[2];

    /**
     * Extra layout params that let onLayout place a child at an absolute x, y with the params'
     * width and height.
     */
    public static class LayoutParams extends FrameLayout.LayoutParams {

    	public int getHeight() {
			return height;
		}

		public int getWidth() {
			return width;
		}
		
		public int getX() {
			return x;
		}
		
		public int getY() {
			return y;
		}
		
		public void setHeight(int height) {
			this.height = height;
		}
		
		public void setWidth(int width) {
			this.width = width;
		}
		
		public void setX(int x) {
			this.x = x;
		}
		
		public void setY(int y) {
			this.y = y;
		}

		public LayoutParams(int width, int height) {
			super(width, height);
		}

        /**
         * When true, onLayout overrides the frame layout's placement. width and height must then
         * be pixel sizes, not the negative MATCH_PARENT or WRAP_CONTENT constants.
         */
        public boolean customPosition = false;

        public int x, y;
    }

    /**
     * The context must be a Launcher or the cast throws ClassCastException.
     */
    public DragLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        mLauncher = (Launcher)context;
    }

    public void setDragController(DragController controller) {
        mDragController = controller;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The drag controller gets the first chance at keys; the frame layout sees the key only if
        // the controller declines it.
        return mDragController.dispatchKeyEvent(event) || super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // On a down event outside an open folder, the folder is closed and the gesture consumed so
        // the tap does not reach views behind it.
        if(ev.getAction() == MotionEvent.ACTION_DOWN &&
  				handleTouchDown(ev, true)) {
			return true;
		} else {
			return mDragController.onInterceptTouchEvent(ev);
		}
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
    	// On move events handleTouchDown is called only for its side effects; with intercept false
    	// it always returns false, so control still falls to the drag controller.
    	if(ev.getAction() == MotionEvent.ACTION_MOVE &&
				handleTouchDown(ev, false)) {
			return true;
		}
    	
		return mDragController.onTouchEvent(ev);
    }
    
    @Override
    public boolean dispatchUnhandledMove(View focused, int direction) {
        return mDragController.dispatchUnhandledMove(focused, direction);
    }
    
    @Override
    protected void onFinishInflate() {
    	super.onFinishInflate();
    	
    	if(LGFeatureConfig.isFEATURE_SHOW_FPS()) {
    		mFpsView = (TextView) findViewById(R.id.fpstest);

    		if(mFpsView != null) {
    			mFpsView.setVisibility(View.VISIBLE);
    		}
    	}
    }
    
    @Override
	protected void dispatchDraw(Canvas canvas) {
    	// While landscape is blocked, neither the children nor the FPS view are drawn.
    	if(checkLandscapeMode() == false){
	    	TextView fps = null;
			long drawingTime = 0;
			
			if(LGFeatureConfig.isFEATURE_SHOW_FPS()) {
				drawingTime = SystemClock.elapsedRealtime();
				fps = calculateFPSView(drawingTime);
	    	}
	
			super.dispatchDraw(canvas);
			
			if(fps != null) {
				// Drawn after super.dispatchDraw so the counter sits on top of every child.
				drawChild(canvas, fps, drawingTime);
			}
    	}
	}
    
    private boolean checkLandscapeMode() {
    	if(LGFeatureConfig.isFEATURE_SUPPORT_LANDSCAPE_MODE() == false){
	    	Configuration mConfig = getResources().getConfiguration();
	    	
	    	if(mConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
	    		String text = mLauncher.getString(R.string.sp_rotate_NORMAL);
	    		if(text == null)
	    			return true;
	    		
	    		if(toast == null){
	        		toast = Toast.makeText(mLauncher, text, Toast.LENGTH_SHORT);
	        	}else{
	        		toast.cancel();
	        	}
	    		toast.show();
	    		return true;
	    	}else{
	    		if(toast != null){
	    			toast.cancel();
	    		}
	    	}
    	}
    	return false;
    }
    
    /**
     * Counts frames in the current window and, once over 1000 ms have passed, shows the average
     * rate. Example: 100 frames in 1600 ms give 1600 / 100 = 16 ms per frame, then 1000 / 16 = 62
     * fps with integer division.
     */
    private TextView calculateFPSView(long drawingTime) {
    	TextView fps = mFpsView;
    	
    	if(fps != null) {
    		long now = drawingTime;

    		if(mDrawingTime == 0) {
    			// First call only: opens the window at the current time, so duration is zero.
    			mDrawingTime = now;
    		}

    		long duration = now - mDrawingTime;

    		if(duration > 1000){
    			if(fps != null){
    				fps.setText((int) (1000 / (duration / mDrawingCount)) + "fps");
    			}
    			mDrawingCount = 0;
    			mDrawingTime = SystemClock.elapsedRealtime();
    		}
    		mDrawingCount++;
    	}

    	return fps;
	}
    
    @Override
    protected void onLayout(boolean changed, int left, int top,
        int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Runs after the frame layout has placed every child, so custom positions replace its
        // placement.
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            final FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) child.getLayoutParams();
            if (lp instanceof LayoutParams) {
                LayoutParams dlp = (LayoutParams) lp;
                if (dlp.customPosition) {
                    child.layout(dlp.x, dlp.y, dlp.x + dlp.width, dlp.y + dlp.height);
                }
            }
        }
    }

    /**
     * With intercept true, a touch outside an open folder closes it and returns true. With
     * intercept false it closes the folder only while dragging outside it with the not-close flag
     * clear, and clears that flag while dragging inside.
     */
    private boolean handleTouchDown(MotionEvent ev, boolean intercept) {
		Rect hitRect = new Rect();
		int x = (int) ev.getX();
		int y = (int) ev.getY();
		
		UserFolder mUserFolder = Launcher.getWorkspace().getOpenFolder();
		
		if(mUserFolder != null) {
			descendantRectRelativeToSelf(mUserFolder, hitRect);
			if(!hitRect.contains(x, y)) {
				if(intercept) {
					mLauncher.closeFolder();
					return true;
				} else {
					if(mDragController.isDragging() && !mLauncher.getNotCloseFolderState()) {
						mLauncher.closeFolder();
					}
				}
			} else {
				if(mDragController.isDragging()) {
					if (mLauncher.getNotCloseFolderState()) {
						mLauncher.setNotCloseFolderState(false);
					}
				}
			}
		}
		
		return false;
	}
    
    /**
     * Uses only the descendant's left and top within its own parent, so the rectangle is in this
     * layer's coordinates only for a direct child.
     */
    public void descendantRectRelativeToSelf(View descendant, Rect r) {
        mTmpXY[0] = descendant.getLeft();
        mTmpXY[1] = descendant.getTop();
        r.set(mTmpXY[0], mTmpXY[1], mTmpXY[0] + descendant.getWidth(), mTmpXY[1] + descendant.getHeight());
    }

    /**
     * Given a coordinate relative to the descendant, find the coordinate in this DragLayer's
     * coordinates. 
     * @param descendant The descendant to which the passed coordinate is relative.
     * @param coord The coordinate that we want mapped.
     * @return The factor by which this descendant is scaled relative to this DragLayer.
     */
    public float getDescendantCoordRelativeToSelf(View descendant, int[] coord) {
        float[] point = new float[2];
        point[0] = coord[0];
        point[1] = coord[1];
        float scale = 1.0f;

        point[0] += descendant.getLeft();
        point[1] += descendant.getTop();

        ViewParent viewParent = descendant.getParent();
        // Adds each ancestor's offset minus its scroll until reaching this layer. Example: coord
        // (5, 5) in a child at (10, 20) inside a parent at (0, 100) scrolled by 30 in x gives (15
        // - 30, 125) = (-15, 125).
        while (viewParent instanceof View && viewParent != this) {
            final View view = (View)viewParent;
            point[0] += view.getLeft() - view.getScrollX();
            point[1] += view.getTop() - view.getScrollY();
            scale *= 1.0f;
            viewParent = view.getParent();
        }

        coord[0] = Math.round(point[0]);
        coord[1] = Math.round(point[1]);
        return scale;
    }
    
    /**
     * Finds the position of the descendant's origin in this DragLayer's coordinates.
     * @param descendant The descendant view to locate.
     * @param coord Receives the location of the descendant.
     */
    public void getLocationInDragLayer(View descendant, int coord[]) {
    	coord[0] = 0;
    	coord[1] = 0;
    	getDescendantCoordRelativeToSelf(descendant, coord);
    }
}
