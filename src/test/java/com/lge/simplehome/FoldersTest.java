/*
 * Robolectric tests of folders on the page and in the dock. Before each test, a folder is stored
 * on page cell (0, 0) and another in the dock, and then the launcher starts, so it loads both from
 * LauncherProvider. The tests open and close folders, launch from them, rename and recolour, sort,
 * scroll the grid, close up the gaps, and accept a drop. Results are checked in the open
 * UserFolder's FolderLayout grid and in the stored rows. The open folder is read through the
 * static Launcher.getWorkspace().
 */
package com.lge.simplehome;

import static com.lge.simplehome.LaunchableApps.install;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lge.simplehome.dock.LGDockItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class FoldersTest {
    private LauncherApplication app;
    private ComponentName cherry, apple, banana, date;
    private FolderInfo pageFolder;
    private Launcher launcher;

    /** A page folder holding Cherry, Apple, Banana (in that order) and a dock folder holding Date and Apple. */
    @Before
    public void setUp() {
        // The apps are installed first, then the folders and shortcuts are stored, then the
        // activity is built and idled. Building it earlier would load an empty home.
        app = (LauncherApplication) RuntimeEnvironment.getApplication();
        cherry = install("p.c", "Cherry");
        apple = install("p.a", "Apple");
        banana = install("p.b", "Banana");
        date = install("p.d", "Date");
        pageFolder = folder("Fruit", -100, 0);
        addShortcut(cherry, "Cherry", pageFolder.id, 0);
        addShortcut(apple, "Apple", pageFolder.id, 1);
        addShortcut(banana, "Banana", pageFolder.id, 2);
        FolderInfo dockFolder = folder("Dock", -200, 0);
        addShortcut(date, "Date", dockFolder.id, 0);
        addShortcut(apple, "Apple", dockFolder.id, 1);
        launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        idle();
    }

    private FolderInfo folder(String title, long container, int cellX) {
        FolderInfo folder = new FolderInfo();
        folder.title = title;
        // Page folders go on screen 0 and the dock's on screen -1. Row 0 is used in both cases.
        LauncherModel.addItemToDatabase(app, folder, container, container == -100 ? 0 : -1, cellX, 0);
        return folder;
    }

    private void addShortcut(ComponentName cn, String label, long folderId, int cellX) {
        ShortcutInfo info = new ShortcutInfo();
        info.setTitle(label);
        info.setActivity(cn, Intent.FLAG_ACTIVITY_NEW_TASK);
        // The shortcut's cellX is its place in the folder, and its screen and cellY are both 0.
        LauncherModel.addItemToDatabase(app, info, folderId, 0, cellX, 0);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private FolderIcon pageFolderIcon() {
        // Only the first FolderIcon found among page 0's children is returned.
        ViewGroup page = (ViewGroup) Launcher.getWorkspace().getChildAt(0);
        for (int i = 0; i < page.getChildCount(); i++) {
            if (page.getChildAt(i) instanceof FolderIcon) {
                return (FolderIcon) page.getChildAt(i);
            }
        }
        throw new AssertionError("no folder on page 0");
    }

    private LGDockItem dockFolderItem() {
        ViewGroup dock = launcher.getDockContainer();
        for (int i = 0; i < dock.getChildCount(); i++) {
            View child = dock.getChildAt(i);
            if (child instanceof LGDockItem && ((LGDockItem) child).getShortInfo() instanceof FolderInfo) {
                return (LGDockItem) child;
            }
        }
        throw new AssertionError("no folder in the dock");
    }

    /** What the open folder shows, in reading order. */
    private static String labels(UserFolder folder) {
        StringBuilder sb = new StringBuilder();
        FolderLayout grid = folder.mContent;
        // Rows are read top to bottom and cells left to right. Empty cells are skipped, so gaps do
        // not show.
        for (int y = 0; y < grid.getCountY(); y++) {
            for (int x = 0; x < grid.getCountX(); x++) {
                View v = grid.getChildAt(x, y);
                if (v != null) {
                    sb.append(((TextView) v).getText()).append(' ');
                }
            }
        }
        return sb.toString().trim();
    }

    /**
     * The column is read as text, so numbers compare as strings, such as "6".
     */
    private String stored(long id, String column) {
        Cursor c = app.getContentResolver().query(LauncherProvider.CONTENT_URI, new String[] { column },
                "_id=?", new String[] { Long.toString(id) }, null);
        c.moveToFirst();
        String value = c.getString(0);
        c.close();
        return value;
    }

    private static void touchUp(View v) {
        // Both events have time 0 and sit at (1, 1) in the view's own coordinates. They go
        // straight to the view, not through the DragLayer.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    @Test
    public void pageAndDockFoldersOpenLaunchAndClose() {
        FolderIcon icon = pageFolderIcon();
        assertEquals(3, icon.mItems.size());
        icon.performClick();
        idle();
        UserFolder open = Launcher.getWorkspace().getOpenFolder();
        // The open folder is the icon's own UserFolder, and it is shown as a child of the
        // DragLayer.
        assertSame(icon.mFolder, open);
        assertSame(launcher.getDragLayer(), open.getParent());
        assertTrue(open.getInfo().opened);
        assertEquals("Cherry Apple Banana", labels(open));

        // Cell (1, 0) holds Apple, the second stored shortcut.
        open.mContent.getChildAt(1, 0).performClick();
        assertEquals(apple, shadowOf(launcher).getNextStartedActivity().getComponent());

        // The dock folder replaces the page folder: one folder is open at a time.
        launcher.closeFolder();
        LGDockItem item = dockFolderItem();
        item.performClick();
        idle();
        UserFolder dockOpen = Launcher.getWorkspace().getOpenFolder();
        assertSame(item.mFolder, dockOpen);
        // Opening the dock folder leaves the page folder's info marked as not opened.
        assertFalse(open.getInfo().opened);
        dockOpen.mContent.getChildAt(0, 0).performClick();
        assertEquals(date, shadowOf(launcher).getNextStartedActivity().getComponent());

        launcher.onBackPressed();
        assertNull(Launcher.getWorkspace().getOpenFolder());
        // Back closes the folder and removes its view from the DragLayer.
        assertNull(dockOpen.getParent());
        assertFalse(dockOpen.getInfo().opened);
    }

    @Test
    public void renameStoresNameAndColourAndCancelKeepsThem() {
        FolderIcon icon = pageFolderIcon();
        launcher.openFolder(icon);
        UserFolder open = Launcher.getWorkspace().getOpenFolder();
        touchUp(open.findViewById(R.id.folder_name));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.folder_name)).setText("Snacks");
        // The palette offers ten swatches. The index clicked is what is stored as folderColor.
        ViewGroup pallette = (ViewGroup) dialog.findViewById(R.id.folder_color_pallette);
        assertEquals(10, pallette.getChildCount());
        pallette.getChildAt(6).performClick();
        dialog.findViewById(R.id.lg_rename_folder_ok_btn).performClick();

        assertEquals("Snacks", stored(pageFolder.id, "title"));
        assertEquals("6", stored(pageFolder.id, "folderColor"));
        // The new name shows both on the page icon and in the open folder's title.
        assertEquals("Snacks", icon.getText().toString());
        assertEquals("Snacks", ((TextView) open.findViewById(R.id.folder_name)).getText().toString());

        launcher.showLGRenameDialog(open.getInfo());
        dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.folder_name)).setText("Other");
        ((ViewGroup) dialog.findViewById(R.id.folder_color_pallette)).getChildAt(2).performClick();
        dialog.findViewById(R.id.lg_rename_folder_cancel_btn).performClick();
        assertEquals("Snacks", stored(pageFolder.id, "title"));
        // Cancel keeps the stored title and the folder's colour of 6, although swatch 2 was
        // clicked.
        assertEquals(6, open.getInfo().folderColor);
    }

    @Test
    public void sortReordersTheFolderByLabelAndStoresTheCells() {
        launcher.openFolder(pageFolderIcon());
        touchUp(Launcher.getWorkspace().getOpenFolder().findViewById(R.id.folder_setting));
        ShadowDialog.getLatestDialog().findViewById(R.id.folder_sorting_ok_btn).performClick();
        // Idles so the work posted by the sort runs before the grid is read.
        idle();

        UserFolder open = Launcher.getWorkspace().getOpenFolder();
        assertEquals("Apple Banana Cherry", labels(open));
        View first = open.mContent.getChildAt(0, 0);
        assertEquals("0", stored(((ItemInfo) first.getTag()).id, "cellX"));
        // Index 2 in reading order is at x = 2 % countX and y = 2 / countX. With four columns that
        // is (2, 0).
        View last = open.mContent.getChildAt(2 % open.mContent.getCountX(), 2 / open.mContent.getCountX());
        assertEquals(cherry, ((ShortcutInfo) last.getTag()).getIntent().getComponent());
        // The last cell's stored cellX matches its new place, so the sort was written back.
        assertEquals(Integer.toString(((ItemInfo) last.getTag()).cellX), stored(((ItemInfo) last.getTag()).id, "cellX"));
    }

    @Test
    public void moreThanFourRowsScrollWhileDraggingAtTheBottomEdge() {
        launcher.openFolder(pageFolderIcon());
        FolderLayout grid = Launcher.getWorkspace().getOpenFolder().mContent;
        // The grid's desired height before it is resized to six rows.
        int twoRows = grid.getDesiredHeight();
        grid.setGridSize(4, 6);
        int shown = grid.getDesiredHeightForScroll();
        // With six rows, the shown height is twice the earlier desired height, so the extra rows
        // scroll.
        assertEquals(2 * twoRows, shown);
        assertFalse(grid.doScroll(0));
        assertFalse(grid.doScroll(shown / 2));
        // Only a point on the bottom edge starts a scroll. The top and the middle do not.
        assertTrue(grid.doScroll(shown - 1));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        int[] cell = new int[2];
        // After five seconds of scrolling, the point (1, 1) maps to row 2, so the grid has
        // scrolled two rows.
        grid.pointToCellExactForScroll(1, 1, cell);
        assertEquals(2, cell[1]);
        grid.stopScrollWhenDragging();

        grid.setGridSize(4, 4);
        // Back to four rows, adjustPosition takes the scroll back to 0.
        grid.adjustPosition();
        assertEquals(0, grid.getScrollY());
    }

    @Test
    public void anItemTakenOutOfTheGridLetsTheOthersCloseUp() {
        launcher.openFolder(pageFolderIcon());
        UserFolder open = Launcher.getWorkspace().getOpenFolder();
        // What LGTextView's remove mark does to a shortcut inside a folder.
        open.mContent.removeView(open.mContent.getChildAt(0, 0));
        // Reordering moves Apple and Banana into the freed cells and drops the now empty row.
        open.mContent.reorderFolderLayout();
        assertEquals("Apple Banana", labels(open));
        assertEquals(1, open.mContent.getCountY());
    }

    @Test
    public void anApplicationDraggedOverAndDroppedIntoTheOpenFolderJoinsIt() {
        launcher.openFolder(pageFolderIcon());
        UserFolder open = Launcher.getWorkspace().getOpenFolder();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setComponent(date);
        ApplicationInfo dragged = new ApplicationInfo(app.getPackageManager(),
                app.getPackageManager().resolveActivity(main, 0), app.getIconCache());
        // The drop has no source, no view and position (1, 1). Only the dragged info decides that
        // the folder accepts it.
        assertTrue(open.acceptDrop(null, 1, 1, 0, 0, null, dragged));
        open.onDragEnter(null, 1, 1, 0, 0, null, dragged, false);
        open.onDragOver(null, 1, 1, 0, 0, null, dragged);
        open.onDrop(null, 1, 1, 0, 0, null, dragged);
        idle();
        // Date, dropped from the app list, joins after the three shortcuts.
        assertEquals("Cherry Apple Banana Date", labels(open));
    }
}
