/*
 * Hosts one app widget on the home screen and adds four things: an error view that names the
 * widget, a close icon drawn in the top-right corner in edit mode, its own long-press detection,
 * and an optional cached bitmap of its drawing. Outside edit mode, onInterceptTouchEvent starts a
 * delayed CheckForLongPress on ACTION_DOWN and cancels it on up or cancel. It returns false so the
 * widget's own views still get the touches. Once a long press has fired, the next intercepted
 * event clears the flag and is taken by this view. In edit mode every event is intercepted, so
 * onTouchEvent sees the ACTION_UP and tests it against the close-icon rectangle. That rectangle
 * exists only after the view has been drawn at least once in edit mode.
 */
package com.lge.simplehome;

import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.lge.simplehome.feature.LGFeatureConfig;

public class LauncherAppWidgetHostView extends AppWidgetHostView {
    private LayoutInflater mInflater;
    /**
     * Kept from getErrorView so that setTag can fill in the title and icon later.
     */
    private TextView errorView;
    private boolean mUsePersistentDrawingCache = false;
    private Bitmap mPersistentDrawingCache;
    /**
     * Computed once, on the first draw in edit mode, and kept after that; the touch test in
     * onTouchEvent is skipped while it is null.
     */
    private Rect mUninstallRect = null;
    private Drawable uninstallDrawable = null;
    private Context mContext = null;
    private CheckForLongPress mPendingCheckForLongPress;
    /**
     * True from a long press that performLongClick handled until the next touch event clears it.
     */
    private boolean mHasPerformedLongPress;
    private boolean mEditMode = false;
    private Drawable mIcon;

    public LauncherAppWidgetHostView(Context context) {
        super(context);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        uninstallDrawable = context.getResources().getDrawable(R.drawable.editmenu_icon_close_normal);
        mContext = context;
    }

    @Override
    protected View getErrorView() {
        // Inflated with attachToRoot false, so this view still decides where the error view goes.
        errorView = (TextView) mInflater.inflate(R.layout.appwidget_error, this, false);
        return errorView;
    }

    @Override
    public void setTag(Object tag) {
        super.setTag(tag);
        // The error view is only filled in if the host has already created it, and the tag must be
        // a LauncherAppWidgetInfo or the cast throws.
        if ( errorView != null ) {
            LauncherAppWidgetInfo info = (LauncherAppWidgetInfo) tag;
            // The icon is shown for widgets wider than two cells in one row, or wider than one
            // cell and taller than one. For example, 3x1 and 2x2 get it, but 2x1 and 1x3 do not.
            if (mIcon != null && (info.spanX > 2 && info.spanY <= 1 || info.spanX > 1 && info.spanY > 1)) {
                errorView.setCompoundDrawablesWithIntrinsicBounds(mIcon, null, null, null);
            }

            // The literal text "NULL" counts as no title, so only the generic message is shown.
            if (info.title != null && !info.title.equals("NULL")) {
                errorView.setText("\"" + info.title + "\" " + mContext.getString(R.string.gadget_error_text));
            } else {
                errorView.setText(mContext.getString(R.string.gadget_error_text));
            }
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mEditMode) {
            if (mUninstallRect == null) {
                mUninstallRect = new Rect();
                int width = uninstallDrawable.getIntrinsicWidth();
                int height = uninstallDrawable.getIntrinsicHeight();

                // Both paddings are a tenth of the icon width. For a 40x40 icon in a view 300
                // wide: left = 300-40-4 = 256, right = 296, and top = drawing-rect top + 4.
                int paddingX = width / 10;
                int paddingY = width / 10;

                // Fills in the top from the current scroll offset; the left and right it sets are
                // then replaced.
                getDrawingRect(mUninstallRect);

                mUninstallRect.left = getWidth() - width - paddingX;
                mUninstallRect.right = mUninstallRect.left + width;
                mUninstallRect.top = mUninstallRect.top + paddingY;
                mUninstallRect.bottom = mUninstallRect.top + height;
                uninstallDrawable.setBounds(mUninstallRect);
            }
            uninstallDrawable.draw(canvas);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!mEditMode) {
            // The first event after a fired long press only clears the flag and falls through to
            // return true, so this view takes that event.
            if (mHasPerformedLongPress) mHasPerformedLongPress = false;
            else {
                switch (ev.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        postCheckForLongClick();
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        mHasPerformedLongPress = false;
                        if (mPendingCheckForLongPress != null)
                            removeCallbacks(mPendingCheckForLongPress);
                        break;
                }
                // Returning false lets the widget's own views handle the touch while the
                // long-press timer runs.
                return false;
            }
        }
        return true;
    }


