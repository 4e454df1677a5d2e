/*
 * A launcher icon view that layers extra painting around the normal TextView with a top drawable:
 * an edit-mode shadow, a pressed or focused outline, a shortcut mark, icon or number badges, an
 * uninstall button and an animated open-folder effect shown while something is dragged over it.
 * setDrawFolderBG(…, true) starts a 200 ms timer whose finish hides the label, swaps the top
 * drawable for the open-folder back image and starts a handler loop that invalidates every
 * mInterval ms while draw() tilts the folder front with a Camera. A STOP_EFFECT message later
 * restores the saved drawable and text. In edit mode, onTouchEvent turns an ACTION_UP into an
 * uninstall dialog or an in-place shortcut removal. Icon badge visibility is coordinated through
 * LGIconBadgeManager, and VisibleCount hides a badge after a given duration.
 */
package com.lge.simplehome.textview;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.lge.simplehome.DragView;
import com.lge.simplehome.FastBitmapDrawable;
import com.lge.simplehome.FolderInfo;
import com.lge.simplehome.FolderLayout;
import com.lge.simplehome.ItemInfo;
import com.lge.simplehome.Launcher;
import com.lge.simplehome.LauncherModel;
import com.lge.simplehome.R;
import com.lge.simplehome.ShortcutInfo;
import com.lge.simplehome.dock.LGDockContainer;
import com.lge.simplehome.dock.LGDockItem;
import com.lge.simplehome.feature.LGFeatureConfig;
import com.lge.simplehome.iconbadge.LGIconBadgeManager;
import com.lge.simplehome.iconbadge.LGIconBadgeView;
import com.lge.simplehome.numberbadge.LGNumberBadgeView;
import com.lge.simplehome.util.LGIconUtilities;

public class LGTextView extends TextView {
	/**
	 * Message codes for LGTextViewHandler: START_EFFECT repeats invalidation for animation frames,
	 * STOP_EFFECT restores the icon through stopEffect.
	 */
	private static final int START_EFFECT = 0;
	private static final int STOP_EFFECT = 1;
	/**
	 * Pixel offsets for the uninstall button, shared by all instances and loaded from resources by
	 * the first view constructed; -1 means not loaded yet.
	 */
	private static int sUninstallIconMoveRight = -1;
	private static int sUninstallIconMoveUp = -1;
	private LGNumberBadgeView mNumberBadge = null;
	private boolean mEditMode = false;
	private boolean mUninstallMode = false;
	protected Drawable icon = null;
	private boolean isShortcut = false;
	protected Bitmap mIcon = null;
	private Bitmap mBitmap = null;
	/**
	 * Intrinsic size of the top drawable, refreshed as a side effect of getIconBitmap; -1 when
	 * there is no top drawable.
	 */
	private int mIconWidth = -1;
	private int mIconHeight = -1;
	/**
	 * Outline bitmap built from the icon by LGIconUtilities.createSelectedBitmap while the view is
	 * pressed or focused, and set back to null when neither holds.
	 */
	protected Bitmap mPressedOrFocusedBackground;

	long mIconShadowOffsetLeft;
	long mDockIconShadowOffsetTop;

	/**
	 * left and top are the shadow's drawing position, cached by drawIconShadow and recomputed
	 * whenever either one is not positive.
	 */
	float left;

	float blurPx;
	float top;
	long mIconShadowOffsetTop;
    protected float folderIconScalFactor = 1.15f;

	private boolean mDidInvalidateForPressedState;

	private boolean isOutline = LGFeatureConfig.isFEATURE_USE_OUTLINE_EFFCT();

	private boolean mUsePersistentDrawingCache = false;
	private LGTextViewHandler mHndlr = null;
	private int mInterval = 50;
	/**
	 * Tilt progress of the folder front, reset to 0 by startEffect and raised by 0.2 per drawn
	 * frame while below 1, so the rotation grows toward mRotateAngle over about five frames.
	 */
	protected float canvasScaleFactor = 0.0f;
    protected Drawable mFolderCloseBG = null;
    protected Drawable mFolderOpenBG = null;
    protected Bitmap mFolderOpenFrontBG = null;
	protected int transparentOffset;
	protected int mAppIconSize;
	protected int userTopPadding;
    
	private Rect innerRect;
	private Rect outRect;
	protected Rect mFolderBgRect;

