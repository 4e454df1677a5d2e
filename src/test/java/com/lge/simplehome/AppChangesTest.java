package com.lge.simplehome;

import static com.lge.simplehome.LaunchableApps.install;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.lge.simplehome.dock.LGDockContainer;
import com.lge.simplehome.dock.LGDockItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.lang.reflect.Field;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class AppChangesTest {
    private final LauncherApplication app = (LauncherApplication) RuntimeEnvironment.getApplication();
    private final ShadowPackageManager pm = shadowOf(app.getPackageManager());

    private void broadcast(Intent intent) {
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Launcher start() {
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return launcher;
    }

    private ShortcutInfo store(ComponentName cn, String label, long container, int cellX) {
        ShortcutInfo info = new ShortcutInfo();
        info.setTitle(label);
        info.setActivity(cn, Intent.FLAG_ACTIVITY_NEW_TASK);
        LauncherModel.addItemToDatabase(app, info, container, 0, cellX, 0);
        return info;
    }

    private FolderInfo folder(String title, long container, int cellX) {
        FolderInfo folder = new FolderInfo();
        folder.title = title;
        LauncherModel.addItemToDatabase(app, folder, container, 0, cellX, 3);
        return folder;
    }

    private static ArrayList<String> labels(android.view.ViewGroup group) {
        ArrayList<String> labels = new ArrayList<String>();
        for (int i = 0; i < group.getChildCount(); i++) {
            labels.add(((TextView) group.getChildAt(i)).getText().toString());
        }
        return labels;
    }

    /** The containers of the rows whose intent names the package. */
    private ArrayList<Long> rows(String pkg) {
        ArrayList<Long> containers = new ArrayList<Long>();
        Cursor c = app.getContentResolver().query(LauncherProvider.CONTENT_URI, new String[] { "container" },
                "intent LIKE ?", new String[] { "%component=" + pkg + "/%" }, null);
        while (c.moveToNext()) {
            containers.add(c.getLong(0));
        }
        c.close();
        return containers;
    }

    @Test
    public void anInstalledAppGoesIntoTheDownloadFolderElseIntoAFreeCell() {
        install("p.a", "Apple");
        Launcher launcher = start();
        install("p.n", "New");
        broadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:p.n")));
        CellLayout page = (CellLayout) launcher.mWorkspace.getChildAt(0);
        assertEquals("New", ((TextView) page.getChildAt(1)).getText().toString());
        assertEquals(1, ((CellLayout.LayoutParams) page.getChildAt(1).getLayoutParams()).cellX);
        assertEquals(-100L, (long) rows("p.n").get(0));

        FolderInfo download = folder(LauncherModel.mDownloadFolderName, -200, 0);
        launcher = start();
        install("p.m", "More");
        broadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:p.m")));
        UserFolder folder = ((LGDockItem) launcher.mDockContainer.getChildAt(0)).mFolder;
        assertEquals(download.title, folder.getInfo().title);
        assertEquals("[More]", labels(folder.mContent).toString());
        assertFalse(labels((CellLayout) launcher.mWorkspace.getChildAt(0)).contains("More"));
        assertEquals("[" + download.id + "]", rows("p.m").toString());
    }

    @Test
    public void aRemovedAppLeavesPagesFoldersDockAndTable() {
        ComponentName gone = install("p.g", "Gone");
        ComponentName kiwi = install("p.k", "Kiwi");
        ComponentName lime = install("p.l", "Lime");
        // A second activity of the removed package, next to the first in the folder.
        ComponentName goneToo = install(new ComponentName("p.g", "p.g.Other"), "Gone too");
        store(gone, "Gone", -100, 0);
        FolderInfo fruit = folder("Fruit", -100, 1);
        store(gone, "Gone", fruit.id, 0);
        store(goneToo, "Gone too", fruit.id, 1);
        store(kiwi, "Kiwi", fruit.id, 2);
        store(lime, "Lime", fruit.id, 3);
        store(gone, "Gone", -200, 0);
        store(kiwi, "Kiwi", -200, 1);
        Launcher launcher = start();
        assertEquals(4, rows("p.g").size());

        pm.removePackage("p.g");
        broadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:p.g")));

        CellLayout page = (CellLayout) launcher.mWorkspace.getChildAt(0);
        assertEquals("[Fruit]", labels(page).toString());
        assertEquals("[Kiwi, Lime]", labels(((FolderIcon) page.getChildAt(0)).mFolder.mContent).toString());
        for (int i = 0; i < launcher.mDockContainer.getChildCount(); i++) {
            ItemInfo info = ((LGDockItem) launcher.mDockContainer.getChildAt(i)).getShortInfo();
            assertFalse(info instanceof ShortcutInfo && ((ShortcutInfo) info).getTitle().equals("Gone"));
        }
        assertTrue(rows("p.g").isEmpty());
    }

    @Test
    public void aDockFolderLeftWithOneAppGivesItItsSlotForGood() {
        ComponentName xylo = install("p.x", "Xylo");
        ComponentName papaya = install("p.p", "Papaya");
        FolderInfo download = folder(LauncherModel.mDownloadFolderName, -200, 0);
        store(xylo, "Xylo", download.id, 0);
        store(papaya, "Papaya", download.id, 1);
        start();

        pm.removeActivity(papaya);
        pm.removePackage("p.p");
        broadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:p.p")));
        Launcher launcher = start();
        assertEquals("Xylo", ((TextView) launcher.mDockContainer.getChildAt(0)).getText().toString());
        assertTrue(labels((CellLayout) launcher.mWorkspace.getChildAt(0)).isEmpty());
    }

    /** The bitmaps that drawing the view puts on a canvas. */
    private static ArrayList<Bitmap> drawn(View view) {
        final ArrayList<Bitmap> drawn = new ArrayList<Bitmap>();
        view.draw(new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawBitmap(Bitmap bitmap, Rect src, Rect dst, Paint paint) {
                drawn.add(bitmap);
            }

            @Override
            public void drawBitmap(Bitmap bitmap, Rect src, RectF dst, Paint paint) {
                drawn.add(bitmap);
            }

            @Override
            public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
                drawn.add(bitmap);
            }
        });
        return drawn;
    }

    private Bitmap art(int id) {
        return ((BitmapDrawable) app.getResources().getDrawable(id)).getBitmap();
    }

    private void badge(int count) {
        broadcast(new Intent("android.intent.action.BADGE_COUNT_UPDATE").putExtra("badge_count", count)
                .putExtra("badge_count_package_name", "p.a").putExtra("badge_count_class_name", "p.a.Main"));
    }

    @Test
    public void aBadgeShowsTheCountUntilItIsZero() {
        install("p.a", "Apple");
        Launcher launcher = start();
        View icon = ((CellLayout) launcher.mWorkspace.getChildAt(0)).getChildAt(0);
        assertFalse(drawn(icon).contains(art(R.drawable.lg_numberbadge_bg1)));

        badge(3);
        ArrayList<Bitmap> drawn = drawn(icon);
        assertTrue(drawn.contains(art(R.drawable.lg_numberbadge_bg1)));
        assertTrue(drawn.contains(art(R.drawable.lg_numberbadge_num3)));
        // An icon made after the broadcast shows it too.
        assertTrue(drawn(launcher.createShortcut((ShortcutInfo) icon.getTag()))
                .contains(art(R.drawable.lg_numberbadge_bg1)));

        // Past 999: "999+" on the widest plate.
        badge(1000);
        drawn = drawn(icon);
        assertTrue(drawn.contains(art(R.drawable.lg_numberbadge_bg4)));
        assertTrue(drawn.contains(art(R.drawable.lg_numberbadge_plus)));

        badge(0);
        assertFalse(drawn(icon).contains(art(R.drawable.lg_numberbadge_bg4)));
    }

    @Test
    public void aRemovedPackageOfTwoAppsLeavesEachFolderAndTheDockOnce() throws Exception {
        ComponentName gone = install("p.g", "Gone");
        ComponentName goneToo = install(new ComponentName("p.g", "p.g.Other"), "Gone too");
        ComponentName kiwi = install("p.k", "Kiwi");
        FolderInfo pair = folder("Pair", -100, 0);
        store(gone, "Gone", pair.id, 0);
        store(goneToo, "Gone too", pair.id, 1);
        FolderInfo trio = folder("Trio", -100, 1);
        store(gone, "Gone", trio.id, 0);
        store(goneToo, "Gone too", trio.id, 1);
        store(kiwi, "Kiwi", trio.id, 2);
        store(gone, "Gone", -200, 0);
        store(kiwi, "Kiwi", -200, 1);
        Launcher launcher = start();

        pm.removePackage("p.g");
        broadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:p.g")));

        // The folder of the package's apps alone goes; Kiwi takes the place of the other.
        assertEquals("[Kiwi]", labels((CellLayout) launcher.mWorkspace.getChildAt(0)).toString());
        Field dockCount = LGDockContainer.class.getDeclaredField("mDockCount");
        dockCount.setAccessible(true);
        assertEquals(1, dockCount.getInt(launcher.mDockContainer));
    }
}
