/*
 * Starts a full Launcher under Robolectric and reports what it shows instead of asserting
 * anything. It registers the theme packages and eighteen labelled apps before the activity is
 * built. It launches with a HOME intent and runs the main looper until it is idle. It then prints
 * every workspace page with its cells and every dock slot, and draws the decor view into a PNG
 * under target/. The package manager must be filled before buildActivity, and the looper idled
 * before any view is read, so that work the start posted has run.
 */
package com.lge.simplehome;

import static com.lge.simplehome.LaunchableApps.install;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.lge.simplehome.dock.LGDockContainer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The start: Robolectric is the host. Installs a few launchable apps into its package manager,
 * starts Launcher as HOME, prints what each page cell and dock slot shows, and writes
 * target/launcher.png. Run: mvn -B -q test -Dtest=StartLauncher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartLauncher {
    /**
     * Each label becomes its own launchable app; with eighteen of them the launcher has more than
     * a single page of icons to lay out.
     */
    private static final String[] APPS = { "Camera", "Browser", "Calculator", "Clock", "Contacts", "Email",
            "Gallery", "Maps", "Messages", "Music", "Phone", "Settings", "Calendar", "Notes", "Radio",
            "Weather", "Video", "Files" };

    @Test
    public void start() throws IOException {
        ThemeStandIns.install(RuntimeEnvironment.getApplication());
        for (String label : APPS) {
            // The package name is "app." plus the lower-cased label, so "Camera" is installed as
            // app.camera with the label Camera.
            install("app." + label.toLowerCase(), label);
        }

        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        Launcher launcher = Robolectric.buildActivity(Launcher.class, home).setup().get();
        // Runs the tasks that start-up posted to the main thread, so the pages, cells and dock are
        // filled before the loops below read them.
        shadowOf(Looper.getMainLooper()).idle();

        Workspace workspace = launcher.mWorkspace;
        for (int screen = 0; screen < workspace.getChildCount(); screen++) {
            CellLayout page = (CellLayout) workspace.getChildAt(screen);
            System.out.println("page " + screen + (screen == workspace.getCurrentScreen() ? " (shown)" : ""));
            for (int i = 0; i < page.getChildCount(); i++) {
                View cell = page.getChildAt(i);
                CellLayout.LayoutParams lp = (CellLayout.LayoutParams) cell.getLayoutParams();
                // Every page child is cast to TextView, so a page holding any other kind of view
                // would end the run with a ClassCastException.
                System.out.println("  cell " + lp.cellX + "," + lp.cellY + ": " + ((TextView) cell).getText());
            }
        }
        LGDockContainer dock = launcher.getDockContainer();
        for (int i = 0; i < dock.getChildCount(); i++) {
            Object tag = dock.getChildAt(i).getTag();
            // A dock slot counts as filled only when its tag is an ItemInfo, and only then is it
            // read as a TextView; any other tag prints "(empty)".
            System.out.println("dock " + i + ": " + (tag instanceof ItemInfo ? ((TextView) dock.getChildAt(i)).getText()
                    : "(empty)"));
        }

        View root = launcher.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, so the window must have been measured;
        // Bitmap.createBitmap rejects a width or height of zero.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // The window is see-through to a system wallpaper that this host does not have: a dark backdrop.
        bitmap.eraseColor(0xFF203040);
        root.draw(new Canvas(bitmap));
        File png = new File("target/launcher.png");
        // The path is relative to the working directory, and mkdirs creates target/ when it is
        // missing so the stream below can open.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("wrote " + png.getAbsolutePath());
    }
}
