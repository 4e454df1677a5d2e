/*
 * Eases out exponentially as 1 - 2^(-10t): 0 at t=0, about 0.999 at t=1, rising fastest at the
 * start.
 */
package com.lge.simplehome.effect;

import android.view.animation.Interpolator;

public class LGDragInterpolator implements Interpolator {

    @Override
    public float getInterpolation(float input) {
        return (float) (-Math.pow(2, -10 * input) + 1);
    }

}
