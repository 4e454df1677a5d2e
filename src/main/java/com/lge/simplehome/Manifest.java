/*
 * String constants naming four permissions: installing and uninstalling shortcuts, and reading and
 * writing this package's settings.
 */
package com.lge.simplehome;

public final class Manifest {
    public static final class permission {
        public static final String UNINSTALL_SHORTCUT = "com.android.launcher.permission.UNINSTALL_SHORTCUT";
        public static final String INSTALL_SHORTCUT = "com.android.launcher.permission.INSTALL_SHORTCUT";
        public static final String WRITE_SETTINGS = "com.lge.simplehome.permission.WRITE_SETTINGS";
        public static final String READ_SETTINGS = "com.lge.simplehome.permission.READ_SETTINGS";
    }
}
