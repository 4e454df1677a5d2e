package com.lge.simplehome;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Keeps the launchable apps and the stored items, writes items through the ContentResolver, and
 * tells the Launcher about package changes.
 */
public class LauncherModel extends BroadcastReceiver {
    /** Title of the dock folder that newly installed apps go into. */
    public static String mDownloadFolderName = "Download";

    private final LauncherApplication mApp;
    private final IconCache mIconCache;

    /** What the model tells the Launcher. */
    public interface Callbacks {
        void bindAppsAdded(ArrayList<ApplicationInfo> apps);

        void bindAppsRemoved(ArrayList<ApplicationInfo> apps);

        void bindAppsUpdated(ArrayList<ApplicationInfo> apps);
    }

    LauncherModel(LauncherApplication app, IconCache iconCache) {
        mApp = app;
        mIconCache = iconCache;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        throw new UnsupportedOperationException("issue 12: app changes");
    }

    void initialize(Callbacks callbacks) {
        throw new UnsupportedOperationException("issue 3: model");
    }

    /**
     * Loads the stored items of the pages and the dock (folders carry their contents), after
     * the first-run fill; screenCount is the number of pages the apps may fill.
     */
    ArrayList<ItemInfo> loadWorkspace(Context context, int screenCount) {
        throw new UnsupportedOperationException("issue 3: model");
    }

    public HashMap<String, Boolean> getHiddenItems() {
        throw new UnsupportedOperationException("issue 3: model");
    }

    public void refreshAllAppsLoaded() {
        throw new UnsupportedOperationException("issue 3: model");
    }

    static void addItemToDatabase(Context context, ItemInfo item, long container, int screen, int cellX,
            int cellY) {
        throw new UnsupportedOperationException("issue 3: model");
    }

    public static void addOrMoveItemInDatabase(Context context, ItemInfo item, long container, int screen,
            int cellX, int cellY) {
        throw new UnsupportedOperationException("issue 3: model");
    }

    public static void moveItemInDatabase(Context context, ItemInfo item, long container, int screen,
            int cellX, int cellY) {
        throw new UnsupportedOperationException("issue 3: model");
    }

    public static void updateItemInDatabase(Context context, ItemInfo item) {
        throw new UnsupportedOperationException("issue 3: model");
    }

    public static void deleteItemFromDatabase(Context context, ItemInfo item) {
        throw new UnsupportedOperationException("issue 3: model");
    }

    public static void swap(Context context, int screenA, int screenB) {
        throw new UnsupportedOperationException("issue 3: model");
    }
}
