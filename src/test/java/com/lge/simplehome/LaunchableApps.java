package com.lge.simplehome;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import org.robolectric.RuntimeEnvironment;

/**
 * Launchable apps (MAIN/LAUNCHER activities) in Robolectric's package manager, as the tests and
 * the start example install them.
 */
final class LaunchableApps {
    private LaunchableApps() {
    }

    /** The activity pkg.Main of package pkg, labelled label. */
    static ComponentName install(String pkg, String label) {
        return install(new ComponentName(pkg, pkg + ".Main"), label);
    }

    static ComponentName install(ComponentName cn, String label) {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(cn)
                .nonLocalizedLabel = label;
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(cn, filter);
        return cn;
    }

    /** n apps "App 00".."App nn" of the packages app.p0..: their label order is their install order. */
    static void installNumbered(int n) {
        for (int i = 0; i < n; i++) {
            install("app.p" + i, String.format("App %02d", i));
        }
    }
}
