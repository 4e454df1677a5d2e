/*
 * Holds fixed on/off switches for launcher features and exposes each one through a static getter,
 * so callers read them from one place. Most switches are compile-time constants. Three of them
 * (icon change, theme, internal memory) are non-final and are decided once in the static
 * initializer, from the platform version and the product name, before any getter can return them.
 * Two public integer limits are read directly rather than through getters. Nothing in the class
 * assigns the flags after class loading, so each getter returns the same answer for the life of
 * the process.
 */
package com.lge.simplehome.feature;

import android.os.Build;

public class LGFeatureConfig {
    /**
     * Final flags are constants the compiler can inline, so changing one needs a rebuild; other
     * classes only see them through the matching getter below.
     */
    private static final boolean FEATURE_SUPPORT_LANDSCAPE_MODE           = true;
    private static final boolean FEATURE_SHOW_UNINSTALL_TOAST             = false;
    private static final boolean FEATURE_SHOW_FPS                         = false;
    private static final boolean FEATURE_SHADOW_EFFECT                    = false;
    private static final boolean FEATURE_FOLDER_THUMBNAIL                 = true;
    private static final boolean FEATURE_USE_REARRANGE_WORKSPACE          = true;
    private static final boolean FEATURE_NOT_UPDATE_WIDGET                = true;
    private static final boolean FEATURE_USE_LGLOG                        = false;
    private static final boolean FEATURE_USE_LOOPWORKSPACE                = true;
    private static final boolean FEATURE_USE_OUTLINE_EFFECT               = true;
    private static final boolean FEATURE_SHOW_CUSTOM_WALLPAPER            = true;
    private static final boolean FEATURE_SDCARD_BACKUP_RESTORE            = true;
    /**
     * Left non-final because the static initializer overwrites it for each device; the false here
     * is replaced before any getter can return it.
     */
    private static boolean FEATURE_USE_INTERNAL_MEMORY                    = false;
    private static final boolean FEATURE_USE_MINICANVAS                   = true;
    private static final boolean FEATURE_USE_MULTITOUCH_EVENT             = false;
    private static final boolean FEATURE_USE_SHORTCUT                     = true;
    private static final boolean FEATURE_USE_SHORTCUT_MARK                = true;
    private static final boolean FEATURE_USE_APPBOX                       = true;
    private static final boolean FEATURE_USE_SWITCH_OPEN_FOLDER           = true;
    private static final boolean FEATURE_USE_CLEAN_VIEW                   = true;
    private static final boolean FEATURE_USE_CALENDAR_CUSTOMICON          = true;

    /**
     * Non-final for the same reason as the internal-memory flag: the static initializer sets it
     * from the SDK level.
     */
    private static boolean FEATURE_USE_THEME                              = false;
    private static final boolean FEATURE_USE_THEME_NO_CHANGE_CARRIER_ICON = false;

    /**
     * Also assigned by the static initializer, so this initial false never reaches a caller.
     */
    private static boolean FEATURE_USE_ICON_CHANGE                        = false;

    private static final boolean FEATURE_USE_HOME_SETTINGS                = true;
    private static final boolean FEATURE_USE_ICON_CHANGE_WITH_GALLERY     = false;
    private static final boolean FEATURE_USE_MENU_SEARCH                  = true;
    private static final boolean FEATURE_USE_MENU_WALLPAPER               = false;
    private static final boolean FEATURE_USE_THEME_SELECTION_ON_ICONBADGE = false;
    // Use animation for custom icon badge
    private static final boolean FEATURE_USE_ICONBADGE_CHANGE_ANIMATION   = true;

    /**
     * Public limits that other classes read directly, unlike the flags, which are private and
     * wrapped in getters.
     */
    public static final int MAX_SCREEN_COUNT = 9;
    public static final int DOCKMENU_MAX_ITEM_COUNT = 5;

    static {
        // Runs once when the class is loaded. ICE_CREAM_SANDWICH is API level 14, so a device
        // reporting SDK_INT 10 gets false here and one on 16 gets true. The theme flag below uses
        // the same test, so the two flags always agree.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            FEATURE_USE_ICON_CHANGE = true;
        } else {
            FEATURE_USE_ICON_CHANGE = false;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            FEATURE_USE_THEME = true;
        } else {
            FEATURE_USE_THEME = false;
        }

