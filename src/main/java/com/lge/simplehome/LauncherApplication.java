package com.lge.simplehome;

import android.app.Application;

/**
 * Owns the one IconCache and the one LauncherModel of the process.
 */
public class LauncherApplication extends Application {
    private IconCache mIconCache;
    private LauncherModel mModel;

    @Override
    public void onCreate() {
        super.onCreate();
        mIconCache = new IconCache(this);
        mModel = new LauncherModel(this, mIconCache);
    }

    public IconCache getIconCache() {
        return mIconCache;
    }

    LauncherModel getModel() {
        return mModel;
    }
}
