/*
 * Turns activity icons into square bitmaps of app_icon_size and keeps one per component in a map.
 * getIcon resolves the intent's activity once, caches the bitmap, and falls back to a shared
 * default bitmap when there is no component or nothing resolves. remove drops an entry so the next
 * getIcon resolves it again.
 */
package com.lge.simplehome;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import java.util.HashMap;

/**
 * The icons of activities as bitmaps of app_icon_size, kept per component.
 */
public class IconCache {
    private final PackageManager mPackageManager;
    private final int mIconSize;
    private final Bitmap mDefaultIcon;
    private final HashMap<ComponentName, Bitmap> mCache = new HashMap<ComponentName, Bitmap>();

    public IconCache(Context context) {
        mPackageManager = context.getPackageManager();
        mIconSize = context.getResources().getDimensionPixelSize(R.dimen.app_icon_size);
        // mIconSize must be set first, since createIconBitmap sizes its bitmap from it.
        mDefaultIcon = createIconBitmap(mPackageManager.getDefaultActivityIcon());
    }

    public synchronized Bitmap getIcon(Intent intent) {
        ComponentName component = intent != null ? intent.getComponent() : null;
        if (component == null) {
            return mDefaultIcon;
        }
        Bitmap icon = mCache.get(component);
        if (icon == null) {
            ResolveInfo resolveInfo = mPackageManager.resolveActivity(intent, 0);
            ActivityInfo activityInfo = resolveInfo != null ? resolveInfo.activityInfo : null;
            icon = activityInfo != null ? createIconBitmap(activityInfo.loadIcon(mPackageManager)) : mDefaultIcon;
            // An activity that does not resolve caches the default too, so it is not resolved
            // again until remove.
            mCache.put(component, icon);
        }
        return icon;
    }

    public synchronized void remove(ComponentName component) {
        mCache.remove(component);
    }

    public boolean isDefaultIcon(Bitmap icon) {
        // Compares identity, which works because every fallback returns this one instance.
        return mDefaultIcon == icon;
    }

    Bitmap createIconBitmap(Drawable icon) {
        Bitmap bitmap = Bitmap.createBitmap(mIconSize, mIconSize, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The drawable is stretched to fill the square, whatever its own size.
        icon.setBounds(0, 0, mIconSize, mIconSize);
        icon.draw(canvas);
        return bitmap;
    }
}
