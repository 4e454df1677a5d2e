package com.lge.simplehome.effect;

import android.view.animation.AnimationSet;

/**
 * An AnimationSet whose own interpolator drives every child, so setInterpolator on a preset
 * changes the whole preset.
 */
public class LGFastAnimationSet extends AnimationSet {

    public LGFastAnimationSet() {
        super(true);
    }
}
