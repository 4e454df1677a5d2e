package com.lge.simplehome;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the host's wallpaper service, named in robolectric.properties: Robolectric's own
 * WallpaperManager shadow cannot load at sdk 35 on this android-all (it names
 * android.app.wallpaper.WallpaperDescription, an sdk 36 class). The host starts without a system
 * wallpaper and keeps the bitmap that is set.
 */
@Implements(WallpaperManager.class)
public class HostWallpaperManager {
    static Bitmap sWallpaper;

    @Implementation
    protected Drawable getDrawable() {
        return sWallpaper == null ? null
                : new BitmapDrawable(RuntimeEnvironment.getApplication().getResources(), sWallpaper);
    }

    @Implementation
    protected void setBitmap(Bitmap bitmap) {
        sWallpaper = bitmap;
    }
}
