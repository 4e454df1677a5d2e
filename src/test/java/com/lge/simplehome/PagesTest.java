/*
 * Drives the Launcher's page editor, LGMiniCanvas, with touch events and checks the Workspace's
 * pages, its default page and the stored rows. setUp installs three apps and stores a page count
 * of 3 before start(), so the Launcher is built with those pages. start() reassigns controller,
 * launcher and miniCanvas, which a restart has to replace. Slots are found through
 * getMiniCanvasRect so taps land where the editor placed them, and idle advances the main looper's
 * clock so delayed work runs before the asserts.
 */
package com.lge.simplehome;

import static com.lge.simplehome.LaunchableApps.installNumbered;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.lge.simplehome.minicanvas.LGMiniCanvas;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The page editor: opened from the menu on three pages, the first holding three apps. */
@RunWith(RobolectricTestRunner.class)
public class PagesTest {
    /** Launcher's menu id of page edit. */
    private static final int MENU_PAGE_EDIT = android.view.Menu.FIRST + 1;
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<Launcher> controller;
    private Launcher launcher;
    private LGMiniCanvas miniCanvas;

    @Before
    public void setUp() {
        installNumbered(3);
        // Written before start(), since the Launcher reads the page count as it is created.
        app.getSharedPreferences(Workspace.PREFS_PAGES, Context.MODE_PRIVATE).edit()
                .putInt(Workspace.PREF_SCREEN_COUNT, 3).commit();
        start();
    }

    private void start() {
        controller = Robolectric.buildActivity(Launcher.class).setup();
        // Runs only tasks already due, without moving the clock.
        idle(0);
        launcher = controller.get();
        miniCanvas = launcher.mMiniCanvas;
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private void openFromMenu() {
        // clickMenuItem is true only when the item was handled, and the editor must show at once.
        assertTrue(shadowOf(launcher).clickMenuItem(MENU_PAGE_EDIT));
        assertEquals(View.VISIBLE, miniCanvas.getVisibility());
    }

    private void touch(int action, long downTime, int x, int y) {
        // All events of one gesture share downTime; the event time is now and no meta state is
        // set.
        miniCanvas.dispatchTouchEvent(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0));
    }

    private Rect slot(int index) {
        // There is one slot more than there are pages: with three pages, slot 3 is the one whose
        // tap adds a page.
        return miniCanvas.getMiniCanvasRect()[index];
    }

    private void tap(int x, int y) {
        long t = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, t, x, y);
        // Up comes at the same time as down, so this is a tap and never a long press.
        touch(MotionEvent.ACTION_UP, t, x, y);
        idle(0);
    }

    private void tapSlot(int index) {
        tap(slot(index).centerX(), slot(index).centerY());
    }

    /** The delete mark sits in the slot's top right corner. */
    private void tapDelete(int index) {
        // 4 pixels in from the right edge and from the top.
        tap(slot(index).right - 4, slot(index).top + 4);
    }

    private View slotView(int index, int id) {
        // The thumbnail list is static and indexed like the slots.
        return LGMiniCanvas.getPinchThumbnailList().get(index).mContainer.findViewById(id);
    }

    private int deleteMark(int index) {
        return slotView(index, R.id.lg_minicanvas_item_delete).getVisibility();
    }

    private int storedOnScreen(int screen) {
        Cursor c = app.getContentResolver().query(LauncherProvider.CONTENT_URI, new String[] { "_id" },
                "container=? AND screen=?", new String[] { "-100", String.valueOf(screen) }, null);
        try {
            return c.getCount();
        } finally {
            c.close();
        }
    }

    @Test
    public void addDeleteAndDefaultAreStoredAndBackCloses() {
        openFromMenu();
        Workspace workspace = launcher.mWorkspace;
        // Each page shows as its thumbnail.
        assertNotNull(((ImageView) slotView(0, R.id.lg_minicanvas_item_content)).getDrawable());

        // Tapping the extra slot adds an empty fourth page, which offers a delete mark.
        tapSlot(3);
        assertEquals(4, workspace.getChildCount());
        assertEquals(View.VISIBLE, deleteMark(3));
        // A page with items offers no delete, even after a page was added.
        assertEquals(View.GONE, deleteMark(0));
        // A tap on its corner only closes the editor at that page.
        tapDelete(0);
        assertEquals(4, workspace.getChildCount());
        assertEquals(View.GONE, miniCanvas.getVisibility());

        openFromMenu();
        // The empty fourth page can go, which leaves three.
        tapDelete(3);
        assertEquals(3, workspace.getChildCount());

        // After the default button, tapping slot 2 makes page 2 the default.
        launcher.findViewById(R.id.default_button).performClick();
        tapSlot(2);
        assertEquals(2, workspace.getDefaultScreen());

        launcher.onBackPressed();
        assertEquals(View.GONE, miniCanvas.getVisibility());
        assertEquals(View.VISIBLE, workspace.getVisibility());

        // The Launcher is destroyed and built again, so the counts below come from what was
        // stored, and it opens on the stored default page.
        controller.pause().stop().destroy();
        start();
        assertEquals(3, launcher.mWorkspace.getChildCount());
        assertEquals(2, launcher.mWorkspace.getDefaultScreen());
        assertEquals(2, launcher.mWorkspace.getCurrentScreen());
    }

    @Test
    public void movedAndDeletedPagesTakeTheirStoredItemsAlong() {
        openFromMenu();
        long t = SystemClock.uptimeMillis();
        // The finger holds slot 0 for 1000 ms so delayed press work runs before the move.
        touch(MotionEvent.ACTION_DOWN, t, slot(0).centerX(), slot(0).centerY());
        idle(1000);
        // The hit test reads the previous finger position, so the finger rests there twice.
        touch(MotionEvent.ACTION_MOVE, t, slot(2).centerX(), slot(2).centerY());
        touch(MotionEvent.ACTION_MOVE, t, slot(2).centerX(), slot(2).centerY());
        touch(MotionEvent.ACTION_UP, t, slot(2).centerX(), slot(2).centerY());
        // 500 ms lets the work after the drop run.
        idle(500);

        Workspace workspace = launcher.mWorkspace;
        // Page 0 moved to slot 2 and the others moved down one, so the order 0 1 2 became 1 2 0,
        // and its three rows now say screen 2.
        assertEquals(0, ((CellLayout) workspace.getChildAt(0)).getChildCount());
        assertEquals(3, ((CellLayout) workspace.getChildAt(2)).getChildCount());
        assertEquals(3, storedOnScreen(2));
        assertEquals(0, storedOnScreen(0));
        // The default page went with it.
        assertEquals(2, workspace.getDefaultScreen());

        // Deleting the empty page before it moves its items and the default one page down.
        tapDelete(1);
        // The editor stays open after the drag, so this tap reaches the delete mark of slot 1.
        assertEquals(2, workspace.getChildCount());
        assertEquals(3, storedOnScreen(1));
        assertEquals(3, ((CellLayout) workspace.getChildAt(1)).getChildCount());
        assertEquals(1, workspace.getDefaultScreen());
    }

    @Test
    public void aTapOnAThumbnailShowsItsPageAndTheIndicatorMarksIt() {
        openFromMenu();
        // A tap on a thumbnail closes the editor on that page, and the indicator's selected dot
        // must follow it.
        tapSlot(2);
        assertEquals(View.GONE, miniCanvas.getVisibility());
        assertEquals(2, launcher.mWorkspace.getCurrentScreen());
        assertEquals(2, StartTest.selectedDot(launcher));
    }
}
