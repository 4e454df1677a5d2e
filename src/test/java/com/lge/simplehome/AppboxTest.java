/*
 * Robolectric tests of the appbox mode, which a menu item opens and closes: while it is open, a
 * tap takes a page icon off the page into the box. These tests show that closing the box after
 * three taps puts the taken icons into one new folder in the first free cell, while a single taken
 * icon, Back, or a full page sends them back to their cells. Each test starts a fresh Launcher
 * over numbered apps, then follows one order: open the box, tap, close. Helpers find views by cell
 * index x + 4 * y on a 4 by 4 page and read rows straight from LauncherProvider.
 */
package com.lge.simplehome;

import static com.lge.simplehome.LaunchableApps.installNumbered;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.database.Cursor;
import android.graphics.Rect;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppboxTest {

    /** n launchable apps "App 00".."App nn", which the first run puts in that order into the cells. */
    private static Launcher start(int n) {
        // The apps must be installed before the activity is built, so that its first load finds
        // them.
        installNumbered(n);
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        // Idling the main looper runs the work posted by the first load, so the cells are filled
        // before a test reads them.
        shadowOf(Looper.getMainLooper()).idle();
        return launcher;
    }

    private static void toggleAppbox(Launcher launcher) {
        // The same menu item both opens and closes the box. The idle lets the views settle before
        // the next assertion.
        shadowOf(launcher).clickMenuItem(Menu.FIRST);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the icons of the page in those cells (x + 4 * y). */
    private static void tap(Launcher launcher, int screen, int... cells) {
        CellLayout page = (CellLayout) launcher.mWorkspace.getChildAt(screen);
        View[] icons = new View[cells.length];
        // Every icon is looked up before any is clicked. A tap takes the icon off the page, so
        // looking up and clicking in one pass could miss a cell or find the wrong view.
        for (int i = 0; i < cells.length; i++) {
            icons[i] = at(page, cells[i]);
        }
        for (View icon : icons) {
            icon.performClick();
        }
    }

    private static View at(CellLayout page, int cell) {
        for (int i = 0; i < page.getChildCount(); i++) {
            CellLayout.LayoutParams lp = (CellLayout.LayoutParams) page.getChildAt(i).getLayoutParams();
            // For example, cellX 1 and cellY 1 give cell 5, the second cell of the second row.
            if (lp.cellX + 4 * lp.cellY == cell) {
                return page.getChildAt(i);
            }
        }
        return null;
    }

    /** What each cell of the page shows: the icon's title, "F" for a folder, "." when empty. */
    private static String cells(Launcher launcher, int screen) {
        CellLayout page = (CellLayout) launcher.mWorkspace.getChildAt(screen);
        StringBuilder s = new StringBuilder();
        for (int cell = 0; cell < 16; cell++) {
            View v = at(page, cell);
            // Dropping the first four characters turns a title such as "App 03" into "03", so a
            // page reads as short tokens.
            s.append(v == null ? "." : (v instanceof FolderIcon) ? "F" : ((ShortcutInfo) v.getTag()).getTitle().toString().substring(4));
            s.append(' ');
        }
        return s.toString().trim();
    }

    /** The titles of the rows that match, in title order. */
    private static String titles(String where) {
        // The rows are sorted by title, so the result does not depend on the order in which they
        // were stored.
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(LauncherProvider.CONTENT_URI,
                new String[] { "title" }, where, null, "title");
        StringBuilder s = new StringBuilder();
        while (c.moveToNext()) {
            // A comma goes before every title but the first. When no row matches, the result is
            // the empty string.
            s.append(s.length() > 0 ? "," : "").append(c.getString(0));
        }
        c.close();
        return s.toString();
    }

    @Test
    public void threePageIconsBecomeOneFolderInTheFirstFreeCell() {
        Launcher launcher = start(5);
        toggleAppbox(launcher);
        assertEquals(View.VISIBLE, launcher.mAppbox.getVisibility());
        // Cells 1, 2 and 4 hold App 01, App 02 and App 04, because cell 4 is the first cell of the
        // second row.
        tap(launcher, 0, 1, 2, 4);
        assertEquals("00 . . 03 . . . . . . . . . . . .", cells(launcher, 0));
        toggleAppbox(launcher);

        assertEquals(View.GONE, launcher.mAppbox.getVisibility());
        // The folder takes cell 1: after the three icons left, it is the first empty cell in
        // reading order.
        assertEquals("00 F . 03 . . . . . . . . . . . .", cells(launcher, 0));
        FolderIcon folder = (FolderIcon) at((CellLayout) launcher.mWorkspace.getChildAt(0), 1);
        assertEquals(3, folder.mInfo.contents.size());
        // The folder row is matched by its type, page container -100, screen 0 and cell (1, 0),
        // and it carries the default folder name.
        assertEquals(launcher.getString(R.string.folder_name),
                titles("itemType=2 AND container=-100 AND screen=0 AND cellX=1 AND cellY=0"));
        // The three taken apps are now stored with the folder's id as their container.
        assertEquals("App 01,App 02,App 04", titles("container=" + folder.mInfo.id));
    }

    @Test
    public void oneItemOnlyOrBackReturnsThemToTheirCells() {
        Launcher launcher = start(5);
        toggleAppbox(launcher);
        // With only one icon taken, closing the box makes no folder.
        tap(launcher, 0, 2);
        toggleAppbox(launcher);
        assertEquals("00 01 02 03 04 . . . . . . . . . . .", cells(launcher, 0));

        toggleAppbox(launcher);
        tap(launcher, 0, 0, 3, 4);
        launcher.onBackPressed();
        assertEquals(View.GONE, launcher.mAppbox.getVisibility());
        assertEquals("00 01 02 03 04 . . . . . . . . . . .", cells(launcher, 0));
        // No folder row was stored, and all five apps are stored on page 0 again.
        assertEquals("", titles("itemType=2"));
        assertEquals("App 00,App 01,App 02,App 03,App 04", titles("container=-100 AND screen=0"));
    }

    private static Rect bounds(View v) {
        int[] xy = new int[2];
        v.getLocationInWindow(xy);
        // The rectangle is in window coordinates, so rectangles of different views can be
        // compared.
        return new Rect(xy[0], xy[1], xy[0] + v.getWidth(), xy[1] + v.getHeight());
    }

    @Test
    public void aFullPageGivesOutOfSpaceAndReturnsThem() {
        // Nineteen apps fill the 16 cells of page 0 and put App 16 to App 18 on page 1.
        Launcher launcher = start(19);
        launcher.mWorkspace.setCurrentScreen(1);
        toggleAppbox(launcher);
        tap(launcher, 1, 0, 2);
        launcher.mWorkspace.setCurrentScreen(0);
        // The box, at the bottom, hides no icon of the full page.
        Rect box = bounds(launcher.mAppbox);
        // The height check keeps the intersection loop below from passing on an empty box.
        assertTrue(box.height() > 0);
        CellLayout page = (CellLayout) launcher.mWorkspace.getChildAt(0);
        for (int i = 0; i < page.getChildCount(); i++) {
            assertFalse(Rect.intersects(box, bounds(page.getChildAt(i))));
        }
        // The box is closed while the full page 0 is current, so there is no free cell for a
        // folder.
        toggleAppbox(launcher);

        assertEquals(launcher.getString(R.string.out_of_space), ShadowToast.getTextOfLatestToast());
        // App 16 and App 18, taken from cells 0 and 2 of page 1, are back where they were.
        assertEquals("16 17 18 . . . . . . . . . . . . .", cells(launcher, 1));
        assertEquals("", titles("itemType=2"));
    }

    @Test
    public void theHintShowsAtFirstUseUntilDontShowAgain() {
        Launcher launcher = start(1);
        toggleAppbox(launcher);
        Dialog hint = ShadowDialog.getLatestDialog();
        assertTrue(hint.isShowing());
        ((CheckBox) hint.findViewById(R.id.appbox_checkbox)).setChecked(true);
        hint.findViewById(R.id.appbox_description_ok_btn).performClick();
        assertFalse(hint.isShowing());
        // Closes the box that the hint came with.
        toggleAppbox(launcher);

        toggleAppbox(launcher);
        assertEquals(View.VISIBLE, launcher.mAppbox.getVisibility());
        // No new dialog was made, so the hint stayed hidden after "don't show again" was checked.
        assertEquals(hint, ShadowDialog.getLatestDialog());
    }

    @Test
    public void anIconWithoutABitmapStillGetsItsOwnThumbnail() {
        Launcher launcher = start(3);
        toggleAppbox(launcher);
        TextView noBitmap = (TextView) at((CellLayout) launcher.mWorkspace.getChildAt(0), 1);
        // Removing the compound drawables leaves App 01's icon with no bitmap to make a thumbnail
        // from.
        noBitmap.setCompoundDrawables(null, null, null, null);
        tap(launcher, 0, 0, 1);
        // The newest thumbnail comes first: the last one is the first icon's.
        ViewGroup thumbnails = (ViewGroup) launcher.mAppbox.findViewById(R.id.lg_appbox_list);
        // Clicking a thumbnail returns only that icon to its cell. App 01 stays in the box until
        // Back.
        thumbnails.getChildAt(thumbnails.getChildCount() - 1).performClick();
        assertEquals("00 . 02 . . . . . . . . . . . . .", cells(launcher, 0));
        launcher.onBackPressed();
        assertEquals("00 01 02 . . . . . . . . . . . . .", cells(launcher, 0));
    }
}