    private void postCheckForLongClick() {
        mHasPerformedLongPress = false;
        // A single runnable is reused, so reposting it after removeCallbacks never leaves two
        // timers pending.
        if (mPendingCheckForLongPress == null) mPendingCheckForLongPress = new CheckForLongPress();
        // Records the attach count so that a timer which outlives a detach and reattach does
        // nothing.
        mPendingCheckForLongPress.rememberWindowAttachCount();
        postDelayed(mPendingCheckForLongPress, ViewConfiguration.getLongPressTimeout());
    }

    @Override
    public void cancelLongPress() {
        super.cancelLongPress();
        mHasPerformedLongPress = false;
        if (mPendingCheckForLongPress != null) removeCallbacks(mPendingCheckForLongPress);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                if (mEditMode && mUninstallRect != null) {
                    int width = uninstallDrawable.getIntrinsicWidth();
                    int height = uninstallDrawable.getIntrinsicHeight();
                    float touchX = event.getX();
                    float touchY = event.getY();

                    // The hit area is the icon rectangle grown by one icon size on every side. For
                    // a 40x40 icon at left 256, any x from 216 to 336 counts. The bottom edge is
                    // exclusive.
                    if (touchX >= mUninstallRect.left - width
                            && touchX <= mUninstallRect.right + width
                            && touchY >= mUninstallRect.top - height
                            && touchY < mUninstallRect.bottom + height) {
                        String widgetName = null;
                        AppWidgetProviderInfo appWidgetInfo = getAppWidgetInfo();
                        if (appWidgetInfo != null) {
                            widgetName = appWidgetInfo.label;
                        }
                        if (widgetName != null) {
                            Toast.makeText(mContext, mContext.getString(R.string.sp_selected_widget_removed_NORMAL, widgetName), Toast.LENGTH_SHORT).show();
                        }
                        ViewGroup parent = (ViewGroup) this.getParent();
                        // Removal runs only while the view is attached. It removes the view, frees
                        // the widget id through the Launcher's widget host (so mContext must be a
                        // Launcher), and deletes the row for the tag.
                        if (parent != null) {
                            parent.removeView(this);
                            ((Launcher) mContext).getAppWidgetHost().deleteAppWidgetId(getAppWidgetId());
                            LauncherModel.deleteItemFromDatabase(mContext,(LauncherAppWidgetInfo) this.getTag());
                        }
                    }
                }
                break;
        }

        // Every touch event that reaches this view cancels a pending long press, whatever its
        // action.
        mHasPerformedLongPress = false;
        if (mPendingCheckForLongPress != null) removeCallbacks(mPendingCheckForLongPress);
        return super.onTouchEvent(event);
    }

    public void setPersistentDrawingCache(boolean persistent) {
        mUsePersistentDrawingCache = persistent;
        // Turning persistence off drops the held bitmap at once.
        if (!persistent) {
            mPersistentDrawingCache = null;
        }
    }

    @Override
    public Bitmap getDrawingCache(boolean autoScale) {
        if (mUsePersistentDrawingCache) {

            // When the feature check returns false, the cache is refreshed on every call. When it
            // returns true, the first bitmap is kept until it is recycled.
            if (!LGFeatureConfig.isFEATURE_NOT_UPDATE_WIDGET()) {
                mPersistentDrawingCache = super.getDrawingCache(autoScale);
            } else if (mPersistentDrawingCache == null || mPersistentDrawingCache.isRecycled()){
                mPersistentDrawingCache = super.getDrawingCache(autoScale);
            }

            return mPersistentDrawingCache;
        } else {
            mPersistentDrawingCache = null;
            return super.getDrawingCache(autoScale);
        }
    }

    @Override
    protected View findViewTraversal(int id) {
        // Only this view's own id matches, so id lookups never reach the widget's inner views.
        if (id == getId()) {
            return this;
        }
        return null;
    }

    class CheckForLongPress implements Runnable {

        private int mOriginalWindowAttachCount;

        public void run() {
            // The long press fires only if the view still has a parent, its window has focus, it
            // has not been reattached, and no long press has fired yet. The flag is set only when
            // performLongClick reports it was handled.
            if (mParent != null && hasWindowFocus()
                    && mOriginalWindowAttachCount == getWindowAttachCount() && !mHasPerformedLongPress) {
                if (performLongClick()) mHasPerformedLongPress = true;
            }
        }

        public void rememberWindowAttachCount() {
            mOriginalWindowAttachCount = getWindowAttachCount();
        }
    }

    /**
     * Only stores the flag; the close icon appears or disappears at the next redraw.
     */
    public void setEditmode(boolean editmode) {
        mEditMode = editmode;
    }

    public void setIcon(Drawable icon) {

        mIcon = icon;

    }

}
