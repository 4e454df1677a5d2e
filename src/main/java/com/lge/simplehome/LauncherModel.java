/*
 * Keeps the in-memory list of launchable, non-hidden apps and turns package broadcasts into added,
 * removed or updated batches for a weakly held Callbacks listener. loadWorkspace rebuilds that
 * list, reads the provider's stored rows into page, dock and folder items, and then places every
 * app that has no row into free page cells, storing each one. The static helpers insert, move,
 * update, delete and swap rows through the ContentResolver. The insert and move helpers also write
 * the new position into the ItemInfo. Until initialize is called, broadcasts still change the
 * list, but nothing is notified.
 */
package com.lge.simplehome;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import com.lge.simplehome.feature.LGFeatureConfig;

import java.lang.ref.WeakReference;
import java.net.URISyntaxException;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * Keeps the launchable apps and the stored items, writes items through the ContentResolver, and
 * tells the Launcher about package changes.
 */
public class LauncherModel extends BroadcastReceiver {
    private static final String TAG = "LauncherModel";

    /** Title of the dock folder that newly installed apps go into. */
    public static String mDownloadFolderName = "Download";

    /** The grid of a page. */
    static final int COUNT_X = 4, COUNT_Y = 4;

    /**
     * Container values for a row on a page or in the dock; loadWorkspace treats any other value as
     * the row id of the folder that holds the item.
     */
    public static final long CONTAINER_DESKTOP = -100;
    public static final long CONTAINER_DOCK = -200;

    private final LauncherApplication mApp;
    private final IconCache mIconCache;

