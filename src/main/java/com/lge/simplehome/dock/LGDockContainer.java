/*
 * Runs a home-screen dock: a FrameLayout with up to five LGDockItem children that serves as both a
 * drag source and a drop target. At construction it inflates every child once and precomputes,
 * from the display size and rotation, one set of slot rectangles per item count and one set of
 * insertion zones per item count. mShortcutViewList holds the visible items in dock order, and
 * each item's list position becomes its saved cellX. Children are reused as seats and switch
 * between empty, drag-placeholder and normal states instead of being created or destroyed. A drag
 * runs onDragEnter, then onDragOver, then onDragExit, and ends in onDrop or in
 * onDropCompleted/onDropCanceled, with updateDockDB writing positions on a background thread.
 */
package com.lge.simplehome.dock;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;

import com.lge.simplehome.ApplicationInfo;
import com.lge.simplehome.DragController;
import com.lge.simplehome.DragSource;
import com.lge.simplehome.DragView;
import com.lge.simplehome.DropTarget;
import com.lge.simplehome.FastBitmapDrawable;
import com.lge.simplehome.FolderInfo;
import com.lge.simplehome.IconCache;
import com.lge.simplehome.ItemInfo;
import com.lge.simplehome.Launcher;
import com.lge.simplehome.LauncherAppWidgetInfo;
import com.lge.simplehome.LauncherApplication;
import com.lge.simplehome.LauncherModel;
import com.lge.simplehome.R;
import com.lge.simplehome.ShortcutInfo;
import com.lge.simplehome.Utilities;
import com.lge.simplehome.effect.LGFastAnimation;
import com.lge.simplehome.feature.LGFeatureConfig;
import com.lge.simplehome.iconbadge.LGIconBadgeManager;
import com.lge.simplehome.textview.LGTextView;
import com.lge.simplehome.util.LGLog;

import java.util.ArrayList;
import java.util.List;