        // Decides by the leading characters of Build.PRODUCT: only product names that begin with
        // this prefix turn the flag on, and every other product gets false.
        if (Build.PRODUCT.startsWith("325"))
            FEATURE_USE_INTERNAL_MEMORY = true;
        else
            FEATURE_USE_INTERNAL_MEMORY = false;

    }

    public static boolean isFEATURE_SUPPORT_LANDSCAPE_MODE() {
        return FEATURE_SUPPORT_LANDSCAPE_MODE;
    }

    public static boolean isFEATURE_SHOW_UNINSTALL_TOAST() {
        return FEATURE_SHOW_UNINSTALL_TOAST;
    }

    public static boolean isFEATURE_SHOW_FPS() {
        return FEATURE_SHOW_FPS;
    }

    /**
     * The getter's spelling differs from the field it returns; callers must use this name.
     */
    public static boolean isFEATURE_USE_OUTLINE_EFFCT() {
        return FEATURE_USE_OUTLINE_EFFECT;
    }

    public static boolean isFEATURE_SHADOW_EFFECT() {
        return FEATURE_SHADOW_EFFECT;
    }

    /**
     * Unlike its neighbours, this getter is named in camel case, but it still returns a constant.
     */
    public static boolean isFeatureUseFolderThumbnail() {
        return FEATURE_FOLDER_THUMBNAIL;
    }

    public static boolean isFEATURE_USE_REARRANGE_WORKSPACE() {
        return FEATURE_USE_REARRANGE_WORKSPACE;
    }

    public static boolean isFEATURE_NOT_UPDATE_WIDGET() {
        return FEATURE_NOT_UPDATE_WIDGET;
    }

    public static boolean isFEATURE_USE_LGLOG() {
        return FEATURE_USE_LGLOG;
    }

    public static boolean isFEATURE_USE_LOOPWORKSPACE() {
        return FEATURE_USE_LOOPWORKSPACE;
    }

    public static boolean isFEATURE_SHOW_CUSTOM_WALLPAPER() {
        return FEATURE_SHOW_CUSTOM_WALLPAPER;
    }

    public static boolean isFEATURE_SDCARD_BACKUP_RESTORE() {
        return FEATURE_SDCARD_BACKUP_RESTORE;
    }

    /**
     * Returns the per-device value computed in the static initializer, not a compile-time
     * constant.
     */
    public static boolean isFEATURE_USE_INTERNAL_MEMORY() {
        return FEATURE_USE_INTERNAL_MEMORY;
    }

    public static boolean isFEATURE_USE_MINICANVAS() {
        return FEATURE_USE_MINICANVAS;
    }

    public static boolean isFEATURE_USE_MULTITOUCH_EVENT() {
        return FEATURE_USE_MULTITOUCH_EVENT;
    }

    public static boolean isFEATURE_USE_SHORTCUT() {
        return FEATURE_USE_SHORTCUT;
    }

    public static boolean isFEATURE_USE_SHORTCUT_MARK() {
        return FEATURE_USE_SHORTCUT_MARK;
    }

    public static boolean isFEATURE_USE_APPBOX() {
        return FEATURE_USE_APPBOX;
    }

    public static boolean isFEATURE_USE_SWITCH_OPEN_FOLDER() {
        return FEATURE_USE_SWITCH_OPEN_FOLDER;
    }

    public static boolean isFEATURE_USE_CLEAN_VIEW() {
        return FEATURE_USE_CLEAN_VIEW;
    }

    public static boolean isFEATURE_USE_CALENDAR_CUSTOMICON() {
        return FEATURE_USE_CALENDAR_CUSTOMICON;
    }

    /**
     * Like the icon-change getter, this reports the SDK-level decision made at class load.
     */
    public static boolean isFEATURE_USE_THEME() {
        return FEATURE_USE_THEME;
    }

    public static boolean isFEATURE_USE_THEME_NO_CHANGE_CARRIER_ICON() {
        return FEATURE_USE_THEME_NO_CHANGE_CARRIER_ICON;
    }

    public static boolean isFEATURE_USE_ICON_CHANGE() {
        return FEATURE_USE_ICON_CHANGE;
    }

    public static boolean isFEATURE_USE_ICON_CHANGE_WITH_GALLERY() {
        return FEATURE_USE_ICON_CHANGE_WITH_GALLERY;
    }

    public static boolean isFEATURE_USE_HOME_SETTINGS() {
        return FEATURE_USE_HOME_SETTINGS;
    }

    public static boolean isFEATURE_USE_MENU_SEARCH() {
        return FEATURE_USE_MENU_SEARCH;
    }

    public static boolean isFEATURE_USE_MENU_WALLPAPER() {
        return FEATURE_USE_MENU_WALLPAPER;
    }

    public static boolean isFEATURE_USE_THEME_SELECTION_ON_ICONBADGE() {
        return FEATURE_USE_THEME_SELECTION_ON_ICONBADGE;
    }

    public static boolean isFEATURE_USE_ICONBADGE_CHANGE_ANIMATION() {
        return FEATURE_USE_ICONBADGE_CHANGE_ANIMATION;
    }
}
