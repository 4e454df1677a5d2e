/*
 * Decides which icon a home-screen shortcut shows and attaches a badge overlay to its text view.
 * The choice comes from the shortcut's stored settings, keyed by the current theme package: a
 * gallery photo path, a selected theme package and an index into that theme's icon list.
 * showIconSelect opens the picker, and the caller stores the target view and item with the
 * setters. Either onResult then applies the pick, saves the item to the database and calls
 * releaseResources. onDestroy clears the shared instance unless the picker's gallery is running.
 */
package com.lge.simplehome.iconbadge;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;

import com.lge.simplehome.DragLayer;
import com.lge.simplehome.ItemInfo;
import com.lge.simplehome.Launcher;
import com.lge.simplehome.LauncherModel;
import com.lge.simplehome.R;
import com.lge.simplehome.ShortcutInfo;
import com.lge.simplehome.feature.LGFeatureConfig;
import com.lge.simplehome.textview.LGTextView;
import com.lge.simplehome.theme.LGThemeChange;
import com.lge.simplehome.theme.LGThemeInfo;

import java.io.File;
import java.util.ArrayList;

public class LGIconBadgeManager {
    /**
     * Shared instance created by getInstance and reset to null by onDestroy.
     */
    protected static LGIconBadgeManager mInstance;

    private Context mContext = null;
    private DragLayer mDragLayer = null;
    /**
     * Loaded once per instance from resources and passed as the background of every
     * LGIconBadgeView this manager creates.
     */
    private Drawable mIconBadgeDrawable = null;
    private LGIconViewAll mLGIconViewAll = null;
    private LGThemeChange mLGThemeChange = null;
    /**
     * Target view and item for the next onResult; both must be set before the picker returns, or
     * the result is dropped.
     */
    private LGTextView mCurrentLGTextView = null;
    private ItemInfo mCurrentItemInfo = null;

    /**
     * With a null context no theme change or badge drawable is loaded, and the later methods that
     * check mContext or mLGThemeChange then do nothing.
     */
    public LGIconBadgeManager(Context context, DragLayer dragLayer) {
        if (context != null) {
            this.mLGThemeChange = LGThemeChange.getInstance(context);
        }
        this.mContext = context;
        this.mDragLayer = dragLayer;
        if (this.mContext != null) {
            this.mIconBadgeDrawable = this.mContext.getResources().getDrawable(R.drawable.lg_homescreen_icon_change_icon);
        }
    }

    public LGIconBadgeManager(Context context) {
        if (context != null) {
            this.mLGThemeChange = LGThemeChange.getInstance(context);
        }
        this.mContext = context;
        if (this.mContext != null) {
            this.mIconBadgeDrawable = this.mContext.getResources().getDrawable(R.drawable.lg_homescreen_icon_change_icon);
        }
    }

