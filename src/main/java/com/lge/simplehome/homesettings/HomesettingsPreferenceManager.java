/*
 * Holds one process-wide instance that remembers the launcher and the home settings activity so
 * other code can reach them. The getters read the shared instance's fields whenever it exists and
 * fall back to this object's own fields otherwise.
 */
package com.lge.simplehome.homesettings;

import android.content.Context;

import com.lge.simplehome.Launcher;

public class HomesettingsPreferenceManager {
    public static HomesettingsPreferenceManager sHomesettingsPreferenceManager = null;
    public Launcher mLauncher = null;
    public HomesettingsPreferenceAcitivity mHomesettingsPreferenceAcitivity = null;

    /**
     * The launcher is kept only when the context really is a Launcher; any other context leaves
     * mLauncher null.
     */
    public HomesettingsPreferenceManager(Context context) {
        if (context instanceof Launcher) {
            mLauncher = (Launcher) context;
        }
    }

    /**
     * Creates the shared instance on the first call only; later calls ignore their argument and
     * return the first instance.
     */
    public static HomesettingsPreferenceManager getInstance(Launcher launcher) {
        if (sHomesettingsPreferenceManager == null) {
            sHomesettingsPreferenceManager = new HomesettingsPreferenceManager(launcher);
        }
        return sHomesettingsPreferenceManager;
    }

    public Launcher getLauncher() {
        return sHomesettingsPreferenceManager != null ?
                sHomesettingsPreferenceManager.mLauncher : mLauncher;
    }

    public HomesettingsPreferenceAcitivity getHomesettingsPreferenceAcitivity() {
        return sHomesettingsPreferenceManager != null ?
                sHomesettingsPreferenceManager.mHomesettingsPreferenceAcitivity : mHomesettingsPreferenceAcitivity;
    }

    /**
     * Writes this object's field, while the getter reads the shared instance's field once that
     * exists, so set it on the shared instance.
     */
    public void setHomesettingsPreferenceAcitivity(HomesettingsPreferenceAcitivity prefAcitivity) {
        this.mHomesettingsPreferenceAcitivity = prefAcitivity;
    }
}
