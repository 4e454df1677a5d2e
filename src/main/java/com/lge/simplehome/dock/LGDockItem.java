/*
 * A dock slot view that shows either one shortcut or a folder, launches or opens it on click, and
 * paints up to four folder thumbnails over its icon. Content is held in mShortcutInfo, mFolder and
 * mItems, and setState(STATE_EMPTY) clears all three together. Callers set the item with
 * setShortInfo, then call setExtraShortInfo to bind a folder and snapshot its items, and
 * setDockIcon to choose drawables. draw then overlays thumbnails from mItems. Slides between
 * positions run through an LGTransporter whose callbacks re-lay out the view along one axis chosen
 * by orientation, and mEnableTouch gates both touches and normal clicks.
 */
package com.lge.simplehome.dock;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.OvershootInterpolator;

import com.lge.simplehome.FastBitmapDrawable;
import com.lge.simplehome.FolderInfo;
import com.lge.simplehome.ItemInfo;
import com.lge.simplehome.Launcher;
import com.lge.simplehome.LauncherModel;
import com.lge.simplehome.R;
import com.lge.simplehome.ShortcutInfo;
import com.lge.simplehome.UserFolder;
import com.lge.simplehome.Utilities;
import com.lge.simplehome.effect.LGTransporter;
import com.lge.simplehome.feature.LGFeatureConfig;
import com.lge.simplehome.iconbadge.LGIconBadgeManager;
import com.lge.simplehome.textview.LGTextView;
import com.lge.simplehome.theme.LGThemeChange;

import java.util.ArrayList;

/**
 * Acts as its own click and touch listener and as both target and callback of the transporter, so
 * one object is moved and notified of each frame.
 */
