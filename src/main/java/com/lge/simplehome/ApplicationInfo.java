/*
 * Builds, from a resolved launcher activity, the record kept for one installed app: its component,
 * a launch intent for that component, a label, package flags and an icon looked up in IconCache by
 * that intent. The flags are read once in the constructor, so the boolean fields stay as they were
 * at build time. makeShortcut hands the package, class and icon bitmap on to a new ShortcutInfo.
 */
package com.lge.simplehome;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;

/**
 * One launchable activity of an installed package.
 */
public class ApplicationInfo extends ItemInfo {

    public CharSequence title;
    public Intent intent;
    public String packageName;
    public String className;
    public boolean isSystem;
    public boolean isExternal;
    public boolean isUpdated;
    public boolean isUninstallable;

    private Bitmap mIconBitmap;
    private final ComponentName mComponentName;

    public ApplicationInfo(PackageManager pm, ResolveInfo info, IconCache iconCache) {
        setItemType(0);
        packageName = info.activityInfo.applicationInfo.packageName;
        className = info.activityInfo.name;
        mComponentName = new ComponentName(packageName, className);
        intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setComponent(mComponentName);
        // NEW_TASK starts the app in its own task, and RESET_TASK_IF_NEEDED resets that task when
        // it is brought to the front again.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        CharSequence label = info.loadLabel(pm);
        // The class name stands in as the title when the activity gives no label.
        title = label != null ? label : className;
        int flags = info.activityInfo.applicationInfo.flags;
        isSystem = (flags & android.content.pm.ApplicationInfo.FLAG_SYSTEM) != 0;
        isUpdated = (flags & android.content.pm.ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0;
        isExternal = (flags & android.content.pm.ApplicationInfo.FLAG_EXTERNAL_STORAGE) != 0;
        // Only a system app that has not been updated stays uninstallable false; a user app or an
        // updated system app gives true.
        isUninstallable = !isSystem || isUpdated;
        // Must run after the intent is set, since the cache is asked by that intent.
        mIconBitmap = iconCache.getIcon(intent);
    }

    public ShortcutInfo makeShortcut() {
        ShortcutInfo info = new ShortcutInfo(this);
        info.packageName = packageName;
        info.className = className;
        // The shortcut gets the same Bitmap reference, not a copy.
        info.setIcon(mIconBitmap);
        return info;
    }

    public ComponentName getComponentName() {
        return mComponentName;
    }

    public Bitmap getIconBitmap() {
        return mIconBitmap;
    }

    public Intent getIntent() {
        return intent;
    }

    public CharSequence getTitle() {
        return title;
    }

    public boolean isSystem() {
        return isSystem;
    }

    public boolean isExternal() {
        return isExternal;
    }

    public boolean isUpdated() {
        return isUpdated;
    }

    public boolean isUninstallable() {
        return isUninstallable;
    }
}
