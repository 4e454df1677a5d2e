/*
 * Robolectric tests of the Launcher's app widgets. A widget is picked through the menu, placed on
 * page 0 and stored as a LauncherProvider row. The tests also remove it with its mark in edit
 * mode, free the id when a pick is cancelled or the page is full, wait for a configure activity,
 * and show an error view for a provider that is not installed. The helpers play the system's part.
 * installPackages and provider register the packages and a provider sized in cells. pickWidget
 * drives the menu and answers the pick. recordDeletedIds swaps AppWidgetHost's static service for
 * a proxy that records deleted ids, and tearDown resets that service after every test.
 */
package com.lge.simplehome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.Menu;
import android.view.MotionEvent;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.android.internal.appwidget.IAppWidgetService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAppWidgetHost;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.lang.reflect.Proxy;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
    /**
     * The widget provider whose package installPackages registers under the label "Clock".
     */
    private static final ComponentName PROVIDER = new ComponentName("w.clock", "w.clock.ClockWidget");

    /** The system's part of AppWidgetHost.createView: a widget without views gets the default view. */
    @Implements(AppWidgetHost.class)
    public static class ShadowHostWithoutViews extends ShadowAppWidgetHost {
        @Implementation
        @Override
        protected AppWidgetHostView createView(Context context, int appWidgetId, AppWidgetProviderInfo appWidget) {
            // After the usual shadow view is created, applyRemoteViews(null, false) is called on
            // it by reflection, because that method is not public API.
            AppWidgetHostView view = super.createView(context, appWidgetId, appWidget);
            ReflectionHelpers.callInstanceMethod(AppWidgetHostView.class, view, "applyRemoteViews",
                    ClassParameter.from(RemoteViews.class, null), ClassParameter.from(boolean.class, false));
            return view;
        }
    }

    @After
    public void tearDown() {
        // Clears the proxy service that recordDeletedIds installs, so later tests in this JVM do
        // not run against it.
        ReflectionHelpers.setStaticField(AppWidgetHost.class, "sService", null);
    }

    /** The provider's package "Clock" and one launchable app, which takes cell (0,0). */
    private static void installPackages() {
        // A package with only a label and no activities: it supplies the widget's title and icon,
        // and it is not a launchable app.
        android.content.pm.ApplicationInfo app = new android.content.pm.ApplicationInfo();
        app.packageName = PROVIDER.getPackageName();
        app.nonLocalizedLabel = "Clock";
        PackageInfo pkg = new PackageInfo();
        pkg.packageName = app.packageName;
        pkg.applicationInfo = app;
        Context context = RuntimeEnvironment.getApplication();
        shadowOf(context.getPackageManager()).installPackage(pkg);
        // The MAIN/LAUNCHER filter makes app.p0 a launchable app, and its icon takes cell (0,0),
        // so widgets have to go elsewhere.
        ComponentName cn = new ComponentName("app.p0", "app.p0.Main");
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(cn);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(cn, filter);
    }

    private static Launcher start() {
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return launcher;
    }

    private static LauncherAppWidgetHostView findWidget(CellLayout page) {
        for (int i = 0; i < page.getChildCount(); i++) {
            if (page.getChildAt(i) instanceof LauncherAppWidgetHostView) {
                return (LauncherAppWidgetHostView) page.getChildAt(i);
            }
        }
        return null;
    }

    /** "appWidgetId,screen,cellX,cellY,spanX,spanY" of every widget row. */
    private static String widgetRows() {
        // The rows are filtered to itemType 4, the widget rows, and the columns are read back by
        // position, in the order named here.
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(LauncherProvider.CONTENT_URI,
                new String[] { "appWidgetId", "screen", "cellX", "cellY", "spanX", "spanY" }, "itemType=4", null,
                null);
        StringBuilder rows = new StringBuilder();
        while (c.moveToNext()) {
            rows.append(c.getInt(0) + "," + c.getInt(1) + "," + c.getInt(2) + "," + c.getInt(3) + ","
                    + c.getInt(4) + "," + c.getInt(5) + ";");
        }
        c.close();
        return rows.toString();
    }

    /** A provider of "Clock" that asks for cellsX x cellsY cells of page 0. */
    private static AppWidgetProviderInfo provider(Launcher launcher, int cellsX, int cellsY) {
        CellLayout page = (CellLayout) launcher.mWorkspace.getChildAt(0);
        AppWidgetProviderInfo provider = new AppWidgetProviderInfo();
        provider.provider = PROVIDER;
        // Five pixels under a whole number of cells. With a cell width of 100 and cellsX 2,
        // minWidth is 195: too wide for one cell and narrow enough for two.
        provider.minWidth = page.mCellWidth * cellsX - 5;
        provider.minHeight = page.mCellHeight * cellsY - 5;
        shadowOf(AppWidgetManager.getInstance(launcher)).addInstalledProvider(provider);
        return provider;
    }

    /** Picks the provider through the menu for widget id, the picker binding it and answering OK. */
    private static void pickWidget(Launcher launcher, int id) {
        // The shadow host hands out this id on the next allocation, and the menu item must put it
        // into the pick intent, as checked below.
        shadowOf(launcher.getAppWidgetHost()).setAppWidgetIdToAllocate(id);
        shadowOf(launcher).clickMenuItem(Menu.FIRST + 4);
        ShadowActivity.IntentForResult pick = shadowOf(launcher).getNextStartedActivityForResult();
        assertEquals(AppWidgetManager.ACTION_APPWIDGET_PICK, pick.intent.getAction());
        assertEquals(id, pick.intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        // The widget is bound before the OK result arrives, as a system picker would have bound
        // it.
        shadowOf(AppWidgetManager.getInstance(launcher)).bindAppWidgetId(id, PROVIDER);
        // The result is matched to the pick request through its intent and carries the id in the
        // extras the launcher reads.
        shadowOf(launcher).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Records the ids that the host deletes. */
    private static ArrayList<Integer> recordDeletedIds() {
        final ArrayList<Integer> deleted = new ArrayList<Integer>();
        // Every call on the proxy returns null. For deleteAppWidgetId, the second argument is the
        // id, and it is added to the list.
        Object service = Proxy.newProxyInstance(IAppWidgetService.class.getClassLoader(),
                new Class<?>[] { IAppWidgetService.class }, (proxy, method, args) -> {
                    if (method.getName().equals("deleteAppWidgetId")) {
                        deleted.add((Integer) args[1]);
                    }
                    return null;
                });
        // Installed as AppWidgetHost's static service, so the host's deletions reach the proxy
        // instead of a system service.
        ReflectionHelpers.setStaticField(AppWidgetHost.class, "sService", service);
        return deleted;
    }

    @Test
    public void aPickedWidgetIsPlacedStoredAndRemovedByItsMark() {
        installPackages();
        Launcher launcher = start();
        provider(launcher, 2, 1);
        pickWidget(launcher, 7);

        CellLayout page = (CellLayout) launcher.mWorkspace.getChildAt(0);
        LauncherAppWidgetHostView widget = findWidget(page);
        CellLayout.LayoutParams lp = (CellLayout.LayoutParams) widget.getLayoutParams();
        // The 2x1 widget is placed at (1,0), just beside the app icon. Its row reads id 7, screen
        // 0, cell (1,0) and span 2x1.
        assertEquals("1,0,2,1", lp.cellX + "," + lp.cellY + "," + lp.cellHSpan + "," + lp.cellVSpan);
        assertEquals(7, widget.getAppWidgetId());
        assertEquals("7,0,1,0,2,1;", widgetRows());

        ArrayList<Integer> deleted = recordDeletedIds();
        launcher.showEasyHomeEditMode(true);
        // The widget is drawn once in edit mode before the tap, which lands 2 px in from its right
        // edge and top edge, where the removal mark is.
        widget.draw(new Canvas(Bitmap.createBitmap(widget.getWidth(), widget.getHeight(), Bitmap.Config.ARGB_8888)));
        widget.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, widget.getWidth() - 2, 2, 0));
        widget.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, widget.getWidth() - 2, 2, 0));

        // The mark removes the view, its database row and its host id.
        assertNull(findWidget(page));
        assertEquals("", widgetRows());
        assertEquals("[7]", deleted.toString());
    }

    @Test
    public void aCancelledPickOrAFullPageFreesTheId() {
        installPackages();
        Launcher launcher = start();
        ArrayList<Integer> deleted = recordDeletedIds();
        shadowOf(launcher.getAppWidgetHost()).setAppWidgetIdToAllocate(5);
        shadowOf(launcher).clickMenuItem(Menu.FIRST + 4);
        ShadowActivity.IntentForResult pick = shadowOf(launcher).getNextStartedActivityForResult();
        // Cancelling the pick deletes the id that was allocated for it, so no id is left reserved.
        shadowOf(launcher).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        assertEquals("[5]", deleted.toString());

        // The whole page does not fit beside the icon in (0,0).
        provider(launcher, 4, 4);
        // A 4x4 provider cannot fit next to the icon: id 7 is freed as well, no row is written,
        // and the out_of_space toast is shown.
        pickWidget(launcher, 7);
        assertEquals("[5, 7]", deleted.toString());
        assertEquals("", widgetRows());
        assertEquals(launcher.getString(R.string.out_of_space), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aProviderConfigureActivityComesBeforeThePlacing() {
        installPackages();
        Launcher launcher = start();
        // The configure component is set on the provider before the pick, so the launcher starts
        // that activity and waits for it.
        provider(launcher, 1, 1).configure = new ComponentName("w.clock", "w.clock.Configure");
        pickWidget(launcher, 3);

        ShadowActivity.IntentForResult configure = shadowOf(launcher).getNextStartedActivityForResult();
        assertEquals(new ComponentName("w.clock", "w.clock.Configure"), configure.intent.getComponent());
        assertEquals(3, configure.intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        // No row exists while configure runs; the widget is placed and stored only after configure
        // returns OK for id 3.
        assertEquals("", widgetRows());
        shadowOf(launcher).receiveResult(configure.intent, Activity.RESULT_OK,
                new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 3));
        // The 1x1 widget with id 3 is stored at (1,0), the first free cell after the icon.
        assertEquals("3,0,1,0,1,1;", widgetRows());
    }

    @Test
    @Config(shadows = ShadowHostWithoutViews.class)
    public void aWidgetWhoseProviderIsGoneShowsTheErrorViewWithItsTitle() {
        installPackages();
        // A widget row with id 9 and a 2x2 span is written before start, so the launcher loads it
        // even though no provider is registered with AppWidgetManager.
        LauncherAppWidgetInfo info = new LauncherAppWidgetInfo(9);
        info.packageName = PROVIDER.getPackageName();
        info.className = PROVIDER.getClassName();
        info.spanX = 2;
        info.spanY = 2;
        LauncherModel.addItemToDatabase(RuntimeEnvironment.getApplication(), info, -100, 0, 2, 2);
        // The provider package gets an icon here, and the error view shows it as its left compound
        // drawable.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setApplicationIcon(
                PROVIDER.getPackageName(), new ColorDrawable(Color.RED));

        Launcher launcher = start();
        LauncherAppWidgetHostView widget = findWidget((CellLayout) launcher.mWorkspace.getChildAt(0));
        TextView error = (TextView) widget.getChildAt(0);
        // The error text starts with the package label "Clock" in quotes, taken from the label set
        // in installPackages.
        assertEquals("\"Clock\" " + launcher.getString(R.string.gadget_error_text), error.getText().toString());
        assertTrue(error.getCompoundDrawables()[0] != null);
    }
}