public class LGDockContainer extends FrameLayout implements DropTarget,
		DragSource, View.OnLongClickListener {

	private static final String LOG_TAG = "LGDockContainer";

	/**
	 * Fraction of a dock item's width and height taken off its screen location when the drag view
	 * is moved to its resting place.
	 */
	private static final float DOCK_SCALE_FACTOR = 0.1f;

	/**
	 * Message code handled by mDefaultHandler to draw the default dock items.
	 */
	private static final int MSG_SET_DEFAULTDOCK = 0;

	/**
	 * Number of children inflated and of seats, and the size of both precomputed rectangle lists.
	 */
	private static int MAX_ITEM_COUNT = 5;

	/**
	 * Smallest number of insertion zones; also subtracted from the filled count to index
	 * mBoundCheckerList.
	 */
	private static final int POINTXY_COUNT = 2;

	/**
	 * Rotation values double as indexes into sInAnim and sOutAnim and choose between the x axis
	 * (portrait) and the y axis (landscape).
	 */
	private static final int ROTATION_PORTRAIT = 0;

	private static final int ROTATION_LANDSCAPE = 1;

	/**
	 * Frame count passed to registTransport for each slide animation.
	 */
	private static final int TRANSPORTFRAME_COUNT = 20;

	private IconCache mIconCache = null;

	private DragController mDragController = null;

	/**
	 * Filled or placeholder items in dock order; seats not in this list are spare STATE_EMPTY
	 * children.
	 */
	private List<LGDockItem> mShortcutViewList = null;

	/**
	 * Subtracted from the display height to give the dock length in landscape.
	 */
	private int mStatusHeight = 0;

	/**
	 * Overwritten with the color-specific folder icon each time a folder item is drawn.
	 */
	private Bitmap mFolderBitmap = null;

	/**
	 * Entry k splits the dock length into k+2 contiguous zones and is used to map a pointer to an
	 * insert index when k+2 items are filled.
	 */
	private List<Rect[]> mBoundCheckerList = null;

	/**
	 * Entry k holds the resting rectangles for k+1 items, with zero height in portrait and zero
	 * width in landscape.
	 */
	private List<Rect[]> mBoundarySetList = null;

	/**
	 * Set once in the constructor; it stays portrait when the orientation is neither portrait nor
	 * landscape.
	 */
	private int mRotation = 0;

	/**
	 * Number of items the dock holds; isDockFull and updateDockDB rely on it rather than on the
	 * list size.
	 */
	private int mDockCount = 0;

	/**
	 * Set after the first complete default load, so that later loads clear the dock first.
	 */
	private boolean mIsDefaultSet = false;

	/**
	 * Item that was dragged out of this dock, recorded by onDragExit and put back by
	 * onDropCanceled.
	 */
	private ItemInfo mDragItem = null;

	/**
	 * List index of the item or placeholder being dragged, or -1 when no drag is active.
	 */
	private int mDragIndex = -1;

	private DragView mDragView;

	/**
	 * Last value from getInsertPositionForFolder, so onDragOver reacts only when it changes; -1
	 * forces a reaction on the next move.
	 */
	private int mDragChangeIndex = 0;

	/**
	 * True while the pointer is over an item in folder-merge mode, which makes onDrop merge
	 * instead of insert.
	 */
	private boolean mBeingDragOverFolder = false;

	/**
	 * List index of the item currently targeted for a folder merge.
	 */
	private int mFolderDragIndex = 0;

	/**
	 * List index from which removeDragDock last removed a placeholder, or -1 once onDrop has used
	 * it.
	 */
	private int mRemovedIndex = -1;

	// Animation types for showing and hiding the dock, indexed by rotation
	private static int[] sInAnim = { LGFastAnimation.PRESET_BOTTOM_IN, LGFastAnimation.PRESET_RIGHT_IN };
	private static int[] sOutAnim = { LGFastAnimation.PRESET_BOTTOM_OUT, LGFastAnimation.PRESET_RIGHT_OUT };

	private boolean mEditMode = false;

	private boolean mDockTransparentMode = false;

	/**
	 * Delay and tick interval, in milliseconds, for mEntryTimer.
	 */
	private final long mStopTimeInFuture = 1000;

	/**
	 * Folder item that mEntryTimer opens when it fires.
	 */
	private LGDockItem mCurrentDockView;

	private LGIconBadgeManager mLGIconBadgeManager = null;

	/**
	 * Touches on ACTION_DOWN closer than mPreventTouchAreaLeft to the left edge, or
	 * mPreventTouchAreaRight to mDisplayWidth, are intercepted.
	 */
	private int mDisplayWidth;
	private int mPreventTouchAreaLeft;
	private int mPreventTouchAreaRight;

	public LGDockContainer(Context context) {
		this(context, null);
	}

	public LGDockContainer(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * The context must be an Activity, because the window manager is reached through a cast.
	 * initDock runs before initBoundaryChecker because the landscape rectangles need
	 * mStatusHeight.
	 */
	public LGDockContainer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		if (LGFeatureConfig.isFEATURE_USE_ICON_CHANGE()) {
			mLGIconBadgeManager = LGIconBadgeManager.getInstance(context);
		}

		final Display display = ((Activity) context).getWindowManager()
				.getDefaultDisplay();
		mDisplayWidth = display.getWidth();

		Resources res = context.getResources();
		mPreventTouchAreaLeft = res
				.getDimensionPixelSize(R.dimen.prevent_touch_area_left);
		mPreventTouchAreaRight = res
				.getDimensionPixelSize(R.dimen.prevent_touch_area_right);

		Configuration config = res.getConfiguration();
		if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
			mRotation = ROTATION_PORTRAIT;
		} else if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			mRotation = ROTATION_LANDSCAPE;
		}

		initDock(context);
		initBoundaryChecker();
	}

	/**
	 * Inflates MAX_ITEM_COUNT children without attaching them and adds each one as a child, so
	 * child order is seat order. The list starts empty and fills only as items are added.
	 */
	private final void initDock(Context context) {
		Resources resources = context.getResources();

		if (resources != null) {
			mIconCache = ((LauncherApplication) context.getApplicationContext())
					.getIconCache();

			mShortcutViewList = new ArrayList<LGDockItem>(MAX_ITEM_COUNT);

			for (int index = 0; index < MAX_ITEM_COUNT; index++) {
				LGDockItem button = (LGDockItem) LayoutInflater.from(context)
						.inflate(R.layout.lg_dock_item, this, false);

				button.setOnLongClickListener(this);
				button.setVisibility(View.VISIBLE);
				addView(button);
			}

			mStatusHeight = resources
					.getDimensionPixelSize(R.dimen.status_bar_height);

			mFolderBitmap = ((BitmapDrawable) resources
					.getDrawable(R.drawable.lg_topmenu_icon_folder_1))
					.getBitmap();
		}
	}

	/**
	 * Fills mBoundarySetList with rectangle sets for 1 up to MAX_ITEM_COUNT items, then builds the
	 * insertion zones.
	 */
	private void initBoundaryChecker() {
		mBoundarySetList = new ArrayList<Rect[]>(MAX_ITEM_COUNT);

		for (int index = 0; index < MAX_ITEM_COUNT; index++) {
			mBoundarySetList.add(getBoundaryChecker(index + 1));
		}
		initCreateChecker();
	}

	/**
	 * Centres iconNum fixed-width slots along the dock and returns null when resources or metrics
	 * are missing. Each slot is a fifth of the dock length, and the leftover space is split into
	 * iconNum+1 equal gaps. For example, in portrait at a width of 1080 with 3 icons, each slot is
	 * 216 and each gap is (1080-648)/4 = 108, which gives [108,324], [432,648] and [756,972].
	 */
	private Rect[] getBoundaryChecker(int iconNum) {
		Rect[] bounds = null;

		if (getResources() == null) {
			return bounds;
		}

		bounds = new Rect[iconNum];
		DisplayMetrics metrics = getResources().getDisplayMetrics();

		if (metrics == null) {
			bounds = null;
			return bounds;
		}

		int totalWidth = 0;

		if (mRotation == ROTATION_PORTRAIT) {
			totalWidth = metrics.widthPixels;
		} else {
			totalWidth = (metrics.heightPixels - mStatusHeight);
		}

		int realItemWidth = totalWidth / MAX_ITEM_COUNT;
		int totalSpaceWidth = totalWidth - (realItemWidth * iconNum);
		int itemSpaceWidth = totalSpaceWidth / (iconNum + 1);
		int left = itemSpaceWidth;
		int right = 0;

		// In landscape the slots are laid from the bottom upward, so index 0 is the lowest
		// rectangle and its bottom sits one gap above the dock's far end.
		if (mRotation == ROTATION_PORTRAIT) {
			right = 0;
		} else {
			right = totalWidth - itemSpaceWidth;
		}

		for (int i = 0; i < iconNum; i++) {
			if (mRotation == ROTATION_PORTRAIT) {
				right = left + realItemWidth;
				bounds[i] = new Rect(left, 0, right, 0);
				left = left + realItemWidth + itemSpaceWidth;
			} else {
				left = right - realItemWidth;
				// Only top and bottom carry values here; left and right stay 0.
				bounds[i] = new Rect(0, left, 0, right);
				right = right - realItemWidth - itemSpaceWidth;
			}
		}

		return bounds;
	}

	/**
	 * Builds zone sets of 2 up to MAX_ITEM_COUNT+1 equal zones with no gaps, and the last zone
	 * runs to the full length to take the integer remainder. For example, 3 zones over 1080 give
	 * [0,360], [360,720] and [720,1080].
	 */
	private void initCreateChecker() {
		if (getResources() == null) {
			return;
		}
		DisplayMetrics metrics = getResources().getDisplayMetrics();

		if (metrics == null) {
			return;
		}

		int totalWidth = 0;

		if (mRotation == ROTATION_PORTRAIT) {
			totalWidth = metrics.widthPixels;
		} else {
			totalWidth = metrics.heightPixels - mStatusHeight;
		}

		mBoundCheckerList = new ArrayList<Rect[]>(MAX_ITEM_COUNT);

		for (int index = 0, pointXY = POINTXY_COUNT; index < MAX_ITEM_COUNT; index++, pointXY++) {
			int left = 0;
			int right = 0;
			int top = 0;

			mBoundCheckerList.add(new Rect[pointXY]);

			int pointWidth = totalWidth / pointXY;

			for (int i = 0; i < pointXY; i++) {
				if (i == 0) {
					left = 0;
					right = pointWidth;
				} else {
					left = right;

					if (i == pointXY - 1) {
						right = totalWidth;
					} else {
						right += pointWidth;
					}
				}

				if (mRotation == ROTATION_PORTRAIT) {
					mBoundCheckerList.get(index)[i] = new Rect(left, top, right,
							top);
				} else {
					// Landscape zones are stored in reverse so that zone 0 is at the bottom,
					// matching the slot order from getBoundaryChecker.
					mBoundCheckerList.get(index)[pointXY - 1 - i] = new Rect(
							top, left, top, right);
				}
			}
		}
	}

	@Override
	public void setDragController(DragController dragController) {
		mDragController = dragController;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		int action = ev.getAction();

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			int x = (int) ev.getX();
			if (x < mPreventTouchAreaLeft
					|| x > mDisplayWidth - mPreventTouchAreaRight) {
				Log.d(LOG_TAG, "Prevent touch event x=" + x);
				return true;
			}
		}

		return super.onInterceptTouchEvent(ev);
	}

	/**
	 * Does nothing when the mode is unchanged; otherwise it updates every child, including empty
	 * seats.
	 */
	public void setEditMode(boolean editmode) {
		if (mEditMode != editmode) {
			mEditMode = editmode;
			LGDockItem tmp = null;

			// Set Dock Item and All Child State
			int size = getChildCount();

			for (int i = 0; i < size; i++) {
				tmp = (LGDockItem) getChildAt(i);
				tmp.setEditmode(editmode);
			}

			postInvalidate();
		}
	}

	public void resetChild() {
		int dockcount = this.getChildCount();

		for (int i = 0; i < dockcount; i++) {
			LGDockItem child = (LGDockItem) this.getChildAt(i);
			child.resetIcon();
		}
	}

	/**
	 * Only listed items are marked empty, but icons are cleared on all children; mDockCount is
	 * left for the caller to reset.
	 */
	public void removeAllDocks() {
		int size = mShortcutViewList.size();
		for (int i = 0; i < size; i++) {
			mShortcutViewList.get(i).setState(LGDockItem.STATE_EMPTY);
		}
		mShortcutViewList.clear();
		clearIcon();
	}

	/**
	 * Defers drawing to mDefaultHandler, which runs on the looper of the thread that built this
	 * view.
	 */
	public void setDefaultDocks(List<ItemInfo> defaultDocks) {
		Message msg = mDefaultHandler.obtainMessage(MSG_SET_DEFAULTDOCK,
				defaultDocks);
		mDefaultHandler.sendMessage(msg);
	}

	final Handler mDefaultHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				// The cast is unchecked; drawDefaultDocks receives the list as given.
				List<ShortcutInfo> defaultDocks = (List<ShortcutInfo>) msg.obj;
				switch (msg.what) {
				case MSG_SET_DEFAULTDOCK:
					drawDefaultDocks(defaultDocks);
					break;
				}
			} catch (ClassCastException e) {
				LGLog.e(LOG_TAG, "failed to load default docks");
			}
		}
	};

	/**
	 * Folder items drop matching apps from their contents. A shortcut is removed when its package
	 * or its class matches an app, and the inner break means each item is removed at most once per
	 * call. The loop walks children in child order, not list order.
	 */
	public void removeDock(ArrayList<ApplicationInfo> apps) {
		String dockpkgname;
		String dockclassname;
		String removepkgname;
		String removeclassname;
		int count = getChildCount();
		int removecount = apps.size();

		for (int i = 0; i < count; i++) {
			LGDockItem child = (LGDockItem) getChildAt(i);
			ItemInfo info = child.getShortInfo();
			if (info != null) {
				if (info instanceof FolderInfo) {
					// Handle Special dock item
					child.mFolder.removeContent(apps);
				} else {
					// Handle Dock item
					if (((ShortcutInfo) info).getIntent() != null) {
						if (((ShortcutInfo) info).getIntent().getComponent() != null) {
							dockpkgname = ((ShortcutInfo) info).getIntent()
									.getComponent().getPackageName();
							dockclassname = ((ShortcutInfo) info).getIntent()
									.getComponent().getClassName();

							for (int j = 0; j < removecount; j++) {
								removepkgname = apps.get(j).getComponentName()
										.getPackageName();
								removeclassname = apps.get(j)
										.getComponentName().getClassName();

								// A match on either package or class removes the entry and deletes
								// it from the database, once.
								if (removepkgname.equals(dockpkgname)
										|| removeclassname.equals(dockclassname)) {
									child.setState(LGDockItem.STATE_EMPTY);
									mShortcutViewList.remove(child);
									// Reduce the dock count after removing one
									mDockCount--;
									LauncherModel.deleteItemFromDatabase(
											mContext, info);
									requestLayout();
									invalidateDock();
									break;
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Re-reads the icon from mIconCache for each shortcut whose package or class matches an
	 * updated app and sets it as the top drawable; folders pass the apps on to their own contents.
	 */
	public void updateDock(ArrayList<ApplicationInfo> apps) {
		String dockpkgname;
		String dockclassname;
		String updatepkgname;
		String updateclassname;
		int count = this.getChildCount();

		for (int i = 0; i < count; i++) {
			LGDockItem child = (LGDockItem) this.getChildAt(i);
			ItemInfo info = child.getShortInfo();
			if (info != null) {
				if (info instanceof FolderInfo) {
					// Handle Special docks item
					if (child.mFolder == null) {
						continue;
					}

					child.mFolder.updateContent(apps);
				} else {
					// Handle docks item
					ShortcutInfo shortcutinfo = (ShortcutInfo) info;

					if (shortcutinfo == null) {
						continue;
					}

					if (shortcutinfo.getIntent() != null
							&& shortcutinfo.getIntent().getComponent() != null) {
						dockpkgname = shortcutinfo.getIntent().getComponent()
								.getPackageName();
						dockclassname = shortcutinfo.getIntent()
								.getComponent().getClassName();
						for (int j = 0; j < apps.size(); j++) {
							updatepkgname = apps.get(j).getComponentName()
									.getPackageName();
							updateclassname = apps.get(j).getComponentName()
									.getClassName();

							if (updatepkgname.equals(dockpkgname)
									|| updateclassname.equals(dockclassname)) {
								shortcutinfo.setIcon(mIconCache
										.getIcon(shortcutinfo.getIntent()));
								child.setCompoundDrawablesWithIntrinsicBounds(
										null,
										new FastBitmapDrawable(
												shortcutinfo
														.getIcon(mIconCache)),
										null, null);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * After the search loop, child still refers to the matched folder because the loop breaks on
	 * it. The method returns true whenever that folder exists, even when apps is empty.
	 */
	public boolean addAppsDock(ArrayList<ApplicationInfo> apps) {
		LGDockItem child = null;
		boolean found = false;
		int count = getChildCount();
		boolean added = false;

		// finding Download folder
		for (int i = 0; i < count; i++) {
			child = (LGDockItem) getChildAt(i);
			ItemInfo info = child.getShortInfo();

			if (info == null) {
				continue;
			}

			if ((info instanceof FolderInfo)
					&& (LauncherModel.mDownloadFolderName.equals(((FolderInfo) info).title))) {
				found = true;
				break;
			}
		}

		// don't find 'Download' folder
		if (!found) {
			return added;
		}

		// found 'Download' folder. Add apps
		int appCount = apps.size();

		for (int i = 0; i < appCount; i++) {
			ApplicationInfo appInfo = apps.get(i);
			ShortcutInfo info = new ShortcutInfo();
			// Each app becomes a new 1x1 shortcut of item type 0 that copies the app's intent,
			// icon, title and flags.
			info.setItemType(0);
			info.setSpanX(1);
			info.setSpanY(1);
			info.setIntent(appInfo.getIntent());
			info.setIcon(appInfo.getIconBitmap());
			info.setTitle(appInfo.getTitle());
			info.isSystem = appInfo.isSystem;
			info.isExternal = appInfo.isExternal;
			info.isUpdated = appInfo.isUpdated;
			info.isUninstallable = appInfo.isUninstallable;
			info.packageName = appInfo.packageName;
			info.className = appInfo.className;

			child.addItem(info);
		}

		added = true;
		return added;
	}

	/**
	 * mDockCount is set before any item is added because addFixedDock sizes its first layout from
	 * mDockCount - 1. At most MAX_ITEM_COUNT entries are used. If any step throws, the items added
	 * so far remain and mIsDefaultSet stays false.
	 */
	private void drawDefaultDocks(List<ShortcutInfo> defaultDocks) {
		if (mIsDefaultSet) {
			removeAllDocks();
		}

		if (defaultDocks == null) {
			return;
		}

		int size;
		if (defaultDocks.size() < MAX_ITEM_COUNT) {
			size = defaultDocks.size();
		} else {
			size = MAX_ITEM_COUNT;
		}
		mDockCount = size;

		if (mDockCount == 0) {
			return;
		}

		try {
			for (int index = 0; index < size; index++) {
				addFixedDock(index, defaultDocks.get(index));
			}

			for (int index = 0; index < size; index++) {
				LGDockItem button = mShortcutViewList.get(index);
				button.setOnLongClickListener(this);
			}

			postInvalidate();
			invalidateDock();

			mIsDefaultSet = true;
		} catch (Exception e) {
			LGLog.e(LOG_TAG, "Failed to load Dock Items");
		}
	}

	/**
	 * Slides each listed item from its current position to its slot in the rectangle set for the
	 * filled count. In portrait only x changes, and in landscape only y. The indexing works only
	 * while every listed item counts as filled, so that the list size equals the number of
	 * rectangles.
	 */
	private void invalidateDock() {
		Rect[] boundaryChecks = null;
		int totalItemNum = getFilledDockCount() - 1;

		if (totalItemNum < 0) {
			return;
		} else {
			boundaryChecks = mBoundarySetList.get(totalItemNum);
		}

		int currentPos[] = new int[2];
		int size = mShortcutViewList.size();

		for (int i = 0; i < size; i++) {
			LGDockItem child = mShortcutViewList.get(i);

			currentPos[0] = child.getLeft();
			currentPos[1] = child.getTop();

			if (mRotation == ROTATION_PORTRAIT) {
				child.registTransport(TRANSPORTFRAME_COUNT, currentPos[0],
						currentPos[1], boundaryChecks[i].left, currentPos[1]);
			} else {
				child.registTransport(TRANSPORTFRAME_COUNT, currentPos[0],
						currentPos[1], currentPos[0], boundaryChecks[i].top);
			}
			child.requestLayout();
		}
	}

	/**
	 * Fills the child at child position index, not an empty seat, inserts it into the list at
	 * index (pushing later items back) and returns the index clamped to 0 or more. ApplicationInfo
	 * is wrapped in a new ShortcutInfo, while the tag keeps the original object.
	 */
	private int addFixedDock(int index, ItemInfo item) {
		int addIndex = index;

		if (addIndex < 0) {
			addIndex = 0;
		}

		LGDockItem child = (LGDockItem) getChildAt(addIndex);
		ItemInfo info;

		if (item instanceof ApplicationInfo) {
			info = new ShortcutInfo((ApplicationInfo) item);
		} else {
			if (item instanceof FolderInfo) {
				info = (FolderInfo) item;
			} else {
				info = (ShortcutInfo) item;
			}
		}

		child.setShortInfo(info);
		child.setExtraShortInfo();

		if (info instanceof FolderInfo) {
			mFolderBitmap = ((BitmapDrawable) getResources().getDrawable(
					Utilities.getFolderIconImage(mContext,
							((FolderInfo) info).folderColor))).getBitmap();
			child.setDockIcon(new FastBitmapDrawable(mFolderBitmap), info);
		} else {
			child.setDockIcon(new FastBitmapDrawable(((ShortcutInfo) info)
					.getIcon(mIconCache)), info);
		}
		if (info instanceof FolderInfo) {
			child.setText(((FolderInfo) info).getTitle());
		} else {
			child.setText(((ShortcutInfo) info).getTitle());
			child.setFolderBgToNull();
		}

		child.setTag(item);
		child.setVisibility(View.VISIBLE);
		child.setState(LGDockItem.STATE_NORMAL);
		child.setEditmode(Launcher.isEasyHomeEditMode());
		child.setUninstallRectToNull();
		child.resetShadowBitmap();

		// Number badges are attached only to shortcuts, using their intent.
		if (!(info instanceof FolderInfo)) {
			if (((Launcher) mContext).getNumberBadgeMnanager() != null) {
				((Launcher) mContext).getNumberBadgeMnanager()
						.setNumberBadgeView(child,
								((ShortcutInfo) info).getIntent());
			}
		}

		mShortcutViewList.add(addIndex, child);

		// A child that has never been laid out is placed at once in its slot for mDockCount items,
		// so that invalidateDock can animate it from a real position.
		if (child.getWidth() < 1) {
			Rect[] boundaryChecks = mBoundarySetList.get(mDockCount - 1);
			child.layout(
					boundaryChecks[index].left,
					boundaryChecks[index].top,
					boundaryChecks[index].left + child.getDockItemWidth(),
					boundaryChecks[index].top + child.getDockItemHeight());
		}
		return addIndex;
	}

	/**
	 * Clicks are switched before visibility changes, and the animation is chosen by rotation.
	 */
	public void hideDock(boolean hide, boolean animation) {
		if (hide) {
			enableDock(false);
			if (animation) {
				LGFastAnimation.startAnimation(this, sOutAnim[mRotation], LGFastAnimation.DURATION_FAST);
			}
			setVisibility(View.GONE);
		} else {
			enableDock(true);
			if (animation) {
				LGFastAnimation.startAnimation(this, sInAnim[mRotation], LGFastAnimation.DURATION_FAST);
			}
			setVisibility(View.VISIBLE);
		}
	}

	/**
	 * This count selects the rectangle and zone sets throughout the class.
	 */
	private int getFilledDockCount() {
		int result = 0;
		int size = mShortcutViewList.size();

		for (int i = 0; i < size; i++) {
			LGDockItem child = mShortcutViewList.get(i);
			// STATE_DRAG (dragged placeholder) counts as filled. STATE_EMPTY (removed seat) does not.
			if (child.getState() >= LGDockItem.STATE_DRAG) {
				result++;
			}
		}

		return result;
	}

	public void enableDock(boolean enable) {
		int size = getChildCount();

		for (int i = 0; i < size; i++) {
			LGDockItem item = (LGDockItem) getChildAt(i);
			item.enableClick(enable);
		}
	}

	public void clearIcon() {
		int size = getChildCount();

		for (int i = 0; i < size; i++) {
			LGDockItem item = (LGDockItem) getChildAt(i);
			if (item != null) {
				item.clearIcon();
			}
		}
	}

	/**
	 * Matches by reference rather than equals and returns the first such child, or null.
	 */
	public View getViewForTag(Object tag) {
		int count = getChildCount();
		LGDockItem child;

		View result = null;

		for (int i = 0; i < count; i++) {
			child = (LGDockItem) getChildAt(i);
			if (child.getTag() == tag) {
				result = child;
				break;
			}
		}

		return result;
	}

	/**
	 * The view must be in the list; otherwise index is -1 and get throws
	 * IndexOutOfBoundsException. info is cast to ShortcutInfo, so it must not be a folder. The
	 * database write runs on the calling thread.
	 */
	public void replaceShortcut(View view, ItemInfo info) {
		int index = getCurrentDockItemNum(view);
		LGDockItem child = mShortcutViewList.get(index);

		info.setContainer(LauncherModel.CONTAINER_DOCK);
		info.setCellX(index);
		info.setCellY(-1);
		info.setScreen(-1);

		child.setFolderBgToNull();
		child.setShortInfo(info);
		child.setUninstallRectToNull();
		child.resetShadowBitmap();
		child.setDockIcon(new FastBitmapDrawable(((ShortcutInfo) info)
				.getIcon(mIconCache)), info);
		child.setText(((ShortcutInfo) info).getTitle());
		child.setTag(info);
		child.setState(LGDockItem.STATE_NORMAL);
		child.setEditmode(Launcher.isEasyHomeEditMode());

		// update dock item
		mShortcutViewList.set(index, child);
		LauncherModel.addOrMoveItemInDatabase(mContext, info, LauncherModel.CONTAINER_DOCK, -1,
				index, -1);
	}

	public int getCurrentDockItemNum(View view) {
		int index = -1;
		int size = mShortcutViewList.size();

		for (int i = 0; i < size; i++) {
			LGDockItem child = mShortcutViewList.get(i);
			if (child.equals(view)) {
				index = i;
				break;
			}
		}
		return index;
	}

	/**
	 * Only redraws the given child as a folder; it does not change the list, mDockCount or the
	 * database.
	 */
	public void addFolderDock(LGDockItem child, FolderInfo info) {
		mFolderBitmap = ((BitmapDrawable) getResources().getDrawable(
				Utilities.getFolderIconImage(mContext, info.folderColor)))
				.getBitmap();
		child.setShortInfo(info);
		child.setExtraShortInfo();
		child.setDockIcon(new FastBitmapDrawable(mFolderBitmap), info);
		child.setTag(info);
		child.setState(LGDockItem.STATE_NORMAL);
		child.setText(info.title);
		child.setEditmode(Launcher.isEasyHomeEditMode());
	}

	/**
	 * The dock then shrinks by one: the database row is deleted and the remaining items slide into
	 * the smaller rectangle set.
	 */
	public void removeShortcutDock(LGDockItem child) {
		child.setState(LGDockItem.STATE_EMPTY);
		mShortcutViewList.remove(child);
		mDockCount--;

		LauncherModel.deleteItemFromDatabase(mContext, child.getShortInfo());
		requestLayout();
		invalidateDock();
	}

	public void removeFolderDock(LGDockItem child, FolderInfo info) {
		child.setState(LGDockItem.STATE_EMPTY);
		mShortcutViewList.remove(child);
		mDockCount--;

		LauncherModel.deleteItemFromDatabase(mContext, info);
		requestLayout();
		invalidateDock();
	}

	/**
	 * Dims the listed dock items to 40% at once, through a zero-length AlphaAnimation held by
	 * fillAfter, or removes that dimming. An empty list returns before the mode is stored. Turning
	 * the mode off uses the same filters, so opened folders and the dragged item are left as they
	 * are.
	 */
	public void enableDockChildTransparent(boolean bOn, boolean bAnimate) {

		final float alphaFrom = 1.0f;
		final float alphaTo = 0.4f;
		final long duration = 0;

		int count = mShortcutViewList.size();
		if (bOn == mDockTransparentMode) {
			return;
		}

		if (count == 0) {
			return;
		}

		mDockTransparentMode = bOn;
		AlphaAnimation alphaAni = new AlphaAnimation(alphaFrom, alphaTo);
		alphaAni.setDuration(duration);
		alphaAni.setFillAfter(true);

		for (int i = 0; i < count; i++) {
			LGDockItem item = mShortcutViewList.get(i);
			if (item == null) {
				continue;
			}

			ItemInfo info = (ItemInfo) item.getTag();
			// Only items whose container is CONTAINER_DOCK are dimmed, the value replaceShortcut and
			// updateDockDB store.
			if (info.getContainer() != LauncherModel.CONTAINER_DOCK) {
				continue;
			}

			if ((info instanceof FolderInfo) && ((FolderInfo) info).opened) {
				continue;
			}

			// Skip the item that is being dragged
			if (item.getState() == LGDockItem.STATE_DRAG) {
				continue;
			}

			if (bOn) {
				item.startAnimation(alphaAni);
			} else {
				item.clearAnimation();
			}
		}

		postInvalidate();
	}

	/**
	 * super.onLayout is not called, so FrameLayout never positions the children. The loop expects
	 * exactly MAX_ITEM_COUNT children.
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		if (mBoundCheckerList != null) {
			int totalItemNum = getFilledDockCount();
			int index = totalItemNum - 1;

			for (int i = 0; i < MAX_ITEM_COUNT; i++) {
				LGDockItem child = (LGDockItem) getChildAt(i);

				// Children are positioned by addFixedDock, addDragDock and the registTransport
				// animation, not here. This only hides STATE_EMPTY children.
				if (child.getState() == LGDockItem.STATE_EMPTY) {
					child.setVisibility(View.GONE);
				}
			}
		}
	}

	@Override
	public boolean onLongClick(View v) {
		((Launcher) mContext).onLongClickFroEditMode(v);
		LGDockItem item = (LGDockItem) v;
		item.resetIcon();

		int index = getInsertPosition(item.getLeft() + item.getWidth() / 2,
				item.getTop() + item.getHeight() / 2);
		mDragIndex = index;
		mDragController.startDrag(v, this, v.getTag(), 0);

		return false;
	}

	/**
	 * On success the item has gone to another target, so the count drops by one. A placeholder is
	 * removed only if the list still holds more filled entries than the new count. Positions are
	 * saved on both the success and the cancel paths.
	 */
	@Override
	public void onDropCompleted(View target, Object dragInfo, boolean success) {
		if (!success) {
			// Dragging is cancelled
			onDropCanceled();
		} else {
			// Delete item should be done here.
			mDockCount--;

			if (mDockCount != getFilledDockCount()) {
				removeDragDock();
			}

			mDragChangeIndex = 0;
			requestLayout();
			invalidateDock();
		}
		// Update DB
		updateDockDB();
	}

	/**
	 * Removes only the first STATE_DRAG item and records where it was.
	 */
	public void removeDragDock() {
		int size = mShortcutViewList.size();
		for (int i = 0; i < size; i++) {
			LGDockItem child = mShortcutViewList.get(i);
			if (child.getState() == LGDockItem.STATE_DRAG) {
				child.setState(LGDockItem.STATE_EMPTY);
				mShortcutViewList.remove(child);
				mRemovedIndex = i;
				break;
			}
		}
	}

	// Update DB
	private void updateDockDB() {
		// Runs off the UI thread on the list and count as they are now, which the UI thread may
		// change while it runs.
		final List<LGDockItem> items = new ArrayList<LGDockItem>(mShortcutViewList);
		final int count = mDockCount;
		new Thread(new Runnable() {
			public void run() {
				try {
					// Rewrites cellX for the first count entries from their list position.
					// Any exception ends the loop, and rows already written stay written.
					for (int i = 0; i < count; i++) {
						LGDockItem item = items.get(i);
						ItemInfo info = item.getShortInfo();
						info.setCellX(i);
						LauncherModel.addOrMoveItemInDatabase(mContext, info,
								LauncherModel.CONTAINER_DOCK, -1, i, -1);
					}
				} catch (Exception e) {
					Log.d(LOG_TAG, "Exception while updateitem");
				}
			}
		}, "updateDockDB").start();
	}

	@Override
	public void onDropCanceled() {
		if (mDragItem != null) {
			mDragIndex = addFixedDock(mDragIndex, mDragItem);

			if (mBoundCheckerList != null) {
				requestLayout();
				invalidateDock();

				LGDockItem mv = (LGDockItem) getChildAt(mDragIndex);
				int locs[] = new int[2];
				mv.getLocationOnScreen(locs);

				mDragView.moveTo(mv, locs[0]
							- (int) (mv.getWidth() * DOCK_SCALE_FACTOR), locs[1]
							- (int) (mv.getHeight() * DOCK_SCALE_FACTOR));
				mDragItem = null;
				mDragChangeIndex = 0;
			}
		}
	}

	@Override
	public void onDrop(DragSource source, int x, int y, int xOffset,
			int yOffset, DragView dragView, Object dragInfo) {
		// An unrecognised drag type gives null, and the drop is then ignored, with no database
		// write.
		ItemInfo info = makeDragInfoToShortcutInfo(dragInfo);

		if (info != null) {
			((Launcher) mContext).closeFolder();
			((Launcher) mContext).setNotCloseFolderState(false);

			// A full dock and a foreign source means a merge: the item under the pointer in the
			// five-slot set becomes a folder or takes the dropped item.
			if (mShortcutViewList.size() == MAX_ITEM_COUNT
					&& !source.equals(this)) {
				int hitindex = findHitIndex(x, y);
				createUserFolderIfNecessary(hitindex, info);
				LGDockItem mv = (LGDockItem) getChildAt(hitindex);
				int locs[] = new int[2];
				mv.getLocationOnScreen(locs);
				mDragView.moveTo(mv, locs[0]
						- (int) (mv.getWidth() * DOCK_SCALE_FACTOR), locs[1]
						- (int) (mv.getHeight() * DOCK_SCALE_FACTOR));

				// update number badge
				if (LGFeatureConfig.isFEATURE_USE_ICON_CHANGE()) {
					if (isDockItem(source, info)) {
						if (mLGIconBadgeManager != null) {
							// The badge is shown for 3000 ms.
							mv.setIconBadgeVisible(true, 3000);
						}
					}
				}

			} else {
				// A drop that comes from this dock and is already listed needs no insert, because
				// onDragOver has already moved it during the drag.
				if (!source.equals(this) || !isDockItem(source, info)) {
					int index = 0;

					if (mBeingDragOverFolder) {

						// When the placeholder was removed before the folder slot, the removed
						// position is used instead of mFolderDragIndex. mRemovedIndex is reset
						// after use.
						if (mRemovedIndex != -1
								&& mFolderDragIndex > mRemovedIndex) {
							index = mRemovedIndex;
						} else {
							index = mFolderDragIndex;
						}

						mRemovedIndex = -1;
						createUserFolderIfNecessary(index, info);
					} else {
						// The item now at the insert index moves back by one, so its cellX is
						// raised before the new item takes the index.
						index = mDragIndex;

						if (index < mDockCount - 1 && index >= 0) {
							LGDockItem item = mShortcutViewList.get(index);
							if (item != null) {
								ItemInfo preinfo = item.getShortInfo();
								preinfo.setCellX(index + 1);
								mShortcutViewList.get(index).setShortInfo(
										preinfo);
							}
						}

						info.setCellX(index);
						index = addFixedDock(index, info);
						mDockCount++;
					}

					LGDockItem mv = (LGDockItem) getChildAt(index);
					int locs[] = new int[2];
					mv.getLocationOnScreen(locs);
					// The target uses the rectangle set for the new filled count. When nothing is
					// filled the method returns here, skipping both updateDockDB and the reset of
					// mDragIndex.
					Rect[] boundaryChecks = null;
					int totalItemNum = getFilledDockCount() - 1;

					if (totalItemNum < 0) {
						return;
					} else {
						boundaryChecks = mBoundarySetList.get(totalItemNum);
					}

					if (mRotation == ROTATION_PORTRAIT) {

						mDragView.moveTo(mv,
								boundaryChecks[index].left
										- (int) (mv.getWidth() * DOCK_SCALE_FACTOR),
								locs[1]
										- (int) (mv.getHeight() * DOCK_SCALE_FACTOR));
					} else {

						// DOCK_SCALE_FACTOR - 0.4 is -0.3, so in landscape the view lands 30% of
						// its height below the slot top; for example, with a height of 100 it
						// lands 30 below.
						mDragView.moveTo(mv, locs[0]
								- (int) (mv.getWidth() * DOCK_SCALE_FACTOR),
								boundaryChecks[index].top
										- (int) (mv.getHeight() * (DOCK_SCALE_FACTOR - 0.4)));
					}

					requestLayout();
					invalidateDock();

					// update number badge
					if (LGFeatureConfig.isFEATURE_USE_ICON_CHANGE()) {
						if (isDockItem(source, info)) {
							mv.setIconBadgeVisible(true, 3000);
						}
					}
				}
			}
			// Update DB
			updateDockDB();
			mDragIndex = -1;
		}
	}

	/**
	 * ShortcutInfo and FolderInfo pass through unchanged, ApplicationInfo is wrapped in a new
	 * ShortcutInfo, and anything else gives null.
	 */
	private ItemInfo makeDragInfoToShortcutInfo(Object dragInfo) {
		ItemInfo info;

		if (dragInfo instanceof ShortcutInfo) {
			info = (ShortcutInfo) dragInfo;
		} else if (dragInfo instanceof ApplicationInfo) {
			info = new ShortcutInfo((ApplicationInfo) dragInfo);
		} else if (dragInfo instanceof FolderInfo) {
			info = (FolderInfo) dragInfo;
		} else {
			info = null;
		}
		return info;
	}

	/**
	 * index is a list index; an out-of-range index throws instead of giving a null child, so this
	 * returns true whenever it proceeds. Dropping on a folder combines folders or adds the
	 * shortcut. Dropping a shortcut on a shortcut turns the target into a folder through
	 * Launcher.addFolder, then adds the target's own shortcut first and the dropped one second.
	 */
	private boolean createUserFolderIfNecessary(int index, ItemInfo info) {
		LGDockItem child = null;
		child = mShortcutViewList.get(index);
		boolean handled = false;

		if (child == null) {
			handled = false;
		} else {
			if (child.getTag() instanceof FolderInfo) {
				if (info instanceof FolderInfo) {
					child.combineFolder((FolderInfo) info);
				} else {
					child.addItem((ShortcutInfo) info);
				}
				handled = true;
			} else {

				ShortcutInfo srcShortcutinfo;

				child.resetShadowBitmap();
				if (info instanceof FolderInfo) {
					child.replaceShortcutToFolder(index, (FolderInfo) info);
				} else {
					srcShortcutinfo = (ShortcutInfo) info;

					// The target's shortcut is read before addFolder is called on the child.
					ShortcutInfo tarShortcutinfo = (ShortcutInfo) child.getTag();
					((Launcher) mContext).addFolder(child, index);

					child.addItem(tarShortcutinfo);
					child.addItem(srcShortcutinfo);
				}
				handled = true;
			}
		}
		return handled;
	}

	/**
	 * Uses the five-slot rectangles. There is no break, so the last matching slot wins, and a
	 * pointer outside every slot gives 0. With five items the slots tile the length with no gaps;
	 * for example, at 1080 each slot is 216 and x = 500 falls in slot 2, (432, 648].
	 */
	private int findHitIndex(int x, int y) {
		Rect[] checkBounds = mBoundarySetList.get(MAX_ITEM_COUNT - 1);
		int leng = checkBounds.length;
		int hitBound = -1;

		for (int i = 0; i < leng; i++) {
			if (mRotation == ROTATION_PORTRAIT) { // X Axis

				if (x > checkBounds[i].left && x <= checkBounds[i].right) {
					hitBound = i;
				}

			} else { // Y Axis
				if (y > checkBounds[i].top && y <= checkBounds[i].bottom) {
					hitBound = i;
				}
			}
		}

		if (hitBound == -1) {
			// if out of bound
			hitBound = 0;
		}

		return hitBound;
	}

	@Override
	public void onDragEnter(DragSource source, int x, int y, int xOffset,
			int yOffset, DragView dragView, Object dragInfo, boolean startDrag) {
		// Only item types 0, 1 and 2 take part, the same set acceptDrop allows; dragInfo must be
		// an ItemInfo or the cast throws.
		int type = ((ItemInfo) dragInfo).getItemType();

		if (!(type == 0 || type == 1 || type == 2)) {
			return;
		}

		// For a full dock and a foreign source only the drag view is stored; onDragOver then
		// handles folder highlighting.
		if (mShortcutViewList.size() == MAX_ITEM_COUNT
				&& !source.equals(this)) {
			mDragView = dragView;
		} else {
			mBeingDragOverFolder = false;
			mDragView = dragView;
			int repX = 0;
			int repY = 0;
			int insertPosition = 0;
			View item = dragView.getOrigin();

			// Without an origin view the insert position stays 0, and the follow-up onDragOver
			// gets coordinates (0, 0).
			if (item != null) {
				repX = x;
				repY = y;
				insertPosition = getInsertPosition(repX, repY);
			}

			ItemInfo info = getShortcutInfo(dragInfo);
			if (info == null) {
				Log.d(LOG_TAG, "info refer to null");
				return;
			}

			// An item from outside any dock gets a hidden placeholder, so the other items make
			// room while the drag view stands in for it. An item from another dock container gets
			// a visible placeholder. An item from this dock turns its own entry, found through
			// mDragIndex from onLongClick, into the placeholder.
			if (!isDockItem(source, info)) {
				mDragChangeIndex = -1;
				mDragIndex = addDragDock(insertPosition, info);
				mShortcutViewList.get(mDragIndex).setVisibility(
						View.INVISIBLE);
				invalidateDock();
			} else {
				if (!source.equals(this)) {
					mDragChangeIndex = -1;
					mDragIndex = addDragDock(insertPosition, info);
					requestLayout();
				} else {
					mShortcutViewList.get(mDragIndex).setState(LGDockItem.STATE_DRAG);
				}
			}
			if (!startDrag) {
				onDragOver(source, repX, repY, repX, repY, dragView,
						dragInfo);
			}
		}
	}

	/**
	 * True only when the source is a dock container and some listed item's info equals info; the
	 * scan does not stop at the first match.
	 */
	private boolean isDockItem(DragSource source, ItemInfo info) {
		boolean ret = false;

		if (source == null) {
			ret = false;
		} else {
			if (source instanceof LGDockContainer) {

				int size = mShortcutViewList.size();
				for (int i = 0; i < size; i++) {
					LGDockItem item = mShortcutViewList.get(i);
					if (item.getShortInfo().equals(info)) {
						ret = true;
					}
				}
			} else {
				ret = false;
			}
		}

		return ret;
	}

	/**
	 * The checks are independent, so the last type that matches decides the result; a non-ItemInfo
	 * argument throws on the cast.
	 */
	private ItemInfo getShortcutInfo(Object dragInfo) {
		ItemInfo result = null;

		ItemInfo item = (ItemInfo) dragInfo;

		if (item instanceof ApplicationInfo) {
			result = new ShortcutInfo((ApplicationInfo) item);
		}

		if (item instanceof ShortcutInfo) {
			result = (ShortcutInfo) item;
		}

		if (item instanceof FolderInfo) {
			result = (FolderInfo) item;
		}
		return result;
	}

	@Override
	public void onDragOver(DragSource source, int x, int y, int xOffset,
			int yOffset, DragView dragView, Object dragInfo) {
		int type = ((ItemInfo) dragInfo).getItemType();

		if (!(type == 0 || type == 1 || type == 2)) {
			return;
		}

		// Fullness here comes from mDockCount, whereas onDragEnter and onDrop compare the list
		// size.
		boolean isDockFull = isDockFull();
		if (isDockFull && !source.equals(this)) {
			int index = getInsertPosition(x, y);
			onDragOverForFolder(index, dragView, dragInfo);
		} else {
			// Values of 10 or more mean "merge into item value - 10". Lower values are a new
			// insert index, and the dragged entry is moved there at once.
			int hitBound = getInsertPositionForFolder(x, y);
			if (hitBound != mDragChangeIndex) {
				if (hitBound >= 10) {
					mFolderDragIndex = hitBound - 10;
					onDragOverForFolder(mFolderDragIndex, dragView, dragInfo);
					mBeingDragOverFolder = true;
				} else {
					onDragOverFolderCancel(dragView);
					// Sort Order
					changeOrder(mDragIndex, hitBound);
					invalidateDock();
					mDragIndex = hitBound;
					mBeingDragOverFolder = false;
				}
				mDragChangeIndex = hitBound;
			}
		}
	}

	@Override
	public void onDragExit(DragSource source, int x, int y, int xOffset,
			int yOffset, DragView dragView, Object dragInfo, boolean isDrop) {
		int type = ((ItemInfo) dragInfo).getItemType();

		if (!(type == 0 || type == 1 || type == 2)) {
			return;
		}

		// The highlight and the folder timer are cleared first, so no folder opens after the
		// pointer leaves.
		onDragOverFolderCancel(dragView);

		if (source.equals(this)) {
			mDragItem = getShortcutInfo(dragInfo);
		}

		// Widget drags keep their placeholder here.
		if (!(dragInfo instanceof LauncherAppWidgetInfo)) {
			removeDragDock();
		}

		requestLayout();
		invalidateDock();
		dragView.setPaint(null);
	}

	/**
	 * Puts the item in the first empty seat as a STATE_DRAG placeholder at list index index
	 * (clamped to 0 or more). The display info is set from the converted item, while the tag keeps
	 * the original object.
	 */
	public int addDragDock(int index, ItemInfo item) {
		int addIndex = index;

		if (addIndex < 0) {
			addIndex = 0;
		}

		// Reuses the first child in STATE_EMPTY. If none exists, child 0 is reused.
		LGDockItem child = (LGDockItem) getChildAt(getEmptySeatNum());
		ItemInfo info;

		if (item instanceof ApplicationInfo) {
			info = new ShortcutInfo((ApplicationInfo) item);
			child.setDockIcon(new FastBitmapDrawable(((ShortcutInfo) info)
					.getIcon(mIconCache)), info);
			child.setText(((ShortcutInfo) info).getTitle());
		} else if (item instanceof FolderInfo) {
			info = item;
			mFolderBitmap = ((BitmapDrawable) getResources().getDrawable(
					Utilities.getFolderIconImage(mContext,
							((FolderInfo) info).folderColor))).getBitmap();
			child.setDockIcon(new FastBitmapDrawable(mFolderBitmap), info);
			child.setText(((FolderInfo) info).getTitle());
		} else {
			info = (ShortcutInfo) item;
			child.setDockIcon(new FastBitmapDrawable(((ShortcutInfo) info)
					.getIcon(mIconCache)), info);
			child.setText(((ShortcutInfo) info).getTitle());
		}

		child.setShortInfo(info);
		child.setTag(item);
		child.setVisibility(View.VISIBLE);
		child.setState(LGDockItem.STATE_DRAG);

		mShortcutViewList.add(addIndex, child);

		// An unmeasured seat gets a provisional box at the dock's start so that invalidateDock has
		// a position to slide it from.
		if (child.getWidth() < 1) {

			if (mRotation == ROTATION_PORTRAIT) {
				child.layout(0, getPaddingTop(),
						child.getDockItemWidth(), child.getDockItemHeight());
			} else {
				child.layout(getPaddingTop(), 0, child.getDockItemWidth(),
						child.getDockItemHeight());
			}
		}

		return addIndex;
	}

	private int getEmptySeatNum() {
		int result = 0;

		for (int i = 0; i < MAX_ITEM_COUNT; i++) {
			LGDockItem child = (LGDockItem) getChildAt(i);
			if (child.getState() == LGDockItem.STATE_EMPTY) {
				result = i;
				break;
			}
		}
		return result;
	}

	/**
	 * Fewer than two filled items always give 0. Otherwise the zone set has as many zones as
	 * filled items; for example, with 3 items over 1080 an x of 500 falls in (360, 720] and gives
	 * 1. A value outside every zone also gives 0.
	 */
	private int getInsertPosition(float x, float y) {
		Rect[] bounds = null;
		int iconNum = 0;
		int result = 0;
		float value = 0f;

		iconNum = getFilledDockCount();

		if (mRotation == ROTATION_PORTRAIT) {
			value = x;
		} else {
			value = y;
		}

		if (iconNum > 1) {
			bounds = mBoundCheckerList.get(iconNum - POINTXY_COUNT);

			for (int i = 0; i < bounds.length; i++) {
				if (mRotation == ROTATION_PORTRAIT) {

					if (value > bounds[i].left && value <= bounds[i].right) {
						result = i;
						break;
					}
				} else {

					if (value > bounds[i].top && value <= bounds[i].bottom) {
						result = i;
						break;
					}
				}
			}
		}

		return result;
	}

	private boolean isDockFull() {
		boolean ret = false;

		if (mDockCount >= MAX_ITEM_COUNT) {
			ret = true;
		}
		return ret;
	}

	@Override
	public boolean acceptDrop(DragSource source, int x, int y, int xOffset,
			int yOffset, DragView dragView, Object dragInfo) {
		int type = ((ItemInfo) dragInfo).getItemType();

		if ((type == 0 || type == 1 || type == 2)) {
			return true;
		}

		return false;
	}

	@Override
	public Rect estimateDropLocation(DragSource source, int x, int y,
			int xOffset, int yOffset, DragView dragView, Object dragInfo,
			Rect recycle) {
		return null;
	}

	/**
	 * Works like getInsertPosition, except that in the zone of a neighbouring item the two thirds
	 * nearer the dragged item mean "merge" (i + 10), and only the far third means "reorder". For
	 * example, with 3 items over 1080, dragging from index 0, zone 1 is (360, 720]: x = 500 is
	 * below 720 - 120 = 600, so the result is 11, while x = 650 gives 1. Landscape zones run
	 * bottom to top, so the comparisons are mirrored.
	 */
	private int getInsertPositionForFolder(float x, float y) {
		Rect[] bounds = null;
		int iconNum = 0;
		int result = 0;
		float value = 0f;

		iconNum = getFilledDockCount();

		if (mRotation == ROTATION_PORTRAIT) {
			value = x;
		} else {
			value = y;
		}

		if (iconNum > 1) {
			bounds = mBoundCheckerList.get(iconNum - POINTXY_COUNT);

			for (int i = 0; i < bounds.length; i++) {
				if (mRotation == ROTATION_PORTRAIT) {

					if (value > bounds[i].left && value <= bounds[i].right) {

						if (mDragIndex > i) {
							if (value > bounds[i].left + bounds[i].width() / 3) {
								i += 10;
							}
						} else if (mDragIndex < i) {
							if (value < bounds[i].right - bounds[i].width() / 3) {
								i += 10;
							}
						}

						result = i;
						break;
					}
				} else {

					if (value > bounds[i].top && value <= bounds[i].bottom) {

						if (mDragIndex > i) {
							if (value < bounds[i].bottom - bounds[i].height() / 3) {
								i += 10;
							}
						} else if (mDragIndex < i) {
							if (value > bounds[i].top + bounds[i].height() / 3) {
								i += 10;
							}
						}
						result = i;
						break;
					}
				}
			}
		}

		return result;
	}

	/**
	 * Moves the entry in the list and also moves the view to child position boundIndex. Only the
	 * two end positions get new cellX values; for example, A B C with press 0 and bound 2 becomes
	 * B C A, with A at 2 and B at 0, while C keeps its old value until updateDockDB rewrites every
	 * position.
	 */
	private void changeOrder(int pressIndex, int boundIndex) {
		if (boundIndex < 0 || pressIndex < 0) {
			return;
		}
		LGDockItem tmp = mShortcutViewList.get(pressIndex);
		mShortcutViewList.remove(pressIndex);
		removeView(tmp);

		ItemInfo info = tmp.getShortInfo();
		info.setCellX(boundIndex);
		tmp.setShortInfo(info);

		mShortcutViewList.add(boundIndex, tmp);
		addView(tmp, boundIndex);

		tmp = mShortcutViewList.get(pressIndex);
		info = tmp.getShortInfo();
		info.setCellX(pressIndex);
		tmp.setShortInfo(info);
	}

	// Opens the folder under the dragged item after a one-second delay
	private CountDownTimer mEntryTimer = new CountDownTimer(mStopTimeInFuture,
			mStopTimeInFuture) {
		public void onTick(long millisUntilFinished) {
		}

		// mCurrentDockView is set just before start, so the timer opens the folder that was last
		// hovered.
		public void onFinish() {
			((Launcher) mContext).openFolder(mCurrentDockView, true);
		}
	};

	/**
	 * Item that currently shows the folder drop background, or null.
	 */
	private View mLastDragOverView;

	/**
	 * Acts only when the target changes: it clears the old highlight, restarts the open-folder
	 * delay only for a ShortcutInfo hovering over a folder, and highlights the new target. index
	 * must be within the list.
	 */
	private void onDragOverForFolder(int index, DragView dragView,
			Object dragInfo) {
		LGDockItem targetview = mShortcutViewList.get(index);
		if (mLastDragOverView != targetview) {
			if (mLastDragOverView != null
					&& mLastDragOverView instanceof LGTextView) {
				((LGTextView) mLastDragOverView).setDrawFolderBG(dragView,
						false);
			}

			// reset delay time for Folder
			mEntryTimer.cancel();

			if (targetview != null && targetview.getTag() instanceof FolderInfo) {
				if (dragInfo instanceof ShortcutInfo) {
					mCurrentDockView = targetview;
					mEntryTimer.start();
				}
			}

			if (targetview != null && targetview instanceof LGTextView) {
				targetview.setDrawFolderBG(dragView, true);
			}
			mLastDragOverView = targetview;
		}
	}

	/**
	 * Clearing mLastDragOverView lets the next hover over the same item highlight it again.
	 */
	private void onDragOverFolderCancel(DragView dragView) {
		if (mLastDragOverView != null
				&& mLastDragOverView instanceof LGTextView) {
			((LGTextView) mLastDragOverView).setDrawFolderBG(dragView, false);
			mLastDragOverView = null;
		}

		if (mEntryTimer != null) {
			// reset delay time for Folder
			mEntryTimer.cancel();
		}
	}
}
