/*
 * Describes a shortcut or application item on the home screen: its title, launch intent, icon
 * bitmap, icon resource, and status flags copied from an ApplicationInfo. The icon bitmap is
 * loaded from IconCache the first time getIcon is called. A list of icon-badge entries is kept
 * together with a serialized string, mIconBadgeDBValue. parseDBValue rebuilds the list from the
 * string, and makeDBValue rebuilds the string from the list. Each setter that changes an entry
 * calls makeDBValue so the two stay in step. One reserved entry, keyed "GalleryPath", holds a file
 * path in its index slot. onAddToDatabase writes the title, intent URI, icon data and, when the
 * feature is on, the badge string.
 */
package com.lge.simplehome;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;

import com.lge.simplehome.feature.LGFeatureConfig;
import com.lge.simplehome.textview.LGTextView;

import java.util.ArrayList;

public class ShortcutInfo extends ItemInfo {

    /**
     * These flags are filled from ApplicationInfo only by the ApplicationInfo constructor; the
     * copy constructor leaves them false.
     */
    public boolean isSystem = false;
    public boolean isExternal = false;
    public boolean isUpdated = false;
    public boolean isUninstallable = false;
    public boolean isRunningTask = false;

    /**
     * Indicates whether the icon comes from an application's resource (if false)
     * or from a custom Bitmap (if true.)
     */
    boolean customIcon;

    /**
     * The intent this item opens.
     */
    Intent intent;

    CharSequence title;

    /**
     * Indicates whether the icon is the icon cache's default (fallback) icon.
     */
    boolean usingFallbackIcon;
    public String packageName;
    public String className;

    Intent.ShortcutIconResource iconResource;


    /**
     * Null until set or loaded by getIcon; the copy constructor shares this bitmap with its
     * source.
     */
    private Bitmap mIcon;

    /**
     * The serialized form of mIconBadgeList; it is only current after parseDBValue or makeDBValue
     * has run.
     */
    public String mIconBadgeDBValue = null;
    public ArrayList<IconBadgeIndex> mIconBadgeList = new ArrayList<IconBadgeIndex>();
    private boolean mGalleryIconStatus = false;

    private LGTextView mLGTextView = null;

    /**
     * A new item starts as type 1; setActivity later switches it to type 0.
     */
    public ShortcutInfo() {
        setItemType(1);
    }

    public ShortcutInfo(ApplicationInfo info) {
        super(info);
        // The icon is left null here, so getIcon loads it from the cache on first use.
        title = info.title.toString();
        intent = new Intent(info.intent);
        customIcon = false;
        isSystem = info.isSystem();
        isExternal = info.isExternal();
        isUpdated = info.isUpdated();
        isUninstallable = info.isUninstallable();
    }

    /**
     * Copies the intent, icon resource, and badge data. The icon bitmap is shared with the source,
     * each IconBadgeIndex is copied, and isSystem, packageName and similar fields are not copied.
     */
    public ShortcutInfo(ShortcutInfo info) {
        super(info);
        title = info.title.toString();
        intent = new Intent(info.intent);
        if (info.iconResource != null) {
            iconResource = new Intent.ShortcutIconResource();
            iconResource.packageName = info.iconResource.packageName;
            iconResource.resourceName = info.iconResource.resourceName;
        }
        mIcon = info.mIcon;
        customIcon = info.customIcon;
        mIconBadgeDBValue = info.mIconBadgeDBValue;
        for (IconBadgeIndex entry : info.mIconBadgeList) {
            mIconBadgeList.add(new IconBadgeIndex(entry.mCurrentPackageName, entry.mSelectedPackageName,
                    entry.mIndex));
        }
    }

    public void setRunningTask(boolean running) {
        isRunningTask = running;
    }

    public void setIcon(Bitmap b) {
        mIcon = b;
    }

    public Bitmap getIcon(IconCache iconCache) {
        // The cache is asked only once. Later calls return the stored bitmap, and
        // usingFallbackIcon is computed only here unless it is set directly.
        if (mIcon == null) {
            mIcon = iconCache.getIcon(intent);
            usingFallbackIcon = iconCache.isDefaultIcon(mIcon);
        }
        return mIcon;
    }

    /**
     * Creates the application intent based on a component name and various launch flags.
     * Sets the item type to 0.
     *
     * @param className the class name of the component representing the intent
     * @param launchFlags the launch flags
     */
    public final void setActivity(ComponentName className, int launchFlags) {
        intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setComponent(className);
        intent.setFlags(launchFlags);
        setItemType(0);
    }

