/*
 * Moves points along straight lines frame by frame and reports each step to a callback, which does
 * the drawing. A transporter is made with createTransporter, given up to two start-end pairs with
 * addAction, then queued with startTransport; all queued transporters share one static list driven
 * by one Handler runnable that renders each and reposts itself until the list is empty. Duration
 * and delay count these handler passes, not milliseconds.
 */
package com.lge.simplehome.effect;

import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.view.animation.Interpolator;

import java.util.ArrayList;

public class LGTransporter {

    /**
     * True while mTick is scheduled; addTransporter starts the loop only when this is false, so
     * one loop serves all transporters.
     */
    private static boolean mIsRunning = false;
    private Interpolator mInterpolator;

    private View mView = null;
    private int mDuration;
    private int mCount;
    private int mPosition;
    private float mFactor;
    /**
     * Passes left to skip before the first step, counted down by render.
     */
    private int mRest;

    /**
     * One row per action, indexed by the INDEX_ constants: start, end, change (end minus start)
     * and last reported point.
     */
    private float[][] mMotions = new float[2][8];

    private static final int INDEX_X1 = 0;
    private static final int INDEX_Y1 = 1;
    private static final int INDEX_X2 = 2;
    private static final int INDEX_Y2 = 3;
    private static final int INDEX_CHANGE_X = 4;
    private static final int INDEX_CHANGE_Y = 5;
    private static final int INDEX_LAST_X = 6;
    private static final int INDEX_LAST_Y = 7;

    private LGTransporterCallback mCallback;

    /**
     * Created at class load, so it posts to the looper of the thread that first uses this class;
     * render and every callback run there.
     */
    private static Handler mHandler = new Handler();
    private static Runnable mTick = new Runnable() {
        public void run() {
            LGTransporter.updateAll();

            if (LGTransporter.mTransporterList.size() > 0) {
                mHandler.post(this);
            } else {
                mIsRunning = false;
            }
        }
    };

    private static ArrayList<LGTransporter> mTransporterList = new ArrayList<LGTransporter>();

    //==============================================================
    //
    // Constructor
    //
    //==============================================================

    private LGTransporter() {
        // do nothing
    }

    //==============================================================
    //
    // Init
    //
    //==============================================================

    private void initTransporter(View view, LGTransporterCallback callback, int duration, Interpolator ip, int delay) {
        mView = view;
        mCallback = callback;
        mDuration = duration;
        mInterpolator = ip;
        mRest = delay;

        mPosition = 0;
    }

    /**
     * Calling this again while still listed adds a second entry, which renders twice per pass;
     * remove takes out only one entry.
     */
    public void startTransport() {
        mCount = 0;
        addTransporter(this);
    }

    /**
     * Leaves the list without onTransportFinish and clears the actions, so addAction is needed
     * again before a restart.
     */
    public LGTransporter stop() {
        mPosition = 0;
        remove(this);
        return this;
    }

    public void render() {
        if (mRest <= 0) {
            if (mCount == 0 && mCallback != null) {
                mCallback.onTransportStart(mView);
            }

            // The float cast avoids integer division. With mDuration 10, mCount 4 gives 0.4; for a
            // move from x 100 to 300 with a linear interpolator, curx is 100 + 0.4 * 200 = 180.
            mFactor = mInterpolator.getInterpolation((float) (mCount) / mDuration);

            for (int i = 0; i < mPosition; i++) {
                float curx = mMotions[i][INDEX_X1] + (mFactor * mMotions[i][INDEX_CHANGE_X]);
                float cury = mMotions[i][INDEX_Y1] + (mFactor * mMotions[i][INDEX_CHANGE_Y]);

                if (mCallback != null) {
                    // lastx and lasty are 0 on the first pass, as addAction sets them, and the
                    // previous point after that.
                    mCallback.onTransportChange(mView, curx, cury, mMotions[i][INDEX_LAST_X], mMotions[i][INDEX_LAST_Y]);
                }

                mMotions[i][INDEX_LAST_X] = curx;
                mMotions[i][INDEX_LAST_Y] = cury;
            }

            mCount++;

            // A duration of N gives N rendered steps after the delay.
            if (mDuration <= mCount) {
                if (mCallback != null) {
                    mCallback.onTransportFinish(mView);
                }

                remove(this);
            }
        } else {
            mRest--;
        }
    }

    //==============================================================
    //
    // Sprite Handler
    //
    //==============================================================

    private static void addTransporter(LGTransporter st) {
        mTransporterList.add(st);

        // When the loop is idle the first frame renders at once, before the posted runnable;
        // otherwise the new entry waits for the next pass.
        if (mIsRunning == false) {
            mIsRunning = true;

            updateAll();

            mHandler.postAtTime(mTick, SystemClock.uptimeMillis());
        }
    }

    private static void updateAll() {
        // From the last down, so one that finishes and removes itself shifts none still to come.
        for (int i = mTransporterList.size() - 1; i >= 0; i--) {
            mTransporterList.get(i).render();
        }
    }

    private static void remove(LGTransporter trans) {
        int idx = mTransporterList.indexOf(trans);
        if (idx != -1) {
            mTransporterList.remove(idx);
        }
    }

    //==============================================================
    //
    // Factory
    //
    //==============================================================

    public static LGTransporter createTransporter(View view, LGTransporterCallback callback, int duration,
            Interpolator ip, int delay) {
        LGTransporter ret = new LGTransporter();
        ret.initTransporter(view, callback, duration, ip, delay);

        return ret;
    }

    //==============================================================
    //
    // Add Action
    //
    //==============================================================

    private static final int MAX_ACTION = 2;

    /**
     * Precomputes the change so render needs one multiply and add per axis; calls beyond
     * MAX_ACTION are ignored but still return this.
     */
    public LGTransporter addAction(float x1, float y1, float x2, float y2) {
        if (mPosition < MAX_ACTION) {
            mMotions[mPosition][INDEX_X1] = x1;
            mMotions[mPosition][INDEX_Y1] = y1;
            mMotions[mPosition][INDEX_X2] = x2;
            mMotions[mPosition][INDEX_Y2] = y2;
            mMotions[mPosition][INDEX_CHANGE_X] = x2 - x1;
            mMotions[mPosition][INDEX_CHANGE_Y] = y2 - y1;
            mMotions[mPosition][INDEX_LAST_X] = 0f;
            mMotions[mPosition][INDEX_LAST_Y] = 0f;
            mPosition++;
        }

        return this;
    }

    //==============================================================
    //
    // Callback Interface
    //
    //==============================================================

    public static interface LGTransporterCallback {
        /**
         * onTransportStart fires on the first rendered pass, after any delay; onTransportFinish
         * follows the last onTransportChange of the final pass.
         */
        public void onTransportStart(View view);
        public void onTransportChange(View view, float curx, float cury, float lastx, float lasty);
        public void onTransportFinish(View view);
    }

    //==============================================================
    //
    // Support Interface
    //
    //==============================================================

    public static interface LGTransportTarget {
        public void registTransport(int duration, int fromX, int fromY, int toX, int toY);
        public void stopTransport();
    }

}
