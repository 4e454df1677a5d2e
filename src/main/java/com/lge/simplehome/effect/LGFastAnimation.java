/*
 * Builds a fixed set of view animations once in a static block and hands them out by preset
 * number, plus per-cell spread and gather animations for sixteen positions that are built on first
 * use. getAnimation and startAnimation look up the shared AnimationSet through getPresetAnimation,
 * overwrite its duration and optionally its interpolator, and start it on the view. Every preset
 * and cell animation is a single shared instance, so a duration or interpolator set by one caller
 * stays in effect for the next caller of the same preset.
 */
package com.lge.simplehome.effect;

import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.Interpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import com.lge.simplehome.util.LGLog;

public class LGFastAnimation {

    /** Preset animations, built once and shared. */
    private static AnimationSet mTopInAnimation = null;
    private static AnimationSet mTopOutAnimation = null;
    private static AnimationSet mBottomInAnimation = null;
    private static AnimationSet mBottomOutAnimation = null;
    private static AnimationSet mRightInAnimation = null;
    private static AnimationSet mRightOutAnimation = null;
    private static AnimationSet mGrowFadeInAnimation = null;
    private static AnimationSet mShrinkFadeOutAnimation = null;

    /**
     * Durations in milliseconds, as Animation.setDuration takes them; the presets are built with
     * 400 or 150, the cell effects use 300, and callers may pass any value to override.
     */
    public static final int DURATION_FASTEST = 150;
    public static final int DURATION_FAST    = 200;
    public static final int DURATION_NORMAL = 400;
    public static final int DURATION_NORMAL_300 = 300;

    /**
     * Preset numbers for getAnimation and startAnimation; getPresetAnimation maps each of 0 to 7
     * to one shared set and any other value to null.
     */
    public static final int PRESET_TOP_OUT = 0;
    public static final int PRESET_TOP_IN = 1;
    public static final int PRESET_BOTTOM_OUT = 2;
    public static final int PRESET_BOTTOM_IN = 3;
    public static final int PRESET_RIGHT_OUT = 4;
    public static final int PRESET_RIGHT_IN = 5;

    public static final int PRESET_GROW_FADE_IN = 6;
    public static final int PRESET_SHRINK_FADE_OUT = 7;

    private static final String TAG = "LGFastAnimation";

    /**
     * Pre-calculated XY offsets per cell for the spread out / shrink in effect
     */
    private static final int[] xAxisOffset = {-1, -1, 1, 1, -2, -1, 1, 2, -2, -1, 1, 2, -1, -1, 1, 1};
    /**
     * Paired with xAxisOffset by index and read as four rows of four, the left two columns get
     * negative x and the top two rows negative y, so each cell moves away from the center; units
     * are the view's own width and height, e.g. index 4 gives (-2, -1).
     */
    private static final int[] yAxisOffset = {-1, -2, -2, -1, -1, -1, -1, -1, 1, 1, 1, 1, 1, 2, 2, 1};
    /**
     * One cached set per position, filled on first use; the offsets for a position are read only
     * when its set is first built.
     */
    private static AnimationSet[] mSpreadOutAnimation = new AnimationSet[16];
    private static AnimationSet[] mShrinkInAnimation = new AnimationSet[16];

    static {
        // Each preset is built here once at class load; distances below are relative to the view's
        // own size.
        if (mBottomInAnimation == null) {
            mBottomInAnimation = new LGFastAnimationSet();

            mBottomInAnimation.setInterpolator(new AccelerateInterpolator());

            // Fades in while sliding up from one view height below its place, over 400 ms.
            mBottomInAnimation.addAnimation(new AlphaAnimation(0, 1));
            mBottomInAnimation.addAnimation(new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,
                    Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0));

            mBottomInAnimation.setDuration(DURATION_NORMAL);
        }