    @Override
    public void onAddToDatabase(ContentValues values) {
        super.onAddToDatabase(values);

        // A missing title or intent is stored as a null column.
        String titleStr = title != null ? title.toString() : null;
        values.put("title", titleStr);

        String uri = intent != null ? intent.toUri(0) : null;
        values.put("intent", uri);
        values.put("packageName", packageName);
        values.put("className", className);

        // A custom icon is saved as type 1 with its bitmap. Otherwise the bitmap is saved only
        // when it is not the cache's default icon, the type is 0, and the resource package and
        // name are added if present.
        if (customIcon) {
            values.put("iconType", 1);
            writeBitmap(values, mIcon);
        } else {
            if (!usingFallbackIcon) {
                writeBitmap(values, mIcon);
            }
            values.put("iconType", 0);
            if (iconResource != null) {
                values.put("iconPackage", iconResource.packageName);
                values.put("iconResource", iconResource.resourceName);
            }
        }

        // The badge string column is written only when the icon-change feature is on.
        if (LGFeatureConfig.isFEATURE_USE_ICON_CHANGE()) {
            values.put("lgIconIndex", mIconBadgeDBValue);
        }
    }

    public String toString() {
        return "ShortcutInfo(title=" + title.toString() + ")";
    }

    void unbind() {
        super.unbind();
    }

    public static void dumpShortcutInfoList(String tag, String label,
            ArrayList<ShortcutInfo> list) {
        // Logs the list size, then one line per item with its title, icon and custom-icon flag.
        Log.d(tag, label + " size=" + list.size());
        for (ShortcutInfo info : list) {
            Log.d(tag, "   title=\"" + info.title + " icon=" + info.mIcon
                    + " customIcon=" + info.customIcon);
        }
    }

    public Intent getIntent() {
        return intent;
    }

    public void setIntent(Intent value) {
        this.intent = value;
    }

    public CharSequence getTitle() {
        return title;
    }

    public void setTitle(CharSequence value) {
        this.title = value;
    }

    public boolean getUsingFallbackIcon() {
        return usingFallbackIcon;
    }

    public void setUsingFallbackIcon(boolean value) {
        this.usingFallbackIcon = value;
    }

    public boolean getUsingCustomIcon() {
        return customIcon;
    }

    public void setUsingCustomIcon(boolean value) {
        this.customIcon = value;
    }

    public Intent.ShortcutIconResource getIconResource() {
        return iconResource;
    }

    public void setIconResource(Intent.ShortcutIconResource value) {
        this.iconResource = value;
    }

    /**
     * One badge entry. The index is held as a string because the GalleryPath entry stores a file
     * path in the same slot.
     */
    class IconBadgeIndex {
        String mCurrentPackageName;    // package name of current application icon
        String mSelectedPackageName;    // package name of selected application icon
        String mIndex;    // reference location for selected application icon

        public IconBadgeIndex(String currentPackageName, String selectedPackageName, String index) {
            mCurrentPackageName = currentPackageName;
            mSelectedPackageName = selectedPackageName;
            mIndex = index;
        }

    }

    public void setLGIconString(String strDBValue) {
        // Replaces the string and rebuilds the list from it.
        mIconBadgeDBValue = strDBValue;
        parseDBValue();
    }

    public String getLGIconString() {
        return mIconBadgeDBValue;
    }

    public void setLGTextView(LGTextView textView) {
        this.mLGTextView = textView;
    }

    public LGTextView getLGTextView() {
        return mLGTextView;
    }

    // Entries are "current:selected:index", separated by commas
    public boolean parseDBValue() {
        // Returns false and leaves the list as it is when the string is null. Otherwise it clears
        // the list and returns true. A piece without exactly three fields is skipped, and so is a
        // package already present. For example, "a:b:2,a:c:5,x" yields only (a, b, "2"). "a:b:" is
        // skipped because split drops trailing empty fields.
        boolean value = false;

        if (mIconBadgeDBValue != null && mIconBadgeList != null) {
            mIconBadgeList.clear();
            String[] itemData = mIconBadgeDBValue.split(",");
            if (itemData != null) {
                int count = itemData.length;
                for (int i = 0; i < count; i++) {
                    String[] indexData = itemData[i].split(":");
                    if (indexData != null && indexData.length == 3) {
                        int index = searchPackage(indexData[0]);
                        if (index == -1)
                            mIconBadgeList.add(new IconBadgeIndex(indexData[0], indexData[1], indexData[2]));
                    }
                }
                value = true;
            }
        }

        return value;
    }