    /**
     * The context is used only on the first call. This constructor leaves mDragLayer null, so
     * showIconSelect returns null until setDragLayer is called.
     */
    public static synchronized LGIconBadgeManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new LGIconBadgeManager(context);
        }
        return mInstance;
    }

    public void setDragLayer(DragLayer dragLayer) {
        this.mDragLayer = dragLayer;
    }

    public void setCurrentLGTextView(LGTextView currentLGTextView) {
        this.mCurrentLGTextView = currentLGTextView;
    }

    public LGTextView getCurrentLGTextView() {
        return this.mCurrentLGTextView;
    }

    public void setCurrentShortcutInfo(ItemInfo itemInfo) {
        this.mCurrentItemInfo = itemInfo;
    }

    public ItemInfo getCurrentShortcutInfo() {
        return this.mCurrentItemInfo;
    }

    public LGIconViewAll getLGIconViewAll() {
        return this.mLGIconViewAll;
    }

    public void setLGIconViewAll(LGIconViewAll lGIconViewAll) {
        this.mLGIconViewAll = lGIconViewAll;
    }

    /**
     * Returns without changes if any argument, the context, the current theme or the intent's
     * component is missing. Otherwise it attaches a fresh badge view and links the view to the
     * item. It then tries the stored gallery photo first and falls back to the theme-list index.
     */
    public void setIconBadgeView(LGTextView view, Intent intent, ShortcutInfo info, Bitmap bitmap, boolean resize) {
        if (!(view == null || intent == null || info == null || bitmap == null || this.mContext == null || this.mLGThemeChange == null || this.mLGThemeChange.getCurrentThemeInfo() == null || intent.getComponent() == null || intent.getComponent().flattenToString() == null)) {
            // Index and selected package are both stored per current theme, so switching themes
            // reads a different stored choice; the selected package may name a theme other than
            // the current one.
            int loadIndex = info.getLGIconIndex(this.mLGThemeChange.getCurrentThemeInfo().mPackageName);
            String loadPackageName = info.getLGIconSelectedPackage(this.mLGThemeChange.getCurrentThemeInfo().mPackageName);
            LGThemeInfo loadSelectedThemeInfo = this.mLGThemeChange.readThemeInfo(loadPackageName);
            Drawable themeIconDrawable = null;
            Drawable bgDrawable = null;
            Drawable originalDrawable = new BitmapDrawable(this.mContext.getResources(), bitmap);
            // If the selected theme cannot be read, both candidates stay null and the index step
            // below is skipped entirely.
            if (loadSelectedThemeInfo != null) {
                themeIconDrawable = loadSelectedThemeInfo.getThemeIcon(intent.getComponent().flattenToString(), bitmap, false);
                bgDrawable = loadSelectedThemeInfo.getShortcutIconBG(intent.getComponent().flattenToString(), bitmap, false, false);
            }
            // The badge view receives the badge drawable as its background plus the original,
            // themed and theme-background versions of the icon.
            view.setIconBadgeView(new LGIconBadgeView(this.mContext, intent, this.mIconBadgeDrawable, originalDrawable, themeIconDrawable, bgDrawable, info), this);
            info.setLGTextView(view);
            String loadGalleryPhotoFilePath = info.getLGIconGalleryFilePath();
            // The literal string "null" counts as no stored path, the same as a real null.
            if (!(loadGalleryPhotoFilePath == null || loadGalleryPhotoFilePath.equals("null"))) {
                try {
                    File file = new File(loadGalleryPhotoFilePath);
                    if (file != null) {
                        // Gallery status is set before loading and cleared only after the theme
                        // applies the photo, so a failed load or apply leaves it true while the
                        // index step runs.
                        info.setGalleryIconStatus(true);
                        Bitmap grayBitmap = MediaStore.Images.Media.getBitmap(this.mContext.getContentResolver(), Uri.fromFile(file));
                        // The file path is turned into a file URI and read through the content
                        // resolver; a successful apply returns early and skips the index choice.
                        if (grayBitmap != null && this.mLGThemeChange.getCurrentThemeInfo().changeShortcutFromGallery(intent.getComponent().flattenToString(), grayBitmap, view)) {
                            info.setGalleryIconStatus(false);
                            // In landscape the icon in the top slot is shrunk to 75% of
                            // app_icon_size in pixels, so 96 px becomes 72 px.
                            if (resize && this.mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                                // Slot 1 of getCompoundDrawables is the top drawable, the only
                                // slot this class ever sets.
                                Drawable landscapeDrawable = view.getCompoundDrawables()[1];
                                if (landscapeDrawable != null) {
                                    float appIconSize = this.mContext.getResources().getDimension(R.dimen.app_icon_size);
                                    landscapeDrawable = this.mLGThemeChange.getCurrentThemeInfo().scaleDrawable(landscapeDrawable, 0.75f * appIconSize, 0.75f * appIconSize);
                                    if (landscapeDrawable != null) {
                                        view.setCompoundDrawablesWithIntrinsicBounds(null, landscapeDrawable, null, null);
                                    }
                                } else {
                                    return;
                                }
                            }
                            return;
                        }
                    }
                } catch (Exception e) {
                    // Any failure while reading the photo is printed and the method carries on to
                    // the index-based choice below.
                    e.printStackTrace();
                }
            }
            // An index of -1 means no selection, and one not below the size of iconList is skipped.
            // For the "com.lge.launcher2" package, 0 is the original bitmap and other values pick
            // a list image. For other themes, 0 is the theme icon (falling back to the original),
            // 1 is the icon on the theme background, and higher values pick a list image.
            if (loadSelectedThemeInfo != null) {
                ArrayList<LGIconResource> iconList = loadSelectedThemeInfo.getIconResourceList();
                // The bounds check means a stored index of 5 with a four-entry list changes
                // nothing here, though the landscape scaling below still runs.
                if (loadIndex > -1 && iconList != null && loadIndex < iconList.size()) {
                    LGIconResource iconResource = iconList.get(loadIndex);
                    if (loadSelectedThemeInfo.mPackageName.equals("com.lge.launcher2")) {
                        if (loadIndex == 0) {
                            if (originalDrawable != null) {
                                view.setCompoundDrawablesWithIntrinsicBounds(null, originalDrawable, null, null);
                            }
                        } else if (!(iconResource == null || iconResource.getImage() == null)) {
                            view.setCompoundDrawablesWithIntrinsicBounds(null, iconResource.getImage(), null, null);
                        }
                    } else if (loadIndex == 0) {
                        if (themeIconDrawable == null) {
                            view.setCompoundDrawablesWithIntrinsicBounds(null, originalDrawable, null, null);
                        } else {
                            view.setCompoundDrawablesWithIntrinsicBounds(null, themeIconDrawable, null, null);
                        }
                    } else if (loadIndex == 1) {
                        view.setCompoundDrawablesWithIntrinsicBounds(null, bgDrawable, null, null);
                    } else if (!(iconResource == null || iconResource.getImage() == null)) {
                        view.setCompoundDrawablesWithIntrinsicBounds(null, iconResource.getImage(), null, null);
                    }
                }
                // Runs whether or not an index was applied, so in landscape the view's current top
                // drawable is scaled to 75% of app_icon_size either way.
                if (resize && this.mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    Drawable landscapeDrawable = view.getCompoundDrawables()[1];
                    if (landscapeDrawable != null) {
                        float appIconSize = this.mContext.getResources().getDimension(R.dimen.app_icon_size);
                        landscapeDrawable = this.mLGThemeChange.getCurrentThemeInfo().scaleDrawable(landscapeDrawable, 0.75f * appIconSize, 0.75f * appIconSize);
                        if (landscapeDrawable != null) {
                            view.setCompoundDrawablesWithIntrinsicBounds(null, landscapeDrawable, null, null);
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds the same icon as setIconBadgeView as a bitmap without touching the view. It returns
     * null when an input or the current theme is missing or the selected theme is unreadable. It
     * also returns null when the item reports no text view or that view has no badge view.
     */
    public Bitmap getIconBadgeIcon(Intent intent, ShortcutInfo info, Bitmap bitmap) {
        Bitmap iconBitmap = null;
        if (!(intent == null || info == null || bitmap == null || this.mLGThemeChange == null || this.mLGThemeChange.getCurrentThemeInfo() == null || intent.getComponent() == null || intent.getComponent().flattenToString() == null)) {
            int loadIndex = info.getLGIconIndex(this.mLGThemeChange.getCurrentThemeInfo().mPackageName);
            String loadPackageName = info.getLGIconSelectedPackage(this.mLGThemeChange.getCurrentThemeInfo().mPackageName);
            Drawable originalDrawable = new BitmapDrawable(this.mContext.getResources(), bitmap);
            String loadGalleryPhotoFilePath = info.getLGIconGalleryFilePath();
            if (!(loadGalleryPhotoFilePath == null || loadGalleryPhotoFilePath.equals("null"))) {
                try {
                    if (!loadGalleryPhotoFilePath.equals("null")) {
                        File file = new File(loadGalleryPhotoFilePath);
                        if (file != null) {
                            // With a readable photo the theme's gallery composite is returned at
                            // once and the stored index is ignored; unlike setIconBadgeView, the
                            // status stays true here.
                            info.setGalleryIconStatus(true);
                            Bitmap grayBitmap = MediaStore.Images.Media.getBitmap(this.mContext.getContentResolver(), Uri.fromFile(file));
                            if (grayBitmap != null) {
                                return this.mLGThemeChange.getCurrentThemeInfo().getShortcutFromGallery(intent.getComponent().flattenToString(), grayBitmap, bitmap);
                            }
                        }
                    }
                } catch (Exception e) {
                    // A failed photo load is printed and the method falls through to the
                    // theme-list choice.
                    e.printStackTrace();
                }
            } else {
                // Only an absent path clears the gallery status in this method.
                info.setGalleryIconStatus(false);
            }
            LGThemeInfo loadSelectedThemeInfo = this.mLGThemeChange.readThemeInfo(loadPackageName);
            if (loadSelectedThemeInfo == null) {
                return null;
            }
            Drawable drawable = null;
            Drawable themeIconDrawable = loadSelectedThemeInfo.getThemeIcon(intent.getComponent().flattenToString(), bitmap, false);
            Drawable bgDrawable = loadSelectedThemeInfo.getShortcutIconBG(intent.getComponent().flattenToString(), bitmap, false, false);
            ArrayList<LGIconResource> iconList = loadSelectedThemeInfo.getIconResourceList();
            LGTextView lgTextView = info.getLGTextView();
            if (lgTextView == null) {
                return null;
            }
            LGIconBadgeView lgIconBadgeView = lgTextView.getIconBadgeView();
            if (lgIconBadgeView == null) {
                return null;
            }
            if (lgTextView != null) {
                if (loadIndex > -1 && iconList != null && loadIndex < iconList.size()) {
                    LGIconResource iconResource = iconList.get(loadIndex);
                    if (loadSelectedThemeInfo.mPackageName.equals("com.lge.launcher2")) {
                        if (loadIndex == 0) {
                            // For "com.lge.launcher2", index 0 wraps the raw bitmap again rather
                            // than using a themed icon.
                            drawable = new BitmapDrawable(this.mContext.getResources(), bitmap);
                        } else if (!(iconResource == null || iconResource.getImage() == null)) {
                            drawable = iconResource.getImage();
                        }
                    } else if (loadIndex == 0) {
                        if (themeIconDrawable == null) {
                            drawable = originalDrawable;
                        } else {
                            drawable = themeIconDrawable;
                        }
                    } else if (loadIndex == 1) {
                        drawable = bgDrawable;
                    } else if (!(iconResource == null || iconResource.getImage() == null)) {
                        drawable = iconResource.getImage();
                    }
                }
                if (drawable != null) {
                    // Converted by the selected theme; if no entry matched (for example an
                    // out-of-range index) the result stays null.
                    iconBitmap = loadSelectedThemeInfo.changeDrawableToBitmap(drawable);
                }
                return iconBitmap;
            }
        }
        return null;
    }

    /**
     * Rescans the installed theme packages and builds a new picker on every call, dropping the
     * previous reference first. The picker lists the selected theme's icons unless that theme is
     * unreadable or a gallery photo is active; in those cases it lists the current theme's icons.
     */
    public LGIconViewAll showIconSelect(LGTextView currentLGTextView, ShortcutInfo info, Launcher launcher) {
        if (currentLGTextView == null || this.mDragLayer == null || this.mContext == null || info == null) {
            return null;
        }
        this.mLGThemeChange.searchThemePackage();
        this.mLGIconViewAll = null;
        this.mLGIconViewAll = new LGIconViewAll(launcher, this.mDragLayer, currentLGTextView, info);
        String loadPackageName = info.getLGIconSelectedPackage(this.mLGThemeChange.getCurrentThemeInfo().mPackageName);
        LGThemeInfo loadSelectedThemeInfo = this.mLGThemeChange.readThemeInfo(loadPackageName);
        if (this.mLGIconViewAll != null) {
            if (loadSelectedThemeInfo == null || info.getGalleryIconStatus()) {
                this.mLGIconViewAll.updateView(this.mLGThemeChange.getCurrentThemeInfo());
            } else {
                this.mLGIconViewAll.updateView(loadSelectedThemeInfo);
            }
        }
        return this.mLGIconViewAll;
    }

    /**
     * Handles a pick from a theme's icon list. mContext is cast to Launcher, so the manager must
     * have been built with a launcher context. Child views are removed and the wallpaper shown
     * before the result is checked, so a rejected pick still closes the picker.
     */
    public void onResult(String themePackagename, int index, Drawable icon) {
        if (this.mContext != null) {
            ((Launcher) this.mContext).removeAllChildView(false);
            ((Launcher) this.mContext).showCustomWallpaper();
            // A negative index, null icon or missing target only releases resources; nothing is
            // saved.
            if (this.mCurrentLGTextView == null || this.mCurrentItemInfo == null || this.mContext == null || icon == null || index < 0) {
                releaseResources();
            } else {
                if (!(this.mLGThemeChange == null || this.mLGThemeChange.getCurrentThemeInfo() == null)) {
                    float appIconSize = this.mContext.getResources().getDimension(R.dimen.app_icon_size);
                    // Picked icons are scaled to the full app_icon_size, unlike the 75% landscape
                    // size used when loading.
                    icon = this.mLGThemeChange.getCurrentThemeInfo().scaleDrawable(icon, appIconSize, appIconSize);
                    if (LGFeatureConfig.isFEATURE_USE_ICONBADGE_CHANGE_ANIMATION()) {
                        // The animation runs from the view's current top drawable to the new icon.
                        new LGIconRotation3D(this.mCurrentLGTextView.getCompoundDrawables()[1], icon, this.mCurrentLGTextView, 400).startAnimation();
                    } else {
                        this.mCurrentLGTextView.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
                    }
                    ((ShortcutInfo) this.mCurrentItemInfo).setLGIconIndex(this.mLGThemeChange.getCurrentThemeInfo().mPackageName, themePackagename, index);
                }
                // Runs even when no current theme is available; the item is then saved without a
                // new index.
                LauncherModel.updateItemInDatabase(this.mContext, this.mCurrentItemInfo);
                releaseResources();
            }
        }
    }

    /**
     * Handles a photo picked from the gallery. The current theme applies it to the target view,
     * using shortcutName as the component key. The file path is stored so later loads through
     * setIconBadgeView or getIconBadgeIcon rebuild the icon from the same file.
     */
    public void onResult(Bitmap bitmap, String loadGalleryPhotoFilePath, String shortcutName) {
        if (this.mContext != null) {
            ((Launcher) this.mContext).removeAllChildView(false);
            ((Launcher) this.mContext).showCustomWallpaper();
            if (this.mCurrentLGTextView == null || this.mCurrentItemInfo == null || this.mContext == null || shortcutName == null || bitmap == null) {
                releaseResources();
                return;
            }
            if (!(this.mLGThemeChange == null || this.mLGThemeChange.getCurrentThemeInfo() == null)) {
                this.mLGThemeChange.getCurrentThemeInfo().changeShortcutFromGallery(shortcutName, bitmap, this.mCurrentLGTextView);
            }
            ((ShortcutInfo) this.mCurrentItemInfo).setLGIconGalleryFilePath(loadGalleryPhotoFilePath);
            LauncherModel.updateItemInDatabase(this.mContext, this.mCurrentItemInfo);
            releaseResources();
        }
    }

    /**
     * Frees theme data and destroys the picker, but keeps the current view and item references,
     * which only onDestroy clears.
     */
    public void releaseResources() {
        if (this.mCurrentLGTextView != null) {
            this.mCurrentLGTextView.resetShadowBitmap();
        }
        if (this.mLGThemeChange != null) {
            this.mLGThemeChange.unLoadThemeData();
        }
        if (this.mLGIconViewAll != null) {
            this.mLGIconViewAll.onDestroy();
            this.mLGIconViewAll = null;
        }
    }

    public void unLoadThemeData() {
        if (this.mLGThemeChange != null) {
            this.mLGThemeChange.unLoadThemeData();
        }
    }

    public void onDestroy() {
        // Skipped completely while the picker's gallery is running, so the target view and item
        // survive until the gallery result arrives through onResult.
        if (this.mLGIconViewAll == null || !this.mLGIconViewAll.mGalleryStarted) {
            this.mContext = null;
            this.mLGIconViewAll = null;
            this.mDragLayer = null;
            this.mCurrentLGTextView = null;
            this.mCurrentItemInfo = null;
            if (this.mIconBadgeDrawable != null) {
                // Detaching the callback stops the drawable from holding on to the last view it
                // was drawn into.
                this.mIconBadgeDrawable.setCallback(null);
                this.mIconBadgeDrawable = null;
            }
            this.mLGThemeChange = null;
            // Clearing the shared instance makes the next getInstance build a new manager with a
            // fresh context.
            mInstance = null;
        }
    }

    /**
     * Pairs a component name string with an icon index.
     */
    class AppInfo {
        String mComponentName;
        int mIndex;

        public AppInfo(String componentName, int index) {
            this.mComponentName = componentName;
            this.mIndex = index;
        }
    }
}
