/*
 * Shows a workspace folder as a labelled icon with up to four miniature thumbnails of its contents
 * drawn over the folder image. fromXml inflates the view, loads three color-specific folder images
 * (closed, open back and open front), and binds a UserFolder whose reading-order item list becomes
 * mItems. Each draw call renders the text-view icon, then optionally a tilted front image and the
 * thumbnails, placing them in a 2x2 grid of cached rectangles. Adding items, merging folders and
 * color changes refresh mItems or the images and then invalidate so the next draw reflects them.
 */
package com.lge.simplehome;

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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lge.simplehome.feature.LGFeatureConfig;
import com.lge.simplehome.iconbadge.LGIconBadgeManager;
import com.lge.simplehome.textview.LGTextView;
import com.lge.simplehome.theme.LGThemeChange;

import java.util.ArrayList;

/**
 * An icon that can appear in the workspace representing a {@link UserFolder}.
 * 
 */
public class FolderIcon extends LGTextView {
	/**
	 * Views whose ShortcutInfo tags are drawn as thumbnails; it is replaced, not mutated, whenever
	 * the folder contents change.
	 */
	public ArrayList<View> mItems;
	public UserFolder mFolder;
	public FolderInfo    mInfo;
	private Launcher     mLauncher;
	private final int maxFolderNum = 4;
	private Rect outRect;
	/**
	 * Grid slot where the next added item would appear; it keeps its previous value once all four
	 * slots are filled.
	 */
	private Rect mLastThumbnailRect = new Rect();
	
	private Matrix mMatrix = new Matrix();
    private Camera mCamera = new Camera();
    
	/**
	 * One cached target rectangle per grid slot, created lazily and never recomputed afterwards.
	 */
	private Rect[] innerRect = new Rect[maxFolderNum];
	
	private LGIconBadgeManager mLGIconBadgeManager = null;
	private LGThemeChange mLGThemeChange = null;
	
	public FolderIcon(Context context) {
		super(context);
    }

    public FolderIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    static FolderIcon fromXml(
            int resId, Launcher launcher, ViewGroup group, FolderInfo folderInfo) {
        FolderIcon icon = (FolderIcon) LayoutInflater.from(launcher).inflate(resId, group, false);
        final Resources resources = launcher.getResources();

        icon.mInfo = folderInfo;
        icon.mFolderCloseBG = resources.getDrawable(Utilities.getFolderIconImage(launcher, folderInfo.folderColor));
        icon.mFolderOpenBG = resources.getDrawable(Utilities.getFolderBackIconImage(launcher, folderInfo.folderColor));
        icon.setCompoundDrawablesWithIntrinsicBounds(null, icon.mFolderCloseBG, null, null);
        icon.setText(folderInfo.getTitle());
        icon.setTag(folderInfo);
        icon.setOnClickListener(launcher);

        icon.mLauncher = launcher;
        icon.setShortCutInfo(true);

        // The folder must be bound to folderInfo before asking for its items, otherwise the
        // reading-order list would not reflect the stored contents.
        icon.mFolder = UserFolder.fromXml(launcher);
        icon.mFolder.setFolderIcon(icon);
        icon.mFolder.bind(folderInfo);
        icon.mItems = icon.mFolder.getItemsInReadingOrder();

        // draw needs this bitmap, so it must be set before the icon is first drawn; the resource
        // is cast directly to BitmapDrawable.
        icon.mFolderOpenFrontBG = ((BitmapDrawable)resources.getDrawable(Utilities.getFolderFrontIconImage(launcher, folderInfo.folderColor))).getBitmap();
        return icon;
    }
    
    public void draw(Canvas canvas) {
    	super.draw(canvas);
    	
    	drawFolderThumbnail(mItems, canvas, false);
    }
    
    public void initValues(Context context) {
    	super.initValues(context);
    	// Scales the inherited icon size by folderIconScalFactor, which also sets the size of the
    	// thumbnail grid computed in setFolderThumbnailRect.
    	mAppIconSize = (int)(mAppIconSize * folderIconScalFactor);
    }
    
    public Rect getLastFolderThumbnailRect() {
    	return mLastThumbnailRect;
    }
    
