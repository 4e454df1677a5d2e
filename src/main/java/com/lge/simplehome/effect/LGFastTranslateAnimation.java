package com.lge.simplehome.effect;

import android.view.animation.TranslateAnimation;

public class LGFastTranslateAnimation extends TranslateAnimation {

    public LGFastTranslateAnimation(int fromXType, float fromXValue, int toXType, float toXValue,
            int fromYType, float fromYValue, int toYType, float toYValue) {
        super(fromXType, fromXValue, toXType, toXValue, fromYType, fromYValue, toYType, toYValue);
    }
}
