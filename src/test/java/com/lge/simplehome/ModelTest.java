/*
 * Checks LauncherModel against its LauncherProvider rows under Robolectric: items are written with
 * addItemToDatabase or addOrMoveItemInDatabase, read back with loadWorkspace, and compared by
 * component. Apps must be installed with LaunchableApps before loadWorkspace, since the first-run
 * test shows that it places each launchable app that has no row yet. The hide list lives in the
 * Launcher's shared preferences, and refreshAllAppsLoaded makes the model read it. screens() reads
 * the provider directly, so stored rows can be checked apart from what the model returns.
 */
package com.lge.simplehome;

import static com.lge.simplehome.LaunchableApps.install;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ModelTest {
    private LauncherApplication app;
    private LauncherModel model;

    @Before
    public void setUp() {
        app = (LauncherApplication) RuntimeEnvironment.getApplication();
        model = app.getModel();
    }

    /**
     * A shortcut whose title is its package name and whose intent starts cn in a new task; find
     * and component read cn back from that intent.
     */
    private ShortcutInfo shortcut(ComponentName cn) {
        ShortcutInfo info = new ShortcutInfo();
        info.setTitle(cn.getPackageName());
        info.setActivity(cn, Intent.FLAG_ACTIVITY_NEW_TASK);
        return info;
    }

    /**
     * Only shortcut items may be passed; any other ItemInfo fails the cast.
     */
    private static ComponentName component(ItemInfo item) {
        return ((ShortcutInfo) item).getIntent().getComponent();
    }

    /**
     * Returns the first shortcut that starts cn, or null, which makes the asserts after it throw.
     */
    private ItemInfo find(ArrayList<ItemInfo> items, ComponentName cn) {
        for (ItemInfo item : items) {
            if (item instanceof ShortcutInfo && cn.equals(component(item))) {
                return item;
            }
        }
        return null;
    }

    /** The screen of each row, in _id order. */
    private String screens() {
        StringBuilder sb = new StringBuilder();
        // Sorting by _id keeps the rows in a fixed order for the string that is compared; with no
        // rows the result is an empty string after trim.
        Cursor c = app.getContentResolver().query(LauncherProvider.CONTENT_URI, new String[] { "screen" },
                null, null, "_id");
        while (c.moveToNext()) {
            sb.append(c.getInt(0)).append(' ');
        }
        c.close();
        return sb.toString().trim();
    }

    @Test
    public void storedPageFolderAndDockItemsLoadBack() {
        ComponentName a = install("p.a", "A"), b = install("p.b", "B"), c = install("p.c", "C"),
                d = install("p.d", "D");
        // The arguments after the item are container, screen, cellX and cellY: -100 puts a on page
        // 1 at cell (2, 3), and -200 is the dock.
        LauncherModel.addOrMoveItemInDatabase(app, shortcut(a), -100, 1, 2, 3);
        FolderInfo folder = new FolderInfo();
        folder.title = "Work";
        folder.folderColor = 3;
        LauncherModel.addOrMoveItemInDatabase(app, folder, -100, 0, 0, 0);
        // folder.id is read only after the folder's own write, which gives it the id that its
        // contents point to.
        LauncherModel.addOrMoveItemInDatabase(app, shortcut(c), folder.id, 0, 0, 1);
        ShortcutInfo first = shortcut(b);
        LauncherModel.addOrMoveItemInDatabase(app, first, -200, -1, 4, 0);
        // Moved from the dock into the folder, ahead of c.
        LauncherModel.addOrMoveItemInDatabase(app, first, folder.id, 0, 1, 0);
        LauncherModel.addOrMoveItemInDatabase(app, shortcut(d), -200, -1, 2, 0);

        ArrayList<ItemInfo> items = model.loadWorkspace(app);

        // These are a, the folder and d; b and c load inside the folder, and the move left no dock
        // row for b.
        assertEquals(3, items.size());
        ItemInfo page = find(items, a);
        assertEquals(-100, page.container);
        assertEquals(1, page.screen);
        assertEquals(2, page.cellX);
        assertEquals(3, page.cellY);
        assertEquals(-200, find(items, d).container);
        assertEquals(2, find(items, d).cellX);
        FolderInfo loaded = null;
        for (ItemInfo item : items) {
            if (item instanceof FolderInfo) {
                loaded = (FolderInfo) item;
            }
        }
        assertEquals("Work", loaded.getTitle().toString());
        assertEquals(3, loaded.folderColor);
        assertEquals(2, loaded.getContents().size());
        // b, stored at cell (1, 0), loads before c at (0, 1).
        assertEquals(b, component(loaded.getContents().get(0)));
        assertEquals(c, component(loaded.getContents().get(1)));
    }

    @Test
    public void firstRunFillsFreeCellsInLabelOrderAndOverflowsToNewPages() {
        // Installed and named out of label order; a 2 x 2 widget holds the top left of page 0.
        install(app.getPackageName(), "Self");
        // Label order runs from apps[0] "App a" to apps[17] "App r", while their packages run the
        // other way, from p.appz down to p.appi, and installs go from apps[17] down.
        ComponentName[] apps = new ComponentName[18];
        for (int i = 17; i >= 0; i--) {
            apps[i] = install("p.app" + (char) ('z' - i), "App " + (char) ('a' + i));
        }
        // Widget id 7 is stored at page 0, cell (0, 0); its 2 x 2 span covers the cells up to (1,
        // 1).
        LauncherAppWidgetInfo widget = new LauncherAppWidgetInfo(7);
        widget.spanX = 2;
        widget.spanY = 2;
        LauncherModel.addItemToDatabase(app, widget, -100, 0, 0, 0);

        ArrayList<ItemInfo> items = model.loadWorkspace(app);

        // "Self" is the launcher's own package: 19 items are the 18 apps and the widget, so it
        // gets no cell.
        assertEquals(19, items.size());
        // The stored widget comes first in the loaded list.
        assertTrue(items.get(0) instanceof LauncherAppWidgetInfo);
        assertEquals(7, ((LauncherAppWidgetInfo) items.get(0)).getAppWidgetId());
        // Each row is screen, cellX, cellY. The widget leaves cells 2 and 3 free in rows 0 and 1,
        // so App a to App d take those, App e starts row 2 at x 0, and App l ends page 0 at (3,
        // 3); the last six go to page 1, where App r lands at (1, 1).
        int[][] expected = { { 0, 2, 0 }, { 0, 3, 0 }, { 0, 2, 1 }, { 0, 3, 1 }, { 0, 0, 2 } };
        for (int i = 0; i < expected.length; i++) {
            ItemInfo item = find(items, apps[i]);
            assertEquals(expected[i][0], item.screen);
            assertEquals(expected[i][1], item.cellX);
            assertEquals(expected[i][2], item.cellY);
        }
        ItemInfo twelfth = find(items, apps[11]);
        assertEquals(0, twelfth.screen);
        assertEquals(3, twelfth.cellY);
        ItemInfo last = find(items, apps[17]);
        assertEquals(1, last.screen);
        assertEquals(1, last.cellX);
        assertEquals(1, last.cellY);
        // The next start finds every app in its row and adds nothing.
        assertEquals(19, model.loadWorkspace(app).size());
    }

    @Test
    public void hiddenAppsLeaveAndComeBack() {
        ComponentName x = install("p.x", "X"), y = install("p.y", "Y");
        // The first load stores a row for each app, X at cellX 0.
        model.loadWorkspace(app);
        // The list holds flattened component names, each closed by a semicolon.
        app.getSharedPreferences(Launcher.strHOMESETTINGS, Context.MODE_PRIVATE).edit()
                .putString(Launcher.strLAUNCHERSETTINGS_HIDE_APPLICATIONS, "p.x/p.x.Main;").commit();
        // refreshAllAppsLoaded makes the model read the stored list into getHiddenItems.
        model.refreshAllAppsLoaded();

        assertTrue(model.getHiddenItems().containsKey("p.x/p.x.Main"));
        ArrayList<ItemInfo> items = model.loadWorkspace(app);
        assertEquals(1, items.size());
        assertEquals(y, component(items.get(0)));
        // X's row is gone from the provider, not only from the loaded list.
        assertEquals("0", screens());

        app.getSharedPreferences(Launcher.strHOMESETTINGS, Context.MODE_PRIVATE).edit()
                .putString(Launcher.strLAUNCHERSETTINGS_HIDE_APPLICATIONS, "").commit();
        // Emptying the list is enough here: loadWorkspace alone brings X back, without
        // refreshAllAppsLoaded.
        items = model.loadWorkspace(app);
        assertEquals(2, items.size());
        // Back as new, in the cell that it left.
        assertEquals(0, find(items, x).cellX);
        assertEquals("0 0", screens());
    }

    @Test
    public void swapExchangesTheItemsOfTwoPagesOnly() {
        // The same component goes into five rows: the folder and its content on screen 0, then
        // pages 1 and 2, then the dock.
        ComponentName a = install("p.a", "A");
        FolderInfo folder = new FolderInfo();
        LauncherModel.addItemToDatabase(app, folder, -100, 0, 0, 0);
        LauncherModel.addItemToDatabase(app, shortcut(a), folder.id, 0, 0, 0);
        LauncherModel.addItemToDatabase(app, shortcut(a), -100, 1, 0, 0);
        LauncherModel.addItemToDatabase(app, shortcut(a), -100, 2, 0, 0);
        LauncherModel.addItemToDatabase(app, shortcut(a), -200, 0, 1, 0);

        // In _id order the screens were 0 0 1 2 0 before. Only rows with container -100 on pages 0
        // and 2 change, so the folder goes to 2 and the page 2 shortcut to 0, while the folder
        // content and the dock item keep screen 0.
        LauncherModel.swap(app, 0, 2);

        assertEquals("2 0 1 0 0", screens());
    }

    @Test
    public void changedIconIndexIsKept() {
        ComponentName a = install("p.a", "A");
        ShortcutInfo info = shortcut(a);
        LauncherModel.addItemToDatabase(app, info, -100, 0, 0, 0);
        // Sets index 5 and the selected package for p.a; updateItemInDatabase must store both, as
        // the load compares them.
        info.setLGIconIndex("p.a", "com.lge.launcher2", 5);
        LauncherModel.updateItemInDatabase(app, info);

        // This is the only item, so get(0) is that shortcut.
        ShortcutInfo loaded = (ShortcutInfo) model.loadWorkspace(app).get(0);

        assertEquals(5, loaded.getLGIconIndex("p.a"));
        assertEquals("com.lge.launcher2", loaded.getLGIconSelectedPackage("p.a"));
    }

    @Test
    public void packageChangesReachTheLauncher() {
        final ArrayList<ApplicationInfo> added = new ArrayList<ApplicationInfo>();
        final ArrayList<ApplicationInfo> removed = new ArrayList<ApplicationInfo>();
        LauncherModel.Callbacks callbacks = new LauncherModel.Callbacks() {
            public void bindAppsAdded(ArrayList<ApplicationInfo> apps) {
                added.addAll(apps);
            }

            public void bindAppsRemoved(ArrayList<ApplicationInfo> apps) {
                removed.addAll(apps);
            }

            public void bindAppsUpdated(ArrayList<ApplicationInfo> apps) {
            }
        };
        // initialize registers the callbacks that the package broadcasts reach.
        model.initialize(callbacks);
        model.loadWorkspace(app);
        // p.h is hidden before it is installed.
        app.getSharedPreferences(Launcher.strHOMESETTINGS, Context.MODE_PRIVATE).edit()
                .putString(Launcher.strLAUNCHERSETTINGS_HIDE_APPLICATIONS, "p.h/p.h.Main;").commit();
        model.refreshAllAppsLoaded();

        ComponentName n = install("p.n", "N");
        install("p.h", "H");
        // Both packages are announced, but only N may reach bindAppsAdded, since H is hidden.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:p.n")));
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:p.h")));
        // The broadcasts are handled on the main looper, so it must run before the lists are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, added.size());
        assertEquals(n, added.get(0).getComponentName());
        assertEquals("N", added.get(0).getTitle().toString());

        // The package leaves the package manager before the broadcast, so it is already gone when
        // the removal is handled.
        shadowOf(app.getPackageManager()).removePackage("p.n");
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:p.n")));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, removed.size());
        assertEquals(n, removed.get(0).getComponentName());
    }
}
