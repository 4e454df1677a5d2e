/*
 * Registers two theme packages with Robolectric's package manager from APK files built ahead of
 * the tests, so that theme code can find them. For each package it reads the package info from the
 * APK and adds the activities one by one, each with an intent filter for the theme action. It also
 * stores a Resources object backed by the APK. The system property themeApkDir must name the
 * folder that holds <package>.apk, because the archive info is used without a null check.
 */
package com.lge.simplehome;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;

import com.lge.simplehome.theme.LGThemeConfig;

import org.robolectric.shadows.ShadowPackageManager;

/**
 * Installs the theme stand-ins of stubs/ (built by Maven into the folder of the system property
 * "themeApkDir") into Robolectric's package manager: the default theme com.lge.launcher2 and
 * com.lge.launcher2.theme.mint, whose activity answers the theme action.
 */
final class ThemeStandIns {
    /**
     * The package name the theme code treats as the default theme, used here both as the APK's
     * file name and as the installed package.
     */
    static final String DEFAULT_THEME = LGThemeConfig.LGHome2_PACKAGE_NAME;
    static final String MINT_THEME = LGThemeConfig.THEME_PACKAAGE_NAME + ".mint";

    private ThemeStandIns() {
    }

    static void install(Context context) {
        install(context, DEFAULT_THEME);
        install(context, MINT_THEME);
    }

    private static void install(Context context, String pkg) {
        PackageManager pm = context.getPackageManager();
        // For example, the mint theme is read from <themeApkDir>/<MINT_THEME>.apk.
        String apk = System.getProperty("themeApkDir") + "/" + pkg + ".apk";
        PackageInfo info = pm.getPackageArchiveInfo(apk, PackageManager.GET_ACTIVITIES);
        info.applicationInfo.sourceDir = info.applicationInfo.publicSourceDir = apk;
        ActivityInfo[] acts = info.activities;
        // The activities are taken off before installPackage and added one at a time in the loop
        // below, each linked to the same applicationInfo and given its intent filter.
        info.activities = null;
        shadowOf(pm).installPackage(info);
        if (acts != null) {
            for (ActivityInfo a : acts) {
                a.applicationInfo = info.applicationInfo;
                shadowOf(pm).addOrUpdateActivity(a);
                IntentFilter f = new IntentFilter(LGThemeConfig.INTENT_ACTION);
                // Adding the default category lets the activity match implicit intents for the
                // theme action, which always carry that category when started or queried as
                // activities.
                f.addCategory(Intent.CATEGORY_DEFAULT);
                shadowOf(pm).addIntentFilterForActivity(new ComponentName(pkg, a.name), f);
            }
        }
        AssetManager am = new AssetManager();
        am.addAssetPath(apk);
        Resources base = context.getResources();
        // Keyed by package name, so getResourcesForApplication(pkg) serves the drawables and XML
        // from the APK, as ThemesTest reads them.
        ShadowPackageManager.resources.put(pkg, new Resources(am, base.getDisplayMetrics(), base.getConfiguration()));
    }
}
