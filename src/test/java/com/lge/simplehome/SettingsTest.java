/*
 * Tests the home settings screen against a running Launcher: the Launcher's menu starts
 * HomesettingsPreferenceAcitivity, the test builds that activity from the started intent, clicks
 * preferences by key, and then reads the Launcher's views and static settings. Each click idles
 * the main looper, so posted work has run before the next check. swipeFromLastPage tells whether
 * scrolling wraps, and labelHasBackground reads the first label of page 0. The hide tests work
 * through the list dialog, then pause and resume the Launcher.
 */
package com.lge.simplehome;

import static com.lge.simplehome.LaunchableApps.install;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lge.simplehome.homesettings.HomesettingsPreferenceAcitivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private static ActivityController<Launcher> start() {
        // setup creates, starts, resumes and shows the activity; the idle then runs the work it
        // posted.
        ActivityController<Launcher> controller = Robolectric.buildActivity(Launcher.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /** The settings screen, opened from the Launcher's menu. */
    private static HomesettingsPreferenceAcitivity openSettings(Launcher launcher) {
        // Menu.FIRST + 3 is the settings item; its result is not checked, since a wrong item fails
        // the assert on the started intent.
        shadowOf(launcher).clickMenuItem(android.view.Menu.FIRST + 3);
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        assertEquals(HomesettingsPreferenceAcitivity.class.getName(), intent.getComponent().getClassName());
        // Built with the intent the Launcher started, as the system would build it.
        return Robolectric.buildActivity(HomesettingsPreferenceAcitivity.class, intent).setup().get();
    }

    private static void click(HomesettingsPreferenceAcitivity screen, String key) {
        // Clicks as a tap would; for a check box preference that inverts its stored value.
        screen.findPreference(key).performClick(screen.getPreferenceScreen());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Swipes towards the next page from the last one and tells where the Workspace went. */
    private static int swipeFromLastPage(Workspace workspace) {
        // From the last page the swipe asks for the next one: without wrap the Workspace stays
        // there, and with wrap it goes to 0.
        workspace.setCurrentScreen(workspace.getChildCount() - 1);
        long t = SystemClock.uptimeMillis();
        float x0 = workspace.getWidth() * 0.8f, x1 = workspace.getWidth() * 0.1f, y = 150;
        workspace.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y, 0));
        for (int i = 1; i <= 4; i++) {
            // For i from 1 to 4 the finger moves 0.175 of the width per step, 20 ms apart: to
            // 0.625, 0.45, 0.275 and 0.1 of the width, so 0.7 of the width in 100 ms.
            float x = x0 + (x1 - x0) * i / 4;
            workspace.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        workspace.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x1, y, 0));
        return workspace.getCurrentScreen();
    }

    private static boolean labelHasBackground(Launcher launcher) {
        // This is the first item of page 0, which must be a TextView; the background counts only
        // when its text has exactly one BackgroundColorSpan.
        CharSequence label = ((TextView) ((CellLayout) launcher.mWorkspace.getChildAt(0)).getChildAt(0)).getText();
        return label instanceof Spanned
                && ((Spanned) label).getSpans(0, label.length(), BackgroundColorSpan.class).length == 1;
    }

    private static ArrayList<String> pageLabels(Launcher launcher) {
        ArrayList<String> labels = new ArrayList<String>();
        for (int i = 0; i < launcher.mWorkspace.getChildCount(); i++) {
            CellLayout page = (CellLayout) launcher.mWorkspace.getChildAt(i);
            for (int j = 0; j < page.getChildCount(); j++) {
                // Each item is read as a TextView, so the pages may hold no widgets or folders.
                labels.add(((TextView) page.getChildAt(j)).getText().toString());
            }
        }
        return labels;
    }

    @Test
    public void eachStateChangesTheLauncherAndSurvivesARestart() {
        // Seventeen apps need a second page, so the last page is 1 and a swipe without wrap stays
        // there.
        for (int i = 0; i < 17; i++) {
            install("app.p" + i, String.format("App %02d", i));
        }
        ActivityController<Launcher> controller = start();
        Launcher launcher = controller.get();
        Workspace workspace = launcher.mWorkspace;
        View indicator = launcher.mIndicator;
        int width = workspace.getWidth();
        // A wallpaper three widths wide leaves room to scroll; it is drawn once before any offset
        // is read.
        launcher.mWallpaperView.setDrawable(new BitmapDrawable(launcher.getResources(),
                Bitmap.createBitmap(3 * width, 100, Bitmap.Config.ARGB_8888)));
        launcher.mWallpaperView.draw(new Canvas(Bitmap.createBitmap(width, 100, Bitmap.Config.ARGB_8888)));

        // As stored by default: the wallpaper follows, the indicator stays, no wrap, no label background.
        assertFalse(labelHasBackground(launcher));
        workspace.setCurrentScreen(0);
        float first = launcher.mWallpaperView.getXOffset();
        assertEquals(1, swipeFromLastPage(workspace));
        // With the scrolling wallpaper on by default, the offsets of pages 0 and 1 must differ by
        // more than one pixel.
        assertNotEquals(first, launcher.mWallpaperView.getXOffset(), 1);
        // Two seconds without auto-hide leave the indicator shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.VISIBLE, indicator.getVisibility());
        assertTrue(Launcher.mHomeSettingShowThumbnails);

        HomesettingsPreferenceAcitivity screen = openSettings(launcher);
        // Each click inverts one stored default, so all five settings flip.
        click(screen, Launcher.strHOMESETTINGS_DISPLAY_LABEL_BG);
        click(screen, Launcher.strHOMESETTINGS_SCROLL_WALLPAPER);
        click(screen, Launcher.strHOMESETTINGS_AUTOHIDE_INDICATOR);
        click(screen, Launcher.strHOMESETTINGS_SHOW_THUMBNAILS);
        click(screen, Launcher.strHOMESETTINGS_SCROLL_CIRCULARLY);

        assertTrue(labelHasBackground(launcher));
        assertFalse(Launcher.mHomeSettingShowThumbnails);
        workspace.setCurrentScreen(0);
        first = launcher.mWallpaperView.getXOffset();
        assertEquals(0, swipeFromLastPage(workspace));
        // With the wallpaper no longer scrolling, the offset must not move at all.
        assertEquals(first, launcher.mWallpaperView.getXOffset(), 0);
        assertEquals(View.VISIBLE, indicator.getVisibility());
        // Auto-hide is now on: the indicator is shown right after the swipe and gone within two
        // seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.GONE, indicator.getVisibility());

        // Made anew (as after a rotation), the Launcher reads the stored states; the settings reach it.
        Launcher again = controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(labelHasBackground(again));
        // Wrap came through the recreation as stored.
        assertEquals(0, swipeFromLastPage(again.mWorkspace));
        assertTrue(Launcher.getHomeSettingAutoHideIndicator());

        // Unchecked again, the label loses its background; kill ends the app.
        screen = openSettings(again);
        click(screen, Launcher.strHOMESETTINGS_DISPLAY_LABEL_BG);
        assertFalse(labelHasBackground(again));
        click(screen, Launcher.strHOMESETTINGS_KILL_SIMPLEHOME);
        // Kill finishes the Launcher and kills this process, as ShadowProcess records.
        assertTrue(again.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    /** Ticks or unticks the app with that label in the hide dialog and presses OK. */
    private static void toggleHidden(ActivityController<Launcher> controller, String label) {
        // Opens the hide list dialog from a new settings screen.
        HomesettingsPreferenceAcitivity screen = openSettings(controller.get());
        click(screen, Launcher.strHOMESETTINGS_HIDE_APPLICATIONS);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ListView list = dialog.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // getView builds a new row for each index so its label can be read; each row with a
            // matching label is clicked.
            View row = list.getAdapter().getView(i, null, list);
            if (label.equals(((TextView) row.findViewById(R.id.checkbox_list_label)).getText().toString())) {
                list.performItemClick(row, i, i);
            }
        }
        // OK stores the choice.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The pause and resume make the Launcher apply the stored list, as the test below needs.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aHiddenAppLeavesAfterResumeAndComesBackWhenShownAgain() {
        install("p.a", "Apple");
        install("p.b", "Banana");
        // recreate returns the same controller, so toggleHidden pauses and resumes the recreated
        // Launcher.
        ActivityController<Launcher> controller = start().recreate();
        // No stored choice: nothing is hidden.
        assertTrue(pageLabels(controller.get()).contains("Apple"));
        assertTrue(pageLabels(controller.get()).contains("Banana"));

        toggleHidden(controller, "Apple");
        assertFalse(pageLabels(controller.get()).contains("Apple"));
        assertTrue(pageLabels(controller.get()).contains("Banana"));

        toggleHidden(controller, "Apple");
        assertTrue(pageLabels(controller.get()).contains("Apple"));
        // Apple comes back once, beside Banana, with no second copy.
        assertEquals(2, pageLabels(controller.get()).size());
    }

    @Test
    public void aTapInTheHideDialogTicksAndUnticksTheRowShown() {
        install("p.a", "Apple");
        HomesettingsPreferenceAcitivity screen = openSettings(start().get());
        click(screen, Launcher.strHOMESETTINGS_HIDE_APPLICATIONS);
        ListView list = ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getListView();
        // The ticked image's bitmap, taken from the settings screen's resources.
        int onId = R.drawable.btn_check_on_holo_light_theme;
        Bitmap on = ((BitmapDrawable) screen.getResources().getDrawable(onId)).getBitmap();
        for (boolean ticked : new boolean[] { true, false }) {
            // Taps the first shown row twice: the first tap must tick it, and the second must
            // untick it.
            list.performItemClick(list.getChildAt(0), 0, 0);
            shadowOf(Looper.getMainLooper()).idle();
            ImageView check = (ImageView) list.getChildAt(0).findViewById(R.id.checkbox_list_checkbox);
            // Compared by reference, so the row's image must carry the very bitmap that the
            // resource gives.
            assertEquals(ticked, ((BitmapDrawable) check.getDrawable()).getBitmap() == on);
        }
    }
}