	private CharSequence mText;
	/**
	 * Overwritten in initValues by the foldericon_inner_offset dimension.
	 */
	protected int mFolderGap = 2; //gap between apps in folder 
	protected final int mFolderNum = 2;
	protected boolean mDrawFolderBG = false;
	/**
	 * Hover delay in ms before the folder effect starts; it is also the tick interval, so onTick
	 * has nothing to do.
	 */
	private final long mStopTimeInFuture = 200; 
	
	/**
	 * Restarted by each setDrawFolderBG(…, true) and cancelled by stopEffect, so the effect only
	 * begins if no stop runs within 200 ms.
	 */
	private CountDownTimer mDrawFolderTimer = new CountDownTimer(mStopTimeInFuture, mStopTimeInFuture) {
		@Override
		public void onTick(long millisUntilFinished) {
		}

		@Override
		public void onFinish() {
			// The label is saved in mText so stopEffect can put it back; folder views keep their
			// label.
			if(!(getTag() instanceof FolderInfo)){
				mText = getText();
				setText("");
			}
			// The dragged view is hidden because draw() paints its bitmap inside the folder
			// instead.
			if(SHOWICONINFOLDER){
				mDragView.setVisibility(View.INVISIBLE);
			}
			mDrawFolderBG = true; 
			startEffect();
		}
	};

	private boolean mEditModeTouchDown = false;
	private Drawable mUninstallDrawable;
	private Rect mUninstallRect;
	
	private Rect mSelectRect;
	 
	private Rect mShortcutRect;
	private Drawable mShortcutDrawable ;
	private Matrix mMatrix = new Matrix();
	private Camera mCamera = new Camera();
	/**
	 * Rotation in degrees around the X axis that the folder front reaches when canvasScaleFactor
	 * is 1.
	 */
	protected int mRotateAngle = -50;
	/**
	 * When true, draw() paints mDragView's bitmap at 80% size inside the open folder and the drag
	 * view itself is hidden for the effect.
	 */
	protected boolean SHOWICONINFOLDER = false;
	private boolean isSetShortcutMark = false;
	protected Rect iconRect;
	protected DragView mDragView;
	private LGIconBadgeView mLGIconBadgeView = null;
	private LGIconBadgeManager mLGIconBadgeManager = null;
	/**
	 * Running auto-hide timer for the icon badge, replaced or cancelled by setIconBadgeVisible.
	 */
	VisibleCount mVisibleCount = null;
	
	@Override
	protected void finalize() throws Throwable {
		if(mLGIconBadgeView != null){
			mLGIconBadgeView.destroy();
		}
		super.finalize();
	}

	public LGTextView(Context context) {
		super(context);
		initValues(context);
	}