    /**
     * Fills innerRect[index] only when that slot is still null, so slot sizes depend on the view
     * width and paddings at first use. Slots run row by row: index % 2 picks the column and index
     * / 2 the row. For example, with getWidth() 140, centerLength 100 and mFolderGap 4, slot 1
     * gets left = 20 + 50 + 1 = 71 and right = 71 + 48 = 119.
     */
    public void setFolderThumbnailRect(int index, Rect[] innerRect, Rect outRect) {
        int guideLength = mAppIconSize - transparentOffset;
        int centerLength = mAppIconSize - transparentOffset;
        
        if (outRect == null) {
        	outRect = new Rect();
        	outRect.right = outRect.left + mAppIconSize;
        	outRect.bottom = outRect.top + mAppIconSize;
        }
        
        if (innerRect[index] == null) {
	        innerRect[index] = new Rect();
	        innerRect[index].left += (getWidth() - centerLength) / 2 + index % 2 * centerLength / 2 + 1;
	        innerRect[index].right = innerRect[index].left + (centerLength - mFolderGap) / 2;
	        innerRect[index].top += (mFolderCloseBG.getIntrinsicHeight() - guideLength) / 2 + index / 2 * guideLength / 2 + mPaddingTop + userTopPadding;
	        innerRect[index].bottom = innerRect[index].top + (guideLength - mFolderGap) / 2;
        }
    }
    
    /**
     * Draws the thumbnails only when the thumbnail feature is on. At most four items are drawn,
     * taken from the start of the list.
     */
    private void drawFolderThumbnail(ArrayList<View> info, Canvas canvas, boolean editmode) {
    	if (info != null && info.size() >= 0 && LGFeatureConfig.isFeatureUseFolderThumbnail()) {
        	int foldersize = info.size();
        	int start = 0;
        	int end;
        	if (foldersize > maxFolderNum) {
        		end = maxFolderNum;
        	} else {
        		end = foldersize;
        	}
            int folderwidth = mFolderOpenFrontBG.getWidth();
            // In edit mode with four or more items, the drawing starts at an even index near the
            // end instead. For 5 items, start = (2 - 1) * 2 = 2 and end = 5. For 4 items, start =
            // 2 and end = 4.
            if (editmode && foldersize >= maxFolderNum) {
                start = (foldersize / 2 - 1) * 2;
                end = foldersize;
            }

            // Shifts the canvas by the scroll offset so the drawing stays fixed to the icon while
            // the view is scrolled.
            canvas.translate(mScrollX, mScrollY);
            
        	if (mDrawFolderBG) {
        		if (SHOWICONINFOLDER && mDragView != null) {
        			// The drag icon rectangle is computed once, at 80% of the drag view's size and
        			// centered horizontally, and is reused on later draws.
        			if (iconRect == null) {
        				iconRect = new Rect();
        				iconRect.left = (int)((mRight - mLeft - mDragView.getWidth() * 0.8) / 2);
        				iconRect.top = getPaddingTop();
        				iconRect.right = (int)(iconRect.left + mDragView.getWidth() * 0.8);
        				iconRect.bottom = (int)(iconRect.top + mDragView.getHeight() * 0.8);
        			}
        			
                    canvas.drawBitmap(mDragView.getIconBitmap(), null, iconRect, null);
        		}
        	    
        		// Tilt the front image around the horizontal centre of the icon
    	        mMatrix.reset();
    	        mCamera.save();
    	        mCamera.rotateX(mRotateAngle*canvasScaleFactor);
    	        mCamera.getMatrix(mMatrix);
    	        mCamera.restore();
    	        // The pre- and post-translation move the rotation pivot to the horizontal centre
    	        // at a height of 1.2 times the front image width.
    	        mMatrix.postTranslate((mRight - mLeft)/2, (float)(1.2*folderwidth));
    	        mMatrix.preTranslate(-(mRight - mLeft)/2, (float)(-1.2*folderwidth));
                
    	        canvas.concat(mMatrix);
    	        // Each draw raises the factor by 0.2 until it reaches at least 1, so the tilt
    	        // angle grows across successive frames.
    	        if (canvasScaleFactor < 1.0f) {
    	        	canvasScaleFactor += 0.2f;
    	        }
                canvas.drawBitmap(mFolderOpenFrontBG, mFolderBgRect.left, mFolderBgRect.top, null);
        	}
        	
			if (Launcher.mHomeSettingShowThumbnails) {
				for (int i = start; i < end; i++) {
					// Starts from the cached shortcut icon; the theme and badge steps below
					// replace it only when they return a non-null result.
					Bitmap icon  = ((ShortcutInfo)info.get(i).getTag()).getIcon(mLauncher.getIconCache()); 
	                if (LGFeatureConfig.isFEATURE_USE_THEME())
					{
	                	mLGThemeChange = LGThemeChange.getInstance(mLauncher);
	    				ShortcutInfo shortcutInfo = (ShortcutInfo)info.get(i).getTag();
	    				Intent intent = shortcutInfo.getIntent();
	    				if (intent != null && intent.getComponent() != null) 
	    				{
	    					// A theme replacement applies only to items whose intent names a
	    					// component.
	    					Drawable temp = mLGThemeChange.getCurrentThemeInfo().getShortcutIcon(intent.getComponent().flattenToString(), shortcutInfo.getIcon(mLauncher.getIconCache()), true, false);
	    					if(temp != null)
	    						icon = mLGThemeChange.getCurrentThemeInfo().changeDrawableToBitmap(temp);
	    				}
					}
	                if (LGFeatureConfig.isFEATURE_USE_ICON_CHANGE())
					{
	                	mLGIconBadgeManager = LGIconBadgeManager.getInstance(mLauncher);
						ShortcutInfo shortcutInfo = (ShortcutInfo)info.get(i).getTag(); 
				  		Intent intent = shortcutInfo.getIntent();
				  		Bitmap temp = mLGIconBadgeManager.getIconBadgeIcon(intent, shortcutInfo, shortcutInfo.getIcon(mLauncher.getIconCache()));
				  		if (temp != null)
				  			icon = temp;
					}

					// With the app-box feature on, hidden item views are skipped. j is relative to
					// start, so grid slots always begin at 0 even in edit mode.
					if((!LGFeatureConfig.isFEATURE_USE_APPBOX() || 
							(info.get(i).getVisibility() == View.VISIBLE)) && icon != null)
					{	
						int j = i - start;
						setFolderThumbnailRect(j, innerRect, outRect);
						canvas.drawBitmap(icon, outRect, innerRect[j], null);
					}
				}
				
				canvas.translate(-mScrollX, -mScrollY);
				// When the grid has a free slot, that slot's rectangle is recorded as the position
				// where a newly added item would land.
				if (end - start < maxFolderNum) {
					setFolderThumbnailRect(end - start, innerRect, outRect);
					mLastThumbnailRect = innerRect[end - start];
				}
			}
        } 
    }
    
