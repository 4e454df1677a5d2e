/*
 * Robolectric tests of icon changes and of themes. The icon tests go through edit mode, the icon
 * list on the DragLayer, the icon index stored in LauncherProvider, and a restart that rebuilds
 * icons from that index. The theme tests cover the date-change broadcast, the theme menu dialog,
 * changing the current theme, and LGThemeReceiver handling a removed or updated theme package. The
 * theme packages come from ThemeStandIns. setUp clears the static wallpaper and tears down the two
 * singletons, so that no test sees another test's context or theme list.
 */
package com.lge.simplehome;

import static com.lge.simplehome.LaunchableApps.installNumbered;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.Toast;

import com.lge.simplehome.iconbadge.LGIconBadgeManager;
import com.lge.simplehome.iconbadge.LGIconBadgeView;
import com.lge.simplehome.iconbadge.LGIconView;
import com.lge.simplehome.iconbadge.LGIconViewAll;
import com.lge.simplehome.textview.LGTextView;
import com.lge.simplehome.theme.LGThemeChange;
import com.lge.simplehome.theme.LGThemeConfig;
import com.lge.simplehome.theme.LGThemeInfo;
import com.lge.simplehome.theme.LGThemeReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Icon change and themes. The theme pick itself ends the process (System.exit after
 * the restart alarm), so no test here lets a pick reach LGThemeChange's restart: the dialog is
 * checked up to its items, and the steps of the pick short of the restart are called directly.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ThemesTest {
    private Context app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The theme pick test sets this static wallpaper, and it would otherwise carry over into
        // later tests.
        HostWallpaperManager.sWallpaper = null;
        // Both keep the first context they get, across tests in this JVM.
        LGIconBadgeManager.getInstance(null).onDestroy();
        LGThemeChange.getInstance(app).onDestroy();
    }

    private void installApp() {
        installNumbered(1);
    }

    private static ActivityController<Launcher> start() {
        ActivityController<Launcher> controller = Robolectric.buildActivity(Launcher.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private static LGTextView firstIcon(Launcher launcher) {
        // Child 0 of page 0, which is the single app that installApp puts on the page.
        return (LGTextView) ((CellLayout) launcher.mWorkspace.getChildAt(0)).getChildAt(0);
    }

    /** The icon list that the tap put on the DragLayer, or null. */
    private static LGIconView iconList(Launcher launcher) {
        // Returns the first DragLayer child that contains a view with the IconView id, so an open
        // list is found whatever its container is.
        DragLayer layer = launcher.getDragLayer();
        for (int i = 0; i < layer.getChildCount(); i++) {
            LGIconView grid = (LGIconView) layer.getChildAt(i).findViewById(R.id.IconView);
            if (grid != null) {
                return grid;
            }
        }
        return null;
    }

    /** Edit mode, the icon dropped back on its cell (its change badge shows), then a tap on it. */
    private static LGIconView openIconList(Launcher launcher, LGTextView icon) {
        launcher.showEasyHomeEditMode(true);
        icon.setIconBadgeVisible(true, 3000);
        icon.performClick();
        // Runs the work the tap posted, so the list is already on the DragLayer when it is looked
        // up.
        shadowOf(Looper.getMainLooper()).idle();
        return iconList(launcher);
    }

    private String storedIconIndex() {
        // Reads lgIconIndex from the first row whose itemType is 0; it expects such a row to
        // exist, and a null return means no icon has been picked.
        Cursor c = app.getContentResolver().query(LauncherProvider.CONTENT_URI, new String[] { "lgIconIndex" },
                "itemType=?", new String[] { "0" }, null);
        c.moveToFirst();
        String value = c.getString(0);
        c.close();
        return value;
    }

    /** The colour at the centre of a drawable drawn at its own size. */
    private static int centre(Drawable d) {
        // The drawable must have a positive intrinsic width and height, because the bitmap is
        // sized from them.
        Bitmap b = Bitmap.createBitmap(d.getIntrinsicWidth(), d.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        d.setBounds(0, 0, b.getWidth(), b.getHeight());
        d.draw(new Canvas(b));
        // A single pixel at the centre is enough to tell whole-colour test drawables apart, which
        // is how the icon and wallpaper assertions compare images.
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    private int themeDrawableCentre(String pkg, String name) throws Exception {
        // Resolves the drawable by name in the theme package's own Resources, which ThemeStandIns
        // registered.
        android.content.res.Resources res = app.getPackageManager().getResourcesForApplication(pkg);
        return centre(res.getDrawable(res.getIdentifier(name, "drawable", pkg)));
    }

    @Test
    public void pickedIconIsStoredAndShownAfterARestart() throws Exception {
        installApp();
        ThemeStandIns.install(app);
        ActivityController<Launcher> controller = start();
        Launcher launcher = controller.get();
        int square = themeDrawableCentre(ThemeStandIns.DEFAULT_THEME, "icon_change_square");
        // Checked first so that the equality after the restart proves the icon changed, and not
        // that it started out with that colour.
        assertNotEquals(square, centre(firstIcon(launcher).getCompoundDrawables()[1]));

        LGIconView grid = openIconList(launcher, firstIcon(launcher));
        assertNotNull(grid);
        // Picks list position 2 in the default theme; the stored index below ends in that same 2.
        grid.performItemClick(null, 2, 2);
        shadowOf(Looper.getMainLooper()).idle();
        // Picking an item removes the icon list from the DragLayer.
        assertNull(iconList(launcher));
        assertEquals("com.lge.launcher2:com.lge.launcher2:2,GalleryPath:null:null", storedIconIndex());

        // The full teardown and a new start mean the icon can only come back with the new image
        // from the stored row, not from the old views.
        controller.pause().stop().destroy();
        launcher = start().get();
        assertEquals(square, centre(firstIcon(launcher).getCompoundDrawables()[1]));
    }

    @Test
    public void backInTheIconListChangesNothing() {
        installApp();
        ThemeStandIns.install(app);
        Launcher launcher = start().get();
        LGTextView icon = firstIcon(launcher);
        int before = centre(icon.getCompoundDrawables()[1]);
        assertNotNull(openIconList(launcher, icon));

        launcher.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // BACK closes only the icon list: edit mode stays on, no index is written, and the icon
        // keeps its old image.
        assertNull(iconList(launcher));
        assertTrue(Launcher.isEasyHomeEditMode());
        assertNull(storedIconIndex());
        assertEquals(before, centre(icon.getCompoundDrawables()[1]));
        // With the list gone, BACK leaves edit mode again.
        launcher.onBackPressed();
        assertTrue(!Launcher.isEasyHomeEditMode());
    }

    @Test
    public void aStoredIndexPastTheThemesIconsKeepsTheAppIcon() {
        installApp();
        ThemeStandIns.install(app);
        ActivityController<Launcher> controller = start();
        int before = centre(firstIcon(controller.get()).getCompoundDrawables()[1]);
        // The default theme lists five icons (0..4), as after an update that dropped a sixth.
        ContentValues values = new ContentValues();
        // Index 5 is one past the last icon of the default theme; it is written straight into the
        // stored row while the launcher runs and is read back on the next start.
        values.put("lgIconIndex", "com.lge.launcher2:com.lge.launcher2:5,GalleryPath:null:null");
        app.getContentResolver().update(LauncherProvider.CONTENT_URI, values, "itemType=?", new String[] { "0" });
        controller.pause().stop().destroy();

        Launcher launcher = start().get();
        LGTextView icon = firstIcon(launcher);
        assertEquals(before, centre(icon.getCompoundDrawables()[1]));
        ShortcutInfo info = (ShortcutInfo) icon.getTag();
        // The badge manager also reports no theme icon for the item, so the shown icon is the
        // app's own icon and no fallback was substituted.
        assertNull(LGIconBadgeManager.getInstance(launcher).getIconBadgeIcon(info.getIntent(), info,
                info.getIcon(launcher.getIconCache())));
    }

    @Test
    public void photoIconAfterACameraCancelOrACameraWithoutAUri() {
        installApp();
        ThemeStandIns.install(app);
        Launcher launcher = start().get();
        openIconList(launcher, firstIcon(launcher));
        LGIconViewAll all = LGIconBadgeManager.getInstance(launcher).getLGIconViewAll();
        // Cancelling the camera result must leave the gallery flow unstarted; 12 is the request
        // code this test passes back for the camera.
        all.startCameraApp();
        launcher.onActivityResult(12, Activity.RESULT_CANCELED, null);
        assertFalse(all.mGalleryStarted);

        // A camera given no output target returns only a small bitmap; it still goes to the crop.
        all.startCameraApp();
        launcher.onActivityResult(12, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        // The next activity started for a result uses request code 13, after a camera result that
        // carried only a bitmap in its "data" extra.
        assertEquals(13, shadowOf(launcher).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void teardownLetsGoOfTheThemeDrawables() {
        installApp();
        ThemeStandIns.install(app);
        Launcher launcher = start().get();
        openIconList(launcher, firstIcon(launcher));
        // The background is fetched while the list is open, because after BACK the view is gone
        // from the DragLayer.
        View photoButtonBG = launcher.getDragLayer().findViewById(R.id.create_photo_icon_button_layout);
        Drawable photoBG = photoButtonBG.getBackground();
        launcher.onBackPressed();
        // After BACK, the photo button's background no longer holds a callback, so the drawable
        // keeps no reference to the removed view.
        assertNull(photoBG.getCallback());

        Drawable theme = new ColorDrawable(0xff00ff00);
        new View(app).setBackground(theme);
        // The drawable's callback was set by a view outside the badge, yet destroy leaves it with
        // no callback at all.
        new LGIconBadgeView(app, new Intent(), null, null, theme, null, null).destroy();
        assertNull(theme.getCallback());
    }

    @Test
    public void dateChangeAndThemeDialogAndAPickOfATheme() throws Exception {
        ThemeStandIns.install(app);
        Launcher launcher = start().get();
        // A date change draws the calendar icon of every installed theme again (today's date).
        LGThemeChange change = LGThemeChange.getInstance(launcher);
        // Nothing has filled the theme list at start; the date-change broadcast finds both
        // installed themes and gives each a calendar icon.
        assertEquals(0, change.getInstalledThemeInfoList().size());
        app.sendBroadcast(new Intent(Intent.ACTION_DATE_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, change.getInstalledThemeInfoList().size());
        for (LGThemeInfo theme : change.getInstalledThemeInfoList()) {
            assertNotNull(theme.mCalendarIcon);
        }

        // The menu item at Menu.FIRST + 2 opens the theme dialog, which lists the two installed
        // themes in order, the default first.
        assertTrue(shadowOf(launcher).clickMenuItem(android.view.Menu.FIRST + 2));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ListAdapter items = dialog.getListView().getAdapter();
        assertEquals(2, items.getCount());
        assertEquals("Default", items.getItem(0).toString());
        assertEquals("Mint", items.getItem(1).toString());

        // What a pick of "Mint" does before the restart alarm and the exit.
        change.setCurrentTheme(ThemeStandIns.MINT_THEME);
        // These are the steps a pick of Mint takes before the restart. The current theme is stored
        // in the theme preferences, and its wallpaper goes to HostWallpaperManager.sWallpaper,
        // whose centre matches the theme's mint_wallpaper drawable.
        change.getThemeInfo(ThemeStandIns.MINT_THEME).changeWallPaper();
        assertEquals(ThemeStandIns.MINT_THEME, app.getSharedPreferences(LGThemeConfig.SHAREDPREF_NAME, 0)
                .getString(LGThemeConfig.SHAREDPREF_CURRENT_THEME_KEY, null));
        Bitmap wallpaper = HostWallpaperManager.sWallpaper;
        assertEquals(themeDrawableCentre(ThemeStandIns.MINT_THEME, "mint_wallpaper"),
                wallpaper.getPixel(wallpaper.getWidth() / 2, wallpaper.getHeight() / 2));
    }

    @Test
    public void removingTheCurrentThemeGoesBackToTheDefault() {
        // No theme package is installed here: with the default one installed, the fallback would
        // set its wallpaper and end the process to restart.
        LGThemeChange.getInstance(app).setCurrentTheme(ThemeStandIns.MINT_THEME);
        LGThemeReceiver receiver = new LGThemeReceiver();
        // Removing a theme package that is not the current one changes nothing and shows no toast.
        receiver.onReceive(app, new Intent(Intent.ACTION_PACKAGE_REMOVED,
                Uri.parse("package:" + LGThemeConfig.THEME_PACKAAGE_NAME + ".other")));
        assertEquals(ThemeStandIns.MINT_THEME, LGThemeChange.getInstance(app).getCurrentTheme());
        assertNull(ShadowToast.getLatestToast());

        // Removing the current theme writes the default package back as the current theme and
        // shows the deleted-theme toast.
        receiver.onReceive(app, new Intent(Intent.ACTION_PACKAGE_REMOVED,
                Uri.parse("package:" + ThemeStandIns.MINT_THEME)));
        assertEquals(LGThemeConfig.LGHome2_PACKAGE_NAME, app.getSharedPreferences(LGThemeConfig.SHAREDPREF_NAME, 0)
                .getString(LGThemeConfig.SHAREDPREF_CURRENT_THEME_KEY, null));
        assertEquals(app.getString(R.string.sp_home_theme_deleted_NORMAL), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void updatingTheCurrentThemeKeepsItAndRemovingItToastsLong() {
        LGThemeChange.getInstance(app).setCurrentTheme(ThemeStandIns.MINT_THEME);
        LGThemeReceiver receiver = new LGThemeReceiver();
        Intent removed = new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + ThemeStandIns.MINT_THEME));
        // With EXTRA_REPLACING set, the removal is treated as an update: the current theme stays
        // and no toast appears.
        receiver.onReceive(app, new Intent(removed).putExtra(Intent.EXTRA_REPLACING, true));
        assertEquals(ThemeStandIns.MINT_THEME, LGThemeChange.getInstance(app).getCurrentTheme());
        assertNull(ShadowToast.getLatestToast());

        // The same removal without the extra is a real removal, and its toast uses the long
        // duration.
        receiver.onReceive(app, removed);
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
    }

    @Test
    public void themedIconsComeBackAfterTheIconCacheIsUnloaded() {
        ThemeStandIns.install(app);
        LGThemeInfo mint = new LGThemeInfo(app, ThemeStandIns.MINT_THEME);
        // The theme XML must be read before getThemeIcon can find an icon for the Settings
        // component.
        mint.readThemeXML();
        String settings = "com.android.settings/com.android.settings.Settings";
        assertNotNull(mint.getThemeIcon(settings, null, false));
        mint.unLoadIconCache();
        // After the cache is unloaded, asking again still returns the icon, so the lookup rebuilds
        // the cache when it needs to.
        assertNotNull(mint.getThemeIcon(settings, null, false));
    }

    @Test
    public void aGalleryPictureStaysUsableWhenItsShadowCannotBeMade() {
        // As when the shadow runs out of memory: getDropShadowBitmap hands back its input.
        LGThemeInfo theme = new LGThemeInfo(app, app.getPackageName()) {
            @Override
            public Bitmap getDropShadowBitmap(Bitmap srcbmp) {
                return srcbmp;
            }
        };
        Bitmap picture = Bitmap.createBitmap(72, 72, Bitmap.Config.ARGB_8888);
        // The shortcut built from the picture must not recycle a bitmap that is also its result.
        assertFalse(theme.getShortcutFromGallery("a/b", picture, picture).isRecycled());

        LGTextView icon = new LGTextView(app);
        // The icon gets a badge view made from the picture, so changeShortcutFromGallery has an
        // icon to replace.
        icon.setIconBadgeView(new LGIconBadgeView(app, null, null, new FastBitmapDrawable(picture), null, null, null),
                null);
        assertTrue(theme.changeShortcutFromGallery("a/b", picture, icon));
        // The change succeeds, and the bitmap now shown as the icon's top drawable is still
        // usable.
        assertFalse(((FastBitmapDrawable) icon.getCompoundDrawables()[1]).getBitmap().isRecycled());
    }
}
