/*
 * Shows an open folder's shortcuts in a grid (mContent) and lets the user drag them within the
 * folder, into it and out of it. bind() fills the grid from a FolderInfo and registers this view
 * as its listener, so onAdd and onRemove keep the views matched to the model. During a drag,
 * onDragOver tracks the cell under the pointer and restarts a short timer whose finish calls
 * realTimeReorder() to slide the views toward the pointer. onDrop and onDropCompleted then refresh
 * the icon preview and the stored cells. setupContentForNumItems() sizes the grid for an item
 * count and places the panel near the folder icon, and when one or no items remain the folder is
 * replaced by its last shortcut on the workspace or the dock. The drag methods share mEmptyCell,
 * mTargetCell and mCurrentDragInfo, and mItemsInvalidated marks the cached reading-order list as
 * stale.
 */
package com.lge.simplehome;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lge.simplehome.dock.LGDockItem;
import com.lge.simplehome.feature.LGFeatureConfig;
import com.lge.simplehome.iconbadge.LGIconBadgeManager;
import com.lge.simplehome.textview.LGTextView;
import com.lge.simplehome.theme.LGThemeChange;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Acts as both drag source and drop target. A drag started on one of its items finishes either in
 * onDrop here, or in onDropCompleted, where success says whether some target accepted the item.
 */