	public LGTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initValues(context);
	}

	public LGTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initValues(context);
	}

	/**
	 * Called by every constructor. The Handler is created on the constructing thread's looper, so
	 * effect messages are handled on that thread.
	 */
	public void initValues(Context context) {
		Resources r = context.getResources();
		mUninstallDrawable = r.getDrawable(R.drawable.editmenu_icon_close_normal);
		if (sUninstallIconMoveRight == -1) {
			sUninstallIconMoveRight = r
					.getDimensionPixelSize(R.dimen.lgtextview_uninstall_icon_move_right);
			sUninstallIconMoveUp = r
					.getDimensionPixelSize(R.dimen.lgtextview_uninstall_icon_move_up);
		}
		mFolderCloseBG = r.getDrawable(R.drawable.lg_topmenu_icon_folder_1);
		mFolderOpenBG = r.getDrawable(R.drawable.lg_topmenu_icon_folder_back_1);
		// The front layer is kept as a Bitmap because draw() paints it with drawBitmap under the
		// tilt matrix.
		mFolderOpenFrontBG = ((BitmapDrawable) r.getDrawable(R.drawable.lg_topmenu_icon_folder_front_1)).getBitmap(); 
		mHndlr = new LGTextViewHandler();
		transparentOffset = (int) r.getDimension(R.dimen.foldericon_transparent_offset);
		mAppIconSize = (int) r.getDimension(R.dimen.app_icon_size);
		userTopPadding = (int) r.getDimension(R.dimen.foldericon_top_padding);
		mFolderGap = (int) r.getDimension(R.dimen.foldericon_inner_offset);
		mIconShadowOffsetLeft  = r.getDimensionPixelSize(R.dimen.lg_icon_shadow_offset_left);
		// Read through an overridable method so a subclass can supply its own top offset; it runs
		// during construction.
		mIconShadowOffsetTop = getIconShadowOffsetTop();
	}
	
	protected long getIconShadowOffsetTop(){
		return getResources().getDimensionPixelSize(R.dimen.lg_icon_shadow_offset_top);
	}

	/**
	 * The badge view gets a back-reference to this view for its own drawing.
	 */
	public void setNumberBadgeView(LGNumberBadgeView v) {
		mNumberBadge = v;
		if (mNumberBadge != null) {
			mNumberBadge.setParentView(this);
		}
	}

	@Override
	public void draw(Canvas canvas) {
		
		// Draw order: shadow (edit mode, not during the folder effect), then outline, then the
		// TextView content, then either the folder front layers or the marks, badges and uninstall
		// button. Extra layers are translated by the scroll offset so they stay fixed on the view.
		if(mEditMode && !mDrawFolderBG){
			canvas.translate(mScrollX, mScrollY);
            drawIconShadow(canvas);
            canvas.translate(-mScrollX, -mScrollY);
		}
		if ((mPressedOrFocusedBackground != null) && (isPressed() || isFocused()) && (isOutline)) {
			// If the icon size is unknown, draw() returns before painting anything else.
			if(mIconWidth == -1)
				return;

			if(mSelectRect == null)mSelectRect  = new Rect();
			// The outline bitmap is larger than the icon by the blur radius, so the clip is
			// widened by that padding with REPLACE. Example: view width 100, icon 72, blur 6 gives
			// left = (100-72)/2-6 = 8.
			int padding = (int)LGIconUtilities.blurPx; 
			canvas.clipRect(-padding+mScrollX, -padding+mScrollY, getWidth() + padding+mScrollX, getHeight() + padding+mScrollY,Region.Op.REPLACE);
			getDrawingRect(mSelectRect);
			mSelectRect.left += (getWidth() - mIconWidth) / 2 - padding;
			mSelectRect.top  += getPaddingTop() - padding;
			canvas.drawBitmap(mPressedOrFocusedBackground, mSelectRect.left, mSelectRect.top, null);
		}
		// Computed once from the first drawn width: the closed-folder drawable centred
		// horizontally at the top padding. Example: width 120, drawable 80 wide gives left 20,
		// right 100.
		if(mFolderBgRect == null)
		{
			mFolderBgRect = new Rect();
			mFolderBgRect.left = (getWidth() - mFolderCloseBG.getIntrinsicWidth()) / 2;
			mFolderBgRect.right = mFolderBgRect.left + mFolderCloseBG.getIntrinsicWidth();
			mFolderBgRect.top = getPaddingTop(); 
			mFolderBgRect.bottom =  mFolderBgRect.top + mFolderCloseBG.getIntrinsicHeight();
		}
		super.draw(canvas);
		
		// The open-folder effect is only painted on non-folder items; a folder's own tag skips it.
		if( mDrawFolderBG&& !(getTag() instanceof FolderInfo) ){
			if(mFolderOpenFrontBG == null)
				mFolderOpenFrontBG = ((BitmapDrawable) getResources().getDrawable(R.drawable.lg_topmenu_icon_folder_front_1)).getBitmap(); 
			
			int folderwidth = mFolderOpenFrontBG.getWidth();
			canvas.translate(mScrollX, mScrollY);
			
			if(SHOWICONINFOLDER && mDragView != null){
				// Computed once: 80% of the drag view's size, centred horizontally and placed at
				// the top padding.
				if(iconRect == null){
					iconRect = new Rect();
					iconRect.left = (int) ((mRight - mLeft - mDragView.getWidth()*0.8)/2);
					iconRect.top = getPaddingTop();
					iconRect.right = (int) (iconRect.left + mDragView.getWidth()*0.8);
					iconRect.bottom = (int) (iconRect.top + mDragView.getHeight()*0.8);
				}
				canvas.drawBitmap(mDragView.getIconBitmap(), null, iconRect, null);
			}
			// The camera rotates about the X axis, and the pre/post translations move the pivot to
			// the horizontal centre at y = 1.2 × front width. Example: width 120, front 80 wide
			// gives pivot (60, 96).
			mMatrix.reset();
			mCamera.save();
			mCamera.rotateX(mRotateAngle*canvasScaleFactor);
			mCamera.getMatrix(mMatrix);
			mCamera.restore();
			mMatrix.postTranslate((mRight-mLeft)/2, (float)(folderwidth*1.2));
			mMatrix.preTranslate(-(mRight-mLeft)/2, (float)-(folderwidth*1.2));
			// The concatenated matrix also applies to the thumbnail drawn below.
			canvas.concat(mMatrix);
			if(canvasScaleFactor<1)
				canvasScaleFactor += 0.2f;
			canvas.drawBitmap(mFolderOpenFrontBG, mFolderBgRect.left, mFolderBgRect.top, null);
			// The item's icon is drawn into the top-left quadrant of the folder's inner area.
			// Example: icon size 72, transparent offset 8, gap 4 gives width 64 and a 30 px
			// square.
			if(Launcher.mHomeSettingShowThumbnails){
			if(mIcon ==  null) mIcon =  getIconBitmap();
					int width = mAppIconSize - transparentOffset;
					int height = mAppIconSize - transparentOffset;
					if(outRect == null)
					{
						outRect = new Rect();
						// Source rect is the top-left mAppIconSize square of the icon bitmap.
						outRect.right = mAppIconSize;
						outRect.bottom = mAppIconSize;
					}
					if(innerRect == null)
					{
						innerRect = new Rect();
						innerRect.left  = (getWidth() - width) / 2;
						innerRect.right = innerRect.left + (width -mFolderGap) / 2;
						innerRect.top = (mFolderCloseBG.getIntrinsicHeight() - height) / 2 + mPaddingTop + userTopPadding;
						innerRect.bottom = innerRect.top +(height -mFolderGap) / 2;
					}
					canvas.drawBitmap(mIcon, outRect,innerRect, null);
				canvas.translate( -mScrollX,-mScrollY);
			}
		}
		else{
			// The shortcut mark sits at the icon's bottom-left corner; its bounds are computed
			// once from the first icon bitmap.
			if(isSetShortcutMark) {
				if(mShortcutDrawable == null) mShortcutDrawable = getResources().getDrawable(R.drawable.ic_shortcut_thumbnail);
				if(mShortcutRect == null)
				{
					mShortcutRect = new Rect();
					int width = mShortcutDrawable.getIntrinsicWidth();
					int height = mShortcutDrawable .getIntrinsicHeight();
					if(mIcon == null) mIcon = getIconBitmap();
					mShortcutRect.left = (getWidth() - mIcon.getWidth()) / 2;
					mShortcutRect.right = mShortcutRect.left +width;
					mShortcutRect.top = getPaddingTop() + mIcon.getHeight() -  height; 
					mShortcutRect.bottom = mShortcutRect.top +  height;
					mShortcutDrawable.setBounds(mShortcutRect);
				}
				canvas.translate(mScrollX, mScrollY);
				mShortcutDrawable.draw(canvas);
				canvas.translate( -mScrollX,-mScrollY);
			}
			// With the icon-change feature, a visible icon badge takes precedence over the number
			// badge, and dock folders skip the icon badge entirely.
			if(LGFeatureConfig.isFEATURE_USE_ICON_CHANGE())	{
				boolean isDockFolder = false;
				
				if(this instanceof LGDockItem && ((LGDockItem) this).mShortcutInfo instanceof FolderInfo )
				{
					isDockFolder = true;
				}
				
				if( mLGIconBadgeView != null && !isDockFolder )
				{
					if(mLGIconBadgeView.getVisible())
					 mLGIconBadgeView.draw(this, canvas);
					else
					{
						if(mNumberBadge != null)
								 mNumberBadge.draw(this,canvas);
					}
				}
				else 
				{
					 if(mNumberBadge != null)
						 mNumberBadge.draw(this,canvas);
				}
			}
			else{

	            if (mNumberBadge != null) 
	            {
	            	mNumberBadge.draw(this,canvas);
	            }
			}
			// The uninstall button is drawn only in edit mode for views in uninstall mode, and not
			// while this view's icon badge is visible.
			if (mEditMode && (mUninstallMode) ) {
				if( (mLGIconBadgeView != null && mLGIconBadgeView.getVisible()) )
					 return ;
				Drawable uninstallDrawable = mUninstallDrawable;
	
				if (uninstallDrawable != null) {
					// Computed once, until setUninstallRectToNull; += onto a fresh zero rect acts
					// as assignment. Example: width 120, drawable 30 wide, move-right 4 gives left
					// 86, right 116.
					if (mUninstallRect == null) {
						mUninstallRect = new Rect();
						int width = uninstallDrawable.getIntrinsicWidth();
						int height = uninstallDrawable.getIntrinsicHeight();
						mUninstallRect.left += getWidth()- width
								- sUninstallIconMoveRight;
						mUninstallRect.right += mUninstallRect.left + width;
						mUninstallRect.top += getPaddingTop()/2 - sUninstallIconMoveUp;
						mUninstallRect.bottom += mUninstallRect.top + height;
						uninstallDrawable.setBounds(mUninstallRect);
					}
					canvas.translate(mScrollX, mScrollY);
					uninstallDrawable.draw(canvas);
					canvas.translate( -mScrollX,-mScrollY);
				
				}
			}
		}
	}

	/**
	 * Uninstall mode is set for uninstallable items and for item type 1, which onTouchEvent
	 * removes in place instead of opening the uninstall dialog.
	 */
	public void setEditmode(boolean e) {
		mEditMode = e;
		if (getTag() instanceof ShortcutInfo && (((ShortcutInfo)getTag()).isUninstallable() || ((ShortcutInfo)getTag()).getItemType() == 1)) {
			mUninstallMode = true;
		} else {
			mUninstallMode = false;
		}
	}

	/**
	 * Reads the top compound drawable; other drawable types give null. The size fields are updated
	 * here as a side effect that draw() and drawIconShadow rely on.
	 */
	public Bitmap getIconBitmap() {
		Bitmap result = null;
		Drawable icon = getCompoundDrawables()[1]; 
		if(icon instanceof BitmapDrawable){
			 result = ((BitmapDrawable)icon).getBitmap();
		}else if(icon instanceof FastBitmapDrawable){
		 	result = ((FastBitmapDrawable)icon).getBitmap();
		}else if(icon instanceof LevelListDrawable){
		 	BitmapDrawable bmp = (BitmapDrawable)((LevelListDrawable)icon).getCurrent();
		 	result = bmp.getBitmap();
		}
		if(icon!=null){
			mIconWidth =  icon.getIntrinsicWidth();
			mIconHeight =  icon.getIntrinsicHeight();
		}else {
			mIconWidth =-1;
			mIconHeight =-1;
		}
		return result ;
	}

	/**
	 * For shortcuts with the outline feature: while pressed it invalidates only if onTouchEvent
	 * has not already done so; otherwise it rebuilds the focus outline or drops it, invalidating
	 * when an outline disappears.
	 */
	@Override
	protected void drawableStateChanged() {
		
		if(!isShortcut){
			super.drawableStateChanged();
		}else if(isOutline){
			if (isPressed()) {
	            if (!mDidInvalidateForPressedState) {
	                 invalidate();
	            }
	        } else {
	            boolean pressedOrFocusedBackgroundNullBefore = (mPressedOrFocusedBackground == null);
	            mPressedOrFocusedBackground = null;
	            
	            if (isFocused()) {
	            	mIcon =  getIconBitmap();
	            	
	            	if(mIcon != null) {
	                 mPressedOrFocusedBackground = LGIconUtilities.createSelectedBitmap(mIcon,false);
	                 invalidate();
	            	}
	            }
	            boolean pressedOrFocusedBackgroundNullAfter = (mPressedOrFocusedBackground == null);
	            if (!pressedOrFocusedBackgroundNullBefore &&
	            		pressedOrFocusedBackgroundNullAfter) {
	                 invalidate();
	            }
	        }
	        super.drawableStateChanged();
		}
	}

	/**
	 * ACTION_DOWN records whether the touch began in edit mode on a shortcut, and ACTION_UP only
	 * acts when it did, so a touch started outside edit mode never triggers removal.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (mEditMode && getTag() instanceof ShortcutInfo) {
				mEditModeTouchDown = true;
			} else {
				mEditModeTouchDown = false;
			}
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			if (mEditMode && getTag() instanceof ShortcutInfo) {
				if (mEditModeTouchDown) {
					float x = event.getX();
					float y = event.getY();
					// top-right quarter of the icon acts as the uninstall button
					if ((y >= 0 && y < (getHeight()/2)) && (x >= (getWidth())/2 && x <= (getWidth()))) 
					{
						// With the icon-change feature, removal needs a badge manager, no icon
						// badge visible on the manager's current view, and uninstall mode.
						if( LGFeatureConfig.isFEATURE_USE_ICON_CHANGE() ){
							if(	(mLGIconBadgeManager != null && 
									(mLGIconBadgeManager.getCurrentLGTextView() == null || (mLGIconBadgeManager.getCurrentLGTextView() != null && !mLGIconBadgeManager.getCurrentLGTextView().getIconBadgeVisible())))
									&& mUninstallMode )
							{
								// Type 1 items are removed in place: from the dock container, or
								// from the parent group plus the database. Other items go to the
								// launcher's uninstall dialog.
								boolean isShortCut = ((ShortcutInfo)(getTag())).getItemType()==1;
								if(!isShortCut){
									((Launcher) mContext)
											.showUninstallDialog((ShortcutInfo) getTag());
								}else{
									ViewGroup v = (ViewGroup) getParent();
									
									if (v != null) {
										if (v instanceof LGDockContainer) {
											LGDockContainer c = (LGDockContainer) v;
											c.removeShortcutDock((LGDockItem) this);
										} else {
											v.removeView(this);
											// delete shortcut from database
											LauncherModel.deleteItemFromDatabase(
													mContext, (ShortcutInfo) getTag());
											// A folder layout is reordered to close the gap the
											// removed view leaves.
											if (v instanceof FolderLayout) {
												FolderLayout f = (FolderLayout) v;
												f.reorderFolderLayout();
											}
		
										}
										Toast.makeText(
												mContext,
												mContext.getString(R.string.shortcut_uninstalled,
														((ShortcutInfo) getTag()).getTitle()),
														Toast.LENGTH_SHORT).show();
		
									}
								}
							}

						}else{
							if(mUninstallMode){
								boolean isShortCut = ((ShortcutInfo)(getTag())).getItemType()==1;
								if(!isShortCut){
									((Launcher) mContext)
											.showUninstallDialog((ShortcutInfo) getTag());
								}else{
									ViewGroup v = (ViewGroup) getParent();
									
									if (v != null) {
										if (v instanceof LGDockContainer) {
											LGDockContainer c = (LGDockContainer) v;
											c.removeShortcutDock((LGDockItem) this);
										} else {
											v.removeView(this);
											// delete shortcut from database
											LauncherModel.deleteItemFromDatabase(
													mContext, (ShortcutInfo) getTag());
											if (v instanceof FolderLayout) {
												FolderLayout f = (FolderLayout) v;
												f.reorderFolderLayout();
											}
		
										}
										Toast.makeText(
												mContext,
												mContext.getString(R.string.shortcut_uninstalled,
														((ShortcutInfo) getTag()).getTitle()),
														Toast.LENGTH_SHORT).show();
		
									}
								}
							}
						}
					}
					// Any tap inside the view opens the dialog for items not in uninstall mode;
					// items in uninstall mode were handled by the top-right check above.
					if ((y >= 0 && y < (getHeight())) && (x >= 0  && x <= (getWidth()))) {
						if( LGFeatureConfig.isFEATURE_USE_ICON_CHANGE() ){
							if(	(mLGIconBadgeManager != null && (mLGIconBadgeManager.getCurrentLGTextView() == null
								|| !(mLGIconBadgeManager.getCurrentLGTextView().getIconBadgeVisible())))
								 && !mUninstallMode )
							{
								((Launcher) mContext)
								.showUninstallDialog((ShortcutInfo) getTag());
							}
						}else{
							if(!mUninstallMode){
								((Launcher) mContext)
								.showUninstallDialog((ShortcutInfo) getTag());
							}
						}
					}
				}
			}
			// Cleared on every ACTION_UP so the next gesture starts fresh.
			mEditModeTouchDown = false;
		}
		// The base class runs after the edit-mode handling and before the outline handling, so
		// isPressed() below reflects this event.
		boolean handled = super.onTouchEvent(event);
		if(isShortcut){
			switch(event.getAction()){
				case MotionEvent.ACTION_DOWN:
					// The pressed outline is built lazily on the first ACTION_DOWN.
					// mDidInvalidateForPressedState tells drawableStateChanged whether it still
					// needs to invalidate.
					if(mPressedOrFocusedBackground ==  null){
						mIcon = getIconBitmap();
						if(mIcon == null) break;
						mPressedOrFocusedBackground = LGIconUtilities.createSelectedBitmap(mIcon,true);
					}
					if(isPressed()){
						mDidInvalidateForPressedState = true;
						invalidate();
					}else{
						mDidInvalidateForPressedState = false;
					}
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					// The outline is dropped once the view is no longer pressed, and always for
					// folders.
					if(!isPressed()){
						mPressedOrFocusedBackground =  null;
					}else{
						if(getTag() instanceof FolderInfo)
							mPressedOrFocusedBackground =  null;
					}
					break;
				default:
					break;
			}
		}
    return handled;
	}

	public void setmEditModeTouchDown(boolean e) {
		mEditModeTouchDown = e;
	}

	public void setShortCutInfo(boolean e) {
		isShortcut = e;
	}
	
	public boolean isShortCut() {
		return isShortcut;
	}
	
	public void setShortcutMark(boolean e){
		if(LGFeatureConfig.isFEATURE_USE_SHORTCUT_MARK())
			isSetShortcutMark = e;
	}

	public void setPersistentDrawingCache(boolean persistentDrawingCache) {
		mUsePersistentDrawingCache = persistentDrawingCache;
		if(!persistentDrawingCache) {
			mPersistentDrawingCache = null;
		}
	}
	
	private Bitmap mPersistentDrawingCache;
	@Override
	public Bitmap getDrawingCache(boolean autoScale) {
		Bitmap bitmap;
		// In persistent mode the last cache bitmap is also held in mPersistentDrawingCache;
		// otherwise that reference is cleared.
		if (mUsePersistentDrawingCache) {
			mPersistentDrawingCache = super.getDrawingCache(autoScale);
			
			bitmap= mPersistentDrawingCache;
		}else{
			mPersistentDrawingCache = null;
			bitmap= super.getDrawingCache(autoScale);
		}
		return bitmap;
	}
	
	/**
	 * draw = true restarts the 200 ms hover timer; draw = false posts STOP_EFFECT after mInterval
	 * ms.
	 */
	public void setDrawFolderBG(DragView dragView,boolean draw){
		mDragView = dragView;
		if(draw){
			// Kept only while no effect shows, so a stop restores the icon even before the start.
			if(!mDrawFolderBG) icon = getCompoundDrawables()[1];
			mDrawFolderTimer.start();
		}else{
			Message msg = mHndlr.obtainMessage(STOP_EFFECT, null);
			mHndlr.sendMessageDelayed(msg, mInterval);
		}
	}
	
	protected void startEffect(){
		if(mHndlr!=null){
			if(mFolderOpenBG == null)mFolderOpenBG = getResources().getDrawable(R.drawable.lg_topmenu_icon_folder_back_1);
			// The original top drawable stays in icon, kept by setDrawFolderBG, and stopEffect
			// restores it.
			this.setCompoundDrawablesWithIntrinsicBounds(null, mFolderOpenBG, null, null);
			// The tilt restarts from flat, and the first START_EFFECT message begins the frame
			// loop.
			canvasScaleFactor = 0.0f;
			Message msg = mHndlr.obtainMessage(START_EFFECT, null);
			mHndlr.sendMessageDelayed(msg, mInterval);
		}
	}
	
	/**
	 * Restores the top drawable and label, then clears mDrawFolderBG, which ends the handler's
	 * frame loop at its next message. The pending timer is cancelled so a late finish cannot
	 * restart the effect.
	 */
	protected void stopEffect(){
		if(SHOWICONINFOLDER){
			mDragView.setVisibility(View.VISIBLE);
		}
		if(LGFeatureConfig.isFEATURE_USE_ICON_CHANGE() && getTag() instanceof ShortcutInfo)
		{
			if (mHndlr.hasMessages(START_EFFECT)) {
				mHndlr.removeMessages(START_EFFECT);
			}
			
			// With the icon-change feature, a badge icon from the manager replaces the saved
			// drawable when one is available.
			mLGIconBadgeManager = LGIconBadgeManager.getInstance((Launcher)mContext);
			
			ShortcutInfo shortcutInfo = (ShortcutInfo)getTag();
			Intent intent = shortcutInfo.getIntent();
			Bitmap iconbadge = mLGIconBadgeManager.getIconBadgeIcon(intent, shortcutInfo,
					shortcutInfo.getIcon(((Launcher) mContext).getIconCache()));
			if(iconbadge != null)
				this.setCompoundDrawablesWithIntrinsicBounds(null, new FastBitmapDrawable(iconbadge), null, null);
			else
				this.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
			
		}else
			this.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
		
		// Restores the label saved by the timer's onFinish; mText is null until the effect has
		// started once.
		if(!(getTag() instanceof FolderInfo)&& mText != null){
			setText(mText);
		}
		mDrawFolderBG = false;
		mDrawFolderTimer.cancel();
		invalidate();
	}
	
	/**
	 * START_EFFECT re-posts itself every mInterval ms while mDrawFolderBG is true, so each message
	 * yields one animation frame.
	 */
	private class LGTextViewHandler extends Handler{
        @Override
	    public void handleMessage(Message msg) {  
	    	if(msg.what == START_EFFECT){
	    		if(mDrawFolderBG) {
	    		invalidate();	
	    		sendMessageDelayed(obtainMessage(msg.what, msg.obj), mInterval);
	    		}
	    	}else if(msg.what == STOP_EFFECT){
	    		stopEffect();
	    	}else
            super.handleMessage(msg);
        } 
    }
	/**
	 * The position is computed lazily: left is the centred icon minus the shadow offset, clamped
	 * to at least 1 so it is not recomputed every frame. Example: width 120, icon 72, offset 4
	 * gives left 20.
	 */
	private void drawIconShadow(Canvas canvas) {
		
		if(mIcon == null || mIconWidth <= 0 || mIconHeight <= 0 || left <= 0 || top <= 0)
		{
			mIcon = getIconBitmap();
			 left = (getWidth() - mIconWidth)/2  - mIconShadowOffsetLeft;
			 if(left < 1) left = 1;
			 top = mIconShadowOffsetTop;
		}
		// use the icon badge image for the shadow when one is available
		if(LGFeatureConfig.isFEATURE_USE_ICON_CHANGE())	{
		
			// With the icon-change feature, the badge icon replaces mIcon as the source of the
			// shadow when the manager supplies one.
			mLGIconBadgeManager = LGIconBadgeManager.getInstance((Launcher) mContext);
			ItemInfo iteminfo = (ItemInfo) getTag();
			if(iteminfo instanceof ShortcutInfo){
				ShortcutInfo item = (ShortcutInfo) iteminfo;
				if( item != null ) {
					Intent intent =  item.getIntent();
					Bitmap iconbadge = mLGIconBadgeManager.getIconBadgeIcon(intent, item,
							item.getIcon(((Launcher) mContext).getIconCache()));
					if(iconbadge != null)
						mIcon = iconbadge;
				}
			}
		}
		
		if(mIcon!=null)
		{
			
			// The blurred shadow is built once and reused until resetShadowBitmap clears it, even
			// if mIcon changes.
			if(mBitmap == null)	{
				mBitmap =  LGIconUtilities.applyShadowBlur(mIcon);
			}
			canvas.drawBitmap(mBitmap, left, top, null);
		}
	}
	public void resetShadowBitmap(){
		mBitmap = null;
	}
	public void setUninstallRectToNull() {
		this.mUninstallRect = null;
	}
	
	/**
	 * Both images are reloaded lazily: the front by draw() and the back by startEffect.
	 */
	public void setFolderBgToNull(){
		mFolderOpenBG = null;
		mFolderOpenFrontBG = null;
	}
	
	@Override
	public String toString() {
		return "Name = " + this.getText();
	}

	public void setIconBadgeView(LGIconBadgeView iconbadge, LGIconBadgeManager manager){
		mLGIconBadgeView = iconbadge;
		mLGIconBadgeManager = manager;
	}

	public LGIconBadgeView getIconBadgeView(){
		return mLGIconBadgeView;
	}

	/**
	 * Needs both the manager and the badge view. Showing first hides the manager's current view
	 * and records this one; a positive duration starts a VisibleCount that hides it again,
	 * replacing any running one. Example: duration 3000 gives one hide after 3000 ms.
	 */
	public void setIconBadgeVisible(boolean e, int duriation){
		if( mLGIconBadgeManager != null && mLGIconBadgeView != null)
		{
			if( e ){
	
				if(mLGIconBadgeManager.getCurrentLGTextView() != null){
					mLGIconBadgeManager.getCurrentLGTextView().setIconBadgeVisible(false,0);
				}
				mLGIconBadgeManager.setCurrentLGTextView(this);
				mLGIconBadgeManager.setCurrentShortcutInfo(mLGIconBadgeView.getShortcutInfo());

				if( duriation > 0 ){
					if(mVisibleCount != null ){
						mVisibleCount.cancel();
						mVisibleCount = null;
					}

					mVisibleCount = new VisibleCount(duriation, duriation, this);
					mVisibleCount.start();
				}
			}
			else 
			{
				// Hiding cancels any pending auto-hide so it cannot fire later.
				if( mVisibleCount != null ){
					mVisibleCount.cancel();
					mVisibleCount = null;
				}
			}
			mLGIconBadgeView.setVisible(e);
			invalidate();
		}
	}
		
	public boolean getIconBadgeVisible(){
		if(mLGIconBadgeView != null)
			return mLGIconBadgeView.getVisible();
		else
			return false;
	}

	
	/**
	 * Auto-hide timer. Its interval equals its duration, so only onFinish matters; it hides the
	 * enclosing view's badge and invalidates mView.
	 */
	public class VisibleCount extends CountDownTimer{
		LGTextView mView;

		public VisibleCount (long millisInFuture, long countDownInterval, LGTextView view)
		{
			super(millisInFuture,countDownInterval);
			mView = view;
		}

		@Override
		public void onFinish() {
			setIconBadgeVisible(false, 0);
			mView.invalidate();
		}

		@Override
		public void onTick(long millisUntilFinished) {
			
		}
	}
}
