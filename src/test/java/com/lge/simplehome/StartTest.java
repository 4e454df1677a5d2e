/*
 * Robolectric tests of the Launcher's start-up behaviour. They cover icon taps that launch apps, a
 * launch that fails, paging by swipe with the page indicator following, and the page count and
 * default page surviving a restart. They also check where the system wallpaper is offset. Each
 * test installs numbered apps through LaunchableApps.installNumbered, then start() builds the
 * activity and idles the main looper. swipe, selectedDot and frame drive the views and read back
 * what they show. The tests share the Robolectric application, its shared preferences and the
 * static HostWallpaperManager.sWallpaper, which the wallpaper test clears in a finally block.
 */
package com.lge.simplehome;

import static com.lge.simplehome.LaunchableApps.installNumbered;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lge.simplehome.textview.LGTextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {
    /**
     * The shadow of this test's package manager, taken in setUp so that a test can remove
     * activities after the launcher has started.
     */
    private ShadowPackageManager pm;

    @Before
    public void setUp() {
        pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
    }

    /** Installs n launchable apps labelled "App 00".."App nn" (label order = install order). */
    private void installApps(int n) {
        installNumbered(n);
    }

    private static ActivityController<Launcher> start() {
        // setup() takes the activity through create, start, resume and visible; idling afterwards
        // runs the main-thread work those steps posted.
        ActivityController<Launcher> controller = Robolectric.buildActivity(Launcher.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /** A horizontal swipe across the workspace, from x0 to x1. */
    private static void swipe(Workspace workspace, float x0, float x1) {
        // One gesture all at the same event time base: DOWN at x0, four MOVEs at quarter steps,
        // and UP at x1 100 ms after the DOWN, with y fixed at 150.
        long t = SystemClock.uptimeMillis();
        float y = 150;
        workspace.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y, 0));
        for (int i = 1; i <= 4; i++) {
            // For swipe(250, 50), the moves land at 200, 150, 100 and 50, so the last MOVE is
            // already at x1 and the UP adds no further distance.
            float x = x0 + (x1 - x0) * i / 4;
            workspace.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        workspace.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x1, y, 0));
        // Lets the page change that the gesture triggered finish before callers read the current
        // screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The page that the indicator marks. */
    static int selectedDot(Launcher launcher) {
        // Scans every dot and keeps the index of the last one whose drawable was created from the
        // selected-dot resource; -1 means no dot is marked.
        ViewGroup dots = (ViewGroup) launcher.mIndicator.findViewById(R.id.lg_indicator_dots);
        int selected = -1;
        for (int i = 0; i < dots.getChildCount(); i++) {
            ImageView dot = (ImageView) dots.getChildAt(i);
            if (shadowOf(dot.getDrawable()).getCreatedFromResId() == R.drawable.lg_indicator_dot_sel) {
                selected = i;
            }
        }
        return selected;
    }

    @Test
    public void tapOnAPageIconStartsItsApp() {
        installApps(3);
        Launcher launcher = start().get();
        CellLayout page = (CellLayout) launcher.mWorkspace.getChildAt(0);
        // Child 1 of page 0 is the second app installed, and it sits in column 1, so icons are
        // laid out left to right in label order.
        LGTextView icon = (LGTextView) page.getChildAt(1);
        assertEquals("App 01", icon.getText().toString());
        assertEquals(1, ((CellLayout.LayoutParams) icon.getLayoutParams()).cellX);

        icon.performClick();
        Intent started = shadowOf(launcher).getNextStartedActivity();
        assertEquals(new ComponentName("app.p1", "app.p1.Main"), started.getComponent());
        // Masks out the other flags, so the check passes whatever else the launcher adds to the
        // intent, as long as NEW_TASK is set.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    @Test
    public void anAppThatCannotStartGivesAToast() {
        installApps(1);
        Launcher launcher = start().get();
        // With activity checking on, Robolectric throws ActivityNotFoundException for an intent
        // nothing resolves, which the removal on the next line brings about for the only app.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        pm.removeActivity(new ComponentName("app.p0", "app.p0.Main"));

        ((CellLayout) launcher.mWorkspace.getChildAt(0)).getChildAt(0).performClick();
        // The launcher has to catch the failure itself: nothing is recorded as started, and the
        // toast carries its activity_not_found text.
        assertNull(shadowOf(launcher).getNextStartedActivity());
        assertEquals(launcher.getString(R.string.activity_not_found), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void swipesMoveOnePageAndHomeGoesToTheDefaultPage() {
        // Twenty apps produce exactly two pages, as the first assertion checks, and the launcher
        // opens on page 0.
        installApps(20);
        Launcher launcher = start().get();
        Workspace workspace = launcher.mWorkspace;
        assertEquals(2, workspace.getChildCount());
        assertEquals(0, workspace.getCurrentScreen());

        // A right-to-left drag moves one page forward, and the indicator's selected dot follows
        // the page.
        swipe(workspace, 250, 50);
        assertEquals(1, workspace.getCurrentScreen());
        assertEquals(1, selectedDot(launcher));
        // Past the last page: stays there, or with "scroll circularly" comes the first.
        swipe(workspace, 250, 50);
        assertEquals(1, workspace.getCurrentScreen());
        // Circular scrolling is switched on directly on the workspace, so only the swipes after
        // this call wrap from the last page to the first.
        workspace.setScrollCircularly(true);
        swipe(workspace, 250, 50);
        assertEquals(0, workspace.getCurrentScreen());
        swipe(workspace, 50, 250);
        assertEquals(1, workspace.getCurrentScreen());

        // The page count and the default page survive a restart; HOME goes to the default page.
        workspace.setDefaultScreen(1);
        // A second Launcher in the same application, while the first is never destroyed, so only
        // state the workspace persisted can make it open on page 1.
        ActivityController<Launcher> controller = start();
        workspace = controller.get().mWorkspace;
        assertEquals(2, workspace.getChildCount());
        assertEquals(1, workspace.getCurrentScreen());
        swipe(workspace, 50, 250);
        assertEquals(0, workspace.getCurrentScreen());
        // Delivering a HOME intent to the running activity returns it from page 0 to the stored
        // default page 1.
        controller.newIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME));
        assertEquals(1, workspace.getCurrentScreen());
    }

    /** The window drawn once. */
    private static Bitmap frame(Launcher launcher) {
        // Draws the whole decor view once into a bitmap of the window's size, so a test can read
        // back what a frame shows.
        View root = launcher.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void theSystemWallpaperShowsAtTheOffsetOfTheDefaultPageFromTheFirstFrame() {
        installApps(3);
        Context app = RuntimeEnvironment.getApplication();
        // Three pages with page 2 as the default are written before start, so the launcher opens
        // on its last page.
        app.getSharedPreferences(Workspace.PREFS_PAGES, Context.MODE_PRIVATE).edit()
                .putInt(Workspace.PREF_SCREEN_COUNT, 3).putInt(Workspace.PREF_DEFAULT_SCREEN, 2).commit();
        // Wider than the screen: blue, its right half green.
        Bitmap wallpaper = Bitmap.createBitmap(1000, 1000, Bitmap.Config.ARGB_8888);
        wallpaper.eraseColor(Color.BLUE);
        Paint green = new Paint();
        green.setColor(Color.GREEN);
        new Canvas(wallpaper).drawRect(500, 0, 1000, 1000, green);
        // A static field read in place of the system wallpaper, which is why the finally block
        // below resets it for the tests that follow.
        HostWallpaperManager.sWallpaper = wallpaper;
        try {
            // On the last page the right end of the wallpaper shows.
            Launcher launcher = start().get();
            int width = launcher.mWallpaperView.getWidth();
            // The offset is read only after one frame has been drawn, matching what the test name
            // expects from the first frame.
            frame(launcher);
            // The wallpaper's right edge meets the view's right edge: with a width of 480 the
            // offset is -520, and screen x 10 shows wallpaper x 530, which lies in the green half.
            assertEquals(width - 1000, launcher.mWallpaperView.getXOffset(), 0);
            assertEquals(Color.GREEN, frame(launcher).getPixel(10, 200));

            // With "scroll wallpaper" off, the middle.
            PreferenceManager.getDefaultSharedPreferences(app).edit()
                    .putBoolean(Launcher.strHOMESETTINGS_SCROLL_WALLPAPER, false).commit();
            launcher = start().get();
            frame(launcher);
            // Centred instead: with a width of 480, the int arithmetic gives -260, so screen x 10
            // shows wallpaper x 270 (blue) and screen x 470 shows wallpaper x 730 (green).
            assertEquals((width - 1000) / 2, launcher.mWallpaperView.getXOffset(), 0);
            Bitmap frame = frame(launcher);
            assertEquals(Color.BLUE, frame.getPixel(10, 200));
            assertEquals(Color.GREEN, frame.getPixel(width - 10, 200));
            // An offset set on the view holds until the pages hand it the next one.
            launcher.mWallpaperView.setXOffset(-100);
            assertEquals(-100, launcher.mWallpaperView.getXOffset(), 0);
        } finally {
            HostWallpaperManager.sWallpaper = null;
        }
    }
}