    /**
     * Held weakly so the model, created once for the process, does not keep a closed Launcher
     * alive; a cleared reference just drops the notifications.
     */
    private WeakReference<Callbacks> mCallbacks;
    /** "package/Class" of the hidden apps. */
    private final HashMap<String, Boolean> mHiddenItems = new HashMap<String, Boolean>();
    /** The launchable apps that are not hidden, in label order. */
    private ArrayList<ApplicationInfo> mAllApps = new ArrayList<ApplicationInfo>();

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
        String action = intent.getAction();
        // The package name is the scheme-specific part of the package: URI, and a broadcast
        // without one is ignored.
        String packageName = intent.getData() != null ? intent.getData().getSchemeSpecificPart() : null;
        if (packageName == null || packageName.length() == 0) {
            return;
        }
        // EXTRA_REPLACING marks the removed and added pair sent around an update: the removal half
        // does nothing, and the added half falls through to the update branch below.
        boolean replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);

        // These start empty so that only the list a branch filled is sent to the listener.
        ArrayList<ApplicationInfo> added = new ArrayList<ApplicationInfo>();
        ArrayList<ApplicationInfo> removed = new ArrayList<ApplicationInfo>();
        ArrayList<ApplicationInfo> updated = new ArrayList<ApplicationInfo>();

        if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
            if (!replacing) {
                removed = removePackage(packageName);
            }
        } else if (Intent.ACTION_PACKAGE_ADDED.equals(action) && !replacing) {
            added = findPackageApps(packageName);
            // New entries are appended at the end of the list; the list is sorted again only when
            // refreshAllAppsLoaded rebuilds it.
            mAllApps.addAll(added);
        } else if (Intent.ACTION_PACKAGE_ADDED.equals(action) || Intent.ACTION_PACKAGE_CHANGED.equals(action)) {
            // The package's old entries leave the list and the icon cache before it is queried
            // again, so new labels, icons and enabled activities are picked up; the whole result
            // is reported as updated.
            removePackage(packageName);
            updated = findPackageApps(packageName);
            mAllApps.addAll(updated);
        }

        // The list has already changed by this point; when there is no listener, only the
        // notifications are dropped.
        Callbacks callbacks = mCallbacks != null ? mCallbacks.get() : null;
        if (callbacks == null) {
            return;
        }
        if (!added.isEmpty()) {
            callbacks.bindAppsAdded(added);
        }
        if (!removed.isEmpty()) {
            callbacks.bindAppsRemoved(removed);
        }
        if (!updated.isEmpty()) {
            callbacks.bindAppsUpdated(updated);
        }
    }

    /** Takes the apps of a package out of the app list and their icons out of the cache. */
    private ArrayList<ApplicationInfo> removePackage(String packageName) {
        ArrayList<ApplicationInfo> removed = new ArrayList<ApplicationInfo>();
        // Walks backwards so that removing index i does not shift the entries still to be checked.
        for (int i = mAllApps.size() - 1; i >= 0; i--) {
            ApplicationInfo app = mAllApps.get(i);
            if (packageName.equals(app.packageName)) {
                mAllApps.remove(i);
                mIconCache.remove(app.getComponentName());
                removed.add(app);
            }
        }
        return removed;
    }

    /** The launchable, not hidden activities of one package. */
    private ArrayList<ApplicationInfo> findPackageApps(String packageName) {
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        // setPackage limits the launcher-activity query to this one package.
        mainIntent.setPackage(packageName);
        return queryApps(mainIntent);
    }

    private ArrayList<ApplicationInfo> queryApps(Intent mainIntent) {
        PackageManager pm = mApp.getPackageManager();
        List<ResolveInfo> infos = pm.queryIntentActivities(mainIntent, 0);
        ArrayList<ApplicationInfo> apps = new ArrayList<ApplicationInfo>();
        for (ResolveInfo info : infos) {
            String packageName = info.activityInfo.packageName;
            // Skips this launcher's own activities and any activity whose "package/class" key is
            // in the hidden set.
            if (mApp.getPackageName().equals(packageName)
                    || mHiddenItems.containsKey(packageName + "/" + info.activityInfo.name)) {
                continue;
            }
            apps.add(new ApplicationInfo(pm, info, mIconCache));
        }
        return apps;
    }

    void initialize(Callbacks callbacks) {
        // Replaces any earlier listener, so only the newest one gets notified.
        mCallbacks = new WeakReference<Callbacks>(callbacks);
    }

    /**
     * Loads the stored items of the pages and the dock (folders carry their contents), after
     * the first-run fill.
     */
    ArrayList<ItemInfo> loadWorkspace(Context context) {
        // Rereads the hidden apps and rebuilds the sorted list first, so the lookup map below and
        // fillEmptyCells see the current apps.
        refreshAllAppsLoaded();
        HashMap<ComponentName, ApplicationInfo> apps = new HashMap<ComponentName, ApplicationInfo>();
        for (ApplicationInfo app : mAllApps) {
            apps.put(app.getComponentName(), app);
        }

        ContentResolver cr = context.getContentResolver();
        ArrayList<ItemInfo> items = new ArrayList<ItemInfo>();
        HashMap<Long, FolderInfo> folders = new HashMap<Long, FolderInfo>();
        ArrayList<ShortcutInfo> folderContents = new ArrayList<ShortcutInfo>();
        HashSet<ComponentName> stored = new HashSet<ComponentName>();

        // Rows arrive ordered by cellY, then cellX.
        Cursor c = cr.query(LauncherProvider.CONTENT_URI, null, null, null, "cellY, cellX");
        try {
            while (c.moveToNext()) {
                long id = c.getLong(c.getColumnIndexOrThrow("_id"));
                int itemType = c.getInt(c.getColumnIndexOrThrow("itemType"));
                ItemInfo item;
                // Types 0 and 1 become shortcuts, 2 a folder and 4 a widget; a row of any other
                // type is skipped, but its row is kept.
                if (itemType == 0 || itemType == 1) {
                    ShortcutInfo info = loadShortcut(c, itemType, apps);
                    if (info == null) {
                        // A shortcut that cannot be rebuilt has its row deleted, so it does not
                        // come back on the next load.
                        cr.delete(ContentUris.withAppendedId(LauncherProvider.CONTENT_URI, id), null, null);
                        continue;
                    }
                    // Every loaded component counts as placed, including shortcuts inside folders,
                    // so fillEmptyCells will not add it again.
                    if (info.getIntent().getComponent() != null) {
                        stored.add(info.getIntent().getComponent());
                    }
                    item = info;
                } else if (itemType == 2) {
                    FolderInfo info = new FolderInfo();
                    info.title = c.getString(c.getColumnIndexOrThrow("title"));
                    info.folderColor = c.getInt(c.getColumnIndexOrThrow("folderColor"));
                    // Folders are keyed by row id so their contents can be matched after the whole
                    // cursor has been read.
                    folders.put(id, info);
                    item = info;
                } else if (itemType == 4) {
                    LauncherAppWidgetInfo info = new LauncherAppWidgetInfo(
                            c.getInt(c.getColumnIndexOrThrow("appWidgetId")));
                    info.packageName = c.getString(c.getColumnIndexOrThrow("packageName"));
                    info.className = c.getString(c.getColumnIndexOrThrow("className"));
                    item = info;
                } else {
                    continue;
                }
                item.id = id;
                item.container = c.getLong(c.getColumnIndexOrThrow("container"));
                item.screen = c.getInt(c.getColumnIndexOrThrow("screen"));
                item.cellX = c.getInt(c.getColumnIndexOrThrow("cellX"));
                item.cellY = c.getInt(c.getColumnIndexOrThrow("cellY"));
                item.spanX = c.getInt(c.getColumnIndexOrThrow("spanX"));
                item.spanY = c.getInt(c.getColumnIndexOrThrow("spanY"));
                // Only page and dock items go into the returned list; a shortcut with any other
                // container is kept as folder content, and a folder or widget with such a
                // container is dropped.
                if (item.container == CONTAINER_DESKTOP || item.container == CONTAINER_DOCK) {
                    items.add(item);
                } else if (item instanceof ShortcutInfo) {
                    folderContents.add((ShortcutInfo) item);
                }
            }
        } finally {
            c.close();
        }
        // This runs after the loop because a content row can come before its folder's row;
        // contents whose folder is missing are left out, but their rows stay.
        for (ShortcutInfo info : folderContents) {
            FolderInfo folder = folders.get(info.container);
            if (folder != null) {
                folder.contents.add(info);
            }
        }

        // Runs last so the cells taken by stored page items are known before new apps are placed.
        fillEmptyCells(context, items, stored);
        return items;
    }

    /** A shortcut row as a ShortcutInfo; null when its app is hidden or no longer launchable. */
    private ShortcutInfo loadShortcut(Cursor c, int itemType, HashMap<ComponentName, ApplicationInfo> apps) {
        Intent intent;
        try {
            // An unparsable stored intent makes the row unloadable, and the caller then deletes
            // it.
            intent = Intent.parseUri(c.getString(c.getColumnIndexOrThrow("intent")), 0);
        } catch (URISyntaxException e) {
            Log.w(TAG, "Bad intent of a stored shortcut", e);
            return null;
        }
        ApplicationInfo app = apps.get(intent.getComponent());
        // Type 0 needs its component among the current apps, so a hidden, uninstalled or
        // component-less app yields null; type 1 is kept even when no app matches.
        if (itemType == 0 && app == null) {
            return null;
        }
        ShortcutInfo info = new ShortcutInfo();
        info.setItemType(itemType);
        info.setIntent(intent);
        info.setTitle(c.getString(c.getColumnIndexOrThrow("title")));
        info.packageName = c.getString(c.getColumnIndexOrThrow("packageName"));
        info.className = c.getString(c.getColumnIndexOrThrow("className"));

        // An app shows its current icon; a shortcut or a custom icon keeps the stored one.
        boolean custom = c.getInt(c.getColumnIndexOrThrow("iconType")) == 1;
        byte[] data = c.getBlob(c.getColumnIndexOrThrow("icon"));
        Bitmap icon = null;
        // The stored bitmap is used only for type 1 or a custom icon, so a plain type 0 row takes
        // the app's current icon from the cache; a blob that fails to decode also falls back to
        // the cache.
        if (data != null && (itemType == 1 || custom)) {
            icon = BitmapFactory.decodeByteArray(data, 0, data.length);
        }
        if (icon != null) {
            info.setUsingCustomIcon(custom);
        } else {
            icon = mIconCache.getIcon(intent);
            // Marks the item when the cache returned its default icon.
            info.setUsingFallbackIcon(mIconCache.isDefaultIcon(icon));
        }
        info.setIcon(icon);

        String lgIconIndex = c.getString(c.getColumnIndexOrThrow("lgIconIndex"));
        if (lgIconIndex != null) {
            info.setLGIconString(lgIconIndex);
        }
        // These flags are copied only when the app is found; otherwise they keep ShortcutInfo's
        // defaults.
        if (app != null) {
            info.isSystem = app.isSystem();
            info.isExternal = app.isExternal();
            info.isUpdated = app.isUpdated();
            info.isUninstallable = app.isUninstallable();
        }
        return info;
    }

    /**
     * Places every app without a row, in label order, into the free cells of the pages (row by
     * row, then the next page), and stores it.
     */
    private void fillEmptyCells(Context context, ArrayList<ItemInfo> items, HashSet<ComponentName> stored) {
        int maxScreens = LGFeatureConfig.MAX_SCREEN_COUNT;
        // occupied[screen][x][y] is set for each page cell already taken, up to the configured
        // number of pages.
        boolean[][][] occupied = new boolean[maxScreens][COUNT_X][COUNT_Y];
        for (ItemInfo item : items) {
            // Dock items, and items on a page outside the configured range, take no page cells.
            if (item.container != CONTAINER_DESKTOP || item.screen < 0 || item.screen >= maxScreens) {
                continue;
            }
            // Spans are clipped at the grid edge, so a stored item that reaches past it cannot
            // index outside the array.
            for (int x = item.cellX; x < item.cellX + item.spanX && x < COUNT_X; x++) {
                for (int y = item.cellY; y < item.cellY + item.spanY && y < COUNT_Y; y++) {
                    occupied[item.screen][x][y] = true;
                }
            }
        }

        // cell counts 0 to 15 across a page, with x = cell % 4 and y = cell / 4; for example, cell
        // 6 is column 2 of row 1. screen and cell carry over from one app to the next, so the
        // search never returns to an earlier cell.
        int screen = 0;
        int cell = 0;
        for (ApplicationInfo app : mAllApps) {
            if (stored.contains(app.getComponentName())) {
                continue;
            }
            // Skips taken cells and moves to cell 0 of the next page after cell 15; the screen
            // check keeps the index in range once the pages run out.
            while (screen < maxScreens && occupied[screen][cell % COUNT_X][cell / COUNT_X]) {
                cell++;
                if (cell == COUNT_X * COUNT_Y) {
                    cell = 0;
                    screen++;
                }
            }
            // When every page is full, the remaining apps are neither placed nor stored, and the
            // next load tries them again.
            if (screen == maxScreens) {
                break;
            }
            ShortcutInfo info = app.makeShortcut();
            addItemToDatabase(context, info, CONTAINER_DESKTOP, screen, cell % COUNT_X, cell / COUNT_X);
            // Marks the cell so the next app's search moves past it.
            occupied[screen][cell % COUNT_X][cell / COUNT_X] = true;
            items.add(info);
        }
    }

    public HashMap<String, Boolean> getHiddenItems() {
        // Returns the live map rather than a copy, so changes made through it affect the filtering
        // in queryApps.
        return mHiddenItems;
    }

    /** Reads the hidden apps again, and the launchable apps without them. */
    public void refreshAllAppsLoaded() {
        // Cleared first so that apps which are no longer hidden leave the set.
        mHiddenItems.clear();
        SharedPreferences prefs = mApp.getSharedPreferences(Launcher.strHOMESETTINGS, Context.MODE_PRIVATE);
        // The setting is a single string of "package/class" keys joined by ';'.
        String[] hidden = prefs.getString(Launcher.strLAUNCHERSETTINGS_HIDE_APPLICATIONS, "").split(";");
        for (String name : hidden) {
            mHiddenItems.put(name, true);
        }
        mAllApps = getAllApps();
    }

    /** The launchable apps except this one and the hidden ones, in label order. */
    ArrayList<ApplicationInfo> getAllApps() {
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        ArrayList<ApplicationInfo> apps = queryApps(mainIntent);
        // The Collator orders titles by the default locale's rules rather than by raw character
        // codes.
        final Collator collator = Collator.getInstance();
        Collections.sort(apps, new Comparator<ApplicationInfo>() {
            @Override
            public int compare(ApplicationInfo a, ApplicationInfo b) {
                return collator.compare(a.getTitle().toString(), b.getTitle().toString());
            }
        });
        return apps;
    }

    static void addItemToDatabase(Context context, ItemInfo item, long container, int screen, int cellX,
            int cellY) {
        // The position is written into the item before onAddToDatabase so the inserted values
        // carry it.
        item.container = container;
        item.screen = screen;
        item.cellX = cellX;
        item.cellY = cellY;
        ContentValues values = new ContentValues();
        item.onAddToDatabase(values);
        Uri result = context.getContentResolver().insert(LauncherProvider.CONTENT_URI, values);
        // The new row id is stored back only when the insert returns a URI; otherwise item.id
        // keeps its earlier value.
        if (result != null) {
            item.id = ContentUris.parseId(result);
        }
    }

    public static void addOrMoveItemInDatabase(Context context, ItemInfo item, long container, int screen,
            int cellX, int cellY) {
        // An item that was never stored still has NO_ID and gets inserted; a stored item only has
        // its position updated.
        if (item.id == ItemInfo.NO_ID) {
            addItemToDatabase(context, item, container, screen, cellX, cellY);
        } else {
            moveItemInDatabase(context, item, container, screen, cellX, cellY);
        }
    }

    public static void moveItemInDatabase(Context context, ItemInfo item, long container, int screen,
            int cellX, int cellY) {
        item.container = container;
        item.screen = screen;
        item.cellX = cellX;
        item.cellY = cellY;
        // Only the four position columns are written; any other changed field needs
        // updateItemInDatabase.
        ContentValues values = new ContentValues();
        values.put("container", container);
        values.put("screen", screen);
        values.put("cellX", cellX);
        values.put("cellY", cellY);
        context.getContentResolver().update(ContentUris.withAppendedId(LauncherProvider.CONTENT_URI, item.id),
                values, null, null);
    }

    public static void updateItemInDatabase(Context context, ItemInfo item) {
        ContentValues values = new ContentValues();
        // Rewrites the columns that onAddToDatabase fills, on the row with the item's existing id.
        item.onAddToDatabase(values);
        context.getContentResolver().update(ContentUris.withAppendedId(LauncherProvider.CONTENT_URI, item.id),
                values, null, null);
    }

    /** Deletes the item's own row; the callers that delete a folder move its contents. */
    public static void deleteItemFromDatabase(Context context, ItemInfo item) {
        context.getContentResolver().delete(ContentUris.withAppendedId(LauncherProvider.CONTENT_URI, item.id),
                null, null);
    }

    /** The page items of screenA go to screenB and those of screenB to screenA. */
    public static void swap(Context context, int screenA, int screenB) {
        ContentResolver cr = context.getContentResolver();
        // Selects only page rows of the two screens, not dock or folder rows.
        Cursor c = cr.query(LauncherProvider.CONTENT_URI, new String[] { "_id", "screen" },
                "container=? AND (screen=? OR screen=?)", new String[] { String.valueOf(CONTAINER_DESKTOP),
                        String.valueOf(screenA), String.valueOf(screenB) }, null);
        ArrayList<Long> ids = new ArrayList<Long>();
        ArrayList<Integer> screens = new ArrayList<Integer>();
        try {
            while (c.moveToNext()) {
                ids.add(c.getLong(0));
                // Each row's new screen is worked out, and the cursor closed, before any update;
                // for example, with screens 1 and 3, a row on 1 gets 3 and a row on 3 gets 1.
                screens.add(c.getInt(1) == screenA ? screenB : screenA);
            }
        } finally {
            c.close();
        }
        for (int i = 0; i < ids.size(); i++) {
            ContentValues values = new ContentValues();
            values.put("screen", screens.get(i));
            cr.update(ContentUris.withAppendedId(LauncherProvider.CONTENT_URI, ids.get(i)), values, null, null);
        }
    }
}
