/*
 * Flips an icon on an LGTextView in two stages. The first stage rotates from 0 to 180 while the
 * view shows the original drawable on top. When it ends, a listener swaps in the selected drawable
 * and rotates from 180 to 360. Both stages pivot on the view's center, taken once in the
 * constructor; callers construct the object and then call startAnimation.
 */
package com.lge.simplehome.iconbadge;

import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;

import com.lge.simplehome.textview.LGTextView;

public class LGIconRotation3D {
    private float mCenterX;
    private float mCenterY;
    private LGTextView mView;
    private Drawable mOriginalIcon;
    private Drawable mSelectedIcon;
    private int mDuriation;

    public LGIconRotation3D(Drawable originalIcon, Drawable selectedIcon, LGTextView view, int duriation) {
        mView = view;
        mOriginalIcon = originalIcon;
        mSelectedIcon = selectedIcon;
        mDuriation = duriation;
        // The center is read only here, so the view should already be laid out; a view still sized
        // 0 by 0 gives a pivot of 0,0 for both stages.
        mCenterX = (float) mView.getWidth() / 2.0f;
        mCenterY = (float) mView.getHeight() / 2.0f;
    }

    public void startAnimation() {
        applyRotation(0, 180, 360, 0.0f);
    }

    private void applyRotation(float start, float mid, float end, float depth) {
        Rotate3dAnimation rot = new Rotate3dAnimation(start, mid, mCenterX, mCenterY, depth, true);
        // The first stage runs twice as long as the second, so with a duration of 300 the stages
        // take 600 and 300.
        rot.setDuration(mDuriation * 2);
        rot.setAnimationListener(new DisplayNextView(mid, end, depth));
        mView.setCompoundDrawablesWithIntrinsicBounds(null, mOriginalIcon, null, null);
        mView.startAnimation(rot);
    }

    private class DisplayNextView implements Animation.AnimationListener {

        private float mMid;
        private float mEnd;
        private float mDepth;

        public DisplayNextView(float mid, float end, float depth) {
            mMid = mid;
            mEnd = end;
            mDepth = depth;
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Posting defers the icon swap and the second stage to the view's message queue,
            // rather than starting a new animation inside the end callback of the one that just
            // finished.
            mView.post(new Runnable() {
                @Override
                public void run() {
                    Log.d("LGHome2", "onAnimationEnd");
                    mView.setCompoundDrawablesWithIntrinsicBounds(null, mSelectedIcon, null, null);
                    Rotate3dAnimation rot = new Rotate3dAnimation(mMid, mEnd, mCenterX, mCenterY,
                            mDepth, true);
                    rot.setDuration(mDuriation);
                    rot.setInterpolator(new AccelerateInterpolator());
                    mView.startAnimation(rot);
                }
            });

        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }
}
