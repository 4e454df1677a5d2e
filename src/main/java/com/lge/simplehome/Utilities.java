/*
 * Maps a folder colour index to drawable resource ids: the closed folder icon, its back and front
 * layers, and the background of an opened folder. Four arrays of ten ids each are kept in the same
 * colour order, so one index picks matching art from all four. Each getter indexes its array with
 * the colour directly, so the colour must be 0 to 9; any other value throws
 * ArrayIndexOutOfBoundsException.
 */
package com.lge.simplehome;

import android.content.Context;

/**
 * The folder art of each of the ten folder colours.
 */
public final class Utilities {
    private static final int[] FOLDER_ICONS = {
        R.drawable.lg_topmenu_icon_folder_1, R.drawable.lg_topmenu_icon_folder_2,
        R.drawable.lg_topmenu_icon_folder_3, R.drawable.lg_topmenu_icon_folder_4,
        R.drawable.lg_topmenu_icon_folder_5, R.drawable.lg_topmenu_icon_folder_6,
        R.drawable.lg_topmenu_icon_folder_7, R.drawable.lg_topmenu_icon_folder_8,
        R.drawable.lg_topmenu_icon_folder_9, R.drawable.lg_topmenu_icon_folder_10 };
    private static final int[] FOLDER_BACK_ICONS = {
        R.drawable.lg_topmenu_icon_folder_back_1, R.drawable.lg_topmenu_icon_folder_back_2,
        R.drawable.lg_topmenu_icon_folder_back_3, R.drawable.lg_topmenu_icon_folder_back_4,
        R.drawable.lg_topmenu_icon_folder_back_5, R.drawable.lg_topmenu_icon_folder_back_6,
        R.drawable.lg_topmenu_icon_folder_back_7, R.drawable.lg_topmenu_icon_folder_back_8,
        R.drawable.lg_topmenu_icon_folder_back_9, R.drawable.lg_topmenu_icon_folder_back_10 };
    private static final int[] FOLDER_FRONT_ICONS = {
        R.drawable.lg_topmenu_icon_folder_front_1, R.drawable.lg_topmenu_icon_folder_front_2,
        R.drawable.lg_topmenu_icon_folder_front_3, R.drawable.lg_topmenu_icon_folder_front_4,
        R.drawable.lg_topmenu_icon_folder_front_5, R.drawable.lg_topmenu_icon_folder_front_6,
        R.drawable.lg_topmenu_icon_folder_front_7, R.drawable.lg_topmenu_icon_folder_front_8,
        R.drawable.lg_topmenu_icon_folder_front_9, R.drawable.lg_topmenu_icon_folder_front_10 };
    /**
     * The icon names count from 1 and these from 0: colour 0 gives lg_topmenu_icon_folder_1 and
     * folder_bg_0.
     */
    private static final int[] OPEN_FOLDER_BACKGROUNDS = {
        R.drawable.folder_bg_0, R.drawable.folder_bg_1, R.drawable.folder_bg_2, R.drawable.folder_bg_3,
        R.drawable.folder_bg_4, R.drawable.folder_bg_5, R.drawable.folder_bg_6, R.drawable.folder_bg_7,
        R.drawable.folder_bg_8, R.drawable.folder_bg_9 };

    /**
     * Only static lookups; no instances.
     */
    private Utilities() {
    }

    public static int getFolderIconImage(Context context, int color) {
        // Example: color 2 returns the third entry, lg_topmenu_icon_folder_3.
        return FOLDER_ICONS[color];
    }

    public static int getFolderBackIconImage(Context context, int color) {
        return FOLDER_BACK_ICONS[color];
    }

    public static int getFolderFrontIconImage(Context context, int color) {
        return FOLDER_FRONT_ICONS[color];
    }

    public static int getOpenFolderImage(Context context, int color) {
        return OPEN_FOLDER_BACKGROUNDS[color];
    }
}
