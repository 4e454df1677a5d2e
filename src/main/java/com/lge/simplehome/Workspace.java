package com.lge.simplehome;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Scroller;

import com.lge.simplehome.feature.LGFeatureConfig;
import com.lge.simplehome.minicanvas.LGMiniCanvas;
import com.lge.simplehome.textview.LGTextView;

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

    // ---- Pages, scrolling, indicator, wallpaper

    /** Where the page count and the default page are kept. */
    static final String PREFS_PAGES = "workspace_pages";
    static final String PREF_SCREEN_COUNT = "screen_count";
    static final String PREF_DEFAULT_SCREEN = "default_screen";

    private static final int SNAP_VELOCITY = 600;
    private static final int TOUCH_STATE_REST = 0;
    private static final int TOUCH_STATE_SCROLLING = 1;

    private Launcher mLauncher;
    private int mCurrentScreen;
    private int mDefaultScreen;
    private boolean mScrollCircularly;
    private boolean mScrollWallpaper;
    private final Scroller mScroller = new Scroller(getContext());
    private final int mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    private VelocityTracker mVelocityTracker;
    private int mTouchState = TOUCH_STATE_REST;
    private float mDownMotionX;
    private float mLastMotionX;

    private final Runnable mHideIndicator = () -> mLauncher.setIndicatorVisibility(GONE);

    /** Every page as big as the Workspace. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int width = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
        final int height = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            getChildAt(i).measure(width, height);
        }
    }

    /** The pages side by side, one a screen width; a new size keeps the current page in view. */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int width = r - l;
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            getChildAt(i).layout(i * width, 0, (i + 1) * width, b - t);
        }
        if (changed && mScroller.isFinished()) {
            scrollTo(mCurrentScreen * width, 0);
        }
    }

    void setLauncher(Launcher launcher) {
        mLauncher = launcher;
        mDefaultScreen = getContext().getSharedPreferences(PREFS_PAGES, Context.MODE_PRIVATE)
                .getInt(PREF_DEFAULT_SCREEN, 0);
        mCurrentScreen = mDefaultScreen;
    }

    void setScrollCircularly(boolean circularly) {
        mScrollCircularly = circularly;
    }

    void setScrollWallpaper(boolean scroll) {
        mScrollWallpaper = scroll;
        updateWallpaperOffset();
    }

    public void addInScreen(View child, int screen, int x, int y, int spanX, int spanY) {
        final CellLayout group = (CellLayout) getChildAt(screen);
        CellLayout.LayoutParams lp;
        if (child.getLayoutParams() instanceof CellLayout.LayoutParams) {
            lp = (CellLayout.LayoutParams) child.getLayoutParams();
            lp.cellX = x;
            lp.cellY = y;
            lp.cellHSpan = spanX;
            lp.cellVSpan = spanY;
        } else {
            lp = new CellLayout.LayoutParams(x, y, spanX, spanY);
        }
        group.addView(child, lp);
    }

    /** Shows the indicator on the current page; with auto-hide on it goes again a second later. */
    public void displayPageIndicatorForASecond() {
        removeCallbacks(mHideIndicator);
        updatePageIndicator();
        mLauncher.setIndicatorVisibility(VISIBLE);
        if (Launcher.getHomeSettingAutoHideIndicator()) {
            postDelayed(mHideIndicator, 1000);
        }
    }

    public CellLayout getCurrentDropLayout() {
        return (CellLayout) getChildAt(getCurrentScreen());
    }

    public int getCurrentScreen() {
        return mCurrentScreen;
    }

    public void setCurrentScreen(int screen) {
        setCurrentScreenOnly(screen);
        updatePageIndicator();
        updateWallpaperOffset();
    }

    /** Moves to the page at once, without touching the indicator. */
    public void setCurrentScreenOnly(int screen) {
        if (!mScroller.isFinished()) {
            mScroller.abortAnimation();
        }
        mCurrentScreen = Math.max(0, Math.min(screen, getChildCount() - 1));
        scrollTo(mCurrentScreen * getWidth(), 0);
        invalidate();
    }

    /** Scrolls to the page; getCurrentScreen() names it from the start of the scroll. */
    public void snapToScreen(int screen) {
        mCurrentScreen = Math.max(0, Math.min(screen, getChildCount() - 1));
        final int delta = mCurrentScreen * getWidth() - getScrollX();
        mScroller.startScroll(getScrollX(), 0, delta, 0, Math.min(Math.abs(delta), 600));
        invalidate();
        displayPageIndicatorForASecond();
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            postInvalidate();
        }
    }

    /**
     * The wallpaper view, drawn before the pages, takes offsets only once it has been drawn: each
     * draw of the pages hands it the offset again (it redraws only when the offset changed).
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        updateWallpaperOffset();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        updateWallpaperOffset();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            mDownMotionX = ev.getX();
            mLastMotionX = mDownMotionX;
            mTouchState = mScroller.isFinished() ? TOUCH_STATE_REST : TOUCH_STATE_SCROLLING;
            break;
        case MotionEvent.ACTION_MOVE:
            if (Math.abs(ev.getX() - mDownMotionX) > mTouchSlop) {
                mTouchState = TOUCH_STATE_SCROLLING;
                mLastMotionX = ev.getX();
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            mTouchState = TOUCH_STATE_REST;
            break;
        }
        return mTouchState == TOUCH_STATE_SCROLLING;
    }

    /** The pages follow the finger; a fling or a third of a page moves one page. */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
        final float x = ev.getX();
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            if (!mScroller.isFinished()) {
                mScroller.abortAnimation();
            }
            mDownMotionX = x;
            mLastMotionX = x;
            break;
        case MotionEvent.ACTION_MOVE:
            if (mTouchState != TOUCH_STATE_SCROLLING && Math.abs(x - mDownMotionX) > mTouchSlop) {
                mTouchState = TOUCH_STATE_SCROLLING;
            }
            if (mTouchState == TOUCH_STATE_SCROLLING) {
                final int maxScroll = Math.max(0, (getChildCount() - 1) * getWidth());
                final int newX = (int) (getScrollX() + mLastMotionX - x);
                scrollTo(Math.max(0, Math.min(newX, maxScroll)), 0);
                mLastMotionX = x;
            }
            break;
        case MotionEvent.ACTION_UP:
            if (mTouchState == TOUCH_STATE_SCROLLING) {
                mVelocityTracker.computeCurrentVelocity(1000);
                final float velocityX = mVelocityTracker.getXVelocity();
                final float moved = x - mDownMotionX;
                int whichScreen = mCurrentScreen;
                if (velocityX > SNAP_VELOCITY || moved > getWidth() / 3) {
                    whichScreen--;
                } else if (velocityX < -SNAP_VELOCITY || moved < -getWidth() / 3) {
                    whichScreen++;
                }
                final int last = getChildCount() - 1;
                if (whichScreen < 0) {
                    whichScreen = mScrollCircularly ? last : 0;
                } else if (whichScreen > last) {
                    whichScreen = mScrollCircularly ? 0 : last;
                }
                snapToScreen(whichScreen);
            }
            // fall through
        case MotionEvent.ACTION_CANCEL:
            mTouchState = TOUCH_STATE_REST;
            mVelocityTracker.recycle();
            mVelocityTracker = null;
            break;
        }
        return true;
    }

    public int getDefaultScreen() {
        return mDefaultScreen;
    }

    public void setDefaultScreen(int screen) {
        mDefaultScreen = screen;
        getContext().getSharedPreferences(PREFS_PAGES, Context.MODE_PRIVATE).edit()
                .putInt(PREF_DEFAULT_SCREEN, screen).apply();
    }

    /** The wallpaper follows the pages when "scroll wallpaper" is on, else stays centred. */
    public void updateWallpaperOffset() {
        if (mLauncher == null || mLauncher.mWallpaperView == null) {
            return;
        }
        final int pages = getChildCount() - 1;
        float position = 0.5f;
        float span = 0;
        if (mScrollWallpaper && pages > 0 && getWidth() > 0) {
            position = Math.max(0, Math.min(1, (float) getScrollX() / (pages * getWidth())));
            span = 1.0f / pages;
        }
        mLauncher.mWallpaperView.setWallpaperOffsets(position, span);
    }

    /** The open folder: Launcher.openFolder puts it into the DragLayer, this page view's parent. */
    public UserFolder getOpenFolder() {
        ViewGroup dragLayer = (ViewGroup) getParent();
        if (dragLayer != null) {
            for (int i = 0; i < dragLayer.getChildCount(); i++) {
                View child = dragLayer.getChildAt(i);
                if (child instanceof UserFolder) {
                    return (UserFolder) child;
                }
            }
        }
        return null;
    }

    /** Appends an empty page, up to LGFeatureConfig.MAX_SCREEN_COUNT, and stores the count. */
    public void addScreen() {
        if (getChildCount() >= LGFeatureConfig.MAX_SCREEN_COUNT) {
            return;
        }
        LayoutInflater.from(getContext()).inflate(R.layout.workspace_screen, this, true);
        saveScreenCount();
    }

    void saveScreenCount() {
        getContext().getSharedPreferences(PREFS_PAGES, Context.MODE_PRIVATE).edit()
                .putInt(PREF_SCREEN_COUNT, getChildCount()).apply();
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        updatePageIndicator();
    }

    @Override
    public void onViewRemoved(View child) {
        super.onViewRemoved(child);
        updatePageIndicator();
    }

    /** One lg_indicator_dot a page, the current one selected. */
    private void updatePageIndicator() {
        if (mLauncher == null || mLauncher.mIndicator == null) {
            return;
        }
        final ViewGroup dots = (ViewGroup) mLauncher.mIndicator.findViewById(R.id.lg_indicator_dots);
        final int count = getChildCount();
        while (dots.getChildCount() < count) {
            LayoutInflater.from(getContext()).inflate(R.layout.lg_indicator_dot, dots, true);
        }
        while (dots.getChildCount() > count) {
            dots.removeViewAt(dots.getChildCount() - 1);
        }
        for (int i = 0; i < count; i++) {
            ((ImageView) dots.getChildAt(i)).setImageResource(
                    i == mCurrentScreen ? R.drawable.lg_indicator_dot_sel : R.drawable.lg_indicator_dot_nor);
        }
    }

    // ---- Drag: the Workspace as drag source, drop target and drag scroller

    private DragController mDragController;
    /** The page item being dragged while this Workspace is the source, else null. */
    private CellLayout.CellInfo mDragInfo;
    private final int[] mTargetCell = new int[2];
    /** The page icon that shows the folder effect under the drag, else null. */
    private View mDragOverView;

    /** A long press on a page item enters edit mode and drags it (not while the app box is up). */
    private final View.OnLongClickListener mLongClickListener = new View.OnLongClickListener() {
        public boolean onLongClick(View v) {
            if (LGFeatureConfig.isFEATURE_USE_APPBOX() && mLauncher.mAppbox.getAppBoxVisibility() == VISIBLE) {
                return false;
            }
            mLauncher.onLongClickFroEditMode(v);
            CellLayout.LayoutParams lp = (CellLayout.LayoutParams) v.getLayoutParams();
            CellLayout.CellInfo info = new CellLayout.CellInfo();
            info.cell = v;
            info.cellX = lp.cellX;
            info.cellY = lp.cellY;
            info.spanX = lp.cellHSpan;
            info.spanY = lp.cellVSpan;
            info.screen = indexOfChild((View) v.getParent());
            info.valid = true;
            mDragInfo = info;
            mDragController.startDrag(v, Workspace.this, v.getTag(), 0);
            // The item keeps its cell, unseen, until the drop decides where it goes.
            v.setVisibility(INVISIBLE);
            return true;
        }
    };

    /** Every view put on a page (shortcut, folder, widget) gets the long press. */
    private final OnHierarchyChangeListener mPageListener = new OnHierarchyChangeListener() {
        public void onChildViewAdded(View page, View child) {
            child.setOnLongClickListener(mLongClickListener);
        }

        public void onChildViewRemoved(View page, View child) {
        }
    };

    @Override
    public void setDragController(DragController dragController) {
        mDragController = dragController;
        setOnHierarchyChangeListener(new OnHierarchyChangeListener() {
            public void onChildViewAdded(View parent, View page) {
                ((ViewGroup) page).setOnHierarchyChangeListener(mPageListener);
            }

            public void onChildViewRemoved(View parent, View page) {
            }
        });
    }

    /** An item from the dock or a folder (the mini canvas's pick) goes to a free cell of layout. */
    public void addInCurrentScreen(Object dragInfo, CellLayout layout) {
        onDropExternal(-1, -1, dragInfo, layout);
    }

    /** Nothing is cached: each drop reads the cells of the page afresh. */
    public void clearVacantCache() {
    }

    /** The dragged page item goes to the first free cell of layout. */
    public void onDropInternal(CellLayout.CellInfo cellInfo, CellLayout layout) {
        if (layout.findEmptySingleCell(mTargetCell)) {
            moveCell(cellInfo.cell, layout, mTargetCell[0], mTargetCell[1]);
        }
    }

    /**
     * An item from the dock or a folder becomes a view of layout, in the cell under x, y (this
     * Workspace's coordinates), or with x, y of -1 in the first free cell; it is stored there.
     */
    public void onDropExternal(int x, int y, Object dragInfo, CellLayout layout) {
        final int[] xy = mTargetCell;
        if (x < 0 || y < 0) {
            if (!layout.findEmptySingleCell(xy)) {
                return;
            }
        } else {
            pointToCell(layout, x, y, xy);
        }
        ItemInfo info = (ItemInfo) dragInfo;
        if (info instanceof ApplicationInfo) {
            info = ((ApplicationInfo) info).makeShortcut();
        }
        final int screen = indexOfChild(layout);
        View view;
        if (info instanceof FolderInfo) {
            view = FolderIcon.fromXml(R.layout.folder_icon, mLauncher, layout, (FolderInfo) info);
        } else {
            view = mLauncher.createShortcut((ShortcutInfo) info);
        }
        addInScreen(view, screen, xy[0], xy[1], 1, 1);
        LauncherModel.addOrMoveItemInDatabase(getContext(), info, LauncherModel.CONTAINER_DESKTOP, screen, xy[0],
                xy[1]);
    }

    @Override
    public boolean acceptDrop(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView,
            Object dragInfo) {
        return true;
    }

    @Override
    public Rect estimateDropLocation(DragSource source, int x, int y, int xOffset, int yOffset,
            DragView dragView, Object dragInfo, Rect recycle) {
        return null;
    }

    /**
     * On the middle of a shortcut an app or shortcut makes a folder of the two, on the middle of
     * a folder it goes in and a page folder merges into it; back on its own cell the icon-change
     * badge shows; else it goes to the cell under the finger, or when that is taken to the first
     * free cell of the page, or when the page is full the mini canvas picks a page with room.
     */
    @Override
    public void onDrop(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView,
            Object dragInfo) {
        final CellLayout layout = getCurrentDropLayout();
        final int screen = indexOfChild(layout);
        final View cell = (source == this) ? mDragInfo.cell : null;
        final ItemInfo info = (ItemInfo) dragInfo;
        final int[] xy = mTargetCell;
        final View under = getFolderTarget(layout, x, y, dragInfo, cell);
        pointToCell(layout, x, y, xy);

        if (cell instanceof FolderIcon && under != null) {
            ((FolderIcon) under).combineFolder((FolderIcon) cell);
            removeDragged(cell);
            return;
        } else if (under != null) {
            final ShortcutInfo item = (info instanceof ApplicationInfo) ? ((ApplicationInfo) info).makeShortcut()
                    : (ShortcutInfo) info;
            if (under instanceof FolderIcon) {
                removeDragged(cell);
                ((FolderIcon) under).addItem(item);
                return;
            } else {
                layout.removeView(under);
                removeDragged(cell);
                final FolderIcon folder = mLauncher.addFolder(screen, xy[0], xy[1]);
                folder.addItem((ShortcutInfo) under.getTag());
                folder.addItem(item);
                return;
            }
        }

        if (cell != null && cell.getParent() == layout && mDragInfo.cellX == xy[0] && mDragInfo.cellY == xy[1]) {
            if (LGFeatureConfig.isFEATURE_USE_ICON_CHANGE() && cell instanceof LGTextView) {
                ((LGTextView) cell).setIconBadgeVisible(true, 3000);
            }
            return;
        }

        if (isVacant(layout, cell, xy[0], xy[1], info.spanX, info.spanY)) {
            if (cell != null) {
                moveCell(cell, layout, xy[0], xy[1]);
            } else {
                onDropExternal(x, y, dragInfo, layout);
            }
        } else if (cell != null && (cell.getParent() == layout || info.spanX * info.spanY > 1)) {
            // Taken: the item stays where it was.
        } else if (layout.findEmptySingleCell(xy)) {
            if (cell != null) {
                onDropInternal(mDragInfo, layout);
            } else {
                onDropExternal(-1, -1, dragInfo, layout);
            }
        } else {
            final boolean[] hasSpace = new boolean[getChildCount()];
            for (int i = 0; i < hasSpace.length; i++) {
                hasSpace[i] = ((CellLayout) getChildAt(i)).findEmptySingleCell(xy);
            }
            mLauncher.mMiniCanvas.showMiniCanvas(false, (cell != null) ? mDragInfo : null, dragInfo, hasSpace,
                    true);
        }
    }

    @Override
    public void onDragEnter(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView,
            Object dragInfo, boolean startDrag) {
    }

    /** The page icon that a drop here would make a folder with or go into shows the folder effect. */
    @Override
    public void onDragOver(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView,
            Object dragInfo) {
        setDragOverView(getFolderTarget(getCurrentDropLayout(), x, y, dragInfo,
                (source == this) ? mDragInfo.cell : null), dragView);
    }

    @Override
    public void onDragExit(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView,
            Object dragInfo, boolean isDrop) {
        setDragOverView(null, dragView);
    }

    /** The folder effect moves from the last hovered page icon to view (none for null), as in the dock. */
    private void setDragOverView(View view, DragView dragView) {
        if (view != mDragOverView) {
            if (mDragOverView != null) {
                ((LGTextView) mDragOverView).setDrawFolderBG(dragView, false);
            }
            if (view != null) {
                ((LGTextView) view).setDrawFolderBG(dragView, true);
            }
            mDragOverView = view;
        }
    }

    /** Taken by the dock or a folder, the page view goes; else it shows again where it is. */
    @Override
    public void onDropCompleted(View target, Object dragObject, boolean success) {
        final View cell = mDragInfo.cell;
        if (success && target != this) {
            removeDragged(cell);
        } else {
            cell.setVisibility(VISIBLE);
        }
        mDragInfo = null;
    }

    /** The DragController ends every drag with onDropCompleted, which puts the item back. */
    @Override
    public void onDropCanceled() {
    }

    @Override
    public void scrollLeft() {
        snapToScreen(mCurrentScreen - 1);
    }

    @Override
    public void scrollRight() {
        snapToScreen(mCurrentScreen + 1);
    }

    @Override
    public boolean isFirstScreen() {
        return getCurrentScreen() == 0;
    }

    @Override
    public boolean isLastScreen() {
        return getCurrentScreen() == getChildCount() - 1;
    }

    /** Moves a page view to the cell of layout and stores it there. */
    private void moveCell(View cell, CellLayout layout, int cellX, int cellY) {
        final ItemInfo info = (ItemInfo) cell.getTag();
        final int screen = indexOfChild(layout);
        removeDragged(cell);
        addInScreen(cell, screen, cellX, cellY, info.spanX, info.spanY);
        cell.setVisibility(VISIBLE);
        LauncherModel.moveItemInDatabase(getContext(), info, LauncherModel.CONTAINER_DESKTOP, screen, cellX, cellY);
    }

    private void removeDragged(View cell) {
        if (cell != null && cell.getParent() != null) {
            ((ViewGroup) cell.getParent()).removeView(cell);
        }
    }

    /** The cell of layout under x, y of this Workspace. */
    private void pointToCell(CellLayout layout, int x, int y, int[] cellXY) {
        final int cx = x + getScrollX() - layout.getLeft() - layout.mXStartPadding;
        final int cy = y + getScrollY() - layout.getTop() - layout.mYStartPadding;
        cellXY[0] = Math.max(0, Math.min(cx / layout.mCellWidth, layout.mCountX - 1));
        cellXY[1] = Math.max(0, Math.min(cy / layout.mCellHeight, layout.mCountY - 1));
    }

    /** Whether x, y lies in the middle half (both ways) of its cell: a drop there is onto the icon. */
    private boolean isOverMiddle(CellLayout layout, int x, int y) {
        final int cx = (x + getScrollX() - layout.getLeft() - layout.mXStartPadding) % layout.mCellWidth;
        final int cy = (y + getScrollY() - layout.getTop() - layout.mYStartPadding) % layout.mCellHeight;
        return cx > layout.mCellWidth / 4 && cx < layout.mCellWidth * 3 / 4 && cy > layout.mCellHeight / 4
                && cy < layout.mCellHeight * 3 / 4;
    }

    /**
     * The page icon under x, y (this Workspace's coordinates) that a drop there joins with: on
     * the middle of a shortcut or folder for an app or shortcut, of a folder for a dragged page
     * folder; else null. cell: the dragged page view, left out.
     */
    private View getFolderTarget(CellLayout layout, int x, int y, Object dragInfo, View cell) {
        if (!isOverMiddle(layout, x, y)) {
            return null;
        }
        final int[] xy = new int[2];
        pointToCell(layout, x, y, xy);
        final View under = getChildAtCell(layout, xy[0], xy[1], cell);
        final boolean item = (dragInfo instanceof ShortcutInfo) || (dragInfo instanceof ApplicationInfo);
        if ((under instanceof FolderIcon) ? (item || cell instanceof FolderIcon)
                : (item && under != null && under.getTag() instanceof ShortcutInfo)) {
            return under;
        }
        return null;
    }

    /** The view of layout that covers the cell, leaving out ignore. */
    private View getChildAtCell(CellLayout layout, int cellX, int cellY, View ignore) {
        for (int i = 0; i < layout.getChildCount(); i++) {
            View child = layout.getChildAt(i);
            CellLayout.LayoutParams lp = (CellLayout.LayoutParams) child.getLayoutParams();
            if (child != ignore && cellX >= lp.cellX && cellX < lp.cellX + lp.cellHSpan && cellY >= lp.cellY
                    && cellY < lp.cellY + lp.cellVSpan) {
                return child;
            }
        }
        return null;
    }

    /** Whether spanX by spanY cells from cellX, cellY are inside layout and free, leaving out ignore. */
    private boolean isVacant(CellLayout layout, View ignore, int cellX, int cellY, int spanX, int spanY) {
        return layout.isVacant(layout.getOccupiedCells(ignore), cellX, cellY, spanX, spanY);
    }


    // ---- The page editor

    /** Where the page editor is, as getMiniCanvasState() tells it. */
    private static final int MINICANVAS_STATE_CLOSED = 0;
    private static final int MINICANVAS_STATE_MOVING = 1;
    public static final int MINICANVAS_STATE_SHOWN = 2;

    /**
     * Takes the page out (the editor offers this for empty pages only): the stored items of the
     * pages after it move one page down, and the page count is stored.
     */
    public void removeScreen(int screen) {
        for (int i = screen; i < getChildCount() - 1; i++) {
            LauncherModel.swap(getContext(), i, i + 1);
        }
        removeViewAt(screen);
        updateItemScreens(screen, getChildCount() - 1);
        saveScreenCount();
    }

    /**
     * Moves the page at from to to, the pages between one step towards from; their stored items
     * follow, so the order survives a restart.
     */
    public void shiftScreen(int from, int to) {
        final int step = from < to ? 1 : -1;
        for (int i = from; i != to; i += step) {
            swapCellChild(i, i + step);
            LauncherModel.swap(getContext(), i, i + step);
        }
    }

    /** The two page views change places; the database is the caller's (LauncherModel.swap). */
    public void swapCellChild(int screenA, int screenB) {
        if (screenA == screenB) {
            return;
        }
        final int low = Math.min(screenA, screenB);
        final int high = Math.max(screenA, screenB);
        final View lowPage = getChildAt(low);
        final View highPage = getChildAt(high);
        removeViewAt(high);
        removeViewAt(low);
        addView(highPage, low);
        addView(lowPage, high);
        updateItemScreens(low, high);
    }

    /** The items of the pages first..last carry their page's index. */
    private void updateItemScreens(int first, int last) {
        for (int screen = first; screen <= last; screen++) {
            final CellLayout page = (CellLayout) getChildAt(screen);
            for (int i = 0; i < page.getChildCount(); i++) {
                final Object tag = page.getChildAt(i).getTag();
                if (tag instanceof ItemInfo) {
                    ((ItemInfo) tag).screen = screen;
                }
            }
        }
    }

    /** 0: the editor is closed; 1: it opens or closes; 2: it is shown and takes taps. */
    public int getMiniCanvasState() {
        final View miniCanvas = mLauncher != null ? mLauncher.mMiniCanvas : null;
        if (miniCanvas == null || !miniCanvas.isShown()) {
            return MINICANVAS_STATE_CLOSED;
        }
        return LGMiniCanvas.isMoving() ? MINICANVAS_STATE_MOVING
                : MINICANVAS_STATE_SHOWN;
    }

    /** What sits around the pages, the dock and the page indicator, leaves (hide) or comes back. */
    public void hideAll(boolean hide, boolean animate) {
        mLauncher.hideDock(hide, animate);
        if (hide) {
            mLauncher.setIndicatorVisibility(GONE);
        } else {
            displayPageIndicatorForASecond();
        }
    }

    /** The pages drawn at thumbnail size (scale) or at full size again. */
    public void scaleCanvas(boolean scale) {
        final float factor = scale ? CellLayout.THUMB_SCALE : 1.0f;
        setScaleX(factor);
        setScaleY(factor);
    }
}
