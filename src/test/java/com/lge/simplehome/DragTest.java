/*
 * Robolectric tests that drive the launcher with made-up touch events sent to its DragLayer. A
 * press held for a second starts a drag and edit mode, moves go in four steps, and a release
 * drops. Time is virtual: idling the main looper for a set duration crosses the long-press, hover
 * and badge delays. Each test checks where views end up on the CellLayout pages, in the dock and
 * in folders, and what rows LauncherProvider stores. The launcher field is set by start or
 * directly by a test, and the package-manager shadow changes the apps' package info.
 */
package com.lge.simplehome;

import static com.lge.simplehome.LaunchableApps.installNumbered;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.lge.simplehome.dock.LGDockItem;
import com.lge.simplehome.textview.LGTextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class DragTest {
    private LauncherApplication app;
    private ShadowPackageManager pm;
    private Launcher launcher;

    @Before
    public void setUp() {
        app = (LauncherApplication) RuntimeEnvironment.getApplication();
        // The package-manager shadow lets tests mark an app as a system app, set its version, set
        // requested permissions, and run pending uninstalls.
        pm = shadowOf(app.getPackageManager());
    }

    /** Installs n launchable apps "App 00".."App nn" and starts; the first run puts them in label order. */
    private void start(int n) {
        installNumbered(n);
        launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        // A zero duration runs only the tasks already due, without moving the clock.
        idle(Duration.ZERO);
    }

    private static void idle(Duration d) {
        // Advances the virtual clock by d, running every task that falls due on the way.
        shadowOf(Looper.getMainLooper()).idleFor(d);
    }

    private CellLayout page(int i) {
        return (CellLayout) launcher.mWorkspace.getChildAt(i);
    }

    private View icon(int screen, int cellX, int cellY) {
        CellLayout page = page(screen);
        for (int i = 0; i < page.getChildCount(); i++) {
            CellLayout.LayoutParams lp = (CellLayout.LayoutParams) page.getChildAt(i).getLayoutParams();
            if (lp.cellX == cellX && lp.cellY == cellY) {
                return page.getChildAt(i);
            }
        }
        return null;
    }

    /** A point of the current page's cell in DragLayer coordinates; fx, fy: where in the cell (0..1). */
    private int[] cell(int cellX, int cellY, float fx, float fy) {
        // The page's cell size is used with the workspace's left and top offsets. With mCellWidth
        // 100, cellX 1 and fx 0.5, the x value is left + 150.
        CellLayout page = page(launcher.mWorkspace.getCurrentScreen());
        return new int[] { launcher.mWorkspace.getLeft() + (int) ((cellX + fx) * page.mCellWidth),
                launcher.mWorkspace.getTop() + (int) ((cellY + fy) * page.mCellHeight) };
    }

    private int[] centre(View v) {
        int[] xy = new int[2];
        // The location is in DragLayer coordinates, the same frame the touch events use.
        launcher.mDragLayer.getLocationInDragLayer(v, xy);
        return new int[] { xy[0] + v.getWidth() / 2, xy[1] + v.getHeight() / 2 };
    }

    private void touch(int action, int[] xy) {
        // The down time and the event time are both now, so each event stands alone, with no
        // history.
        long t = SystemClock.uptimeMillis();
        launcher.mDragLayer.dispatchTouchEvent(MotionEvent.obtain(t, t, action, xy[0], xy[1], 0));
    }

    /** A long press at from, a move to to (resting there restMs), and a release. */
    private void drag(int[] from, int[] to, long restMs) {
        press(from);
        move(from, to, restMs);
        release(to);
    }

    private void press(int[] at) {
        touch(MotionEvent.ACTION_DOWN, at);
        // One second of virtual time is longer than the long-press delay, so a drag must be
        // running. The assertion fails otherwise.
        idle(Duration.ofSeconds(1));
        assertTrue(launcher.mDragController.isDragging());
    }

    /** The finger moves from from to to in four steps and rests there restMs. */
    private void move(int[] from, int[] to, long restMs) {
        // Multiplying before dividing keeps the integer steps exact. From (0, 0) to (100, 40), the
        // steps are (25, 10), (50, 20), (75, 30) and (100, 40).
        for (int i = 1; i <= 4; i++) {
            touch(MotionEvent.ACTION_MOVE,
                    new int[] { from[0] + (to[0] - from[0]) * i / 4, from[1] + (to[1] - from[1]) * i / 4 });
        }
        // The rest lets hover timers fire while the finger stays still, such as the folder effect
        // or a page turn.
        idle(Duration.ofMillis(restMs));
    }

    private void release(int[] at) {
        touch(MotionEvent.ACTION_UP, at);
        // Half a second lets the drop finish before the drag is checked to be over.
        idle(Duration.ofMillis(500));
        assertFalse(launcher.mDragController.isDragging());
    }

    /** container, screen, cellX, cellY of the stored row of the app; null when it has none. */
    private long[] row(String title) {
        Cursor c = app.getContentResolver().query(LauncherProvider.CONTENT_URI,
                new String[] { "container", "screen", "cellX", "cellY" }, "title=?", new String[] { title }, null);
        try {
            // Only the first matching row is read. The result is null when no row has that title.
            return c.moveToFirst() ? new long[] { c.getLong(0), c.getLong(1), c.getLong(2), c.getLong(3) } : null;
        } finally {
            c.close();
        }
    }

    /** The dock writes its rows on a thread of its own: waits until the app's container is the one wanted. */
    private long[] rowIn(String title, long container) throws InterruptedException {
        // This polls with real sleeps, not the looper, because the dock writes on its own thread:
        // up to 100 tries of 20 ms, about two seconds.
        for (int i = 0; i < 100 && row(title)[0] != container; i++) {
            Thread.sleep(20);
        }
        return row(title);
    }

    @Test
    public void aLongPressEntersEditModeAndADragMovesTheIconToTheCellItIsStoredIn() {
        start(3);
        drag(centre(icon(0, 0, 0)), cell(1, 2, 0.5f, 0.5f), 0);

        assertEquals("App 00", ((TextView) icon(0, 1, 2)).getText().toString());
        assertEquals(View.VISIBLE, icon(0, 1, 2).getVisibility());
        assertEquals(null, icon(0, 0, 0));
        // Container -100 is the page, as the row checks in these tests use it. The stored cell
        // matches the drop, (1, 2).
        assertEquals(-100, row("App 00")[0]);
        assertEquals(1, row("App 00")[2]);
        assertEquals(2, row("App 00")[3]);
        // Edit mode is read through a static method of Launcher.
        assertTrue(Launcher.isEasyHomeEditMode());
        // Dropped back on its own cell, the icon shows its change badge.
        drag(centre(icon(0, 1, 2)), cell(1, 2, 0.5f, 0.5f), 0);
        assertTrue(((LGTextView) icon(0, 1, 2)).getIconBadgeVisible());
        // After three seconds of virtual time the badge is hidden again.
        idle(Duration.ofMillis(3000));
        assertFalse(((LGTextView) icon(0, 1, 2)).getIconBadgeVisible());

        launcher.onBackPressed();
        assertFalse(Launcher.isEasyHomeEditMode());
    }

    @Test
    public void anIconDroppedOnTheMiddleOfAnotherMakesAFolderOfBoth() {
        start(3);
        // The drop lands on the centre of App 01's cell, which makes a folder rather than a move.
        drag(centre(icon(0, 0, 0)), cell(1, 0, 0.5f, 0.5f), 0);

        FolderIcon folder = (FolderIcon) icon(0, 1, 0);
        assertEquals(app.getString(R.string.folder_name), folder.mInfo.getTitle().toString());
        assertEquals(2, folder.mInfo.getContents().size());
        // The icon that was dropped on comes first in the folder, and the dragged icon second.
        assertEquals("App 01", folder.mInfo.getContents().get(0).getTitle().toString());
        assertEquals("App 00", folder.mInfo.getContents().get(1).getTitle().toString());
        assertEquals(null, icon(0, 0, 0));
        assertEquals(folder.mInfo.id, row("App 00")[0]);
        assertEquals(folder.mInfo.id, row("App 01")[0]);
        // The folder row takes the target's column, 1.
        assertEquals(1, row(app.getString(R.string.folder_name))[2]);
    }

    @Test
    public void anIconUnderTheMiddleOfTheDragShowsTheFolderEffectUntilTheDragLeavesIt() {
        start(2);
        TextView under = (TextView) icon(0, 1, 0);
        int[] from = centre(icon(0, 0, 0));
        int[] over = cell(1, 0, 0.5f, 0.5f);
        int[] away = cell(3, 3, 0.5f, 0.5f);
        press(from);
        // Updated after edit mode began, the app shows a new icon when the drag comes.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_CHANGED, Uri.parse("package:app.p1")));
        idle(Duration.ZERO);
        // The top compound drawable is the icon shown once the update has been applied. Later
        // checks compare against this same object.
        Drawable shown = under.getCompoundDrawables()[1];
        // A quick pass, gone before the effect starts, leaves the icon as it is.
        move(from, over, 30);
        // The 30 ms rest over the icon ends before the effect begins, so leaving keeps the
        // drawable.
        move(over, away, 300);
        assertSame(shown, under.getCompoundDrawables()[1]);
        // Resting 300 ms over the middle of the icon starts the effect.
        move(away, over, 300);
        // The effect hides the label and shows the open folder.
        assertEquals("", under.getText().toString());
        move(over, away, 300);
        assertEquals("App 01", under.getText().toString());
        // After the effect ends, the label and the very same updated drawable come back.
        assertSame(shown, under.getCompoundDrawables()[1]);
        release(away);
    }

    /** A folder row holding shortcuts of the numbered apps, as stored before the start. */
    private FolderInfo storeFolder(long container, int cellX, int... apps) {
        // Stored before the launcher starts, so its first load reads the folder. Screen is 0 on
        // the page (-100) and -1 elsewhere.
        FolderInfo folder = new FolderInfo();
        folder.title = "Folder " + cellX;
        LauncherModel.addItemToDatabase(app, folder, container, container == -100 ? 0 : -1, cellX, 0);
        for (int i = 0; i < apps.length; i++) {
            ShortcutInfo item = new ShortcutInfo();
            // For example, app 4 gives the title "App 04" and the component app.p4/app.p4.Main.
            item.setTitle(String.format("App %02d", apps[i]));
            item.setActivity(new ComponentName("app.p" + apps[i], "app.p" + apps[i] + ".Main"),
                    Intent.FLAG_ACTIVITY_NEW_TASK);
            // Each shortcut sits in the folder at cellX equal to its position in the argument
            // list.
            LauncherModel.addItemToDatabase(app, item, folder.id, 0, i, 0);
        }
        return folder;
    }

    /**
     * A long press at from and a move into the dock, then onto the dock's folder where the dock
     * has put it to make room beside the unseen place of the dragged item (it rests there 500 ms);
     * where the finger is.
     */
    private int[] dragToDockFolder(int[] from) {
        int[] dock = centre(launcher.mDockContainer);
        press(from);
        // The first move enters the dock, so the dock moves its items to make room. Only after
        // that is the folder looked up, at its new place.
        move(from, dock, 100);
        for (int i = 0; i < launcher.mDockContainer.getChildCount(); i++) {
            View item = launcher.mDockContainer.getChildAt(i);
            // Only visible children count, so a placeholder tagged as a folder is skipped.
            if (item.getTag() instanceof FolderInfo && item.getVisibility() == View.VISIBLE) {
                // Resting 500 ms over the folder lets it open under the drag.
                move(dock, centre(item), 500);
                return centre(item);
            }
        }
        throw new AssertionError("no folder in the dock");
    }

    @Test
    public void aDockFolderOpenedUnderTheDragTakesTheDrop() {
        FolderInfo folder = storeFolder(-200, 0, 2);
        start(3);
        int[] from = centre(icon(0, 0, 0));
        int[] over = dragToDockFolder(from);
        // The extra second lets the folder finish opening before the finger moves into it.
        idle(Duration.ofMillis(1000));
        UserFolder open = launcher.mWorkspace.getOpenFolder();
        assertEquals(folder.id, open.getInfo().id);
        move(over, centre(open), 0);
        release(centre(open));

        assertEquals(null, icon(0, 0, 0));
        // The dock folder held App 02. Now it also holds App 00, and the row of App 00 names the
        // folder as its container.
        assertEquals(2, open.getInfo().getContents().size());
        assertEquals(folder.id, row("App 00")[0]);
    }

    @Test
    public void foldersDroppedOnFoldersMergeAndStayMergedAfterARestart() {
        // Page folders at cells 0 and 1 hold apps 0 and 1, and apps 2 and 3. The dock folder holds
        // app 4.
        storeFolder(-100, 0, 0, 1);
        storeFolder(-100, 1, 2, 3);
        FolderInfo dock = storeFolder(-200, 0, 4);
        start(5);
        // Dropping folder (0, 0) on the middle of folder (1, 0) merges them into one folder of
        // four.
        drag(centre(icon(0, 0, 0)), cell(1, 0, 0.5f, 0.5f), 0);
        assertEquals(null, icon(0, 0, 0));
        assertEquals(4, ((FolderIcon) icon(0, 1, 0)).mInfo.getContents().size());

        // The merged folder is then dropped into the dock folder, where the drag is released.
        release(dragToDockFolder(centre(icon(0, 1, 0))));
        assertEquals(null, icon(0, 1, 0));
        // A new Launcher reloads everything from storage. This shows the merge was stored, not
        // just drawn.
        launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        idle(Duration.ZERO);
        assertEquals(0, page(0).getChildCount());
        // The dock's first child is the stored dock folder, with its own id, and it now holds all
        // five apps.
        FolderInfo merged = (FolderInfo) ((LGDockItem) launcher.mDockContainer.getChildAt(0)).getShortInfo();
        assertEquals(dock.id, merged.id);
        assertEquals(5, merged.getContents().size());
    }

    @Test
    public void aTapOnASystemAppInEditModeOpensItsOkOnlyDialog() {
        installNumbered(2);
        // Only app.p1, App 01, is flagged as a system app.
        pm.getInternalMutablePackageInfo("app.p1").applicationInfo.flags |= android.content.pm.ApplicationInfo.FLAG_SYSTEM;
        // A Launcher made anew (as after a rotation) has shown no change badge yet.
        launcher = Robolectric.buildActivity(Launcher.class).setup().recreate().get();
        // Lets the recreated Launcher finish loading before any touch.
        idle(Duration.ZERO);
        // Edit mode entered by a drag to another cell.
        drag(centre(icon(0, 0, 0)), cell(2, 2, 0.5f, 0.5f), 0);
        // The down and up events are sent with no wait between them, so this is a tap on App 01,
        // not a long press.
        touch(MotionEvent.ACTION_DOWN, centre(icon(0, 1, 0)));
        touch(MotionEvent.ACTION_UP, centre(icon(0, 1, 0)));
        idle(Duration.ZERO);

        // Dialog 3 here has the system-app title and no cancel button, so it offers OK only.
        Dialog dialog = shadowOf(launcher).getDialogById(3);
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.delete_systemapp_title),
                ((TextView) dialog.findViewById(R.id.delete_title)).getText().toString());
        assertEquals(View.GONE, dialog.findViewById(R.id.button_cancel).getVisibility());
    }

    @Test
    public void anAppGoesIntoTheDockAndOutAgain() throws InterruptedException {
        start(3);
        // The drop is on the dock's centre. The dock then has App 02 as its first child.
        drag(centre(icon(0, 2, 0)), centre(launcher.mDockContainer), 0);

        assertEquals(null, icon(0, 2, 0));
        LGDockItem item = (LGDockItem) launcher.mDockContainer.getChildAt(0);
        assertEquals("App 02", ((ShortcutInfo) item.getShortInfo()).getTitle().toString());
        // Waits for the dock's thread to store the row under container -200 before checking it.
        assertEquals(-200, rowIn("App 02", -200)[0]);

        drag(centre(item), cell(3, 3, 0.5f, 0.5f), 0);
        assertEquals("App 02", ((TextView) icon(0, 3, 3)).getText().toString());
        // Back on the page, the row moves to container -100 at cell (3, 3). This is also written
        // off the main thread, so the test polls for it.
        long[] row = rowIn("App 02", -100);
        assertEquals(-100, row[0]);
        assertEquals(3, row[2]);
        assertEquals(3, row[3]);
    }

    @Test
    public void aDropOnAFullPageOpensTheMiniCanvasToPickAPage() {
        // Seventeen apps fill page 0 and leave App 16 alone on page 1.
        start(17);
        launcher.mWorkspace.setCurrentScreen(1);
        View last = icon(1, 0, 0);

        // Resting at the left edge turns to the full first page; the drop is beside an icon.
        drag(centre(last), cell(0, 1, 0.05f, 0.05f), 700);

        // The drop found no free cell on page 0, so the mini canvas opened for picking a page. App
        // 16 stays visible in its old cell.
        assertEquals(0, launcher.mWorkspace.getCurrentScreen());
        assertEquals(View.VISIBLE, launcher.mMiniCanvas.getVisibility());
        assertEquals(16, page(0).getChildCount());
        assertEquals(last, icon(1, 0, 0));
        assertEquals(View.VISIBLE, last.getVisibility());
    }

    @Test
    public void theCornerMarkOpensTheUninstallDialogOfAnAppAndRemovesAShortcut() {
        ShortcutInfo shortcut = new ShortcutInfo();
        shortcut.setTitle("Link");
        shortcut.setItemType(1);
        shortcut.setIntent(new Intent(Intent.ACTION_VIEW).setClassName("web.p", "web.p.Page"));
        // A row of item type 1, stored at page cell (3, 3) before the start, so it loads as a
        // shortcut icon.
        LauncherModel.addItemToDatabase(RuntimeEnvironment.getApplication(), shortcut, -100, 0, 3, 3);
        start(1);
        // The version set here is what the uninstall dialog shows.
        pm.getInternalMutablePackageInfo("app.p0").versionName = "1.2";
        // As a home installed with the system: the shadow deletes only for a holder of DELETE_PACKAGES.
        pm.getInternalMutablePackageInfo(app.getPackageName()).requestedPermissions =
                new String[] { android.Manifest.permission.DELETE_PACKAGES };
        // Edit mode is turned on directly, without a drag.
        launcher.showEasyHomeEditMode(true);

        View appIcon = icon(0, 0, 0);
        int[] c = centre(appIcon);
        // The touch point is two pixels inside the icon's top-right corner. For a 100 by 100 icon
        // centred at (200, 300), it is (248, 252).
        int[] corner = { c[0] + appIcon.getWidth() / 2 - 2, c[1] - appIcon.getHeight() / 2 + 2 };
        touch(MotionEvent.ACTION_DOWN, corner);
        touch(MotionEvent.ACTION_UP, corner);
        idle(Duration.ZERO);
        Dialog dialog = shadowOf(launcher).getDialogById(3);
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.version_text, "1.2"),
                ((TextView) dialog.findViewById(R.id.app_version)).getText().toString());
        dialog.findViewById(R.id.button_ok).performClick();
        // The shadow queues the uninstall until its callbacks are run, which then lets the
        // launcher close dialog 3.
        pm.doPendingUninstallCallbacks();
        idle(Duration.ZERO);
        assertTrue(pm.getDeletedPackages().contains("app.p0"));
        assertEquals(null, shadowOf(launcher).getDialogById(3));

        View link = icon(0, 3, 3);
        c = centre(link);
        corner = new int[] { c[0] + link.getWidth() / 2 - 2, c[1] - link.getHeight() / 2 + 2 };
        touch(MotionEvent.ACTION_DOWN, corner);
        touch(MotionEvent.ACTION_UP, corner);
        // For a shortcut, the corner mark removes the icon and its row at once, with no dialog.
        assertEquals(null, icon(0, 3, 3));
        assertEquals(null, row("Link"));
    }
}