public class UserFolder extends LinearLayout implements View.OnClickListener, View.OnLongClickListener, DragSource,
        DropTarget, FolderInfo.FolderListener {
    private static final String TAG = "Launcher.UserFolder";
    protected Launcher mLauncher;
    protected DragController mDragController;
    /**
     * The model whose contents these views mirror; it is set only by bind(), and most methods
     * dereference it, so bind() has to run before them.
     */
    protected FolderInfo mInfo;

    public FolderLayout mContent;
    private TextView mFolderName;
    private TextView mFolderNumber;
    /**
     * Either a FolderIcon on the workspace or a dock item; every branch tests for FolderIcon and
     * casts anything else to the dock item type.
     */
    public View mFolderIcon;
    private Button mFolderSetting;
    /**
     * Natural heights of the title row and the count label, measured in onFinishInflate; drag y
     * values have these subtracted to turn panel coordinates into grid coordinates.
     */
    private int mFolderNameHeight;
    private int mFolderNumberHeight;
    private int mFolderNameWidth;
    /**
     * The cell the dragged item has left vacant; (-1, -1), set in onOpen, means no cell has been
     * chosen yet. realTimeReorder moves it as views shift.
     */
    private int[] mEmptyCell = new int[2];
    private int[] mTargetCell = new int[2];
    /**
     * Last target cell handled by onDragOver, so the reorder timer restarts only when the pointer
     * enters a different cell.
     */
    private int[] mPreviousTargetCell = new int[2];
    /**
     * Cell of the dragged shortcut as recorded in onDragEnter; onDrop compares against it to
     * decide where to show the badge.
     */
    private int[] mSourceCell = new int[2];
    private final LayoutInflater mInflater;

    /**
     * True when mItemsInReadingOrder no longer matches the grid; set after every change to the
     * child views and cleared only when that list is rebuilt.
     */
    private boolean mItemsInvalidated;
    private final IconCache mIconCache;
    private ArrayList<View> mItemsInReadingOrder;
    /**
     * When true, onAdd marks the cache stale but does not create a view; onDropCompleted is the
     * only place here that sets it.
     */
    private boolean mSuppressOnAdd;

    /**
     * The item being dragged. It is skipped by onRemove, is placed in mEmptyCell by
     * createAndAddShortcut, and is left out of the reading order when false is passed.
     */
    private ShortcutInfo mCurrentDragInfo;
    private LinearLayout mFolderText;


    public long mStartTime;
    private final long mStopTimeInFuture = 100;
    /**
     * One 100 ms countdown with a 100 ms tick. Because every cell change cancels and restarts it,
     * the grid reorders only after the pointer has rested on one cell for that long.
     */
    private CountDownTimer mReorderTimer = new CountDownTimer(mStopTimeInFuture, 100) {
        @Override
        public void onFinish() {
            realTimeReorder(mEmptyCell, mTargetCell);
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }
    };
    /**
     * Duration in milliseconds of the fade or shrink that draw() applies.
     */
    private final int OPENINGTIME = 300;
    private final boolean FOLDERANIMATION = false;

    private int mDisplayWidth;
    private int mDisplayHeight;
    private float mDisplayRatio;
    /**
     * Set only in landscape when height/width is below 0.75 or above 1.25, and it selects the
     * wider grid table in setupContentDimension.
     */
    private boolean mHorizontalMode;
    /**
     * In portrait the dock occupies height and the indicator is counted, while in landscape the
     * dock occupies width; centerAboutIcon subtracts these from the usable area.
     */
    private int mDockWidth;
    private int mXoffset;
    private int mDockHeight;
    private int mIndicatorHeight;

    /**
     * Both are null unless their feature flag is on, so every use checks the flag or the reference
     * first.
     */
    private LGIconBadgeManager mLGIconBadgeManager = null;
    private LGThemeChange mLGThemeChange = null;

    /**
     * The context is cast to Launcher, so it can only be inflated from a Launcher activity.
     */
    public UserFolder(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (LGFeatureConfig.isFEATURE_USE_THEME()) {
            mLGThemeChange = LGThemeChange.getInstance(context);
        }
        if (LGFeatureConfig.isFEATURE_USE_ICON_CHANGE()) {
            mLGIconBadgeManager = LGIconBadgeManager.getInstance(context);
        }
        mInflater = LayoutInflater.from(context);
        LauncherApplication app = (LauncherApplication) context.getApplicationContext();
        mIconCache = app.getIconCache();
        mItemsInReadingOrder = new ArrayList<View>();

        mLauncher = (Launcher) context;
        WindowManager mWm = mLauncher.getWindowManager();
        Display display = mWm.getDefaultDisplay();
        mDisplayWidth = display.getWidth();
        mDisplayHeight = display.getHeight();
        // Example: a 800x480 landscape display gives 480/800 = 0.6, which is below 0.75, so
        // horizontal mode is on; 1024x768 gives 0.75, which is not below 0.75, so it stays off.
        mDisplayRatio = (float) mDisplayHeight / (float) mDisplayWidth;
        if (!Launcher.isPortraitMode() && (mDisplayRatio < 0.75 || mDisplayRatio > 1.25)) {
            mHorizontalMode = true;
        } else {
            mHorizontalMode = false;
        }

        Resources r = getResources();
        // Exactly one of dock width and dock height is non-zero, depending on orientation; the
        // indicator height applies only in portrait.
        mDockWidth = Launcher.isPortraitMode() ? 0 : r.getDimensionPixelSize((R.dimen.lg_dockmenu_height));
        mXoffset = r.getDimensionPixelSize((R.dimen.folder_xoffset));
        mDockWidth = Launcher.isPortraitMode() ? 0 : r.getDimensionPixelSize((R.dimen.lg_dockmenu_height));
        mDockHeight = Launcher.isPortraitMode() ? r.getDimensionPixelSize((R.dimen.lg_dockmenu_height)) : 0;
        mIndicatorHeight = Launcher.isPortraitMode() ? r.getDimensionPixelSize((R.dimen.lg_indicator_height)) : 0;
    }

    /**
     * Inflated with no parent, so it has no layout params until setupContentForNumItems creates
     * DragLayer params.
     */
    public static UserFolder fromXml(Context context) {
        return (UserFolder) LayoutInflater.from(context).inflate(R.layout.user_folder, null);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mContent = (FolderLayout) findViewById(R.id.folder_content);
        mContent.setUserFolder(this);

        mFolderText = (LinearLayout) findViewById(R.id.folder_title);
        mFolderText.measure(0, 0);
        mFolderName = (TextView) findViewById(R.id.folder_name);
        mFolderName.measure(0, 0);
        // DOWN and CANCEL are consumed so that the UP of the same gesture is delivered; only UP
        // opens the rename dialog, and any other action is passed on.
        mFolderName.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean result = true;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_CANCEL:
                        break;
                    case MotionEvent.ACTION_UP:
                        startEditingFolderName();
                        break;
                    default:
                        result = false;
                        break;
                }
                return result;
            }
        });

        // Same touch pattern as the name: releasing on the button opens the sorting dialog.
        mFolderSetting = (Button) findViewById(R.id.folder_setting);
        mFolderSetting.measure(0, 0);
        mFolderSetting.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean result = true;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_CANCEL:
                        break;
                    case MotionEvent.ACTION_UP:
                        createFolderSortingDialog();
                        break;
                    default:
                        result = false;
                        break;
                }
                return result;
            }
        });

        // Taken from the whole title row rather than the name view, so the offset covers the
        // setting button as well.
        mFolderNameHeight = mFolderText.getMeasuredHeight();
        mFolderName.setCursorVisible(false);
        mFolderName.setSelectAllOnFocus(true);

        mFolderNumber = (TextView) findViewById(R.id.folder_number);
        mFolderNumber.measure(0, 0);
        mFolderNumberHeight = mFolderNumber.getMeasuredHeight();
    }

    @Override
    public void onClick(View v) {
        mLauncher.onClick(v);
    }

    /**
     * Builds a titleless confirmation dialog. OK sets folderSorting on the model and then closes
     * and reopens the folder; the flag is read and cleared by the next getItemsInReadingOrder()
     * call, which sorts the items by title. Cancel only dismisses.
     */
    public void createFolderSortingDialog() {
        final Dialog dialog = new Dialog(mLauncher);
        View folder_sorting_diaglog = View.inflate(mLauncher, R.layout.folder_sorting_dialog, null);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        Button oka_btn = (Button) folder_sorting_diaglog.findViewById(R.id.folder_sorting_ok_btn);
        oka_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                if (mInfo != null) {
                    mInfo.folderSorting = true;
                }
                mLauncher.closeFolder();
                mLauncher.openFolder(mFolderIcon);

            }
        });

        Button cancelBtn = (Button) folder_sorting_diaglog.findViewById(R.id.folder_sorting_cancel_btn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.setContentView(folder_sorting_diaglog);
        dialog.show();

    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }

    @Override
    public boolean onLongClick(View v) {
        boolean result = false;
        if (v.isInTouchMode()) {
            if (LGFeatureConfig.isFEATURE_USE_APPBOX()) {
                if (mLauncher.mAppbox.getAppBoxVisibility() == View.VISIBLE) {
                    return result;
                }
            }
            mLauncher.onLongClickFroEditMode(v);
            ShortcutInfo info = (ShortcutInfo)v.getTag();
            mEmptyCell[0] = info.cellX;
            mEmptyCell[1] = info.cellY;
            mDragController.startDrag(v, this, info, 1);
            mCurrentDragInfo = info;
            mContent.removeView(v);
            mInfo.remove(mCurrentDragInfo);
            result = true;
        }
        return result;
    }

    /**
     * Unlike removeItemInFolder, this never collapses the folder when one item is left; it only
     * resizes the grid and re-lays out the remaining items.
     */
    public void removeView(View v) {
        ShortcutInfo info = (ShortcutInfo) v.getTag();
        mContent.removeView(v);
        mInfo.remove(info);
        setupContentForNumItems(getItemCount());
    }

    @Override
    public boolean acceptDrop(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView,
            Object dragInfo) {
        final ItemInfo item = (ItemInfo) dragInfo;
        final int itemType = item.getItemType();
        return itemType == 0 || itemType == 1;
    }

    @Override
    public Rect estimateDropLocation(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView,
           Object dragInfo, Rect recycle) {
        // Returns no estimate, so no drop outline is computed for this target.
        return null;
    }

    @Override
    public void onDrop(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo) {
        ShortcutInfo item;
        if (dragInfo instanceof ApplicationInfo) {
            item = ((ApplicationInfo) dragInfo).makeShortcut();
        } else {
            item = (ShortcutInfo) dragInfo;
        }
        mReorderTimer.cancel();
        mInfo.add(item);
        mItemsInvalidated = true;
        if (mFolderIcon instanceof FolderIcon) {
            ((FolderIcon) mFolderIcon).setFolderContents(getItemsInReadingOrder());
        } else {
            ((LGDockItem) mFolderIcon).setFolderContents(getItemsInReadingOrder());
        }
        mFolderNumber.setText(Integer.toString(getItemCount()));
        updateItemLocationsInDatabase();
        mLauncher.setNotCloseFolderState(false);
        //Added for icon change (IconBadge) Begin
        if (LGFeatureConfig.isFEATURE_USE_ICON_CHANGE() && (mLGIconBadgeManager != null)) {
            if (dragInfo instanceof ShortcutInfo) {
                ShortcutInfo mDragInfo = (ShortcutInfo) dragInfo;
                // The drop point is mapped to a cell again for the badge. If the dropped item's
                // cell still equals the one recorded on enter, the badge on the currently tracked
                // view is hidden and shown for 3000 ms on the view at the drop cell; otherwise it
                // is only hidden.
                mContent.pointToCellExactForScroll(x, y - mFolderNameHeight
                        - mFolderNumberHeight, mTargetCell);
                if ((mDragInfo.cellX == mSourceCell[0])
                        && (mDragInfo.cellY == mSourceCell[1])) {
                    LGTextView view = mLGIconBadgeManager
                            .getCurrentLGTextView();
                    if (view != null) {
                        view.setIconBadgeVisible(false, 0);
                    }
                    LGTextView tv = null;
                    int childcount = mContent.getChildCount();
                    for (int i = 0; i < childcount; i++) {
                        View v = mContent.getChildAt(i);
                        if (v instanceof LGTextView) {
                            int cellx = ((ShortcutInfo) v.getTag()).cellX;
                            int celly = ((ShortcutInfo) v.getTag()).cellY;
                            if (cellx == mTargetCell[0] && celly == mTargetCell[1]) {
                                tv = (LGTextView) v;
                            }
                        }
                    }
                    if (mLGIconBadgeManager != null && tv != null) {
                        tv.setIconBadgeVisible(true, 3000);
                    }
                    return;
                } else {
                    LGTextView view = mLGIconBadgeManager
                            .getCurrentLGTextView();
                    if (view != null) {
                        view.setIconBadgeVisible(false, 0);
                    }
                }
            }
        }
        //Added for icon change (IconBadge) End

    }

    @Override
    public void onDragEnter(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView,
            Object dragInfo, boolean moveMode) {
        // Resetting to (-1, -1) makes the first onDragOver count as a cell change, so the reorder
        // timer always starts once.
        mPreviousTargetCell[0] = -1;
        mPreviousTargetCell[1] = -1;
       //Added for icon change (IconBadge) Begin
        if (LGFeatureConfig.isFEATURE_USE_ICON_CHANGE()) {
            if (dragInfo instanceof ShortcutInfo) {
                ShortcutInfo mDragInfo = (ShortcutInfo) dragInfo;
                mSourceCell[0] = mDragInfo.cellX;
                mSourceCell[1] = mDragInfo.cellY;
            }
        }
        //Added for icon change (IconBadge) End
    }

    @Override
    public void onDragOver(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo) {
        if ((!mContent.doScroll(y - mFolderNameHeight
                - mFolderNumberHeight) || !showScrollBar())) {
            mContent.pointToCellExactForScroll(x, y - mFolderNameHeight - mFolderNumberHeight, mTargetCell);
            if ((mTargetCell[0] != mPreviousTargetCell[0])
                    || (mTargetCell[1] != mPreviousTargetCell[1])) {
                mPreviousTargetCell[0] = mTargetCell[0];
                mPreviousTargetCell[1] = mTargetCell[1];
                if (mEmptyCell[0] == -1 && mEmptyCell[1] == -1) {
                    int num = mContent.getChildCount();
                    if (num < 4) {
                        mEmptyCell[0] = num % 2;
                        mEmptyCell[1] = num / 2;
                    } else if (num < 9) {
                        mEmptyCell[0] = num % 3;
                        mEmptyCell[1] = num / 3;
                    } else {
                        mEmptyCell[0] = num % 4;
                        mEmptyCell[1] = num / 4;
                    }
                    // An application dragged in becomes a shortcut only in onDrop.
                    if (dragInfo instanceof ShortcutInfo) {
                        mCurrentDragInfo = (ShortcutInfo) dragInfo;
                    }
                }
                mReorderTimer.cancel();
                mReorderTimer.start();
            }
        }
    }

    @Override
    public void onDragExit(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo, boolean isDrop) {
        mContent.stopScrollWhenDragging();
    }


    @Override
    public void onDropCompleted(View target, Object dragInfo, boolean success) {
        mReorderTimer.cancel();
        mSuppressOnAdd = false;
        mCurrentDragInfo = null;
        if (success) {
            replaceFolderWithFinalItem();
        } else {
            mInfo.add((ShortcutInfo) dragInfo);
            mItemsInvalidated = true;
            if (mFolderIcon instanceof FolderIcon) {
                ((FolderIcon) mFolderIcon).setFolderContents(getItemsInReadingOrder());
            } else {
                ((LGDockItem) mFolderIcon).setFolderContents(getItemsInReadingOrder());
            }
        }
    }

    @Override
    public void onDropCanceled() {
    }

    /**
     * Writes every view's current cell to the database in reading order, with this folder's id as
     * container and screen 0.
     */
    private void updateItemLocationsInDatabase() {
        ArrayList<View> list = getItemsInReadingOrder();
        for (int i = 0; i < list.size(); i++) {
            View v = list.get(i);
            ItemInfo item = (ItemInfo) v.getTag();
            LauncherModel.moveItemInDatabase(mLauncher, item, mInfo.id, 0, item.cellX, item.cellY);
        }
    }

    /**
     * The grid is sized for the item count before any view is added. That sizing also positions
     * the panel relative to mFolderIcon, which is therefore used at this point.
     */
    public void bind(FolderInfo info) {
        mInfo = info;
        setBackgroundDrawable(getResources().getDrawable(Utilities.getOpenFolderImage(mLauncher, info.folderColor)));
        final ArrayList<ShortcutInfo> children = info.contents;
        final int count = children.size();
        mItemsInvalidated = true;
        setupContentForNumItems(count);
        for (int i = 0; i < count; i++) {
            ShortcutInfo shortcut = children.get(i);
            this.createAndAddShortcut(shortcut);
        }
        mInfo.addListener(this);
        mFolderName.setText(mInfo.title);
    }

    public void unBindFolderInfo() {
        mInfo.unbind();
    }

    /**
     * A cached panel gets room for one more item than it holds, leaving space for a drop; a fresh
     * one is only repositioned. Edit mode follows the launcher's state, and the empty cell is
     * cleared so that no earlier drag position is reused.
     */
    void onOpen(boolean cached) {
        if (cached) {
            setupContentForNumItems(getItemCount() + 1);
        } else {
            centerAboutIcon();
        }

        if (Launcher.isEasyHomeEditMode()) {
            setFolderEditModeState(true);
        } else {
            setFolderEditModeState(false);
        }

        mEmptyCell[0] = -1;
        mEmptyCell[1] = -1;

        mFolderNumber.setText(Integer.toString(getItemCount()));
        requestLayout();

        mContent.setChildrenDrawnWithCacheEnabled(true);
        mContent.setChildrenDrawingCacheEnabled(true);
    }

    /**
     * Clears all drag state and cancels the timer so that no reorder fires after close. The grid
     * is resized to the exact count, dropping any extra cell added in onOpen, and the icon preview
     * is updated from the final order.
     */
    void onClose() {
        mContent.stopScrollWhenDragging();
        mStartTime = 0;
        mCurrentDragInfo = null;
        mReorderTimer.cancel();
        setupContentForNumItems(getItemCount());
        mContent.adjustPosition();
        setFolderEditModeState(false);
        if (mFolderIcon instanceof FolderIcon) {
            ((FolderIcon) mFolderIcon).setFolderContents(getItemsInReadingOrder());
        } else {
            ((LGDockItem) mFolderIcon).setFolderContents(getItemsInReadingOrder());
        }
    }

    @Override
    public void onAdd(ShortcutInfo item) {
         mItemsInvalidated = true;

        if (mSuppressOnAdd) return;

        // Find an empty cell
        if (!findAndSetEmptyCells(item)) {
            setupContentForNumItems(getItemCount() + 1);
            findAndSetEmptyCells(item);
        }

        item.cellX = -1;
        item.cellY = -1;
        createAndAddShortcut(item);
        LauncherModel.addOrMoveItemInDatabase(mLauncher, item, mInfo.id, 0, item.cellX, item.cellY);

    }

    @Override
    public void onRemove(ShortcutInfo item) {
        mItemsInvalidated = true;

        if (item != mCurrentDragInfo) {
            View v = getViewForInfo(item);
            mContent.removeView(v);
        }
    }

    @Override
    public void onTitleChanged(CharSequence title) {
        doneEditingFolderName(title.toString());
    }

    @Override
    public void onColorChanged(int colorType) {
        setBackgroundDrawable(getResources().getDrawable(Utilities.getOpenFolderImage(mLauncher, colorType)));
        if (mFolderIcon instanceof FolderIcon) {
            ((FolderIcon) mFolderIcon).onColorChanged(colorType);
        } else {
            ((LGDockItem) mFolderIcon).onColorChanged(colorType);
        }
        mInfo.folderColor = colorType;
        LauncherModel.updateItemInDatabase(mLauncher, mInfo);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return true;
    }

    /**
     * Builds one item view from folder_boxed. Theme and badge hooks run only when their feature is
     * on, and the theme and number badge hooks also need an intent with a component. The dragged
     * item returns to mEmptyCell when one is set; every other item goes to the next sequential
     * slot. Example: with 5 children and 3 columns, the new view goes to (5 % 3, 5 / 3) = (2, 1).
     */
    protected boolean createAndAddShortcut(ShortcutInfo item) {
        final LGTextView textView =
                (LGTextView) mInflater.inflate(R.layout.folder_boxed, this, false);
        Bitmap icon = item.getIcon(mIconCache);
        Intent intent = item.getIntent();
        textView.setCompoundDrawablesWithIntrinsicBounds(null, new FastBitmapDrawable(icon), null, null);
        if (LGFeatureConfig.isFEATURE_USE_THEME() && (intent != null) && (intent.getComponent() != null)) {
            mLGThemeChange.getCurrentThemeInfo().changeShortcutIcon(intent.getComponent().flattenToString(), icon,
                    textView, true, false);
        }

        if (LGFeatureConfig.isFEATURE_USE_ICON_CHANGE() && mLGIconBadgeManager != null) {
            mLGIconBadgeManager.setIconBadgeView(textView, intent,
                    item, icon, false);
        }

        textView.setText(item.title);
        textView.setTag(item);
        textView.setOnClickListener(this);
        textView.setOnLongClickListener(this);
        textView.setShortCutInfo(true);
        if (item.getItemType() == 1) {
            textView.setShortcutMark(true);
        }
        if (mLauncher.getNumberBadgeMnanager() != null) {
            if ((intent != null) && (intent.getComponent() != null)) {
                mLauncher.getNumberBadgeMnanager().setNumberBadgeView(textView, intent);
            }
        }

        if ((item == mCurrentDragInfo) && (mEmptyCell[0] != -1) && (mEmptyCell[1] != -1)) {
            item.cellX = mEmptyCell[0];
            item.cellY = mEmptyCell[1];
        } else {
            item.cellX = getItemCount() % mContent.getCountX();
            item.cellY = getItemCount() / mContent.getCountX();
        }
        final CellLayout.LayoutParams lp =
            new CellLayout.LayoutParams(item.cellX, item.cellY, item.spanX, item.spanY);
        lp.animationStartTime = 0;
        return mContent.addViewToCellLayout(textView, -1, (int)item.id, lp, true);
    }

    /**
     * Writes the cell only when findCellForSpan succeeds, so on false the item's cell is left
     * unchanged.
     */
    protected boolean findAndSetEmptyCells(ShortcutInfo item) {
        final int[] emptyCellXY = new int[2];
        if (mContent.findCellForSpan(emptyCellXY, item.spanX, item.spanY)) {
            item.cellX = emptyCellXY[0];
            item.cellY = emptyCellXY[1];
            return true;
        }
        return false;
    }

    @Override
    public void draw(Canvas canvas) {
        long time;
        mStartTime = 1;
        if (mStartTime == 0 /* just opened */) {
            mStartTime = SystemClock.uptimeMillis();
            time = 0;
        } else {
            time = SystemClock.uptimeMillis() - mStartTime;
        }
        if (time <= OPENINGTIME) {
            int restoreCount = canvas.save();
            if (mInfo.getIsOpen()) {
                canvas.saveLayerAlpha(null, (int) (255 * time / OPENINGTIME), Canvas.HAS_ALPHA_LAYER_SAVE_FLAG);
            } else {
                canvas.scale(1.0f - time / (float) OPENINGTIME, 1.0f - time / (float) OPENINGTIME,
                        getWidth() / 2, getHeight() / 2);
            }
            super.draw(canvas);
            canvas.restoreToCount(restoreCount);
            postInvalidate();
        } else {
            super.draw(canvas);
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int width = getPaddingLeft() + getPaddingRight()
            + mContent.getDesiredWidth();

        final int height = getPaddingTop() + getPaddingBottom()
            + mContent.getDesiredHeight()
            + mFolderNameHeight
            + mFolderNumberHeight;

        mFolderNumber.measure(MeasureSpec.makeMeasureSpec(mContent.getDesiredWidth(),
                MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(mFolderNumberHeight,
                        MeasureSpec.EXACTLY));
        mFolderNameWidth = mContent.getDesiredWidth();
        mFolderText.measure(MeasureSpec.makeMeasureSpec(mFolderNameWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(mFolderNameHeight, MeasureSpec.EXACTLY));
        mContent.measure(MeasureSpec.makeMeasureSpec(mContent.getDesiredWidth(),
                MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(mContent.getDesiredHeight(),
                MeasureSpec.EXACTLY));

        setMeasuredDimension(width, height);
    }

    /**
     * Creates DragLayer params flagged as custom position when none exist yet, because
     * centerAboutIcon writes width, height, x and y into them and needs them present. Since
     * FOLDERANIMATION is false, the panel is repositioned on every call.
     */
    private void setupContentForNumItems(int count) {
        setupContentDimension(count);

        DragLayer.LayoutParams lp = (DragLayer.LayoutParams) getLayoutParams();
        if (lp == null) {
            lp = new DragLayer.LayoutParams(0, 0);
            lp.customPosition = true;
            setLayoutParams(lp);
        }
        if (!FOLDERANIMATION) {
            centerAboutIcon();
        }
        mFolderNumber.setText(Integer.toString(getItemCount()));
    }

    /**
     * The current views are read before the grid changes, because arrangeChildren clears the grid
     * and re-adds them. Example: in portrait, 7 items → 3x3 and 14 → 4 columns and (13 / 4) + 1 =
     * 4 rows. In horizontal mode, 14 → 5x3 and 20 → 6 columns and (19 / 6) + 1 = 4 rows.
     */
    private void setupContentDimension(int count) {
        ArrayList<View> list = getItemsInReadingOrder();

        int maxx;
        int maxy;

        if (mHorizontalMode) {
            if (count < 3) {
                maxx = 2;
                maxy = 1;
            } else if (count < 5) {
                maxx = 2;
                maxy = 2;
            } else if (count < 7) {
                maxx = 3;
                maxy = 2;
            } else if (count < 10) {
                maxx = 3;
                maxy = 3;
            } else if (count < 13) {
                maxx = 4;
                maxy = 3;
            } else if (count < 16) {
                maxx = 5;
                maxy = 3;
            } else {
                maxx = 6;
                maxy = (count - 1) / maxx + 1;
            }
        } else {
            if (count < 3) {
                maxx = 2;
                maxy = 1;
            } else if (count < 5) {
                maxx = 2;
                maxy = 2;
            } else if (count < 7) {
                maxx = 3;
                maxy = 2;
            } else if (count < 10) {
                maxx = 3;
                maxy = 3;
            } else {
                maxx = 4;
                maxy = (count - 1) / maxx + 1;
            }
        }
        mContent.setGridSize(maxx, maxy);
        arrangeChildren(list);
    }

    /**
     * The panel is centered on the icon's rect within the drag layer, and then kept inside the
     * current page minus dock and indicator. For a workspace folder it is centered when it fits,
     * moved to mXoffset when it overflows left, pinned to the right edge minus mXoffset when it
     * overflows right, and otherwise centered in the area. Example: icon left 100 and width 80
     * with panel width 300 give left 100 + (80 - 300) / 2 = -10, so x becomes mXoffset.
     */
    private void centerAboutIcon() {
        DragLayer.LayoutParams lp = (DragLayer.LayoutParams) getLayoutParams();
        int width = getPaddingLeft()
            + getPaddingRight()
            + mContent.getDesiredWidth();
        int height = getPaddingTop()
            + getPaddingBottom()
            + mContent.getDesiredHeightForScroll()
            + mFolderNameHeight
            + mFolderNumberHeight;
        lp.width = width;
        lp.height = height;

        final DragLayer dragLayer = mLauncher.getDragLayer();
        Rect r = new Rect();
        dragLayer.descendantRectRelativeToSelf(mFolderIcon, r);
        CellLayout cl = Launcher.getWorkspace().getCurrentDropLayout();
        Rect rw = new Rect();
        dragLayer.descendantRectRelativeToSelf(cl, rw);

        int criteriaWidth = rw.width() - mDockWidth;
        int criteriaHeight = rw.height() - mDockHeight - mIndicatorHeight;
        int left = r.left + (r.width() - width) / 2;
        int right = r.right + (width - r.width()) / 2;
        int top = r.top + (r.height() - height) / 2;
        int bottom = r.bottom + (height - r.height()) / 2;

        if (mFolderIcon instanceof FolderIcon) {
            if (left > 0 && right < criteriaWidth) {
                lp.x = left;
            } else if (left < 0 && right < criteriaWidth) {
                lp.x = mXoffset;
            } else if (left > 0 && right > criteriaWidth) {
                lp.x = criteriaWidth - width - mXoffset;
            } else {
                lp.x = (criteriaWidth - width) / 2;
            }
            if (top > mIndicatorHeight && bottom < criteriaHeight) {
                lp.y = top;
            } else if (top < mIndicatorHeight && bottom < criteriaHeight) {
                lp.y = mIndicatorHeight;
            } else if (top > mIndicatorHeight && bottom > criteriaHeight) {
                lp.y = criteriaHeight - height + mIndicatorHeight;
            } else {
                lp.y = (criteriaHeight - height) / 2;
            }
        } else {
            if (Launcher.isPortraitMode()) {
                if (left > mIndicatorHeight && right < criteriaWidth) {
                    lp.x = left;
                } else if (left < mIndicatorHeight && right < criteriaWidth) {
                    lp.x = mXoffset;
                } else if (left > mIndicatorHeight && right > criteriaWidth) {
                    lp.x = criteriaWidth - width - mXoffset;
                } else {
                    lp.x = (criteriaWidth - width) / 2;
                }
                lp.y = criteriaHeight - height + mIndicatorHeight;
            } else {
                lp.x = criteriaWidth - width;
                if (top > mIndicatorHeight && bottom < criteriaHeight) {
                    lp.y = top;
                } else if (top < mIndicatorHeight && bottom < criteriaHeight) {
                    lp.y = mIndicatorHeight;
                } else if (top > mIndicatorHeight && bottom > criteriaHeight) {
                    lp.y = criteriaHeight - height + mIndicatorHeight;
                } else {
                    lp.y = (criteriaHeight - height) / 2;
                }
            }
        }
    }

    public void setDragController(DragController dragController) {
        mDragController = dragController;
    }

    public void setFolderIcon(View icon) {
        mFolderIcon = icon;
    }

    public FolderInfo getInfo() {
        return mInfo;
    }

    /**
     * A scroll bar is wanted only when the grid has more than 4 rows; onDragOver uses this to let
     * scrolling take priority over reordering.
     */
    public boolean showScrollBar() {
        return (mContent.getCountY() > 4);
    }

    /**
     * Returns the cached list, including the dragged item. When the sort flag is set, that same
     * list is sorted in place by locale collation of the item titles and the flag is cleared, so
     * one request sorts once. Callers that re-lay out from this list then give the items new cells
     * in title order.
     */
    public ArrayList<View> getItemsInReadingOrder() {
        ArrayList<View> list = getItemsInReadingOrder(true);
        if (mInfo.folderSorting) {
            Comparator<View> viewComparator = new Comparator<View>() {

                private final Collator collator = Collator.getInstance();

                public int compare(View lhs, View rhs) {
                    return collator.compare(((LGTextView) lhs).getText(), ((LGTextView) rhs).getText());
                }
            };
            Collections.sort(list, viewComparator);
            mInfo.folderSorting = false;
        }
        return list;
    }

    /**
     * Rebuilds only when the cache is stale, scanning rows top to bottom and columns left to
     * right. The dragged item is left out only when false is passed. The returned list is the
     * shared cache, so any change a caller makes to it changes the cache.
     */
    public ArrayList<View> getItemsInReadingOrder(boolean shortCutOnly) {
        if (mItemsInvalidated) {
            mItemsInReadingOrder.clear();
            for (int j = 0; j < mContent.getCountY(); j++) {
                for (int i = 0; i < mContent.getCountX(); i++) {
                    View v = mContent.getChildAt(i, j);
                    if (v != null) {
                        ShortcutInfo info = (ShortcutInfo) v.getTag();
                        if (info != mCurrentDragInfo || shortCutOnly) {
                            mItemsInReadingOrder.add(v);
                        }
                    }
                }
            }
            mItemsInvalidated = false;
        }
        return mItemsInReadingOrder;
    }
    /**
     * Every view is removed and re-added at the next vacant cell in list order. Only items whose
     * cell changed are written to the database. The cache is invalidated at the end because the
     * cells now differ.
     */
    private void arrangeChildren(ArrayList<View> list) {
        int[] vacant = new int[2];
        if (list == null) {
            list = getItemsInReadingOrder();
        }
        mContent.removeAllViews();

        for (int i = 0; i < list.size(); i++) {
            View v = list.get(i);
            mContent.getVacantCell(vacant, 1, 1);
            CellLayout.LayoutParams lp = (CellLayout.LayoutParams) v.getLayoutParams();
            lp.cellX = vacant[0];
            lp.cellY = vacant[1];
            lp.animationStartTime = 0;
            ItemInfo item = (ItemInfo) v.getTag();
            if (item.cellX != vacant[0] || item.cellY != vacant[1]) {
                item.cellX = vacant[0];
                item.cellY = vacant[1];
                LauncherModel.addOrMoveItemInDatabase(mLauncher, item, mInfo.id, 0, item.cellX, item.cellY);
                mContent.addViewToCellLayout(v, -1, (int) item.id, lp, true);
            } else {
                mContent.addViewToCellLayout(v, -1, (int) item.id, lp, true);
            }
        }
        mItemsInvalidated = true;
    }

    // Shifts items one cell at a time so that the empty cell moves to the target cell
    private void realTimeReorder(int[] empty, int[] target) {
        // When the target comes after the empty cell, each cell from the empty one up to the
        // target is visited, and each view that childToPosition moves into the empty cell leaves
        // its own cell as the new empty one. The backward loop walks from the empty cell down to
        // the target in the same way. Example with 3 columns, empty (0,0) and target (2,0): views
        // at (1,0) and (2,0) each move one cell left, leaving (2,0) empty.
        int startX;
        int endX;

        if (targetGreaterThanEmpty(target, empty)) {
            for (int y = empty[1]; y <= target[1]; y++) {
                startX = (y == empty[1]) ? empty[0] : 0;
                endX = (y < target[1]) ? mContent.getCountX() - 1 : target[0];
                for (int i = startX; i <= endX; i++) {
                    View v = mContent.getChildAt(i, y);
                    if (mContent.childToPosition(v, empty[0], empty[1], 200)) {
                        empty[0] = i;
                        empty[1] = y;
                    }
                }
            }
        }
        for (int y = empty[1]; y >= target[1]; y--) {
            startX = (y == empty[1]) ? empty[0] : mContent.getCountX() - 1;
            endX = (y > target[1]) ? 0 : target[0];
            for (int i = startX; i >= endX; i--) {
                View v = mContent.getChildAt(i, y);
                if (mContent.childToPosition(v, empty[0], empty[1], 200)) {
                    empty[0] = i;
                    empty[1] = y;
                }
            }
        }
    }

    /**
     * True when either the row or the column of the target is greater. Example: target (1,2) with
     * empty (0,0) → true.
     */
    boolean targetGreaterThanEmpty(int[] target, int[] empty) {
        return target[1] > empty[1] || target[0] > empty[0];
    }

    /**
     * Counts the grid's child views, so an item removed for a drag is not counted.
     */
    public int getItemCount() {
        return mContent.getChildCount();
    }

    /**
     * Matches by identity on the view's tag, scanning every grid cell; returns null when no view
     * holds the item.
     */
    private View getViewForInfo(ShortcutInfo info) {
        for (int j = 0; j < mContent.getCountY(); j++) {
            for (int i = 0; i < mContent.getCountX(); i++) {
                View v = mContent.getChildAt(i, j);
                if (v != null) {
                    if (v.getTag() == info) {
                        return v;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Acts only when one or no items remain. An open folder is closed first, and then the
     * replacement goes to the workspace or the dock by the icon's type.
     */
    public void replaceFolderWithFinalItem() {
        if (getItemCount() <= 1) {
            if (mInfo.getIsOpen()) {
                mLauncher.closeFolder(this);
            }
            if (mFolderIcon instanceof FolderIcon) {
                replaceFolderWithFinalItemInWorkspace();
            } else {
                replaceFolderWithFinalItemInDock();
            }
        }
    }

    /**
     * With one item left, its info is taken before the folder is removed. The folder icon and its
     * drop target are removed, the item is saved at the folder's container, screen and cell, the
     * folder row is deleted, and a new shortcut view is placed in the folder's span. With no items
     * left, only the folder is removed.
     */
    private void replaceFolderWithFinalItemInWorkspace() {
        ItemInfo finalItem = null;
        if (getItemCount() == 1) {
            final View child = mContent.getChildAt(0);
            finalItem = (ItemInfo) child.getTag();
        }
        CellLayout cl = (CellLayout) Launcher.getWorkspace().getChildAt(mInfo.screen);
        cl.removeView(mFolderIcon);
        if (mFolderIcon instanceof DropTarget) {
            mDragController.removeDropTarget((DropTarget) mFolderIcon);
        }
        mLauncher.removeFolder(mInfo);
        if (finalItem != null) {
            LauncherModel.addOrMoveItemInDatabase(mLauncher, finalItem,
                    mInfo.container, mInfo.screen, mInfo.cellX, mInfo.cellY);
        }
        LauncherModel.deleteItemFromDatabase(mLauncher, mInfo);
        if (finalItem != null) {
            View newView = mLauncher.createShortcut((ShortcutInfo) finalItem);
            Launcher.getWorkspace().addInScreen(newView, mInfo.screen, mInfo.cellX, mInfo.cellY, mInfo.spanX, mInfo.spanY);
        }
    }

    /**
     * The dock variant removes no view from a page: replaceShortcut swaps the dock icon for the
     * last item. With no items left, the folder is removed only from the launcher and the
     * database.
     */
    public void replaceFolderWithFinalItemInDock() {
        ItemInfo finalItem = null;
        if (getItemCount() == 1) {
            final View child = mContent.getChildAt(0);
            finalItem = (ItemInfo) child.getTag();
        }
        if (mFolderIcon instanceof DropTarget) {
            mDragController.removeDropTarget((DropTarget) mFolderIcon);
        }
        mLauncher.removeFolder(mInfo);
        LauncherModel.deleteItemFromDatabase(mLauncher, mInfo);
        if (finalItem != null) {
            mLauncher.getDockContainer().replaceShortcut(mFolderIcon, (ShortcutInfo) finalItem);
        }
    }

    /**
     * With one item left, it behaves like the dock replacement but keeps the drop target
     * registration; with none left, the dock removes the folder entry itself.
     */
    public void updateFolderWithFinalItemInDock() {
        if (getItemCount() <= 1) {
            if (getItemCount() == 1) {
                ItemInfo finalItem;
                final View child = mContent.getChildAt(0);
                finalItem = (ItemInfo) child.getTag();
                mLauncher.removeFolder(mInfo);
                LauncherModel.deleteItemFromDatabase(mLauncher, mInfo);
                if (finalItem != null) {
                    mLauncher.getDockContainer().replaceShortcut(mFolderIcon, (ShortcutInfo) finalItem);
                }
            } else {
                mLauncher.getDockContainer().removeFolderDock((LGDockItem) mFolderIcon, mInfo);
            }
        }
    }

    /**
     * Only opens the launcher's rename dialog; the result comes back through onTitleChanged into
     * doneEditingFolderName.
     */
    public void startEditingFolderName() {
        mFolderName.setHint("");
        mFolderName.setCursorVisible(true);
        mLauncher.showLGRenameDialog(mInfo);
    }

    public void doneEditingFolderName(String title) {
        mFolderName.setText(title);
        mFolderName.setCursorVisible(false);
        mFolderName.clearFocus();
    }

    /**
     * Every child is cast to the item text view type, so the grid is expected to hold only views
     * made by createAndAddShortcut.
     */
    public void setFolderEditModeState(boolean isShow) {
        View v;
        int childcount = mContent.getChildCount();
        for (int i = 0; i < childcount; i++) {
            v = mContent.getChildAt(i);
            ((LGTextView)v).setEditmode(isShow);
            v.postInvalidate();
        }
    }

    /**
     * An item matches a removed application when either its package or its class name is equal,
     * and items without an intent component are skipped.
     */
    public void removeContent(ArrayList<ApplicationInfo> apkList) {
        int cnt = getItemCount();
        int apkCnt = apkList.size();
        boolean removed = false;
        // From the last child down: a removal moves the children after it one index down. The
        // others are laid out again and the folder checked for a final item once, after the loop.
        for (int i = cnt - 1; i >= 0; i--) {
            View v = mContent.getChildAt(i);
            if (v != null) {
                ShortcutInfo info = (ShortcutInfo) v.getTag();
                if (info == null || info.getIntent() == null || info.getIntent().getComponent() == null) {
                    continue;
                }
                String pkgName = info.getIntent().getComponent().getPackageName();
                String className = info.getIntent().getComponent().getClassName();
                for (int j = 0; j < apkCnt; j++) {
                    String removedPackageName = apkList.get(j).getComponentName().getPackageName();
                    String removedClassName = apkList.get(j).getComponentName().getClassName();

                    if (removedPackageName.equals(pkgName) || removedClassName.equals(className)) {
                        mItemsInvalidated = true;
                        mContent.removeView(v);
                        mInfo.remove(info);
                        removed = true;
                        break;
                    }
                }
            }
        }

        if (removed) {
            setupContentForNumItems(getItemCount());
            replaceFolderWithFinalItem();
            mContent.adjustPosition();
            if (mFolderIcon instanceof FolderIcon) {
                ((FolderIcon) mFolderIcon).setFolderContents(getItemsInReadingOrder());
            } else {
                ((LGDockItem) mFolderIcon).setFolderContents(getItemsInReadingOrder());
            }
        }
    }

    /**
     * Uses the same package-or-class match as removeContent, reloads the icon from the icon cache
     * and redraws the view. The grid layout is not changed; only the folder icon's preview is
     * refreshed.
     */
    public void updateContent(ArrayList<ApplicationInfo> apkList) {
        int cnt = getItemCount();
        int apkCnt = apkList.size();
        boolean updated = false;
        for (int i = 0; i < cnt; i++) {
            View v = mContent.getChildAt(i);
            if (v != null) {
                ShortcutInfo info = (ShortcutInfo) v.getTag();
                if (info == null || info.getIntent() == null || info.getIntent().getComponent() == null) {
                    continue;
                }
                String pkgName = info.getIntent().getComponent().getPackageName();
                String className = info.getIntent().getComponent().getClassName();
                for (int j = 0; j < apkCnt; j++) {
                    String updatedPackageName = apkList.get(j).getComponentName().getPackageName();
                    String updatedClassName = apkList.get(j).getComponentName().getClassName();

                    if (updatedPackageName.equals(pkgName) || updatedClassName.equals(className)) {
                        info.setIcon(mIconCache.getIcon(info.getIntent()));
                        ((LGTextView) v).setCompoundDrawablesWithIntrinsicBounds(null, new FastBitmapDrawable(
                                info.getIcon(mIconCache)), null, null);
                        updated = true;
                    }
                }
            }
        }

        if (updated) {
            if (mFolderIcon instanceof FolderIcon) {
                ((FolderIcon) mFolderIcon).setFolderContents(getItemsInReadingOrder());
            } else {
                ((LGDockItem) mFolderIcon).setFolderContents(getItemsInReadingOrder());
            }
        }
    }

    /**
     * Unlike removeView, this marks the cache stale and collapses the folder into its last item
     * when one or none remains.
     */
    public void removeItemInFolder(View v) {
        ShortcutInfo info = (ShortcutInfo) v.getTag();
        mItemsInvalidated = true;
        mContent.removeView(v);
        mInfo.remove(info);
        setupContentForNumItems(getItemCount());
        replaceFolderWithFinalItem();
        mContent.adjustPosition();
    }

    public boolean getHorizontalMode() {
        return mHorizontalMode;
    }

    /**
     * Re-lays out the items for the given count, which may differ from the current child count,
     * and then collapses the folder if one or no items remain.
     */
    public void reorderFolderLayout(int count) {
        mItemsInvalidated = true;
        setupContentForNumItems(count);
        replaceFolderWithFinalItem();
        mContent.adjustPosition();
    }
}