    /**
     * Stores the shortcut in the folder's info, then reads the item list back from the folder view
     * rather than appending to mItems directly.
     */
    public void addItem(ShortcutInfo shortcutinfo) {
    	mInfo.add(shortcutinfo);
    	mItems = mFolder.getItemsInReadingOrder();
    	invalidate();
    }
    
	public void setFolderContents(ArrayList<View> list) {
    	mItems = list;
    	invalidate();
    }
	
	/**
	 * Deletes the target folder from the current drop layout, the database and the launcher before
	 * moving its items. target.mItems is still read afterwards, so it must not be cleared by the
	 * removal.
	 */
	public void combineFolder(FolderIcon target) 
    {
    	final FolderInfo folderInfo = target.mInfo;
    	final CellLayout layout = Launcher.getWorkspace().getCurrentDropLayout();
        layout.removeView(target);
        LauncherModel.deleteItemFromDatabase(mLauncher, folderInfo);
        mLauncher.removeFolder(folderInfo);
        
    	for (int i = 0; i < target.mItems.size(); i++) {
    		final ShortcutInfo shortcutinfo = (ShortcutInfo)target.mItems.get(i).getTag();
    		mInfo.add(shortcutinfo);
    	}
    	mItems = mFolder.getItemsInReadingOrder();
    	invalidate();
    }
	
    public void setDrawFolderBG(DragView dragview, boolean isDrawFolderBG) {
    	super.setDrawFolderBG(dragview, isDrawFolderBG);
    	// Restores the closed folder image when the background highlight is turned off; turning it
    	// on leaves the current image to the superclass.
    	if (!isDrawFolderBG) {
    		setCompoundDrawablesWithIntrinsicBounds(null, mFolderCloseBG, null, null);
    	}
    }
    
    protected void startEffect() {
    	super.startEffect();
    	setCompoundDrawablesWithIntrinsicBounds(null, mFolderOpenBG, null, null);
    }
    
    protected void stopEffect() {
    	super.stopEffect();
    	// The closed image is restored only while the tag is a FolderInfo.
    	if(getTag() instanceof FolderInfo){
    		setCompoundDrawablesWithIntrinsicBounds(null, mFolderCloseBG, null, null);
    		}
    }
	
    /**
     * Reloads all three images for the new color, so the thumbnail front image and the closed icon
     * stay consistent; the open image takes effect at the next startEffect.
     */
    public void onColorChanged(int folderColor) {
    	final Resources resources = mLauncher.getResources();   	
	    mFolderCloseBG = resources.getDrawable(Utilities.getFolderIconImage(mLauncher, folderColor));
	    mFolderOpenBG = resources.getDrawable(Utilities.getFolderBackIconImage(mLauncher, folderColor));
	    mFolderOpenFrontBG = ((BitmapDrawable)resources.getDrawable(Utilities.getFolderFrontIconImage(mLauncher, folderColor))).getBitmap();	 
	    setCompoundDrawablesWithIntrinsicBounds(null, mFolderCloseBG, null, null);
    	invalidate();
    }
}