    public boolean makeDBValue() {

        // A null or empty list sets the string to null and returns false. Otherwise the entries
        // are joined in list order and it returns true. For example, (a, b, "2") and (GalleryPath,
        // "null", "p") give "a:b:2,GalleryPath:null:p".
        if (mIconBadgeList == null) {
            mIconBadgeDBValue = null;
        } else {
            int count = mIconBadgeList.size();
            if (count == 0) {
                mIconBadgeDBValue = null;
            } else {
                mIconBadgeDBValue = null;
                for (int i = 0; i < count; i++) {
                    IconBadgeIndex iconBadgeIndex = mIconBadgeList.get(i);
                    if (mIconBadgeDBValue != null) {
                        mIconBadgeDBValue = mIconBadgeDBValue + "," + iconBadgeIndex.mCurrentPackageName +
                                ":" + iconBadgeIndex.mSelectedPackageName +
                                ":" + iconBadgeIndex.mIndex;
                    } else {
                        mIconBadgeDBValue = iconBadgeIndex.mCurrentPackageName +
                                ":" + iconBadgeIndex.mSelectedPackageName +
                                ":" + iconBadgeIndex.mIndex;
                    }
                }
                return true;
            }
        }

        return false;
    }

    public void setLGIconIndex(String currentPackageName, String selectedPackageName, int index) {
        // Null names and indexes below -1 are ignored, so -1 is accepted.
        if (currentPackageName == null || selectedPackageName == null || index < -1)
            return;

        int packageIndex = searchPackage(currentPackageName);
        // Adds an entry for a new package or overwrites the selection and index of an existing
        // one.
        if (packageIndex == -1) {
            mIconBadgeList.add(new IconBadgeIndex(currentPackageName, selectedPackageName, String.valueOf(index)));
        } else {
            IconBadgeIndex iconBadgeIndex = mIconBadgeList.get(packageIndex);
            iconBadgeIndex.mSelectedPackageName = selectedPackageName;
            iconBadgeIndex.mIndex = String.valueOf(index);
            mIconBadgeList.set(packageIndex, iconBadgeIndex);
        }
        // Choosing an app icon sets the GalleryPath entry's path to the text "null".
        setLGIconGalleryFilePath("null");
        makeDBValue();
    }

    public int getLGIconIndex(String currentPackageName) {
        if (currentPackageName == null) return -1;

        if (mIconBadgeList == null) return -1;

        int packageIndex = searchPackage(currentPackageName);
        if (packageIndex == -1) return -1;

        IconBadgeIndex iconBadgeIndex = mIconBadgeList.get(packageIndex);
        // Integer.parseInt throws unless the stored index is a decimal integer.
        return Integer.parseInt(iconBadgeIndex.mIndex);
    }

    public String getLGIconSelectedPackage(String currentPackageName) {
        if (currentPackageName == null) return null;

        if (mIconBadgeList == null) return null;

        int packageIndex = searchPackage(currentPackageName);
        if (packageIndex == -1) return null;

        IconBadgeIndex iconBadgeIndex = mIconBadgeList.get(packageIndex);
        return iconBadgeIndex.mSelectedPackageName;
    }

    public String getLGIconGalleryFilePath() {
        // Returns the text "null", not a Java null, once an icon index has been set.
        int packageIndex = searchPackage("GalleryPath");
        if (packageIndex == -1) return null;

        IconBadgeIndex iconBadgeIndex = mIconBadgeList.get(packageIndex);
        return iconBadgeIndex.mIndex;
    }

    public void setLGIconGalleryFilePath(String filePath) {
        // A null path is ignored. Otherwise the GalleryPath entry is created or updated with
        // "null" as its selected package, and the string is rebuilt.
        if (mIconBadgeList == null || filePath == null)
            return;

        int packageIndex = searchPackage("GalleryPath");
        if (packageIndex == -1) {
            IconBadgeIndex iconBadgeIndex = new IconBadgeIndex("GalleryPath", "null", filePath);
            mIconBadgeList.add(iconBadgeIndex);
        } else {
            IconBadgeIndex iconBadgeIndex = mIconBadgeList.get(packageIndex);
            iconBadgeIndex.mSelectedPackageName = "null";
            iconBadgeIndex.mIndex = filePath;
            mIconBadgeList.set(packageIndex, iconBadgeIndex);
        }
        makeDBValue();
    }

    public int searchPackage(String packageName) {
        // A linear search that compares each entry's current package name exactly. It returns the
        // position of the first match, or -1.
        if (mIconBadgeList == null || packageName == null)
            return -1;

        IconBadgeIndex iconBadgeIndex;
        int mListSize = mIconBadgeList.size();
        for (int i = 0; i < mListSize; i++) {
            iconBadgeIndex = mIconBadgeList.get(i);
            if (iconBadgeIndex != null) {
                if (iconBadgeIndex.mCurrentPackageName.equals(packageName))
                    return i;
            }
        }
        return -1;
    }

    public void setGalleryIconStatus(boolean exist) {
        // Only stored and returned here; nothing else in this class reads it.
        mGalleryIconStatus = exist;
    }

    public boolean getGalleryIconStatus() {
        return mGalleryIconStatus;
    }

    public boolean isUninstallable() {
        return this.isUninstallable;
    }

    public boolean isRunningTask() {
        return this.isRunningTask;
    }
}