public class LGDockItem extends LGTextView implements View.OnClickListener,
		LGTransporter.LGTransportTarget, LGTransporter.LGTransporterCallback, View.OnTouchListener {

	/**
	 * Slot states. A new view starts as STATE_EMPTY, and only STATE_EMPTY makes setState drop the
	 * bound content.
	 */
	public static final int STATE_NORMAL = 0;
	public static final int STATE_DRAG = -1;
	public static final int STATE_EMPTY = -2;

	protected Launcher mLauncher = null;
	public ItemInfo mShortcutInfo;
	public UserFolder mFolder;
	protected BitmapDrawable mBgIcon;
	private LGTransporter mTransporter;
	/**
	 * Stay -1 until initDockItem reads the dimension resources.
	 */
	private int mDockItemWidth = -1;
	private int mDockItemHeight = -1;
	private static final int POINTXY_COUNT = 2;
	private int mState;
	/**
	 * When false, onTouch consumes every event and the normal click path in onClick is skipped;
	 * the edit-mode icon badge branch in onClick runs before this check.
	 */
	protected boolean mEnableTouch = true;

	/**
	 * Thumbnails form a 2x2 grid, so this caps the cells drawn and sizes innerRect.
	 */
	private final int maxFolderNum = 4;
	private ArrayList<View> mItems;
	private Rect mLastThumbnailRect = new Rect();
	private Matrix mMatrix = new Matrix();
	private Camera mCamera = new Camera();
	/**
	 * Cell rects are filled lazily by setFolderThumbnailRect and then reused on later draws,
	 * because a non-null entry is never recomputed.
	 */
	private Rect[] innerRect = new Rect[maxFolderNum];
	/**
	 * Null here, so drawBitmap uses the whole thumbnail bitmap as the source and scales it into
	 * the cell.
	 */
	private Rect outRect;

	private LGIconBadgeManager mLGIconBadgeManager = null;
	private LGThemeChange mLGThemeChange = null;

	public LGDockItem(Context context, AttributeSet attrs) {
		super(context, attrs);

		// If the context is not a Launcher, the cast fails and mLauncher stays null.
		try {
			mLauncher = (Launcher) context;
		} catch (ClassCastException e) {
		}

		// Theme and badge singletons are fetched only when their feature flag is on; otherwise
		// they stay null.
		if (LGFeatureConfig.isFEATURE_USE_THEME()) {
			mLGThemeChange = LGThemeChange.getInstance(context);
		}

		if (LGFeatureConfig.isFEATURE_USE_ICON_CHANGE()) {
			mLGIconBadgeManager = LGIconBadgeManager.getInstance(context);
		}

		initDockItem(context);
	}

	private final void initDockItem(Context context) {

		setShortCutInfo(true);
		setOnClickListener(this);
		setOnTouchListener(this);
		// A freshly built slot holds nothing until a caller sets a state.
		mState = STATE_EMPTY;

		Resources res = getContext().getResources();
		mDockItemWidth = (int) res
				.getDimension(R.dimen.lg_dockitem_width_5dock);
		mDockItemHeight = (int) res.getDimension(R.dimen.lg_dockmenu_height);

	}

	public int getDockItemWidth() {
		return mDockItemWidth;
	}

	public int getDockItemHeight() {
		return mDockItemHeight;
	}

	public void setShortInfo(ItemInfo shortInfo) {
		mShortcutInfo = shortInfo;
	}

	public ItemInfo getShortInfo() {
		return mShortcutInfo;
	}

	/**
	 * In edit mode, a shortcut with a visible badge opens icon selection and hides the badge; any
	 * other non-folder is ignored, and folders fall through to the normal handling below.
	 */
	public void onClick(final View v) {
		if (Launcher.isEasyHomeEditMode()) {
			final ItemInfo info = (ItemInfo) v.getTag();

			if (LGFeatureConfig.isFEATURE_USE_ICON_CHANGE()
					&& (mLGIconBadgeManager != null)) {
				if (info instanceof ShortcutInfo) {
					if (((LGTextView) v).getIconBadgeVisible()) { // IconBadge's
																	// Check
						Intent intent = ((ShortcutInfo) info).getIntent();
						if (intent != null && intent.getComponent() != null) {
							if (intent.getComponent().getClassName() != null) {
								final ShortcutInfo shortcutInfo = (ShortcutInfo) info;
								mLGIconBadgeManager.showIconSelect(
										((LGTextView) v), shortcutInfo,
										mLauncher);
								// Set Selected and invisible
								((LGTextView) v).setIconBadgeVisible(false, 0);
								return;
							}
						}
					}
				}
			}

			// In edit mode only folders can be opened
			if (!(info instanceof FolderInfo)) {
				return;
			}
		}

		// Shortcuts launch with their on-screen rectangle as source bounds; for example a 120x150
		// view at screen (100,1700) passes bounds (100,1700,220,1850).
		if (mEnableTouch && v != null) {
			Object tag = v.getTag();

			if (tag instanceof ShortcutInfo) {
				v.cancelLongPress();
				final Intent intent = ((ShortcutInfo) tag).getIntent();
				int[] pos = new int[2];
				v.getLocationOnScreen(pos);
				intent.setSourceBounds(new Rect(pos[0], pos[1], pos[0]
						+ v.getWidth(), pos[1] + v.getHeight()));
				mLauncher.startActivitySafely(intent, tag);

			} else if (tag instanceof FolderInfo) {
				// With no folder open, any stale state is closed and this folder opens; with one
				// already open, the click only closes it, so this folder is not opened on the same
				// click.
				if (Launcher.getWorkspace().getOpenFolder() == null) {
					mLauncher.closeFolder();
					mLauncher.openFolder(this);
				} else {
					mLauncher.closeFolder();
				}
			}
		}
	}

	@Override
	public void registTransport(int duration, int startX, int startY, int toX,
			int toY) {
		// A running slide is stopped and the view snapped to the start point, so the new animation
		// begins from startX/startY instead of mid-flight.
		if (mTransporter != null) {
			mTransporter.stop();
			int padTop = ((View) getParent()).getPaddingTop();
			// Portrait slides along x with the top pinned to the parent's top padding; landscape
			// slides along y and uses that same padding as the left edge.
			if (Launcher.isPortraitMode()) {
				layout(startX, padTop, startX + getWidth(), padTop + getHeight());
			} else {
				layout(padTop, startY, padTop + getWidth(), startY + getHeight());
			}
		}
		// The overshoot interpolator carries the view past the target before it settles.
		mTransporter = LGTransporter.createTransporter(this, this, duration, new OvershootInterpolator(), 0);
		mTransporter.addAction(startX, startY, toX, toY);
		mTransporter.startTransport();
	}

	@Override
	public void stopTransport() {
	}

	@Override
	public void onTransportChange(View v, float curX, float curY, float oldX, float oldY) {
		// Each frame places the view at the current coordinate on the moving axis and keeps the
		// other axis fixed, mirroring the snap in registTransport.
		int padTop = ((View) getParent()).getPaddingTop();
		if (Launcher.isPortraitMode()) {
			layout((int) curX, padTop, (int) curX + getWidth(), padTop + getHeight());
		} else {
			layout(padTop, (int) curY, padTop + getWidth(), (int) curY + getHeight());
		}
	}

	@Override
	public void onTransportFinish(View v) {
		// Hands the final position back to the parent's normal layout pass.
		requestLayout();
	}

	@Override
	public void onTransportStart(View v) {
	}

	public void setState(int state) {
		mState = state;
		// The folder is unbound before the reference is dropped, and mItems is cleared so draw
		// shows no thumbnails.
		if (state == STATE_EMPTY) {
			mShortcutInfo = null;
			if (mFolder != null) {
				mFolder.unBindFolderInfo();
				mFolder = null;
			}
			mItems = null;
		}
	}

	public int getState() {
		return mState;
	}

	public void setDockIcon(FastBitmapDrawable icon, ItemInfo shortcutinfo) {
		// The bitmap is wrapped even when shortcutinfo is null; in that case nothing else changes.
		mBgIcon = new BitmapDrawable(getResources(), icon.getBitmap());

		if (shortcutinfo != null) {
			// With theming on and a shortcut intent that has a component, the theme's icon for
			// that component wins, and mBgIcon is the fallback in every other branch.
			if (LGFeatureConfig.isFEATURE_USE_THEME()) {
				if (shortcutinfo instanceof ShortcutInfo) {
					final ShortcutInfo shortcutInfo = (ShortcutInfo) shortcutinfo;
					Intent intent = shortcutInfo.getIntent();
					if (intent != null && intent.getComponent() != null) {
						Drawable drawable = mLGThemeChange
								.getCurrentThemeInfo().getShortcutIcon(
										intent.getComponent().flattenToString(),
										icon.getBitmap(), true, false);
						if (drawable != null) {
							setCompoundDrawablesWithIntrinsicBounds(null,
									drawable, null, null);
						} else {
							setCompoundDrawablesWithIntrinsicBounds(null,
									mBgIcon, null, null);
						}
					} else {
						setCompoundDrawablesWithIntrinsicBounds(null, mBgIcon,
								null, null);
					}
				} else {
					setCompoundDrawablesWithIntrinsicBounds(null, mBgIcon,
							null, null);
				}
			} else {
				setCompoundDrawablesWithIntrinsicBounds(null, mBgIcon, null,
						null);
			}

			if (LGFeatureConfig.isFEATURE_USE_ICON_CHANGE()
					&& (mLGIconBadgeManager != null)) {
				if (shortcutinfo instanceof ShortcutInfo) {
					final ShortcutInfo shortcutInfo = (ShortcutInfo) shortcutinfo;
					Intent intent = shortcutInfo.getIntent();
					mLGIconBadgeManager.setIconBadgeView(this, intent,
							shortcutInfo, icon.getBitmap(), false);
				}
			}

			// Folders load closed, open-back and open-front images for their colour; every other
			// item is treated as a ShortcutInfo and its icon is taken from the icon cache.
			if (shortcutinfo instanceof FolderInfo) {
				final Resources res = getResources();
				final FolderInfo folderinfo = (FolderInfo) shortcutinfo;
				mFolderCloseBG = res.getDrawable(Utilities.getFolderIconImage(
						mLauncher, folderinfo.folderColor));
				mFolderOpenBG = res
						.getDrawable(Utilities.getFolderBackIconImage(
								mLauncher, folderinfo.folderColor));
				// The front image must be a bitmap resource, since drawFolderThumbnail draws this
				// bitmap and uses its width as the pivot offset.
				mFolderOpenFrontBG = ((BitmapDrawable) res
						.getDrawable(Utilities.getFolderFrontIconImage(
								mLauncher, folderinfo.folderColor))).getBitmap();
			} else {
				final ShortcutInfo shortcutInfo = (ShortcutInfo) shortcutinfo;
				mIcon = shortcutInfo.getIcon(mLauncher.getIconCache());
			}
		}
	}

	/**
	 * Sets the icon directly, with no theme, badge or folder handling.
	 */
	public void setDockIcon(Bitmap icon) {
		mBgIcon = new BitmapDrawable(getResources(), icon);
		setCompoundDrawablesWithIntrinsicBounds(null, mBgIcon,
				null, null);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning true only while touch is disabled swallows the event, so the view's own click
		// and long-click handling never sees it; otherwise false lets them run.
		boolean check = false;
		if (!mEnableTouch) {
			check = true;
		} else {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				onTouchDown();
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				onTouchUp();
				break;
			}
		}
		return check;
	}

	protected void onTouchDown() {
		// Long-click is enabled only for the span of one gesture and is turned off again on up or
		// cancel.
		setLongClickable(true);
	}

	protected void onTouchUp() {
		setLongClickable(false);
	}

	public void resetIcon() {
		setLongClickable(false);
	}

	public void enableClick(boolean isEnable) {
		mEnableTouch = isEnable;
	}

	public void clearIcon() {
		if (mBgIcon != null) {
			// Detaching the callback stops the released drawable from holding a reference to this
			// view.
			mBgIcon.setCallback(null);
			mBgIcon = null;
		}
	}

	@Override
	public void draw(Canvas canvas) {
		// The base view draws first, so folder thumbnails land on top of the icon.
		super.draw(canvas);
		if (mShortcutInfo instanceof FolderInfo) {
			drawFolderThumbnail(mItems, canvas, false);
		}
	}

	public Rect getLastFolderThumbnailRect() {
		return mLastThumbnailRect;
	}

	/**
	 * Cell idx sits in column idx % 2 and row idx / 2. For example, with width 200 and imageWidth
	 * 100, idx 3 gets left (200-100)/2 + 1*100/2 + 1 = 101, and its top is shifted by one row of
	 * 100/2 = 50.
	 */
	public void setFolderThumbnailRect(int idx, final Rect[] innerRect,
			final Rect outRect) {

		final int imageWidth = mAppIconSize - transparentOffset;
		final int imageHeight = mAppIconSize - transparentOffset;

		if (outRect == null) {
			Rect tmpOutRect = new Rect();
			final int outWidth = mAppIconSize;
			final int outHeight = mAppIconSize;
			tmpOutRect.right = tmpOutRect.left + outWidth;
			tmpOutRect.bottom = tmpOutRect.top + outHeight;
		}
		// Each cell is computed once; later calls with the same index leave the cached rect
		// unchanged.
		if (innerRect[idx] == null) {
			innerRect[idx] = new Rect();
			innerRect[idx].left += (getWidth() - imageWidth) / 2 + idx % 2
					* imageWidth / 2 + 1;
			innerRect[idx].right = innerRect[idx].left + imageWidth / 2
					- mFolderGap;
			innerRect[idx].top += (mFolderCloseBG.getIntrinsicHeight() - imageHeight)
					/ 2
					+ idx
					/ 2
					* imageHeight
					/ 2
					+ mPaddingTop
					+ userTopPadding;
			innerRect[idx].bottom = innerRect[idx].top + imageHeight / 2
					- mFolderGap;
		}
	}

	/**
	 * Draw the folder thumbnail(L to R, T to B)
	 */
	private void drawFolderThumbnail(ArrayList<View> info, Canvas canvas,
			boolean isDragAndDrop) {
		Bitmap thumbnail = null;
		if (info != null && info.size() >= 0
				&& LGFeatureConfig.isFeatureUseFolderThumbnail()) {
			int offset = 0;
			int endIndex = info.size();
			int folderSize = info.size();
			final int translateSize = mFolderOpenFrontBG.getWidth();
			// Normally at most the first four items are shown. In drag-and-drop with four or more
			// items, offset skips whole rows; for example 7 items give offset (7/2-1)*2 = 4,
			// drawing items 4 to 6 in cells 0 to 2.
			if (info.size() > maxFolderNum) {
				endIndex = maxFolderNum;
			}
			
			if (isDragAndDrop && folderSize >= 4) {
				offset = (folderSize / 2 - 1) * 2;
				endIndex = folderSize;
			}
			
			// Shifts drawing into scrolled content coordinates; the matching shift back follows
			// the thumbnail loop.
			canvas.translate(mScrollX, mScrollY);
			if (mDrawFolderBG) {
				if(SHOWICONINFOLDER && mDragView!=null){
					if(iconRect==null){
						iconRect = new Rect();
						iconRect.left = (int) ((mRight - mLeft - mDragView.getWidth()*0.8)/2);
						iconRect.top = getPaddingTop();
						iconRect.right = (int) (iconRect.left+mDragView.getWidth()*0.8);
						iconRect.bottom = (int) (iconRect.top+mDragView.getHeight()*0.8);
					}
					canvas.drawBitmap(mDragView.getIconBitmap(), null ,iconRect, null);
				}
				// Tilts the canvas about the X axis by mRotateAngle scaled by canvasScaleFactor,
				// pivoting at the horizontal centre and 1.2 front-image widths down through the
				// pre and post translations.
				mMatrix.reset();
				mCamera.save();
				mCamera.rotateX(mRotateAngle * canvasScaleFactor); 
				mCamera.getMatrix(mMatrix);
				mCamera.restore(); 
				mMatrix.postTranslate((float) ((mRight - mLeft)/2), (float) (1.2*translateSize));
				mMatrix.preTranslate(-(float)((mRight - mLeft)/2), (float) (-1.2*translateSize));
				canvas.concat(mMatrix);
				// The factor grows by 0.1 on each draw until it reaches 1, so the tilt builds up
				// over successive frames.
				if (canvasScaleFactor < 1) {
					canvasScaleFactor += 0.1f;
				}
				canvas.drawBitmap(mFolderOpenFrontBG, mFolderBgRect.left,
						mFolderBgRect.top, null);
			}

			if (Launcher.mHomeSettingShowThumbnails) {
				for (int i = offset; i < endIndex; i++) {
					// The icon-cache bitmap is the default; a non-null theme icon replaces it, and
					// a non-null badge icon replaces either, so the badge takes precedence.
					thumbnail = (((ShortcutInfo) info.get(i).getTag()))
							.getIcon(mLauncher.getIconCache());
					if (LGFeatureConfig.isFEATURE_USE_THEME()) {
						mLGThemeChange = LGThemeChange.getInstance(mLauncher);
						final ShortcutInfo shortcutInfo = (ShortcutInfo) info
								.get(i).getTag();
						Intent intent = shortcutInfo.getIntent();
						if (intent != null && intent.getComponent() != null) {
							Drawable drawable = mLGThemeChange
									.getCurrentThemeInfo().getShortcutIcon(
											intent.getComponent()
													.flattenToString(),
											shortcutInfo.getIcon(mLauncher
													.getIconCache()),
											true, false);
							if (drawable != null) {
								thumbnail = mLGThemeChange
										.getCurrentThemeInfo()
										.changeDrawableToBitmap(drawable);
							}
						}
					}

					// IconBadge
					if (LGFeatureConfig.isFEATURE_USE_ICON_CHANGE()) {
						mLGIconBadgeManager = LGIconBadgeManager
								.getInstance(mLauncher);
						final ShortcutInfo shortcutInfo = (ShortcutInfo) info
								.get(i).getTag();
						Intent intent = shortcutInfo.getIntent();
						Bitmap iconbadgeIcon = mLGIconBadgeManager
								.getIconBadgeIcon(intent, shortcutInfo,
										shortcutInfo.getIcon(mLauncher
												.getIconCache()));
						if (iconbadgeIcon != null)
							thumbnail = iconbadgeIcon;
					}

					if (thumbnail != null) {
						// Item i is drawn into cell i - offset, scaled to that cell's rect.
						setFolderThumbnailRect(i - offset, innerRect, outRect);
						canvas.drawBitmap(thumbnail, outRect,
								innerRect[i - offset], null);

					}
				}
				canvas.translate(-mScrollX, -mScrollY);
				// With fewer than four cells drawn, the next free cell is exposed through
				// getLastFolderThumbnailRect; for example two items give cell 2, which is row 1,
				// column 0.
				if (endIndex - offset < maxFolderNum) {
					setFolderThumbnailRect(endIndex - offset, innerRect,
							outRect);
					mLastThumbnailRect = innerRect[endIndex - offset];
				}
			}
		}
	}

	public void setFolderContents(ArrayList<View> items) {
		// Replaces the thumbnail source list and schedules a redraw.
		mItems = items;
		invalidate();
	}

	public void setExtraShortInfo() {
		if (mShortcutInfo != null) {
			// A folder gets a UserFolder built from XML, linked to this view and bound to the
			// info, and its items are snapshotted in reading order for thumbnails.
			if (mShortcutInfo instanceof FolderInfo) {
				setShortcutMark(false);
				mFolder = UserFolder.fromXml(mLauncher);
				mFolder.setFolderIcon(this);
				mFolder.bind((FolderInfo) mShortcutInfo);

				mItems = mFolder.getItemsInReadingOrder();
			} else {
				// item type 1 is a shortcut
				if (mShortcutInfo.getItemType() == 1) {
					setShortcutMark(true);
				} else {
					setShortcutMark(false);
				}
			}
		}
	}

	public void addItem(ShortcutInfo shortcutInfo) {
		((FolderInfo) mShortcutInfo).add(shortcutInfo);
		mItems = mFolder.getItemsInReadingOrder();
		invalidate();
	}

	public void combineFolder(FolderInfo folderInfo) {
		ShortcutInfo tempInfo;
		// The other folder is removed from the database and the launcher first, and its contents
		// are then appended to this folder before a single refresh of mItems.
		LauncherModel.deleteItemFromDatabase(mContext, folderInfo);
		mLauncher.removeFolder(folderInfo);

		for (int j = 0; j < folderInfo.getContents().size(); j++) {
			tempInfo = ((ShortcutInfo) folderInfo.getContents().get(j));
			((FolderInfo) mShortcutInfo).add(tempInfo);
		}
		mItems = mFolder.getItemsInReadingOrder();

		invalidate();
	}

	public void replaceShortcutToFolder(int position, FolderInfo folderInfo) {
		ShortcutInfo tempInfo;
		// The current tag must be a ShortcutInfo. After addFolder, mShortcutInfo must be a
		// FolderInfo and mFolder must be set, because the following adds cast and read them.
		ShortcutInfo temp = (ShortcutInfo) getTag();
		LauncherModel.deleteItemFromDatabase(mLauncher, folderInfo);
		mLauncher.removeFolder(folderInfo);
		mLauncher.addFolder(folderInfo.title, this, position);

		addItem(temp);

		for (int j = 0; j < folderInfo.getContents().size(); j++) {
			tempInfo = ((ShortcutInfo) folderInfo.getContents().get(j));
			// Only the last item goes through addItem, so mItems is refreshed once after all adds.
			// An empty folder relies on the refresh from addItem(temp).
			if (j == folderInfo.getContents().size() - 1) {
				addItem(tempInfo);
			} else {
				((FolderInfo) mShortcutInfo).add(tempInfo);
			}
		}
		invalidate();
	}

	public void onColorChanged(int colorType) {
		final Resources res = getResources();
		// All three images are loaded before any field changes. The closed image becomes both the
		// shown icon and mBgIcon, which requires it to be a bitmap resource.
		Drawable folderCloseBG = res.getDrawable(Utilities
				.getFolderIconImage(mLauncher, colorType));
		Drawable folderOpenBG = res.getDrawable(Utilities
				.getFolderBackIconImage(mLauncher, colorType));
		Bitmap folderOpenFrontBG = ((BitmapDrawable) res.getDrawable(Utilities
				.getFolderFrontIconImage(mLauncher, colorType))).getBitmap();

		mFolderCloseBG = folderCloseBG;
		mFolderOpenBG = folderOpenBG;
		mFolderOpenFrontBG = folderOpenFrontBG;

		setCompoundDrawablesWithIntrinsicBounds(null, folderCloseBG, null,
				null);
		mBgIcon = (BitmapDrawable) folderCloseBG;
		invalidate();
	}

	@Override
	protected void stopEffect() {
		super.stopEffect();

		// Restores the resting icon after an effect: folders get their closed image, themed
		// shortcuts their theme icon when one exists, and everything else mBgIcon.
		if (getTag() instanceof FolderInfo) {
			setCompoundDrawablesWithIntrinsicBounds(null, mFolderCloseBG, null,
					null);
		} else if (LGFeatureConfig.isFEATURE_USE_THEME()
				&& (getTag() instanceof ShortcutInfo)) {
			final ShortcutInfo shortcutInfo = (ShortcutInfo) getTag();
			Intent intent = shortcutInfo.getIntent();
			if ((mLGThemeChange != null)
					&& (mLGThemeChange.getCurrentThemeInfo() != null)
					&& intent != null && intent.getComponent() != null) {
				Drawable drawable = mLGThemeChange.getCurrentThemeInfo()
						.getShortcutIcon(
								intent.getComponent().flattenToString(),
								shortcutInfo.getIcon(mLauncher.getIconCache()),
								true, false);
				if (drawable != null) {
					setCompoundDrawablesWithIntrinsicBounds(null, drawable,
							null, null);
				} else {
					setCompoundDrawablesWithIntrinsicBounds(null, mBgIcon,
							null, null);
				}
			} else {
				setCompoundDrawablesWithIntrinsicBounds(null, mBgIcon,
						null, null);
			}
		} else {
			setCompoundDrawablesWithIntrinsicBounds(null, mBgIcon,
					null, null);
		}
	}

	@Override
	protected long getIconShadowOffsetTop() {
		// The dock uses its own shadow offset dimension rather than the base value.
		return mContext.getResources().getDimensionPixelSize(R.dimen.lg_dock_icon_shadow_offset_top);
	}
	
	@Override
	public void initValues(Context context) {
		// The scale is applied after the base class sets mAppIconSize, so the thumbnail cell math
		// works with the scaled size.
		super.initValues(context);
        mAppIconSize = (int) (mAppIconSize*folderIconScalFactor);
	}

}