        if (mBottomOutAnimation == null) {
            mBottomOutAnimation = new LGFastAnimationSet();

            mBottomOutAnimation.setInterpolator(new AccelerateInterpolator());

            mBottomOutAnimation.addAnimation(new AlphaAnimation(1, 0));
            // Slides down by one view height while fading out.
            mBottomOutAnimation.addAnimation(new LGFastTranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,
                    Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1));

            mBottomOutAnimation.setDuration(DURATION_NORMAL);
        }

        if (mTopInAnimation == null) {
            mTopInAnimation = new AnimationSet(false);

            mTopInAnimation.setInterpolator(new AccelerateInterpolator());

            // Enters from one view height above while fading in.
            mTopInAnimation.addAnimation(new AlphaAnimation(0, 1));
            mTopInAnimation.addAnimation(new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,
                    Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 0));

            mTopInAnimation.setDuration(DURATION_NORMAL);
        }

        if (mTopOutAnimation == null) {
            mTopOutAnimation = new AnimationSet(false);

            mTopOutAnimation.setInterpolator(new AccelerateInterpolator());

            // Leaves upward by one view height while fading out.
            mTopOutAnimation.addAnimation(new AlphaAnimation(1, 0));
            mTopOutAnimation.addAnimation(new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,
                    Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1));

            mTopOutAnimation.setDuration(DURATION_NORMAL);
        }

        if (mRightInAnimation == null) {
            mRightInAnimation = new LGFastAnimationSet();

            mRightInAnimation.setInterpolator(new AccelerateInterpolator());

            // Horizontal only and without a fade: starts one view width to the right and slides
            // into place in 150 ms.
            mRightInAnimation.addAnimation(new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1,
                    Animation.RELATIVE_TO_SELF, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0));

            mRightInAnimation.setDuration(DURATION_FASTEST);
        }

        if (mRightOutAnimation == null) {
            mRightOutAnimation = new LGFastAnimationSet();

            mRightOutAnimation.setInterpolator(new AccelerateInterpolator());

            // Slides right by one view width, with no fade.
            mRightOutAnimation.addAnimation(new LGFastTranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 1, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0));

            mRightOutAnimation.setDuration(DURATION_FASTEST);
        }

        if (mGrowFadeInAnimation == null) {
            mGrowFadeInAnimation = new LGFastAnimationSet();

            mGrowFadeInAnimation.setInterpolator(new AccelerateInterpolator());

            mGrowFadeInAnimation.addAnimation(new AlphaAnimation(0, 1));
            // Starts at 1.5 times size, pivoting on the view's center, and settles to normal size
            // while fading in.
            mGrowFadeInAnimation.addAnimation(new ScaleAnimation(1.5f, 1.0f, 1.5f, 1.0f,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f));

            mGrowFadeInAnimation.setDuration(DURATION_NORMAL);
        }

        if (mShrinkFadeOutAnimation == null) {
            mShrinkFadeOutAnimation = new LGFastAnimationSet();

            mShrinkFadeOutAnimation.setInterpolator(new AccelerateInterpolator());

            mShrinkFadeOutAnimation.addAnimation(new AlphaAnimation(1, 0));
            // Scales up from 1.0 to 1.5 about the center while fading out, the reverse of the
            // grow-fade-in preset.
            mShrinkFadeOutAnimation.addAnimation(new ScaleAnimation(1.0f, 1.5f, 1.0f, 1.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f));

            mShrinkFadeOutAnimation.setDuration(DURATION_NORMAL);
        }
    }

    /**
     * Returns the shared preset with its duration changed, or null for an unknown preset; the same
     * instance comes back each time.
     */
    public static AnimationSet getAnimation(int preset, int duration) {
        AnimationSet set = getPresetAnimation(preset);

        if (set != null) {
            set.setDuration(duration);
        }

        return set;
    }

    /**
     * Returns true only when the target is non-null and the preset is known; preset 9, for
     * example, logs an error and returns false without touching the view.
     */
    public static boolean startAnimation(View target, int preset, int duration) {
        boolean result = false;

        if (target == null) {
            LGLog.w(TAG, "the target view is null");
        } else {
            AnimationSet set = getPresetAnimation(preset);

            if (set != null) {
                set.setDuration(duration);

                target.startAnimation(set);

                result = true;
            }
        }

        return result;
    }

    /**
     * Also replaces the shared set's interpolator, which then stays on that preset for later
     * three-argument calls and getAnimation.
     */
    public static boolean startAnimation(View target, int preset, int duration, Interpolator ip) {
        boolean result = false;

        if (target == null) {
            LGLog.w(TAG, "the target view is null");
        } else {
            AnimationSet set = getPresetAnimation(preset);

            if (set != null) {
                set.setDuration(duration);

                set.setInterpolator(ip);

                target.startAnimation(set);

                result = true;
            }
        }

        return result;
    }

    private static AnimationSet getPresetAnimation(int preset) {
        AnimationSet result;

        switch (preset) {
        case PRESET_TOP_OUT:
            result = mTopOutAnimation;
            break;
        case PRESET_TOP_IN:
            result = mTopInAnimation;
            break;
        case PRESET_BOTTOM_OUT:
            result = mBottomOutAnimation;
            break;
        case PRESET_BOTTOM_IN:
            result = mBottomInAnimation;
            break;
        case PRESET_RIGHT_OUT:
            result = mRightOutAnimation;
            break;
        case PRESET_RIGHT_IN:
            result = mRightInAnimation;
            break;
        case PRESET_GROW_FADE_IN:
            result = mGrowFadeInAnimation;
            break;
        case PRESET_SHRINK_FADE_OUT:
            result = mShrinkFadeOutAnimation;
            break;
        // Unknown numbers land here; both callers treat the null as failure.
        default:
            result = null;
            LGLog.e(TAG, "Please Check preset number");
        }
        return result;
    }


    /**
     * Position must be 0 to 15 or the offset lookup throws ArrayIndexOutOfBoundsException. The
     * first call for a position builds a 300 ms fade-out plus a move by that cell's offsets, e.g.
     * position 13 moves one width left and two heights down.
     */
    public static void spreadOutAnimation(int position, View target) {
        float x = xAxisOffset[position];
        float y = yAxisOffset[position];

        if (mSpreadOutAnimation[position] == null) {
            mSpreadOutAnimation[position] = new AnimationSet(false);

            mSpreadOutAnimation[position].setInterpolator(new AccelerateInterpolator());
            mSpreadOutAnimation[position].addAnimation(new AlphaAnimation(1, 0));
            mSpreadOutAnimation[position].addAnimation(new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, x,
                    Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, y));
            mSpreadOutAnimation[position].setDuration(DURATION_NORMAL_300);

            target.startAnimation(mSpreadOutAnimation[position]);
        } else {
            target.startAnimation(mSpreadOutAnimation[position]);
        }
    }

    /**
     * Reverse of spreadOutAnimation with its own cache and the same 0 to 15 range: the view fades
     * in while moving from its offset back into place, so position 0 starts one width left and one
     * height up.
     */
    public static void shrinkInAnimation(int position, View target) {
        float x = xAxisOffset[position];
        float y = yAxisOffset[position];

        if (mShrinkInAnimation[position] == null) {
            mShrinkInAnimation[position] = new AnimationSet(false);

            mShrinkInAnimation[position].setInterpolator(new AccelerateInterpolator());
            mShrinkInAnimation[position].addAnimation(new AlphaAnimation(0, 1));
            mShrinkInAnimation[position].addAnimation(new TranslateAnimation(Animation.RELATIVE_TO_SELF, x, Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, y, Animation.RELATIVE_TO_SELF, 0));
            mShrinkInAnimation[position].setDuration(DURATION_NORMAL_300);

            target.startAnimation(mShrinkInAnimation[position]);
        } else {
            target.startAnimation(mShrinkInAnimation[position]);
        }
    }

}
