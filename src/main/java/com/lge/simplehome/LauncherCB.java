/*
 * A single back-press callback that returns a boolean result.
 */
package com.lge.simplehome;

public interface LauncherCB {
    boolean onBackPressed();
}
