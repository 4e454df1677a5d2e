/*
 * Creates the process's icon cache and the app model that shares it, then registers the model to
 * receive package install, removal and change broadcasts, so the model's app list follows the
 * device.
 */
package com.lge.simplehome;

import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;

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

        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        // Package broadcasts carry the package name in a package: URI, so the filter must accept
        // that scheme or none of them would match.
        filter.addDataScheme("package");
        registerReceiver(mModel, filter);
    }

    public IconCache getIconCache() {
        return mIconCache;
    }

    LauncherModel getModel() {
        return mModel;
    }
}
