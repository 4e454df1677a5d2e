/*
 * Shows the launcher's workspace pages as a 3x3 grid of up to nine thumbnails, one
 * LGMiniCanvasInner per slot. After inflation it works out each slot's position and hit areas from
 * the display size and binds each item to its child views. Touches then open a page, add one
 * through the plus slot, delete an empty page, pick the default page, reorder pages by long press
 * and drag, or close the grid by spreading two fingers. Slot order lives in the static
 * m_PinchThumbnailList, so each item's m_Index must match its position there. m_PinchState,
 * stepped by mAnimRunnable, tracks the grow and shrink animation, and PinchThumbnailViewMSGHandler
 * slides moved thumbnails in three ticks; setWorkspace must run before touches do anything.
 */
package com.lge.simplehome.minicanvas;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.FloatMath;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.Transformation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lge.simplehome.CellLayout;
import com.lge.simplehome.DragSource;
import com.lge.simplehome.Launcher;
import com.lge.simplehome.LauncherCB;
import com.lge.simplehome.LauncherModel;
import com.lge.simplehome.R;
import com.lge.simplehome.Workspace;

import java.util.LinkedList;

/**
 * This class describes the view of mini canvas.
 */
public class LGMiniCanvas extends FrameLayout implements GestureDetector.OnGestureListener, View.OnTouchListener,
        LauncherCB {

    /* local mini canvas view, item constants */
    private static final int MAX_ITEM_COUNT = 9;
    /**
     * Each thumbnail is 26% of the usable width and height; on a 480 px wide screen an item is
     * (int) 124.8 = 124 px wide.
     */
    private static final float MINICANVAS_SCALE_FACTOR = 0.26f;
    /* local mini canvas pinchProgress constants */
    private static final int PINCHTHUMBNAIL_TRANSLATION_TICK = 3;
    /* local mini canvas transition animation step */
    private static final float TRANSIT_ANIM_ITERATION = 0.12f;
    /* scale of a long pressed thumbnail */
    private static final float SELECT_SCALE_FACTOR = 1.2f;
    /* local mini canvas state subjects */
    private static final int STATE_ENLARGED = 0;
    /**
     * m_PinchState takes one of these four values; long press, adding a page and pinch-out act
     * only in STATE_SHRINKED, when the grid is fully shown, and isMoving treats the two -ING
     * states as animating.
     */
    private static final int STATE_SHRINKED = 1;
    private static final int STATE_ENLARGING = 2;
    private static final int STATE_SHRINKING = 3;
    /* local mini canvas state resource id */
    private static final Integer[] RESOURCE_ID_MINICANVAS_ITEM = { R.id.lg_minicanvas_item0, R.id.lg_minicanvas_item1,
            R.id.lg_minicanvas_item2, R.id.lg_minicanvas_item3, R.id.lg_minicanvas_item4, R.id.lg_minicanvas_item5,
            R.id.lg_minicanvas_item6, R.id.lg_minicanvas_item7, R.id.lg_minicanvas_item8 };
    /* delay before rearranging thumbnails */
    private static final int REARRANGE_THRESHOLD = 100;
    /* directions */
    private static final int DIRECTION_LEFT = 0;
    /**
     * Returned by determineTranslateDirection, and decides whether rearrangePinchThumbnail inserts
     * the dragged item before or after its target.
     */
    private static final int DIRECTION_RIGHT = 1;

    /* message */
    private static final int MSG_TRANSLATE_PINCHTHUMBNAIL = 0;
    /**
     * A shift message carries the source and destination page in arg1 and arg2 and is sent by
     * shiftThumbnail after a REARRANGE_THRESHOLD delay.
     */
    private static final int MSG_SHIFT_PINCHTHUMBNAIL = 1;
    /**
     * These two slide the same way as MSG_TRANSLATE_PINCHTHUMBNAIL but end on mLeftMatrixs or
     * mRightMatrixs instead of the per-slot saved matrices.
     */
    private static final int MSG_TRANSLATE_PINCHTHUMBNAIL_LEFT = 100;
    private static final int MSG_TRANSLATE_PINCHTHUMBNAIL_RIGHT = 101;

    /* Animation */
    private static final int BLINK_ANIMATION_DURATION = 2000;

    /* debug tag */
    private static final String TAG = "LGMiniCanvas";
    /* acquire orientation */
    private static final int ROTATION_PORTRAIT = 0;
    /**
     * mRotation is set once, in initMiniCanvas; portrait closes through mWorkspace.hideAll and
     * landscape through mLauncher.hideDock.
     */
    private static final int ROTATION_LANDSCAPE = 1;

    /**
     * Each constant carries a fixed sequence number, returned by getSeq: LEFT 0, CENTER 1, RIGHT
     * 2.
     */
    public enum Derection {
        LEFT(0),
        CENTER(1),
        RIGHT(2);
        private int seq;

        Derection(int idx) {
            this.seq = idx;
        }

        public int getSeq() {
            return seq;
        }
    };

    /* Class for storing information related to PinchThumbnailPageItem */
    public class LGMiniCanvasInner {
        /**
         * Binds an item to the inflated container for slot idxPinchThumbnail, so it can only run
         * after inflation and with an index from 0 to 8. The item starts empty, with all layers
         * transparent, until pinchPinchThumbnail raises their alpha.
         */
        private void initializePinchThumbnail(int idxPinchThumbnail) {
            m_Index = idxPinchThumbnail;
            m_PreIndex = m_Index;
            m_IsDragState = false;
            m_IsUpdateState = false;
            m_CenterPoint = new Point();
            m_TranslateDistance = new PointF();
            mPageLongPressed = false;
            mContainer = (LGMiniCanvasItem) findViewById(RESOURCE_ID_MINICANVAS_ITEM[idxPinchThumbnail]);
            m_ImgViewBackground = (ImageView) mContainer.findViewById(R.id.lg_minicanvas_item_background);
            m_ImgViewContent = (ImageView) mContainer.findViewById(R.id.lg_minicanvas_item_content);
            m_ImgViewIndex = (ImageView) mContainer.findViewById(R.id.lg_minicanvas_item_index);
            m_ImgViewDelete = (ImageView) mContainer.findViewById(R.id.lg_minicanvas_item_delete);
            /* Initializes state of Mini Canvas item. */
            setState(STATE_EMPTY);
            m_ImgViewContent.setImageBitmap(null);
            m_ImgViewIndex.setVisibility(View.GONE);
            // Alpha 0 hides the layers without changing visibility; pinchPinchThumbnail sets
            // background and index back to 255 once the grid is shown.
            m_ImgViewBackground.setAlpha(0);
            m_ImgViewContent.setAlpha(0);
            m_ImgViewIndex.setAlpha(0);
            m_ImgViewDelete.setVisibility(View.GONE);
        }

        /**
         * Turns this slot into a live page after Workspace.addScreen has created the screen at
         * index. It shows the index badge and delete icon, gives the next slot the plus look,
         * empties the new CellLayout and replays the entering animation.
         */
        private void addPinchThumbnail(int index) {
            m_Index = index;
            setState(STATE_NORMAL);
            m_ImgViewContent.setImageBitmap(null);
            m_ImgViewIndex.setImageBitmap(mIndexBitmap[m_Index]);
            m_ImgViewIndex.setVisibility(View.VISIBLE);
            m_ImgViewDelete.setImageDrawable(mDeleteDrawable);
            m_ImgViewDelete.setVisibility(View.VISIBLE);
            // Slot 8 has no following slot, so with nine pages there is no plus slot.
            if (m_Index + 1 != MAX_ITEM_COUNT)
                m_PinchThumbnailList.get(m_Index + 1).setState(STATE_PLUS);

            // Relies on the workspace already having a child at m_Index; onTouch calls addScreen
            // before it calls this method.
            CellLayout cell = (CellLayout) mWorkspace.getChildAt(m_Index);
            cell.removeAllViews();
            cell.setLayoutChanged(true);
            updateCenterPoint();

            // Replays the shrink animation so every thumbnail, the new one included, is placed
            // again from progress 0.
            enterPinchThumbnails();
        }

        /**
         * Called after the outer deletePinchThumbnail has moved this item to the last live
         * position in the list, while the workspace still counts the page being removed. The item
         * therefore takes that last slot and snaps to its saved matrices, which updateMatrices
         * must have filled.
         */
        private void deletePinchThumbnail() {
            m_Index = mWorkspace.getChildCount() - 1;
            setState(STATE_EMPTY);
            setMatrixToBackgound(mScaledCanvasMatrix[mWorkspace.getChildCount() - 1]);
            setMatrixToContent(mNonScaledCanvasMatrix[mWorkspace.getChildCount() - 1]);
            setMatrixToDelete(mDeleteMatrix[mWorkspace.getChildCount() - 1]);
        }

        /**
         * Slot this item occupies now. It indexes mMiniCanvasPosition, mMiniCanvasRect,
         * mIndexBitmap and the saved matrices, and remove(m_Index) on the list relies on it
         * matching the item's list position.
         */
        private int m_Index;
        /**
         * Slot the item had before a move; set from m_Index by long press, by deletion and by
         * updateAllThumbnail.
         */
        private int m_PreIndex;
        /**
         * True from long press until release. While set, updateCenterPoint follows
         * m_CenterPointDrag and the index badge is padded to sit on the enlarged frame.
         */
        private boolean m_IsDragState;
        /**
         * Set when a rearrange or delete gives the item a new slot; updatePinchThumbnail and
         * updateAdd clear it.
         */
        public boolean m_IsUpdateState;
        private Point m_CenterPoint;
        /**
         * Per-tick step of a slide: one third of the distance to the new slot, applied once for
         * each handler message.
         */
        private PointF m_TranslateDistance;
        public LGMiniCanvasItem mContainer;
        private ImageView m_ImgViewBackground;
        private ImageView m_ImgViewContent;
        private ImageView m_ImgViewIndex;
        private ImageView m_ImgViewDelete;
        /**
         * Counts the slide ticks already handled, from 0 to PINCHTHUMBNAIL_TRANSLATION_TICK - 1;
         * it is reset to 0 when the slide starts and after the last tick.
         */
        private int m_TranslateTicks;
        public Bitmap m_ThumbnailBitmap;
        public Bitmap previewBitmap;

        /**
         * Returns LEFT when this item sits before the target in slot order and RIGHT otherwise,
         * equal slots included.
         */
        private int determineTranslateDirection(LGMiniCanvasInner pinchThumbnail) {
            return ((m_Index < pinchThumbnail.m_Index) ? DIRECTION_LEFT : DIRECTION_RIGHT);
        }

        /**
         * Places the background, content and delete layers at the top-left of slot m_Index. The
         * content term multiplies the width and height by 0, so the content starts at the same
         * point as the background. The delete icon is pinned to the top-right corner: x = left +
         * item width - icon width.
         */
        private void pinchPinchThumbnail() {
            Transformation transPinchThumbnail = new Transformation();
            Matrix transMatrix = transPinchThumbnail.getMatrix();

            transMatrix.setTranslate(mMiniCanvasPosition[m_Index].x + (mMiniCanvasItemWidth * 0.0f) / 2,
                    mMiniCanvasPosition[m_Index].y + (mMiniCanvasItemHeight * 0.0f) / 2);
            setMatrixToContent(transMatrix);

            transMatrix.setTranslate(mMiniCanvasPosition[m_Index].x, mMiniCanvasPosition[m_Index].y);
            setMatrixToBackgound(transMatrix);

            transMatrix.setTranslate(mMiniCanvasPosition[m_Index].x + mMiniCanvasItemWidth
                    - mDeleteDrawable.getIntrinsicWidth(), mMiniCanvasPosition[m_Index].y);
            setMatrixToDelete(transMatrix);

            // Makes background and index visible again after initializePinchThumbnail set them
            // transparent; content alpha is handled by updateBackgroundImage, which pinchProcess
            // calls next.
            m_ImgViewBackground.setAlpha(255);
            m_ImgViewIndex.setAlpha(255);

        }

        /**
         * The index badge takes the background's matrix so the two always move together. While
         * dragging, the badge is padded by the container's mDragMargin, and the padding is removed
         * again once m_IsDragState is cleared.
         */
        private void setMatrixToBackgound(final Matrix matrixSet) {
            m_ImgViewBackground.setImageMatrix(matrixSet);
            m_ImgViewIndex.setImageMatrix(matrixSet);
            if (m_IsDragState) {
                m_ImgViewIndex.setPadding(mContainer.mDragMargin, mContainer.mDragMargin, 0, 0);
            } else {
                m_ImgViewIndex.setPadding(0, 0, 0, 0);
            }
        }

        private void setMatrixToContent(final Matrix matrixSet) {
            m_ImgViewContent.setImageMatrix(matrixSet);
        }

        private void setMatrixToDelete(final Matrix matrixSet) {
            m_ImgViewDelete.setImageMatrix(matrixSet);
        }

        /**
         * Reads the current image matrices, adds the offset with postTranslate and sets them back,
         * so calls add up. The handler calls it three times with a third of the distance each
         * time, which brings the item to its new slot.
         */
        private void translatePinchThumbnail(float fTranslateDistanceX, float fTranslateDistanceY) {
            Matrix translateMatrix = m_ImgViewBackground.getImageMatrix();
            Matrix translateMatrix2 = m_ImgViewContent.getImageMatrix();
            Matrix translateMatrix3 = m_ImgViewDelete.getImageMatrix();

            m_TranslateDistance.set(fTranslateDistanceX, fTranslateDistanceY);
            translateMatrix.postTranslate(m_TranslateDistance.x, m_TranslateDistance.y);
            translateMatrix2.postTranslate(m_TranslateDistance.x, m_TranslateDistance.y);
            translateMatrix3.postTranslate(m_TranslateDistance.x, m_TranslateDistance.y);
            setMatrixToBackgound(translateMatrix);
            setMatrixToContent(translateMatrix2);
            setMatrixToDelete(translateMatrix3);
        }

        /**
         * Takes the center from the slot rectangle at rest, or from the drag point while dragging;
         * Rect.centerX is (left + right) / 2, so the rect (44,100)-(167,299) gives (105,199).
         */
        public void updateCenterPoint() {
            m_CenterPoint.set((int) (m_IsDragState ? m_CenterPointDrag.x : mMiniCanvasRect[m_Index].centerX()),
                    (int) (m_IsDragState ? m_CenterPointDrag.y : mMiniCanvasRect[m_Index].centerY()));
        }

        /**
         * Chooses the look from slot versus page count: below the count a slot is normal, or dim
         * if a drop is pending and that page has no space. The slot equal to the count is plus and
         * any later slot is empty. With three pages, slots 0-2 are live, slot 3 is plus and slots
         * 4-8 are empty. It then loads the page bitmap and shows the delete icon only on pages
         * with no child views.
         */
        public void updatePinchThumbnail() {
            final int cellcount = mWorkspace.getChildCount();
            if (m_Index < cellcount) {
                // While a drop is pending, mHasSpace must be non-null and hold an entry for every
                // live page, since it is read by m_Index.
                if (mDragInfo != null) {
                    if (mHasSpace[m_Index]) {
                        setState(STATE_NORMAL);
                    } else {
                        setState(STATE_DIM);
                    }
                } else {
                    setState(STATE_NORMAL);
                }
            } else if (m_Index == cellcount) {
                setState(STATE_PLUS);
            } else {
                setState(STATE_EMPTY);
            }

            if (m_Index < mWorkspace.getChildCount()) {
                CellLayout viewWorkspace = (CellLayout) mWorkspace.getChildAt(m_Index);
                m_ImgViewContent.setImageBitmap(viewWorkspace.getThumb());
                m_ImgViewIndex.setImageBitmap(mIndexBitmap[m_Index]);
                m_ImgViewIndex.setVisibility(View.VISIBLE);
                // The delete icon is offered only for pages that hold no items.
                if (viewWorkspace.getChildCount() == 0) {
                    m_ImgViewDelete.setImageDrawable(mDeleteDrawable);
                    m_ImgViewDelete.setVisibility(View.VISIBLE);
                } else {
                    m_ImgViewDelete.setVisibility(View.GONE);
                }
            } else if (m_Index == mWorkspace.getChildCount()) {
                Log.i(TAG, "Index is equal to child count");
            } else {
                // Sets the field and redraws directly, with the same effect as
                // setState(STATE_EMPTY).
                m_ThumbnailState = LGMiniCanvasInner.STATE_EMPTY;
                updateBackgroundImage();
                m_ImgViewIndex.setImageBitmap(mIndexBitmap[m_Index]);
                m_ImgViewIndex.setVisibility(View.GONE);
                m_ImgViewDelete.setVisibility(View.GONE);
            }

            m_IsUpdateState = false;

            // Applied last so it replaces the normal state chosen above, but only outside a drop,
            // where normal or dim must stay visible.
            if ((m_Index == mWorkspace.getDefaultScreen()) && (null == mDragInfo)) {
                setState(STATE_DEFAULT);
            }

            m_ImgViewBackground.invalidate();
        }

        /**
         * Maps m_ThumbnailState to one of the seven background bitmaps and sets the matching
         * content alpha and layer visibility. Empty and plus clear the content and hide index and
         * delete.
         */
        public void updateBackgroundImage() {
            switch (m_ThumbnailState) {
            case STATE_EMPTY:
                setThumbnailBackground(STATE_EMPTY);
                m_ImgViewContent.setImageBitmap(null);
                m_ImgViewIndex.setVisibility(View.GONE);
                m_ImgViewDelete.setVisibility(View.GONE);
                break;
            case STATE_NORMAL:
                setThumbnailBackground(STATE_NORMAL);
                m_ImgViewContent.setAlpha(255);
                // The null check lets this state be applied before setWorkspace has run. With a
                // single page the delete icon stays hidden, so the last page cannot be removed.
                if (null != mWorkspace) {
                    if (mWorkspace.getChildCount() == 1) {
                        m_ImgViewDelete.setVisibility(View.GONE);
                    }
                }
                break;
            case STATE_DEFAULT:
                setThumbnailBackground(STATE_DEFAULT);
                m_ImgViewContent.setAlpha(255);
                if (null != mWorkspace) {
                    if (mWorkspace.getChildCount() == 1) {
                        m_ImgViewDelete.setVisibility(View.GONE);
                    }
                }
                break;
            case STATE_PLUS:
                setThumbnailBackground(STATE_PLUS);
                m_ImgViewContent.setImageBitmap(null);
                m_ImgViewIndex.setVisibility(View.GONE);
                m_ImgViewDelete.setVisibility(View.GONE);
                break;
            case STATE_SELECT:
                setThumbnailBackground(STATE_SELECT);
                m_ImgViewContent.setAlpha(255);
                break;
            case STATE_DEFAULTNSELECT:
                setThumbnailBackground(STATE_DEFAULTNSELECT);
                m_ImgViewContent.setAlpha(255);
                break;
            case STATE_DIM:
                setThumbnailBackground(STATE_DIM);
                // Alpha 100 of 255 (about 39%) greys out pages that cannot take the dragged item;
                // pinchPinchThumbnail restores the index to 255 on the next pass.
                m_ImgViewContent.setAlpha(100);
                m_ImgViewIndex.setAlpha(100);
                break;
            default:
                Log.e(TAG, "No Matching Background Image");
                break;
            }
        }

        /**
         * Gives this slot the plus look and also sets the content view to GONE, which
         * setState(STATE_PLUS) alone does not do, then raises the background above the other
         * layers in its container.
         */
        public void updateAdd() {
            setState(LGMiniCanvasInner.STATE_PLUS);
            m_ImgViewContent.setImageBitmap(null);
            m_ImgViewContent.setVisibility(View.GONE);
            m_ImgViewIndex.setVisibility(View.GONE);
            m_ImgViewDelete.setVisibility(View.GONE);
            m_IsUpdateState = false;
            m_ImgViewBackground.invalidate();
            m_ImgViewBackground.bringToFront();
        }

        /**
         * Changes only the state and background; matrices, index and m_Index are left as they are.
         */
        public void clearPinchThumbnail() {
            setState(STATE_EMPTY);
        }

        /**
         * Runs on each MOVE during a long-press drag with the raw finger delta. It limits the step
         * so the enlarged thumbnail stays within the left, right and top display edges, moves the
         * layers, then hit-tests the finger against the gap-free areas. Hovering another live page
         * rearranges the list at once. Hovering the plus or an empty slot moves the item to the
         * last live slot.
         */
        private void dragPinchThumbnail(float fDeltaX, float fDeltaY) {
            if (mResource == null)
                return;

            Display displayScreen = mLauncher.getWindowManager().getDefaultDisplay();
            float fDeltaDragX = fDeltaX, fDeltaDragY = fDeltaY;
            // Half extents of the 1.2x frame; a 124 x 200 item gives (int) 148.8 = 148 >> 1 = 74
            // horizontally and 240 >> 1 = 120 vertically around m_CenterPoint.
            Rect rectThumbnail = new Rect(m_CenterPoint.x - ((int) (mMiniCanvasItemWidth * SELECT_SCALE_FACTOR) >> 1), m_CenterPoint.y
                    - ((int) (mMiniCanvasItemHeight * SELECT_SCALE_FACTOR) >> 1), m_CenterPoint.x
                    + ((int) (mMiniCanvasItemWidth * SELECT_SCALE_FACTOR) >> 1), m_CenterPoint.y
                    + ((int) (mMiniCanvasItemHeight * SELECT_SCALE_FACTOR) >> 1));
            // When the enlarged frame would cross an edge, fDeltaDragX or fDeltaDragY replaces the
            // raw delta with a value derived from that edge.
            if (rectThumbnail.left + fDeltaX < 0) {
                fDeltaDragX = -(rectThumbnail.left - fDeltaX);
            } else if (displayScreen.getWidth() < (rectThumbnail.right + fDeltaX)) {
                fDeltaDragX = (displayScreen.getWidth() - (rectThumbnail.right - fDeltaX));
            }

            if ((rectThumbnail.top + fDeltaY < 0)) {
                fDeltaDragY = -(rectThumbnail.top - fDeltaY);
            } else {
                // A step that stays below the top edge clears any color filter on the background.
                m_ImgViewBackground.setColorFilter(null);
            }

            // onTouch has already added the raw delta to m_CenterPointDrag; this swaps it for the
            // applied one. A raw step of 10 cut to 4 gives +10 - 10 + 4 = +4, so the stored center
            // tracks where the layers actually are.
            m_CenterPointDrag.set(m_CenterPointDrag.x - fDeltaX + fDeltaDragX, m_CenterPointDrag.y - fDeltaY + fDeltaDragY);
            updateCenterPoint();

            translatePinchThumbnail(fDeltaDragX, fDeltaDragY);

            // m_TouchPoints[0] is still the previous event's point here, because onTouch updates
            // it only after this call returns.
            int idxHitPinchThumbnail = getHitPinchThumbnailIndexNoSpace((int) m_TouchPoints[0].x, (int) m_TouchPoints[0].y);
            if ((idxHitPinchThumbnail != -1) && (m_Index != idxHitPinchThumbnail)) {
                // mIdxMove records the last slot hovered; on release onTouch compares it with the
                // starting slot to decide whether pages are shifted.
                mIdxMove = idxHitPinchThumbnail;

                if (REARRANGE_THRESHOLD < SystemClock.uptimeMillis()) {
                    if (REARRANGE_THRESHOLD < SystemClock.uptimeMillis()) {
                        rearrangePinchThumbnail(mIdxMove);
                    }
                }
            } else {

                // Searches all nine areas; a result at or past the page count means the finger is
                // over the plus or an empty slot, which is treated as the last live slot.
                idxHitPinchThumbnail = getHitPinchThumbnailIndexAddNoSpace((int) m_TouchPoints[0].x, (int) m_TouchPoints[0].y);
                if (idxHitPinchThumbnail >= mWorkspace.getChildCount()) {
                    mIdxMove = (mWorkspace.getChildCount() - 1);
                    rearrangePinchThumbnail(mWorkspace.getChildCount() - 1);
                }
            }
        }

        /**
         * Moves this item next to the target in the list, then walks the live slots. Any item
         * whose m_Index no longer matches its list position gets its new slot and badge, and a
         * three-tick slide is queued. The dragged item only takes the new index, since the finger
         * positions it. With pages A,B,C,D, dragging B to D is LEFT (1 < 3): removing B gives
         * A,C,D, D is at 2, and B goes in at 3. C slides 2 to 1, D 3 to 2, and B becomes 3.
         */
        private void rearrangePinchThumbnail(int idxPageItem) {
            LGMiniCanvasInner pageItemTarget = m_PinchThumbnailList.get(idxPageItem);
            int defalutIdx = mWorkspace.getDefaultScreen();
            int iTranslateDirection = determineTranslateDirection(pageItemTarget);
            // Nothing to do if the target slot holds no item or is the item itself.
            if ((m_PinchThumbnailList.get(idxPageItem) == null) || (m_Index == pageItemTarget.m_Index)) {
                return;
            } else {
                // remove(int) takes the list position, so this relies on m_Index still matching
                // it.
                m_PinchThumbnailList.remove(m_Index);
                int iIndexHitPage = m_PinchThumbnailList.indexOf(pageItemTarget);
                if (iTranslateDirection == DIRECTION_RIGHT) {
                    m_PinchThumbnailList.add(iIndexHitPage, this);
                } else if (iTranslateDirection == DIRECTION_LEFT) {
                    m_PinchThumbnailList.add(iIndexHitPage + 1, this);
                }

                for (int idxPinchThumbnail = 0; idxPinchThumbnail < mWorkspace.getChildCount(); idxPinchThumbnail++) {

                    LGMiniCanvasInner pinchThumbnail = m_PinchThumbnailList.get(idxPinchThumbnail);
                    if (pinchThumbnail.m_Index == idxPinchThumbnail) {
                        continue;
                    } else {

                        // The dragged item is recognised by its old slot in m_TouchDownIndex and
                        // is left to follow the finger.
                        if (pinchThumbnail.m_Index != (m_TouchDownIndex)) {
                            pinchThumbnail.m_ImgViewIndex.setImageBitmap(mIndexBitmap[idxPinchThumbnail]);
                            pinchThumbnail.m_TranslateTicks = 0;
                            // Points hold ints, so the step is truncated: a 134 px gap gives 44
                            // per tick, 132 in all. The last tick snaps to the saved matrix and
                            // absorbs the 2 px remainder.
                            pinchThumbnail.m_TranslateDistance.set(
                                    (mMiniCanvasPosition[idxPinchThumbnail].x - mMiniCanvasPosition[pinchThumbnail.m_Index].x)
                                            / PINCHTHUMBNAIL_TRANSLATION_TICK,
                                    (mMiniCanvasPosition[idxPinchThumbnail].y - mMiniCanvasPosition[pinchThumbnail.m_Index].y)
                                            / PINCHTHUMBNAIL_TRANSLATION_TICK);
                            pinchThumbnail.m_Index = idxPinchThumbnail;
                            pinchThumbnail.m_IsUpdateState = true;
                            Message msgTranslatePinchThumbnail = m_PinchThumbnailViewMSGHandler.obtainMessage(
                                    MSG_TRANSLATE_PINCHTHUMBNAIL, pinchThumbnail);
                            // Placed at the front of the queue so the slide starts ahead of any
                            // pending messages.
                            m_PinchThumbnailViewMSGHandler.sendMessageAtFrontOfQueue(msgTranslatePinchThumbnail);
                            pinchThumbnail.updateCenterPoint();
                        } else {
                            pinchThumbnail.m_Index = idxPinchThumbnail;
                            pinchThumbnail.m_IsUpdateState = true;

                            pinchThumbnail.m_ImgViewIndex.setImageBitmap(mIndexBitmap[idxPinchThumbnail]);

                            pinchThumbnail.updateCenterPoint();
                            // mEnterIndex follows the dragged page's new slot, so closing the grid
                            // opens that page.
                            mEnterIndex = pinchThumbnail.m_Index;
                        }
                    }
                }

                LGMiniCanvasInner pinch = m_PinchThumbnailList.get(defalutIdx);
                Matrix transMatrix = pinch.m_ImgViewBackground.getImageMatrix();
                Matrix transMatrix2 = pinch.m_ImgViewContent.getImageMatrix();
                Matrix transMatrix3 = pinch.m_ImgViewDelete.getImageMatrix();

                transMatrix.postScale(1.0f, 1.0f, pinch.m_CenterPoint.x, pinch.m_CenterPoint.y);
                transMatrix2.postScale(1.0f, 1.0f, pinch.m_CenterPoint.x, pinch.m_CenterPoint.y);
                transMatrix3.postScale(1.0f, 1.0f, pinch.m_CenterPoint.x, pinch.m_CenterPoint.y);

                pinch.setMatrixToBackgound(transMatrix);
                pinch.setMatrixToContent(transMatrix2);
                pinch.setMatrixToDelete(transMatrix3);

                // Later MOVE and UP events read the dragged item at m_TouchDownIndex, so it is
                // moved to the item's new list position.
                m_TouchDownIndex = m_PinchThumbnailList.indexOf(this);
                mLayoutChanged = true;
            }
        }

        /**
         * Starts as empty; the STATE_* values below also index mBGBitmap, whose length is
         * STATE_MAX.
         */
        private int m_ThumbnailState = STATE_EMPTY;

        /**
         * Stored when setState gets a value outside 0 to 6; no background is drawn for it.
         */
        public static final int STATE_ERROR = -1;
        public static final int STATE_EMPTY = 0;
        public static final int STATE_NORMAL = 1;
        public static final int STATE_DEFAULT = 2;
        public static final int STATE_PLUS = 3;
        public static final int STATE_SELECT = 4;
        public static final int STATE_DEFAULTNSELECT = 5;
        public static final int STATE_DIM = 6;
        public static final int STATE_MAX = 7;

        /* set state of pinch thumbnails */
        public void setState(int state) {
            // Accepts 0 (EMPTY) to 6 (DIM) and redraws at once; any other value is logged and
            // recorded as STATE_ERROR.
            if (state > STATE_ERROR && state < STATE_MAX) {
                m_ThumbnailState = state;
                updateBackgroundImage();
            } else {
                m_ThumbnailState = STATE_ERROR;
                Log.e(TAG, "LGMiniCanvasInner State Error value is " + state);
            }
        }

        public int getState() {
            return m_ThumbnailState;
        }

        /**
         * Picks the bitmap decoded in initMiniCanvas for the same constant, so mBGBitmap must
         * already be loaded.
         */
        private void setThumbnailBackground(int background) {
            if (background >= STATE_EMPTY && background < STATE_MAX) {
                m_ImgViewBackground.setImageBitmap(mBGBitmap[background]);
            } else {
                Log.e(TAG, "ThumbnailBackground Select Error " + background);
            }
        }

        /**
         * Changes only the displayed badge bitmap; m_Index is not touched.
         */
        public void setIndex(int index) {
            m_ImgViewIndex.setImageBitmap(mIndexBitmap[index]);
        }

        /**
         * Same as updateCenterPoint but takes the resting center from mDefaultScreenRects.
         */
        private void updateDefaultCenterPoint() {
            m_CenterPoint.set((int) (m_IsDragState ? m_CenterPointDrag.x : mDefaultScreenRects.centerX()),
                    (int) (m_IsDragState ? m_CenterPointDrag.y : mDefaultScreenRects.centerY()));
        }

        /**
         * Index into mLeftScreenRects and mRightScreenRects and into mRightMatrixs, separate from
         * the grid slot m_Index.
         */
        private int logicalIndex;

        /**
         * Resting center from mLeftScreenRects at logicalIndex unless dragging.
         */
        private void updateLeftCenterPoint() {
            m_CenterPoint.set((int) (m_IsDragState ? m_CenterPointDrag.x : mLeftScreenRects[logicalIndex].centerX()),
                    (int) (m_IsDragState ? m_CenterPointDrag.y : mLeftScreenRects[logicalIndex].centerY()));
        }

        /**
         * Resting center from mRightScreenRects at logicalIndex unless dragging.
         */
        private void updateRightCenterPoint() {
            m_CenterPoint.set((int) (m_IsDragState ? m_CenterPointDrag.x : mRightScreenRects[logicalIndex].centerX()),
                    (int) (m_IsDragState ? m_CenterPointDrag.y : mRightScreenRects[logicalIndex].centerY()));
        }
    }

    /**
     * Exact item bounds per slot, with right and bottom on the last pixel; initializeRects
     * replaces this array.
     */
    private Rect[] mMiniCanvasRect = new Rect[MAX_ITEM_COUNT];
    /**
     * Hit cells with borders halfway between neighbouring items, extended to the view edges, so
     * every point maps to a slot.
     */
    private Rect[] mMiniCanvasArea = new Rect[MAX_ITEM_COUNT];
    /**
     * Delete-icon hit boxes, built per slot on first use by getHitPinchThumbnailDelete.
     */
    private Rect[] mMiniCanvasDeleteRect = new Rect[MAX_ITEM_COUNT];
    /**
     * Layout sizes are static, so every instance shares the values from the last initializeViews.
     */
    private static int mMiniCanvasWidth;
    private static int mMiniCanvasHeight;
    private static int mMiniCanvasItemWidth;
    private static int mMiniCanvasItemHeight;
    private static int mMiniCanvasHorizontalMargin;
    private static int mMiniCanvasVerticalMargin;
    private static int mHorizontalSmallSpace;
    private static int mVerticalSpace;
    /**
     * Static and shared by every instance; its order is slot order and initializeViews clears and
     * refills it with nine items.
     */
    private static LinkedList<LGMiniCanvasInner> m_PinchThumbnailList = new LinkedList<LGMiniCanvasInner>();
    /**
     * Created with the view, so its messages are handled on the thread that built it.
     */
    private final PinchThumbnailViewMSGHandler m_PinchThumbnailViewMSGHandler = new PinchThumbnailViewMSGHandler();
    private Workspace mWorkspace = null;
    private Launcher mLauncher = null;
    private FrameLayout mButtonBackground = null;
    /**
     * Top-left corner of each of the nine slots, filled by initializeViews.
     */
    private Point[] mMiniCanvasPosition = new Point[MAX_ITEM_COUNT];
    /**
     * Static so isMoving can read it without an instance.
     */
    private static int m_PinchState;
    private static float m_PinchProgress;
    /**
     * Live page under the last DOWN, or -1; during a drag it follows the dragged item's list
     * position.
     */
    private static int m_TouchDownIndex;
    /**
     * Slot under the last DOWN counting all nine, including plus and empty ones; UP must hit the
     * same slot.
     */
    private static int m_DownAddIndex = -1;
    private static int mUpChildIndex = -1;
    private static int mEnterIndex;
    /**
     * Center of the dragged thumbnail, set from its m_CenterPoint on long press and reset to (0,0)
     * on release.
     */
    private PointF m_CenterPointDrag;
    /**
     * Index 0 holds the first finger's last recorded point, index 1 the second finger during a
     * pinch.
     */
    private PointF[] m_TouchPoints;
    private boolean mPageLongPressed = false;
    /**
     * Slot where the current long press began; compared with mIdxMove on release.
     */
    private int mInitialIndexLongPressed = -1;

    private boolean mIsEnteringState = false;

    /**
     * True while the user is picking a new default page; the next tap on a live page sets it.
     */
    public boolean mDefaultFlag = false;
    private TextView mTitleText = null;
    private Button mDefaultBtn = null;
    private ColorStateList mBtnTextColor = null;
    private Drawable mBtnDrawable = null;
    private AlertDialog mAlertDlg = null;
    private DragSource mDragSource = null;
    /**
     * Drop context from showMiniCanvas; null means the grid is only being browsed, otherwise the
     * page tapped receives the dragged item.
     */
    private Object mDragInfo = null;
    private CellLayout.CellInfo mCellInfo = null;
    private boolean[] mHasSpace = null;
    /**
     * When true, closing the grid does not perform the pending drop.
     */
    private boolean mCancel = false;
    /**
     * Last slot hovered during a drag, or -1 when none.
     */
    private int mIdxMove = -1;
    private Bitmap[] mBGBitmap = null;
    private Bitmap[] mIndexBitmap = null;
    private Drawable mDeleteDrawable = null;

    /**
     * ROTATION_PORTRAIT or ROTATION_LANDSCAPE, decided in initMiniCanvas.
     */
    private int mRotation = 0;

    public LinkedList<LGMiniCanvasInner> mDefalutScreenList = new LinkedList<LGMiniCanvasInner>();
    public LinkedList<LGMiniCanvasInner> mLeftScreenList = new LinkedList<LGMiniCanvasInner>();
    public LinkedList<LGMiniCanvasInner> mRightScreenList = new LinkedList<LGMiniCanvasInner>();
    /**
     * Slide end matrices used by the LEFT and RIGHT messages.
     */
    private Matrix[] mLeftMatrixs = new Matrix[3];
    private Matrix[] mRightMatrixs = new Matrix[3];
    private Rect mDefaultScreenRects;
    private Rect[] mLeftScreenRects;
    private Rect[] mRightScreenRects;

    /**
     * Static current-page index that swapDb keeps on the same page when two pages are swapped.
     */
    private static int idxCurrentIndex;
    /**
     * Pages swapped by swapDb.
     */
    private int mSwapFrom;
    private int mSwapTo;

    /**
     * Resting matrices per slot, captured by updateMatrices when the grid is fully shown; moves,
     * slides and deletes snap back to them.
     */
    private Matrix[] mScaledCanvasMatrix = new Matrix[MAX_ITEM_COUNT];
    private Matrix[] mNonScaledCanvasMatrix = new Matrix[MAX_ITEM_COUNT];
    private Matrix[] mDeleteMatrix = new Matrix[MAX_ITEM_COUNT];

    private final GestureDetector m_GestureDetector;
    /**
     * Finger distance at the second pointer's DOWN, compared with the current distance to detect
     * pinch-out.
     */
    private float mPinchDist = -1;
    /**
     * Last live slot found under the two fingers' midpoint; stays -1 until one is found.
     */
    private int mPinchIndex = -1;

    /**
     * Every entry point returns early while this is null.
     */
    private Resources mResource = null;
    public boolean mLayoutChanged = false;

    /**
     * Posts mAnimRunnable once per frame step on the thread that created the view.
     */
    private Handler mHandler = new Handler();

    /**
     * Count subtracted in convertToVZWIndex.
     */
    public int mLeftScreenCnt;

    public LGMiniCanvas(Context context) {
        this(context, null);
    }

    public LGMiniCanvas(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Builds the gesture detector, takes resources from the view's context and loads bitmaps
     * before mLauncher is set, so initMiniCanvas must not use mLauncher. The cast requires the
     * view to be hosted in a Launcher.
     */
    public LGMiniCanvas(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        m_GestureDetector = new GestureDetector(context, this);
        mResource = mContext.getResources();
        initMiniCanvas(context, attrs, defStyle);
        mLauncher = (Launcher) context;

    }

    /**
     * Reads the margins from the view attributes, records orientation and decodes the seven state
     * backgrounds and the delete icon once.
     */
    private final void initMiniCanvas(Context context, AttributeSet attrs, int defStyle) {
        if (mResource == null)
            return;

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.LGMiniCanvas);

        mMiniCanvasVerticalMargin = typedArray.getDimensionPixelSize(R.styleable.LGMiniCanvas_vertical_margin, 0);
        mMiniCanvasHorizontalMargin = typedArray.getDimensionPixelSize(R.styleable.LGMiniCanvas_horizontal_margin, 0);

        if (Launcher.isPortraitMode()) {
            mRotation = ROTATION_PORTRAIT;
        } else {
            mRotation = ROTATION_LANDSCAPE;
        }

        // ARGB_4444 uses half the memory of ARGB_8888, and inScaled = false keeps the resource's
        // pixel size regardless of screen density.
        BitmapFactory.Options options = new BitmapFactory.Options();

        options.inPurgeable = true;
        options.inPreferredConfig = Bitmap.Config.ARGB_4444;
        options.inInputShareable = true;
        options.inScaled = false;

        // The null checks load each resource only once per instance.
        if (mBGBitmap == null) {
            mBGBitmap = new Bitmap[LGMiniCanvasInner.STATE_MAX];
            mBGBitmap[LGMiniCanvasInner.STATE_EMPTY] = BitmapFactory.decodeResource(mResource,
                    R.drawable.lg_minicanvas_item_empty_thumb, options);
            mBGBitmap[LGMiniCanvasInner.STATE_NORMAL] = BitmapFactory.decodeResource(mResource,
                    R.drawable.lg_minicanvas_item_normal_thumb, options);
            mBGBitmap[LGMiniCanvasInner.STATE_DEFAULT] = BitmapFactory.decodeResource(mResource,
                    R.drawable.lg_minicanvas_item_default_thumb, options);
            mBGBitmap[LGMiniCanvasInner.STATE_PLUS] = BitmapFactory.decodeResource(mResource,
                    R.drawable.lg_minicanvas_item_plus_thumb, options);
            mBGBitmap[LGMiniCanvasInner.STATE_SELECT] = BitmapFactory.decodeResource(mResource,
                    R.drawable.lg_minicanvas_item_select_thumb, options);
            mBGBitmap[LGMiniCanvasInner.STATE_DEFAULTNSELECT] = BitmapFactory.decodeResource(mResource,
                    R.drawable.lg_minicanvas_item_default_select_thumb, options);
            mBGBitmap[LGMiniCanvasInner.STATE_DIM] = BitmapFactory.decodeResource(mResource,
                    R.drawable.lg_minicanvas_item_dim_thumb, options);
        }

        if (mIndexBitmap == null) {
            // One badge bitmap slot for each grid position, read by index everywhere a badge is
            // set.
            mIndexBitmap = new Bitmap[MAX_ITEM_COUNT];
        }
        if (mDeleteDrawable == null) {
            mDeleteDrawable = mResource.getDrawable(R.drawable.editmenu_icon_close_normal);
        }
        // The TypedArray must be recycled once the dimensions are read.
        typedArray.recycle();
    }

    /**
     * Order matters: initializeViews needs the points, and initializeRects needs the positions and
     * items it creates.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        initializePoints();
        initializeViews();
        initializeRects();
        initializePinch();

        setOnTouchListener(this);
    }

    /**
     * The grid starts in STATE_ENLARGED, with no page touched.
     */
    private void initializePinch() {
        m_PinchState = STATE_ENLARGED;
        m_TouchDownIndex = -1;
    }

    private void initializePoints() {
        m_CenterPointDrag = new PointF();

        m_TouchPoints = new PointF[2];
        m_TouchPoints[0] = new PointF(0f, 0f);
        m_TouchPoints[1] = new PointF(0f, 0f);
    }

    /**
     * Builds the item rectangles with -1 so right and bottom are the last pixel inside, then the
     * areas whose borders sit halfway between neighbours. With item 0 ending at 167 and item 1
     * starting at 178, the border between their areas is (167 + 178) / 2 = 172.
     */
    private void initializeRects() {
        mMiniCanvasRect = new Rect[MAX_ITEM_COUNT];

        for (int idxPinchThumbnail = 0; idxPinchThumbnail < MAX_ITEM_COUNT; idxPinchThumbnail++) {
            mMiniCanvasRect[idxPinchThumbnail] = new Rect(mMiniCanvasPosition[idxPinchThumbnail].x,
                    mMiniCanvasPosition[idxPinchThumbnail].y, mMiniCanvasPosition[idxPinchThumbnail].x + mMiniCanvasItemWidth - 1,
                    mMiniCanvasPosition[idxPinchThumbnail].y + mMiniCanvasItemHeight - 1);

            // Centers need the rectangles, so they are computed here rather than when the items
            // are created.
            m_PinchThumbnailList.get(idxPinchThumbnail).updateCenterPoint();
        }

        // Outer cells reach the view edges (0, mMiniCanvasWidth, mMiniCanvasHeight), and inner
        // borders use the midpoints of the gaps between rows and columns.
        mMiniCanvasArea[0] = new Rect(0, 0, (mMiniCanvasRect[0].right + mMiniCanvasRect[1].left) / 2,
                (mMiniCanvasRect[0].bottom + mMiniCanvasRect[3].top) / 2);
        mMiniCanvasArea[1] = new Rect((mMiniCanvasRect[0].right + mMiniCanvasRect[1].left) / 2, 0,
                (mMiniCanvasRect[1].right + mMiniCanvasRect[2].left) / 2, (mMiniCanvasRect[0].bottom + mMiniCanvasRect[3].top) / 2);
        mMiniCanvasArea[2] = new Rect((mMiniCanvasRect[1].right + mMiniCanvasRect[2].left) / 2, 0, mMiniCanvasWidth,
                (mMiniCanvasRect[0].bottom + mMiniCanvasRect[3].top) / 2);
        mMiniCanvasArea[3] = new Rect(0, (mMiniCanvasRect[0].bottom + mMiniCanvasRect[3].top) / 2,
                (mMiniCanvasRect[3].right + mMiniCanvasRect[4].left) / 2, (mMiniCanvasRect[3].bottom + mMiniCanvasRect[6].top) / 2);
        mMiniCanvasArea[4] = new Rect((mMiniCanvasRect[3].right + mMiniCanvasRect[4].left) / 2, (mMiniCanvasRect[0].bottom + mMiniCanvasRect[3].top) / 2,
                (mMiniCanvasRect[4].right + mMiniCanvasRect[5].left) / 2, (mMiniCanvasRect[3].bottom + mMiniCanvasRect[6].top) / 2);
        mMiniCanvasArea[5] = new Rect((mMiniCanvasRect[4].right + mMiniCanvasRect[5].left) / 2, (mMiniCanvasRect[0].bottom + mMiniCanvasRect[3].top) / 2,
                mMiniCanvasWidth, (mMiniCanvasRect[3].bottom + mMiniCanvasRect[6].top) / 2);
        mMiniCanvasArea[6] = new Rect(0, (mMiniCanvasRect[3].bottom + mMiniCanvasRect[6].top) / 2, (mMiniCanvasRect[6].right + mMiniCanvasRect[7].left) / 2,
                mMiniCanvasHeight);
        mMiniCanvasArea[7] = new Rect((mMiniCanvasRect[6].right + mMiniCanvasRect[7].left) / 2, (mMiniCanvasRect[3].bottom + mMiniCanvasRect[6].top) / 2,
                (mMiniCanvasRect[7].right + mMiniCanvasRect[8].left) / 2, mMiniCanvasHeight);
        mMiniCanvasArea[8] = new Rect((mMiniCanvasRect[7].right + mMiniCanvasRect[8].left) / 2, (mMiniCanvasRect[3].bottom + mMiniCanvasRect[6].top) / 2,
                mMiniCanvasWidth, mMiniCanvasHeight);

    }

    /**
     * Lays out three columns and rows: usable height is screen height minus the status bar, and
     * the leftover width after three items and two margins is split between the sides. At 480 px
     * wide with a 10 px margin: item 124, side gap (480 - 372 - 20) / 2 = 44, lefts 44, 178 and
     * 312, ending at 436 with 44 px spare.
     */
    private void initializeViews() {
        if (mResource == null)
            return;

        DisplayMetrics metrics = mResource.getDisplayMetrics();
        if (null != metrics) {
            final int statusheight = mResource.getDimensionPixelSize(R.dimen.status_bar_height);
            mMiniCanvasWidth = metrics.widthPixels;
            mMiniCanvasHeight = metrics.heightPixels - statusheight;
            mMiniCanvasItemWidth = (int) (mMiniCanvasWidth * MINICANVAS_SCALE_FACTOR);
            mMiniCanvasItemHeight = (int) (mMiniCanvasHeight * MINICANVAS_SCALE_FACTOR);
            mHorizontalSmallSpace = (mMiniCanvasWidth - mMiniCanvasItemWidth * 3 - mMiniCanvasHorizontalMargin * 2) / 2;
            // The vertical gap also leaves out the top and bottom bands, and the first row starts
            // under the top band.
            mVerticalSpace = (mMiniCanvasHeight - (mMiniCanvasItemHeight * 3) - mMiniCanvasVerticalMargin * 2 - 
                                        mResource.getDimensionPixelSize(R.dimen.minicanvas_top_height) - mResource.getDimensionPixelSize(R.dimen.minicanvas_bottom_height)) / 2;

            int[] left = new int[MAX_ITEM_COUNT];
            int[] top = new int[MAX_ITEM_COUNT];

            left[0] = mHorizontalSmallSpace;
            top[0] = mResource.getDimensionPixelSize(R.dimen.minicanvas_top_height) + mVerticalSpace;

            left[1] = left[0] + mMiniCanvasItemWidth + mMiniCanvasHorizontalMargin;
            top[1] = top[0];

            left[2] = left[1] + mMiniCanvasItemWidth + mMiniCanvasHorizontalMargin;
            top[2] = top[0];

            left[3] = mHorizontalSmallSpace;
            top[3] = top[0] + mMiniCanvasItemHeight + mMiniCanvasVerticalMargin;

            left[4] = left[3] + mMiniCanvasItemWidth + mMiniCanvasHorizontalMargin;
            top[4] = top[3];

            left[5] = left[4] + mMiniCanvasItemWidth + mMiniCanvasHorizontalMargin;
            top[5] = top[3];

            left[6] = mHorizontalSmallSpace;
            top[6] = top[3] + mMiniCanvasItemHeight + mMiniCanvasVerticalMargin;

            left[7] = left[6] + mMiniCanvasItemWidth + mMiniCanvasHorizontalMargin;
            top[7] = top[6];

            left[8] = left[7] + mMiniCanvasItemWidth + mMiniCanvasHorizontalMargin;
            top[8] = top[6];

            // The list is static, so it is emptied before the nine new items are added in slot
            // order.
            m_PinchThumbnailList.clear();
            for (int i = 0; i < MAX_ITEM_COUNT; i++) {

                LGMiniCanvasInner pinchThumbnail = new LGMiniCanvasInner();
                pinchThumbnail.initializePinchThumbnail(i);

                m_PinchThumbnailList.add(pinchThumbnail);
                mMiniCanvasPosition[i] = new Point(left[i], top[i]);
            }

            // Visibility toggles end with the button background visible at alpha 0, so
            // setAlphaToButton can fade it in.
            mButtonBackground = (FrameLayout) findViewById(R.id.default_screen_button_bg);
            mButtonBackground.getBackground().setAlpha(0);
            mButtonBackground.setVisibility(View.VISIBLE);

            mTitleText = (TextView) findViewById(R.id.minicanvas_top_text);
            mTitleText.setVisibility(View.INVISIBLE);
            // Level 0 is used while browsing and level 1 during a drop; setAlphaToButton and
            // resetButton switch between them.
            mTopDrawable = (LevelListDrawable) mTitleText.getBackground();

            mButtonBackground = (FrameLayout) findViewById(R.id.default_screen_button_bg);
            mDefaultBtn = (Button) findViewById(R.id.default_button);

            mButtonBackground.setVisibility(View.GONE);
            mDefaultBtn.setVisibility(View.GONE);

            mButtonBackground.getBackground().setAlpha(0);
            mButtonBackground.setVisibility(View.VISIBLE);

            // The button's current text tells the mode: normal text starts default-page picking,
            // and cancel text ends it or, during a drop, closes the grid without dropping.
            mDefaultBtn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (v == null || mResource == null) {
                        return;
                    }

                    Button btn = (Button) v;

                    String strNormal = mResource.getString(R.string.sp_defaultcanvas_NORMAL);
                    String strCancel = mResource.getString(R.string.dialog_action_cancel);

                    if (strNormal == null || strCancel == null) {
                        return;
                    }

                    // The current default thumbnail blinks: CycleInterpolator(3) gives three fade
                    // cycles per 2000 ms run, repeated until resetButton or a choice clears the
                    // animation.
                    if (btn.getText().equals(strNormal)) {
                        btn.setText(strCancel);
                        mTitleText.setVisibility(View.VISIBLE);
                        mTitleText.setText(R.string.sp_minicanvas_top_noti_NORMAL);
                        // Returning false tells the framework this animation changes only alpha,
                        // not matrix or bounds.
                        Animation ani = new AlphaAnimation(1.0f, 0.0f) {
                            @Override
                            public boolean willChangeTransformationMatrix() {
                                return false;
                            }

                            @Override
                            public boolean willChangeBounds() {
                                return false;
                            }
                        };
                        ani.setDuration(BLINK_ANIMATION_DURATION);
                        ani.setInterpolator(new CycleInterpolator(3));
                        ani.setRepeatCount(Animation.INFINITE);
                        ani.setRepeatMode(Animation.RESTART);
                        m_PinchThumbnailList.get(mWorkspace.getDefaultScreen()).m_ImgViewBackground
                                .setAnimation(ani);
                        mDefaultFlag = true;
                    } else if (btn.getText().equals(strCancel)) {
                        // Closing here with mCancel set skips the drop.
                        if (mDragInfo != null) {
                            setCancel(true);
                            hideMiniCanvas();
                        } else {
                            m_PinchThumbnailList.get(mWorkspace.getDefaultScreen()).m_ImgViewBackground
                                    .setAnimation(null);
                            resetButton();
                        }
                    }
                }
            });

            // Button, background and title drawables start invisible and fade in as
            // setAlphaToButton follows pinch progress.
            mBtnDrawable = mDefaultBtn.getBackground();
            mBtnDrawable.setAlpha(0);
            mTopDrawable.setAlpha(0);

            String titleColor = "#00EAFF";
            mTitleText.setTextColor(Color.parseColor(titleColor));
            mDefaultBtn.setVisibility(View.VISIBLE);

            mBtnTextColor = mDefaultBtn.getTextColors();
            // withAlpha returns a new list, so mBtnTextColor keeps the original colors each later
            // alpha is applied to.
            mDefaultBtn.setTextColor(mBtnTextColor.withAlpha(0));
        }
    }

    private LevelListDrawable mTopDrawable;


    /**
     * Copies each list position's current background, content and delete matrices into the
     * per-slot arrays. It runs when the grid has fully shrunk, so the arrays hold resting
     * positions for later snaps.
     */
    private void updateMatrices() {
        int idxThumbnail;
        for (idxThumbnail = 0; idxThumbnail < MAX_ITEM_COUNT; idxThumbnail++) {
            if (mScaledCanvasMatrix[idxThumbnail] == null) {
                mScaledCanvasMatrix[idxThumbnail] = new Matrix();
            }
            mScaledCanvasMatrix[idxThumbnail].set(m_PinchThumbnailList.get(idxThumbnail).m_ImgViewBackground
                    .getImageMatrix());
        }

        for (idxThumbnail = 0; idxThumbnail < MAX_ITEM_COUNT; idxThumbnail++) {
            if (mNonScaledCanvasMatrix[idxThumbnail] == null) {
                mNonScaledCanvasMatrix[idxThumbnail] = new Matrix();
            }
            Matrix transMatrix = m_PinchThumbnailList.get(idxThumbnail).m_ImgViewContent.getImageMatrix();
            mNonScaledCanvasMatrix[idxThumbnail].set(transMatrix);
        }
        for (idxThumbnail = 0; idxThumbnail < MAX_ITEM_COUNT; idxThumbnail++) {
            if (mDeleteMatrix[idxThumbnail] == null) {
                mDeleteMatrix[idxThumbnail] = new Matrix();
            }
            Matrix transMatrix = m_PinchThumbnailList.get(idxThumbnail).m_ImgViewDelete.getImageMatrix();
            mDeleteMatrix[idxThumbnail].set(transMatrix);
        }
    }

    /**
     * After a drag ends on another slot, asks the workspace to move the page from idxFrom to idxTo
     * after REARRANGE_THRESHOLD ms and keeps the default on the same page. With default 2, moving
     * 0 to 3 shifts pages 1-3 down one, so the default becomes 1; moving 4 to 1 makes it 3.
     */
    private void shiftThumbnail(int idxFrom, int idxTo) {
        if ((idxTo < 0) || (idxFrom < 0)) {
            Log.e(TAG, "idxTo idxFrom error");
            return;
        }

        if (idxFrom != idxTo) {
            Message msgShiftPinchThumbnail = m_PinchThumbnailViewMSGHandler.obtainMessage(MSG_SHIFT_PINCHTHUMBNAIL, idxFrom,
                    idxTo, null);
            m_PinchThumbnailViewMSGHandler.sendMessageDelayed(msgShiftPinchThumbnail, REARRANGE_THRESHOLD);

            // Set default screen
            int defaultscreen = mWorkspace.getDefaultScreen();
            // If the moved page is the default, the default moves with it.
            if (defaultscreen == idxFrom) {
                mWorkspace.setDefaultScreen(idxTo);
                m_PinchThumbnailList.get(idxFrom).setState(LGMiniCanvasInner.STATE_NORMAL);
                m_PinchThumbnailList.get(idxTo).setState(LGMiniCanvasInner.STATE_DEFAULT);
            } else {
                if (idxFrom < idxTo) {
                    if (defaultscreen > idxFrom && defaultscreen <= idxTo) {
                        m_PinchThumbnailList.get(defaultscreen).setState(LGMiniCanvasInner.STATE_NORMAL);
                        mWorkspace.setDefaultScreen(defaultscreen - 1);
                        m_PinchThumbnailList.get(defaultscreen - 1).setState(LGMiniCanvasInner.STATE_DEFAULT);

                    }
                } else {
                    if (defaultscreen >= idxTo && defaultscreen < idxFrom) {
                        m_PinchThumbnailList.get(defaultscreen).setState(LGMiniCanvasInner.STATE_NORMAL);
                        mWorkspace.setDefaultScreen(defaultscreen + 1);
                        m_PinchThumbnailList.get(defaultscreen + 1).setState(LGMiniCanvasInner.STATE_DEFAULT);
                    }
                }
            }
        }

    }

    /**
     * Ignores touches while a dialog is open and does nothing until setWorkspace has run. The
     * gesture detector is fed only with two or more pages, so long press needs at least two. DOWN
     * records slots, MOVE drags or pinches, and UP drops a drag, deletes, adds, picks the default
     * or opens a page.
     */
    @Override
    public boolean onTouch(View view, MotionEvent eventMotion) {
        if (mAlertDlg != null) {
            return true;
        }

        if (mWorkspace == null) {
            return false;
        }

        int iMotionAction = eventMotion.getAction() & MotionEvent.ACTION_MASK;

        // The detector is fed only with two or more pages; if it reports the event handled,
        // nothing below runs.
        if (2 <= mWorkspace.getChildCount()) {

            if (m_GestureDetector.onTouchEvent(eventMotion)) {
                return true;
            }

        }

        switch (iMotionAction) {
        case MotionEvent.ACTION_DOWN: {
            m_TouchPoints[0].set(eventMotion.getX(0), eventMotion.getY(0));
            // Two hit tests: one among live pages for open and long press, one among all nine
            // slots for taps on plus and empty slots.
            m_TouchDownIndex = getHitPinchThumbnailIndex((int) m_TouchPoints[0].x, (int) m_TouchPoints[0].y);
            m_DownAddIndex = getHitPinchThumbnailIndexAdd((int) m_TouchPoints[0].x, (int) m_TouchPoints[0].y);
            return true;
        }

        case MotionEvent.ACTION_MOVE:
            // During a drag the center moves by the raw delta first; dragPinchThumbnail then
            // replaces it with the step it applies.
            if (mPageLongPressed) {
                float fDeltaX = eventMotion.getX(0) - m_TouchPoints[0].x;
                float fDeltaY = eventMotion.getY(0) - m_TouchPoints[0].y;

                m_CenterPointDrag.set(m_CenterPointDrag.x + fDeltaX, m_CenterPointDrag.y + fDeltaY);
                m_PinchThumbnailList.get(m_TouchDownIndex).dragPinchThumbnail(fDeltaX, fDeltaY);

                // Storing the new point after the drag makes the next delta incremental.
                m_TouchPoints[0].set(eventMotion.getX(0), eventMotion.getY(0));
            } else {
                return handleTouchMoveEvent(eventMotion);
            }
            break;
        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_UP: {
            // Releases are ignored unless the workspace reports the grid as shown.
            if (mWorkspace.getMiniCanvasState() != Workspace.MINICANVAS_STATE_SHOWN) {
                return true;
            }

            m_TouchPoints[0].set(eventMotion.getX(0), eventMotion.getY(0));

            if (mPageLongPressed) {

                LGMiniCanvasInner pageItemPressed = m_PinchThumbnailList.get(m_TouchDownIndex);
                mPageLongPressed = false;
                pageItemPressed.m_IsDragState = false;
                m_CenterPointDrag.set(0, 0);

                // A drag that never hovered another slot just snaps the item back.
                if (mIdxMove < 0) {
                    finishMoving(pageItemPressed);
                    break;
                }

                // Pages are shifted only when the drop slot differs from the start slot; either
                // way the item snaps to its slot.
                if (mIdxMove != mInitialIndexLongPressed) {
                    shiftThumbnail(mInitialIndexLongPressed, mIdxMove);
                    finishMoving(pageItemPressed);
                } else {
                    finishMoving(pageItemPressed);
                }
                mIdxMove = -1;
                break;
            } else {

                // Tap path: the release slot is found among all nine so plus taps can be detected.
                int hitthumbnail = getHitPinchThumbnailIndexAdd((int) m_TouchPoints[0].x, (int) m_TouchPoints[0].y);

                if (m_DownAddIndex != hitthumbnail) {
                    // The touch was released over another thumbnail than the one pressed.
                    return true;
                } else if (hitthumbnail == -1) {
                    return false;
                }

                if (mWorkspace == null) {
                    return false;
                }

                // Deletes only when the released slot's delete icon is visible and hit. The page
                // is shifted to the end, the workspace screen is removed, and the freed slot
                // becomes the new plus slot.
                if (getHitPinchThumbnailDelete(hitthumbnail, (int) m_TouchPoints[0].x, (int) m_TouchPoints[0].y)) {
                    LGMiniCanvasInner pageItemPressed = m_PinchThumbnailList.get(m_TouchDownIndex);
                    deletePinchThumbnail(pageItemPressed);
                    pageItemPressed.clearPinchThumbnail();
                    pageItemPressed.setState(LGMiniCanvasInner.STATE_PLUS);
                    // The moved item sat at the last live slot; after removal it becomes plus and
                    // the next slot turns empty. With four pages, deleting page 1 leaves the item
                    // at slot 3 as plus and slot 4 empty.
                    if (pageItemPressed.m_Index + 1 < MAX_ITEM_COUNT)
                        m_PinchThumbnailList.get(pageItemPressed.m_Index + 1)
                                .setState(LGMiniCanvasInner.STATE_EMPTY);
                    mWorkspace.removeScreen(m_TouchDownIndex);
                    mIdxMove = -1;
                    mLayoutChanged = true;

                    // With one page left, its delete icon is hidden.
                    if (mWorkspace.getChildCount() == 1) {
                        LGMiniCanvasInner firstpage = m_PinchThumbnailList
                                .get(0);
                        firstpage.m_ImgViewDelete.setVisibility(View.GONE);

                    }

                    // Adding needs the fully shown grid and a tap on the slot equal to the page
                    // count, which is the plus slot.
                    return true;
                } else if (hitthumbnail > 0 && m_PinchState == STATE_SHRINKED) {

                    if (hitthumbnail == mWorkspace.getChildCount()) {
                        // No page is added once all nine slots are live.
                        if (mWorkspace.getChildCount() != MAX_ITEM_COUNT) {
                            int index = mWorkspace.getChildCount();
                            mWorkspace.addScreen();
                            mWorkspace.clearVacantCache();

                            CellLayout cell = (CellLayout) mWorkspace
                                    .getChildAt(index);
                            cell.setLayoutChanged(true);

                            LGMiniCanvasInner pinchThumbnail = m_PinchThumbnailList
                                    .get(index);
                            pinchThumbnail.addPinchThumbnail(index);
                            mLayoutChanged = true;

                            LGMiniCanvasInner firstpage = m_PinchThumbnailList
                                    .get(0);

                            // Only an empty first page gets its delete icon back.
                            if (((CellLayout) mWorkspace.getChildAt(0)).getChildCount() == 0)
                                firstpage.m_ImgViewDelete
                                        .setVisibility(View.VISIBLE);

                        }
                        // After the plus slot is handled, a tap on it goes no further.
                        return false;
                    }
                }
                // In default-picking mode a tap on a live page makes it the default and leaves the
                // mode.
                if (mDefaultFlag) {
                    m_TouchDownIndex = hitthumbnail;
                    if (!isValidThumbnail(m_TouchDownIndex)) {
                        return false;
                    }

                    m_PinchThumbnailList.get(mWorkspace.getDefaultScreen()).setState(LGMiniCanvasInner.STATE_NORMAL);
                    m_PinchThumbnailList.get(mWorkspace.getDefaultScreen()).m_ImgViewBackground.setAnimation(null);
                    mWorkspace.setDefaultScreen(m_TouchDownIndex);
                    m_PinchThumbnailList.get(m_TouchDownIndex).setState(LGMiniCanvasInner.STATE_DEFAULT);
                    m_TouchDownIndex = -1;
                    resetButton();
                    mDefaultFlag = false;
                    mLayoutChanged = true;
                    return true;
                }

                // A page opens only when DOWN and UP hit the same live page and, during a drop,
                // that page has space; closing with that index drops the item there.
                if (m_TouchDownIndex < mWorkspace.getChildCount()) {
                    mUpChildIndex = getHitPinchThumbnailIndex((int) m_TouchPoints[0].x, (int) m_TouchPoints[0].y);

                    if (m_TouchDownIndex != -1 && mUpChildIndex != -1 && m_TouchDownIndex == mUpChildIndex) {
                        if (mHasSpace != null) {
                            if (!mHasSpace[mUpChildIndex]) {
                                return false;
                            }
                        }
                        hideMiniCanvas(mUpChildIndex);
                    }
                } else {

                    m_TouchDownIndex = -1;
                    mUpChildIndex = -1;

                }
                // Indices are cleared after every tap so a later UP starts clean.
                m_TouchDownIndex = -1;
                mUpChildIndex = -1;
                return true;
            }
        }
        // Records the starting finger distance for handleTouchMoveEvent's pinch-out check.
        case MotionEvent.ACTION_POINTER_DOWN: {
            mPinchDist = (int) getDistance(eventMotion.getX(0), eventMotion.getY(0), eventMotion.getX(1), eventMotion.getY(1));
            break;
        }
        default:
            break;
        }

        return false;
    }

    /**
     * Adjusts the default page for the deletion, moves the deleted item to the last live position
     * in the list, resets the plus slot and slides the items that moved up. With five pages and
     * default 2: deleting 4 keeps default 2; deleting 1 makes it 1; deleting 2 marks item 3
     * default and keeps index 2, as page 3 slides into slot 2.
     */
    private void deletePinchThumbnail(LGMiniCanvasInner pageItemPressed) {

        int defaultscreenidx = mWorkspace.getDefaultScreen();

        pageItemPressed.m_PreIndex = pageItemPressed.m_Index;

        if (pageItemPressed.m_Index == mWorkspace.getChildCount() - 1) {
            if (pageItemPressed.m_PreIndex == defaultscreenidx) {
                if (pageItemPressed.m_Index == pageItemPressed.m_PreIndex) {
                    mWorkspace.setDefaultScreen(defaultscreenidx - 1);
                    m_PinchThumbnailList.get(pageItemPressed.m_PreIndex - 1).setState(LGMiniCanvasInner.STATE_DEFAULT);
                    m_PinchThumbnailList.get(pageItemPressed.m_PreIndex).setState(LGMiniCanvasInner.STATE_EMPTY);
                } else {
                    m_PinchThumbnailList.get(pageItemPressed.m_PreIndex).setState(LGMiniCanvasInner.STATE_DEFAULT);
                }
            } else {
                if (pageItemPressed.m_PreIndex > defaultscreenidx) {
                    Log.i(TAG, "PreIndex is lager than default screen index");
                } else {
                    mWorkspace.setDefaultScreen(defaultscreenidx - 1);
                }
            }
        } else {
            if (pageItemPressed.m_PreIndex == defaultscreenidx) {
                if (pageItemPressed.m_PreIndex == pageItemPressed.m_Index) {
                    m_PinchThumbnailList.get(pageItemPressed.m_PreIndex + 1).setState(LGMiniCanvasInner.STATE_DEFAULT);
                    mWorkspace.setDefaultScreen(defaultscreenidx);
                } else {
                    m_PinchThumbnailList.get(pageItemPressed.m_PreIndex).setState(LGMiniCanvasInner.STATE_DEFAULT);
                    if (pageItemPressed.m_PreIndex == defaultscreenidx) {
                        if (pageItemPressed.m_PreIndex < 5) {
                            mWorkspace.setDefaultScreen(defaultscreenidx);
                        } else {
                            mWorkspace.setDefaultScreen(defaultscreenidx - 1);
                        }
                    } else {
                        mWorkspace.setDefaultScreen(defaultscreenidx);
                    }
                }
            } else {
                if (pageItemPressed.m_PreIndex > defaultscreenidx) {
                    if (pageItemPressed.m_Index == defaultscreenidx)
                        m_PinchThumbnailList.get(pageItemPressed.m_Index + 1).setState(LGMiniCanvasInner.STATE_DEFAULT);
                    else
                        m_PinchThumbnailList.get(pageItemPressed.m_Index + 1).setState(LGMiniCanvasInner.STATE_NORMAL);
                } else {
                    mWorkspace.setDefaultScreen(defaultscreenidx - 1);
                }
            }
        }

        pageItemPressed.m_ImgViewContent.setImageBitmap(null);

        // The workspace still counts the deleted page, so the item lands at the last live position
        // and everything after it moves one place earlier.
        m_PinchThumbnailList.remove(pageItemPressed.m_Index);
        m_PinchThumbnailList.add(mWorkspace.getChildCount() - 1, pageItemPressed);
        pageItemPressed.deletePinchThumbnail();
        pageItemPressed.clearPinchThumbnail();

        // Unless all nine slots were live, the slot right after the old page count gets the plus
        // look, with no content, badge or delete icon.
        if (mWorkspace.getChildCount() != MAX_ITEM_COUNT) {
            m_PinchThumbnailList.get(mWorkspace.getChildCount()).setState(LGMiniCanvasInner.STATE_PLUS);
            m_PinchThumbnailList.get(mWorkspace.getChildCount()).m_ImgViewContent.setImageBitmap(null);
            m_PinchThumbnailList.get(mWorkspace.getChildCount()).m_ImgViewIndex.setVisibility(View.GONE);
            m_PinchThumbnailList.get(mWorkspace.getChildCount()).m_ImgViewBackground.invalidate();
            m_PinchThumbnailList.get(mWorkspace.getChildCount()).m_ImgViewDelete.setVisibility(View.GONE);
        }

        // Same slide loop as rearrangePinchThumbnail, but queued in order with sendMessage.
        for (int idxPinchThumbnail = 0; idxPinchThumbnail < mWorkspace.getChildCount(); idxPinchThumbnail++) {
            LGMiniCanvasInner pinchThumbnail = m_PinchThumbnailList.get(idxPinchThumbnail);
            if (pinchThumbnail.m_Index == idxPinchThumbnail) {
                continue;
            } else {

                pinchThumbnail.setIndex(idxPinchThumbnail);
                pinchThumbnail.m_TranslateTicks = 0;
                pinchThumbnail.m_TranslateDistance.set((mMiniCanvasPosition[idxPinchThumbnail].x - mMiniCanvasPosition[pinchThumbnail.m_Index].x) / PINCHTHUMBNAIL_TRANSLATION_TICK,
                        (mMiniCanvasPosition[idxPinchThumbnail].y - mMiniCanvasPosition[pinchThumbnail.m_Index].y)
                                / PINCHTHUMBNAIL_TRANSLATION_TICK);
                pinchThumbnail.m_Index = idxPinchThumbnail;
                pinchThumbnail.m_IsUpdateState = true;
                Message msgTranslatePinchThumbnail = m_PinchThumbnailViewMSGHandler.obtainMessage(MSG_TRANSLATE_PINCHTHUMBNAIL,
                        pinchThumbnail);
                m_PinchThumbnailViewMSGHandler.sendMessage(msgTranslatePinchThumbnail);
                pinchThumbnail.updateCenterPoint();
            }
        }

    }

    /**
     * External entry: sets the page that should come forward and a progress from 0 (full page) to
     * 1 (grid).
     */
    public void pinchProcess(int idxCurrentWorkspace, float fPinchProgress) {
        mEnterIndex = idxCurrentWorkspace;
        m_PinchProgress = fPinchProgress;
        pinchProcess();
    }

    /**
     * Raises the entering thumbnail, places every item and fades the buttons by progress squared:
     * 0.5 gives 0.25, alpha 63. At exactly 1.0 the grid counts as shrunk and the resting matrices
     * are captured.
     */
    private void pinchProcess() {

        bringToFrontPinchThumbnail(mEnterIndex);
        for (LGMiniCanvasInner pinchThumbnail : m_PinchThumbnailList) {
            pinchThumbnail.pinchPinchThumbnail();
            pinchThumbnail.updateBackgroundImage();
        }
        final float alphafactor = (m_PinchProgress)
                * (m_PinchProgress);
        final int alpha = (int) (0xff * alphafactor);

        setAlphaToButton(alpha);

        // An exact comparison works because the animation clamps progress with Math.min(…, 1.0f).
        if (Float.compare(m_PinchProgress, 1.0f) == 0) {
            mIsEnteringState = false;
            m_PinchState = STATE_SHRINKED;
            updateMatrices();
        }
    }

    /**
     * Shows the grid fully at once, with no animation steps.
     */
    private void pinchCanvas() {
        m_PinchProgress = 1.0f;

        for (LGMiniCanvasInner pinchThumbnail : m_PinchThumbnailList) {
            pinchThumbnail.pinchPinchThumbnail();
            pinchThumbnail.updateBackgroundImage();
        }

        setAlphaToButton(0xff);
        m_PinchState = STATE_SHRINKED;
        updateMatrices();
    }

    public void setVisibilityState(int iViewState) {
        setVisibility(iViewState);
    }

    /**
     * Starts a drag only with a live page under the finger, no drop pending, the grid fully shown,
     * not picking a default, and no dialog. The item is raised, its background scaled 1.2x around
     * its center and given the selected look.
     */
    @Override
    public void onLongPress(MotionEvent eventMotion) {
        if (
        // for invalid long press cases.
        (m_TouchDownIndex < 0) || (mDragInfo != null) || (mWorkspace.getChildCount() < 1) || (m_PinchState != STATE_SHRINKED) || mDefaultFlag
                || (mAlertDlg != null)) {
            return;
        }

        // long press
        performHapticFeedback(HapticFeedbackConstants.LONG_PRESS, HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING);
        LGMiniCanvasInner pinchThumbnail = m_PinchThumbnailList.get(m_TouchDownIndex);
        pinchThumbnail.m_PreIndex = pinchThumbnail.m_Index;
        // The view's matrix is changed with postScale and then set back through
        // setMatrixToBackgound.
        Matrix transMatrix = pinchThumbnail.m_ImgViewBackground.getImageMatrix();

        mInitialIndexLongPressed = m_TouchDownIndex;
        m_CenterPointDrag.set(pinchThumbnail.m_CenterPoint.x, pinchThumbnail.m_CenterPoint.y);
        bringToFrontPinchThumbnail(m_TouchDownIndex);
        transMatrix.postScale(SELECT_SCALE_FACTOR, SELECT_SCALE_FACTOR, pinchThumbnail.m_CenterPoint.x,
                pinchThumbnail.m_CenterPoint.y);

        pinchThumbnail.m_IsDragState = true;
        // The default page gets the combined default-and-selected background.
        if (mInitialIndexLongPressed == mWorkspace.getDefaultScreen()) {
            pinchThumbnail.setState(LGMiniCanvasInner.STATE_DEFAULTNSELECT);
        } else {
            pinchThumbnail.setState(LGMiniCanvasInner.STATE_SELECT);
        }
        mPageLongPressed = true;

        pinchThumbnail.setMatrixToBackgound(transMatrix);

    }

    /**
     * Restarts the shrink from 0; mIsEnteringState makes mAnimRunnable use the larger square-root
     * step.
     */
    private void enterPinchThumbnails() {

        m_PinchState = STATE_SHRINKING;
        m_PinchProgress = 0.0f;
        mIsEnteringState = true;
        mHandler.post(mAnimRunnable);
    }

    /**
     * Completes any drag source, cancels the drop, moves the workspace to index (or the default if
     * it is not a live page) and plays the grow animation. Progress falls by 0.24 per frame: 0.76,
     * 0.52, 0.28, 0.04, 0.
     */
    public void exitMiniCanvas(final int index) {
        m_PinchState = STATE_ENLARGING;
        m_PinchProgress = 1.0f;

        if (mDragSource != null) {
            mDragSource.onDropCompleted(mWorkspace, mDragInfo, true);
        }

        setCancel(true);

        mEnterIndex = index;
        mWorkspace.snapToScreen((!isValidThumbnail(index)) ? mWorkspace.getDefaultScreen() : index);

        mWorkspace.updateWallpaperOffset();

        if (mRotation == ROTATION_PORTRAIT) {
            mWorkspace.hideAll(false, true);
        } else {
            mLauncher.hideDock(false, true);
        }

        mHandler.post(mAnimRunnable);

        if (mAlertDlg != null) {
            mAlertDlg.dismiss();
            mAlertDlg = null;
        }

        m_PinchThumbnailList.get(mWorkspace.getDefaultScreen()).m_ImgViewBackground.setAnimation(null);
    }

    /**
     * Also records the slot as mEnterIndex, the page the grid opens on close.
     */
    public void bringToFrontPinchThumbnail(int idxPinchThumbnail) {
        mEnterIndex = idxPinchThumbnail;
        m_PinchThumbnailList.get(mEnterIndex).mContainer.bringToFront();
    }

    /**
     * Four hit tests: Rect variants use exact item bounds, NoSpace variants the gap-free areas,
     * and Add variants all nine slots instead of live pages only. Each returns the first slot
     * containing the point, or -1.
     */
    private int getHitPinchThumbnailIndex(int iCoordX, int iCoordY) {
        for (int idxPinchThumbnail = 0; idxPinchThumbnail < mWorkspace.getChildCount(); idxPinchThumbnail++) {
            if (mMiniCanvasRect[idxPinchThumbnail].contains(iCoordX, iCoordY)) {
                return idxPinchThumbnail;
            }
        }
        return -1;
    }

    /**
     * Covers gaps between items, so during a drag the finger always maps to a live page while over
     * the live rows.
     */
    private int getHitPinchThumbnailIndexNoSpace(int iCoordX, int iCoordY) {
        for (int idxPinchThumbnail = 0; idxPinchThumbnail < mWorkspace.getChildCount(); idxPinchThumbnail++) {
            if (mMiniCanvasArea[idxPinchThumbnail].contains(iCoordX, iCoordY)) {

                return idxPinchThumbnail;
            }
        }
        return -1;
    }

    /**
     * Also finds the plus and empty slots past the page count.
     */
    private int getHitPinchThumbnailIndexAdd(int iCoordX, int iCoordY) {
        for (int idxPinchThumbnail = 0; idxPinchThumbnail < MAX_ITEM_COUNT; idxPinchThumbnail++) {
            if (mMiniCanvasRect[idxPinchThumbnail].contains(iCoordX, iCoordY)) {
                return idxPinchThumbnail;
            }
        }
        return -1;

    }

    /**
     * Gap-free and over all nine slots.
     */
    private int getHitPinchThumbnailIndexAddNoSpace(int iCoordX, int iCoordY) {
        for (int idxPinchThumbnail = 0; idxPinchThumbnail < MAX_ITEM_COUNT; idxPinchThumbnail++) {
            if (mMiniCanvasArea[idxPinchThumbnail].contains(iCoordX, iCoordY)) {
                return idxPinchThumbnail;
            }
        }
        return -1;

    }

    /**
     * Builds the slot's delete box once, icon-sized at the item's top-right corner, and reports a
     * hit only while the icon is visible.
     */
    private boolean getHitPinchThumbnailDelete(int index, int iCoordX, int iCoordY) {

        boolean isVisibleDelete = m_PinchThumbnailList.get(index).m_ImgViewDelete.getVisibility() == View.VISIBLE;
        if (mMiniCanvasDeleteRect[index] == null) {
            mMiniCanvasDeleteRect[index] = new Rect(mMiniCanvasRect[index].left + mMiniCanvasItemWidth
                    - mDeleteDrawable.getIntrinsicWidth(), mMiniCanvasRect[index].top, mMiniCanvasRect[index].right,
                    mMiniCanvasRect[index].top + mDeleteDrawable.getIntrinsicHeight());
        }
        return isVisibleDelete && mMiniCanvasDeleteRect[index].contains(iCoordX, iCoordY);
    }

    /**
     * Returns the shared static list itself.
     */
    public static LinkedList<LGMiniCanvasInner> getPinchThumbnailList() {
        return m_PinchThumbnailList;
    }

    /**
     * These listener methods all return false, so long press is the only gesture that acts.
     */
    @Override
    public boolean onDown(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    /**
     * Runs one animation frame per post. Growing subtracts 0.24; shrinking on entry adds
     * sqrt(0.12) ≈ 0.346 (0.346, 0.693, 1.0), otherwise 0.12. When the grow ends, the workspace
     * and indicator come back, the page is selected and any pending drop runs unless cancelled.
     */
    Runnable mAnimRunnable = new Runnable() {
        @Override
        public void run() {
            final float PINCHTHUMBNAIL_TRANSIT_ANIM_ITERATION = 0.24f;
            switch (m_PinchState) {
                case STATE_ENLARGING: {
                    m_PinchProgress = Math.max(m_PinchProgress - PINCHTHUMBNAIL_TRANSIT_ANIM_ITERATION, 0.0f);
                    pinchProcess();
                    if (m_PinchProgress > 0.0f) {

                        mHandler.post(this);
                    } else {
                        m_PinchState = STATE_ENLARGED;
                        m_PinchProgress = 0.0f;
                    }
    
                }
                    break;
                case STATE_SHRINKING: {
                    // pinchProcess already sets STATE_SHRINKED at 1.0; this branch then resets
                    // progress to 0.
                    if (mIsEnteringState || m_PinchProgress < 1.0f) {
    
                        if (mIsEnteringState)
                            m_PinchProgress = (float) Math.min(m_PinchProgress + Math.sqrt(TRANSIT_ANIM_ITERATION), 1.0f);
                        else {
                            m_PinchProgress = Math.min(m_PinchProgress + TRANSIT_ANIM_ITERATION, 1.0f);
    
                        }
                        pinchProcess();
                        if (m_PinchProgress < 1.0f) {
                            mHandler.post(this);
                        } else {
                            m_PinchState = STATE_SHRINKED;
                            m_PinchProgress = 0.0f;
                        }
                        break;
                    } else if (m_PinchProgress > 0.0f) {
                        m_PinchProgress = Math.max(m_PinchProgress - TRANSIT_ANIM_ITERATION, 0.0f);
                        pinchProcess();
                        if (m_PinchProgress > 0.0f) {
                            mHandler.post(this);
                        } else {
                            m_PinchState = STATE_ENLARGED;
                            m_PinchProgress = 0.0f;
                        }
    
                    }
                }
                    break;
    
                default:
                    break;
                }
    
            // Runs after every frame but acts only once the state is ENLARGED.
            if (m_PinchState == STATE_ENLARGED) {
                mWorkspace.setVisibility(VISIBLE);
                mLauncher.setIndicatorVisibility(VISIBLE);
                resetButton();
                mWorkspace.setCurrentScreen(mEnterIndex);
    
                // The drop runs as an internal move when cell info exists, and as an external add
                // when only drag info exists.
                if (!mCancel) {
                    if ((mDragInfo != null) && (mCellInfo != null)) {
                        mWorkspace.onDropInternal(mCellInfo, mWorkspace.getCurrentDropLayout());
    
                        mDragInfo = null;
                        mCellInfo = null;
                        mHasSpace = null;
    
                    } else if ((mDragInfo != null) && (mCellInfo == null)) {
    
                        mWorkspace.onDropExternal(-1, -1, mDragInfo, mWorkspace.getCurrentDropLayout());

                        mDragInfo = null;
                        mHasSpace = null;
                    }
                }
                setVisibility(GONE);
    
                /*
                 * Alpha Animation
                 */
                mButtonBackground.getBackground().setAlpha(0xff);
                mTitleText.setText(mResource.getString(R.string.sp_minicanvas_top_noti_DEFAULT_NORMAL));
            }
        }
    };

    /**
     * During a drop the button reads cancel and the title uses level 1; alpha is applied to
     * background, button, text and title together.
     */
    private void setAlphaToButton(final int alpha) {
        if (mResource == null)
            return;

        if (mDragInfo != null) {
            mDefaultBtn.setText(mResource.getString(R.string.dialog_action_cancel));
            mTopDrawable.setLevel(1);
        }
        mButtonBackground.getBackground().setAlpha(alpha);
        mBtnDrawable.setAlpha(alpha);
        mDefaultBtn.setTextColor(mBtnTextColor.withAlpha(alpha));
        mTopDrawable.setAlpha(alpha);
    }

    /**
     * Back to browse mode: normal button text, blink stopped on the default thumbnail, title level
     * 0 and default picking off.
     */
    private void resetButton() {
        if (mResource == null)
            return;

        mDefaultBtn.setText(mResource.getString(R.string.sp_defaultcanvas_NORMAL));
        m_PinchThumbnailList.get(mWorkspace.getDefaultScreen()).m_ImgViewBackground.setAnimation(null);
        mTitleText.setText(R.string.sp_minicanvas_top_noti_DEFAULT_NORMAL);
        mTopDrawable.setLevel(0);
        mDefaultFlag = false;
    }

    /**
     * True only for a live page slot, 0 to page count - 1.
     */
    private boolean isValidThumbnail(int index) {
        return index >= 0 && index < mWorkspace.getChildCount();
    }

    /**
     * Refreshes every item's look and bitmap, then records its current slot as m_PreIndex.
     */
    public void updateAllThumbnail() {
        for (LGMiniCanvasInner thumbnail : m_PinchThumbnailList) {
            thumbnail.updatePinchThumbnail();
            thumbnail.m_PreIndex = thumbnail.m_Index;
        }

    }

    public void setCancel(final boolean bCancel) {
        mCancel = bCancel;
    }

    /**
     * Snaps every item to its slot's saved background and content matrices, sets default or
     * normal, clears color filters, then refreshes all items.
     */
    public void finishMoving() {
        for (LGMiniCanvasInner thumbnail : m_PinchThumbnailList) {
            int index = thumbnail.m_Index;
            if (mWorkspace.getDefaultScreen() != index) {
                thumbnail.setState(LGMiniCanvasInner.STATE_NORMAL);
                thumbnail.setMatrixToBackgound(mScaledCanvasMatrix[index]);
                thumbnail.setMatrixToContent(mNonScaledCanvasMatrix[index]);
                thumbnail.updateCenterPoint();
                thumbnail.m_ImgViewBackground.setColorFilter(null);
            } else {
                thumbnail.setState(LGMiniCanvasInner.STATE_DEFAULT);
                thumbnail.setMatrixToBackgound(mScaledCanvasMatrix[index]);
                thumbnail.setMatrixToContent(mNonScaledCanvasMatrix[index]);
                thumbnail.updateCenterPoint();
                thumbnail.m_ImgViewBackground.setColorFilter(null);
            }
        }

        updateAllThumbnail();
        mPageLongPressed = false;
    }

    /**
     * Snaps one item to all three saved matrices of its slot and sets default or normal.
     */
    private void finishMoving(LGMiniCanvasInner thumbnail) {

        int index = thumbnail.m_Index;
        if (mWorkspace.getDefaultScreen() != index) {
            thumbnail.setState(LGMiniCanvasInner.STATE_NORMAL);
            thumbnail.setMatrixToBackgound(mScaledCanvasMatrix[index]);
            thumbnail.setMatrixToContent(mNonScaledCanvasMatrix[index]);
            thumbnail.setMatrixToDelete(mDeleteMatrix[index]);
            thumbnail.updateCenterPoint();
        } else {
            thumbnail.setState(LGMiniCanvasInner.STATE_DEFAULT);
            thumbnail.setMatrixToBackgound(mScaledCanvasMatrix[index]);
            thumbnail.setMatrixToContent(mNonScaledCanvasMatrix[index]);
            thumbnail.setMatrixToDelete(mDeleteMatrix[index]);
            thumbnail.updateCenterPoint();
        }
    }

    public void setWorkspace(Workspace workspace) {
        mWorkspace = workspace;
    }

    /**
     * Back closes the grid without dropping, but only while it is shown and not animating.
     */
    @Override
    public boolean onBackPressed() {
        if (isShown() ) {
            if( !isMoving() ){
                setCancel(true);
                hideMiniCanvas();
                return true;
            }
        }
        return false;
    }

    public static boolean isMoving() {
        if( m_PinchState == STATE_ENLARGING || m_PinchState == STATE_SHRINKING)
            return true;
        return false;
    }

    /**
     * Stores the drop context, sets the title for drop or browse, hides indicator and workspace,
     * refreshes the thumbnails and shows the grid fully. The current page's thumbnail appears at
     * once; if animation is set, the others fade from 0.5 to 1 over 200 ms.
     */
    public void showMiniCanvas(boolean isEdit, final CellLayout.CellInfo cellinfo, final Object draginfo,
            final boolean[] hasspace, boolean animation) {
        if (mResource == null)
            return;

        mDragInfo = draginfo;
        mCellInfo = cellinfo;
        mHasSpace = hasspace;

        if (mDragInfo != null) {
            mTitleText.setText(mResource.getString(R.string.sp_nospace_NORMAL));
            final String titleColor = "#FFFFFF";
            mTitleText.setTextColor(Color.parseColor(titleColor));
            mTitleText.setVisibility(View.VISIBLE);
        } else {
            final String titleColor = "#00EAFF";
            mTitleText.setText(R.string.sp_minicanvas_top_noti_DEFAULT_NORMAL);
            mTitleText.setTextColor(Color.parseColor(titleColor));
            mTitleText.setVisibility(View.VISIBLE);

        }
        mLauncher.setIndicatorVisibility(View.GONE);

        // Clears any earlier cancel, so closing by tapping a page performs the drop.
        setCancel(false);
        mEnterIndex = mWorkspace.getCurrentScreen();

        mWorkspace.setVisibility(INVISIBLE);
        updateAllThumbnail();
        pinchCanvas();

        AlphaAnimation testAnim = new AlphaAnimation(0.5f, 1.0f) {
            @Override
            public boolean willChangeTransformationMatrix() {
                return false;
            }

            @Override
            public boolean willChangeBounds() {
                return false;
            }
        };
        testAnim.setDuration(200);

        if (animation)
            mButtonBackground.setAnimation(testAnim);

        final int childcount = mWorkspace.getChildCount();
        for (LGMiniCanvasInner pinchThumbnail : m_PinchThumbnailList) {
            if (m_PinchThumbnailList.get(mWorkspace.getCurrentScreen()).equals(pinchThumbnail)) {
                pinchThumbnail.m_ImgViewBackground.setVisibility(View.VISIBLE);
                pinchThumbnail.m_ImgViewContent.setVisibility(View.VISIBLE);
                pinchThumbnail.m_ImgViewIndex.setVisibility(View.VISIBLE);
            } else {
                if (animation) {
                    pinchThumbnail.m_ImgViewBackground.setAnimation(testAnim);
                    pinchThumbnail.m_ImgViewContent.setAnimation(testAnim);
                    // Only live pages have a badge to fade.
                    if (pinchThumbnail.m_Index < childcount)
                        pinchThumbnail.m_ImgViewIndex.setAnimation(testAnim);
                } else {
                    pinchThumbnail.m_ImgViewBackground.setVisibility(View.VISIBLE);
                    pinchThumbnail.m_ImgViewContent.setVisibility(View.VISIBLE);
                    pinchThumbnail.m_ImgViewIndex.setVisibility(View.VISIBLE);
                }
            }
        }
        mEnterIndex = mWorkspace.getCurrentScreen();
        setVisibility(VISIBLE);
    }

    public void hideMiniCanvas() {
        hideMiniCanvas(mEnterIndex);
    }

    /**
     * Shows the indicator briefly (portrait, HVGA or auto-hide setting) or permanently, completes
     * any drag source and, unless cancelled, drops onto page index. It then selects index, or the
     * default page if index is not live, restores the workspace, hides the grid and resets the
     * button.
     */
    public void hideMiniCanvas(final int index) {
        if (mResource == null)
            return;

        if (Launcher.isPortraitMode() || Launcher.checkHVGA() || Launcher.getHomeSettingAutoHideIndicator()) {
            mWorkspace.displayPageIndicatorForASecond();
        } else {
            mLauncher.setIndicatorVisibility(View.VISIBLE);
        }

        if (mDragSource != null) {
            mDragSource.onDropCompleted(mWorkspace, mDragInfo, true);
        }

        if (!mCancel) {
            if ((mDragInfo != null) && (mCellInfo != null)) {
                mWorkspace.setCurrentScreenOnly(index);

                mWorkspace.onDropInternal(mCellInfo, mWorkspace.getCurrentDropLayout());

                mDragInfo = null;
                mCellInfo = null;
                mHasSpace = null;

            } else if ((mDragInfo != null) && (mCellInfo == null)) {
                mWorkspace.setCurrentScreenOnly(index);

                mWorkspace.addInCurrentScreen(mDragInfo, mWorkspace.getCurrentDropLayout());
                mDragInfo = null;
                mHasSpace = null;
            }

            // After a drop the page is selected again with the same fallback; cancelling uses
            // setCurrentScreen instead.
            mWorkspace.setCurrentScreenOnly((!isValidThumbnail(index)) ? mWorkspace.getDefaultScreen() : index);
        } else {
            mWorkspace.setCurrentScreen((!isValidThumbnail(index)) ? mWorkspace.getDefaultScreen() : index);
        }

        mWorkspace.setVisibility(View.VISIBLE);
        setVisibility(GONE);

        if (mAlertDlg != null) {
            mAlertDlg.dismiss();
            mAlertDlg = null;
        }
        resetButton();
        mDragInfo = null;

        mButtonBackground.getBackground().setAlpha(0xff);
        mWorkspace.postInvalidate();

        mWorkspace.scaleCanvas(false);
       
        if (mRotation == ROTATION_PORTRAIT) {
            mWorkspace.hideAll(false, true);
        } else {
            mLauncher.hideDock(false, true);
        }
    }

    public Rect[] getMiniCanvasRect() {
        return mMiniCanvasRect;
    }

    /**
     * Swaps two pages in the workspace, keeps idxCurrentIndex on the same page and saves the swap
     * through LauncherModel; mSwapFrom and mSwapTo must be set first.
     */
    public void swapDb() {
        mWorkspace.swapCellChild(mSwapFrom, mSwapTo);
        if (idxCurrentIndex == mSwapFrom) {
            idxCurrentIndex = mSwapTo;
        } else if (idxCurrentIndex == mSwapTo) {
            idxCurrentIndex = mSwapFrom;
        }
        LauncherModel.swap(mContext, mSwapFrom, mSwapTo);
    }

    /**
     * Slides items one tick per message. The first two ticks translate and queue the next message;
     * the third translates and then snaps to the slot's end matrix, removing truncation error.
     */
    private class PinchThumbnailViewMSGHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            LGMiniCanvasInner pinchThumbnail = (LGMiniCanvasInner) msg.obj;
            if (mResource == null)
                return;

            switch (msg.what) {
            case MSG_TRANSLATE_PINCHTHUMBNAIL: {
                if (pinchThumbnail != null) {
                    pinchThumbnail.translatePinchThumbnail(pinchThumbnail.m_TranslateDistance.x, pinchThumbnail.m_TranslateDistance.y);
                    // With PINCHTHUMBNAIL_TRANSLATION_TICK 3, ticks 0 and 1 requeue and tick 2
                    // finishes.
                    if (pinchThumbnail.m_TranslateTicks < PINCHTHUMBNAIL_TRANSLATION_TICK - 1) {
                        Message message = m_PinchThumbnailViewMSGHandler.obtainMessage(MSG_TRANSLATE_PINCHTHUMBNAIL,
                                (LGMiniCanvasInner) msg.obj);
                        m_PinchThumbnailViewMSGHandler.sendMessage(message);
                        pinchThumbnail.m_TranslateTicks++;
                    } else if (pinchThumbnail.m_TranslateTicks == PINCHTHUMBNAIL_TRANSLATION_TICK - 1) {
                        pinchThumbnail.setMatrixToBackgound(mScaledCanvasMatrix[pinchThumbnail.m_Index]);
                        pinchThumbnail.setMatrixToContent(mNonScaledCanvasMatrix[pinchThumbnail.m_Index]);
                        pinchThumbnail.setMatrixToDelete(mDeleteMatrix[pinchThumbnail.m_Index]);
                        pinchThumbnail.m_TranslateTicks = 0;
                    }
                    break;
                }
            }
                // without a thumbnail, falls through to the screen shift
            case MSG_SHIFT_PINCHTHUMBNAIL: {
                // Moves the workspace page at arg1 to arg2, as queued by shiftThumbnail.
                int idxFrom = msg.arg1;
                int idxTo = msg.arg2;
                mWorkspace.shiftScreen(idxFrom, idxTo);
            }
                break;

            case MSG_TRANSLATE_PINCHTHUMBNAIL_LEFT: {
                if (pinchThumbnail != null) {
                    pinchThumbnail.translatePinchThumbnail(pinchThumbnail.m_TranslateDistance.x, pinchThumbnail.m_TranslateDistance.y);
                    if (pinchThumbnail.m_TranslateTicks < PINCHTHUMBNAIL_TRANSLATION_TICK - 1) {
                        Message message = m_PinchThumbnailViewMSGHandler.obtainMessage(MSG_TRANSLATE_PINCHTHUMBNAIL_LEFT,
                                (LGMiniCanvasInner) msg.obj);
                        m_PinchThumbnailViewMSGHandler.sendMessage(message);
                        pinchThumbnail.m_TranslateTicks++;
                    } else if (pinchThumbnail.m_TranslateTicks == PINCHTHUMBNAIL_TRANSLATION_TICK - 1) {
                        // The left slide ends on mLeftMatrixs at m_Index; the right slide uses
                        // logicalIndex instead.
                        pinchThumbnail.setMatrixToBackgound(mLeftMatrixs[pinchThumbnail.m_Index]);
                        pinchThumbnail.m_TranslateTicks = 0;
                    }
                    break;
                }
            }
                // without a thumbnail, falls through
            case MSG_TRANSLATE_PINCHTHUMBNAIL_RIGHT: {
                if (pinchThumbnail != null) {
                    pinchThumbnail.translatePinchThumbnail(pinchThumbnail.m_TranslateDistance.x, pinchThumbnail.m_TranslateDistance.y);
                    if (pinchThumbnail.m_TranslateTicks < PINCHTHUMBNAIL_TRANSLATION_TICK - 1) {
                        Message message = m_PinchThumbnailViewMSGHandler.obtainMessage(MSG_TRANSLATE_PINCHTHUMBNAIL_RIGHT,
                                (LGMiniCanvasInner) msg.obj);
                        m_PinchThumbnailViewMSGHandler.sendMessage(message);
                        pinchThumbnail.m_TranslateTicks++;
                    } else if (pinchThumbnail.m_TranslateTicks == PINCHTHUMBNAIL_TRANSLATION_TICK - 1) {
                        pinchThumbnail.setMatrixToBackgound(mRightMatrixs[pinchThumbnail.logicalIndex]);
                        pinchThumbnail.m_TranslateTicks = 0;
                    }
                    break;
                }
            }
                // without a thumbnail, falls through
            default: {
                super.handleMessage(msg);
            }
            }
        }
    }

    /**
     * Adds 3 and subtracts mLeftScreenCnt: with mLeftScreenCnt 2, index 0 maps to 1.
     */
    public int convertToVZWIndex(int index) {
        return (index + 3 - mLeftScreenCnt);
    }

    public Object getDragInfo() {
        return mDragInfo;
    }

    public CellLayout.CellInfo getCellInfo() {
        return mCellInfo;
    }

    public boolean[] getHasSpace() {
        return mHasSpace;
    }

    /**
     * Euclidean distance between two points, used for pinch detection.
     */
    private float getDistance(float x1, float y1, float x2, float y2) {
        final float x = x1 - x2;
        final float y = y1 - y2;
        return FloatMath.sqrt(x * x + y * y);
    }

    /**
     * Detects pinch-out in the fully shown grid: gapDist is start distance minus current, so
     * spreading makes it negative. Starting at 200 and now at 215 gives -15, below -10, so the
     * grid closes on the page under the fingers. During a drop the move is consumed but the grid
     * stays open.
     */
    private boolean handleTouchMoveEvent(MotionEvent eventMotion) {

        // Pinch-out only works once the grid is fully shown.
        if (m_PinchState == STATE_SHRINKED) {
            int iCountPointer = eventMotion.getPointerCount();

            // handle multi touch
            if (1 < iCountPointer) {
                // m_TouchPoints[0] is not updated on these moves, so the midpoint uses the first
                // finger's DOWN point.
                m_TouchPoints[1].set(eventMotion.getX(1), eventMotion.getY(1));
                int curDist = (int) getDistance(eventMotion.getX(0), eventMotion.getY(0), eventMotion.getX(1), eventMotion.getY(1));
                int gapDist = (int) (mPinchDist - curDist);

                // find pinch index using the center of the two touch points
                int positionx = (int) ((m_TouchPoints[0].x + m_TouchPoints[1].x) / 2);
                int positiony = (int) ((m_TouchPoints[0].y + m_TouchPoints[1].y) / 2);

                for (int i = 0; i < mWorkspace.getChildCount(); i++) {
                    if (mMiniCanvasArea[i].contains(positionx, positiony)) {
                        mPinchIndex = i;
                        break;
                    }
                }

                // If no live area held the midpoint, mPinchIndex stays -1 and hideMiniCanvas falls
                // back to the default page.
                if (gapDist < -10) {
                    if (mDragInfo != null) {
                        return true;
                    } else {
                        m_PinchState = STATE_ENLARGED;
                        hideMiniCanvas(mPinchIndex);
                        mPinchIndex = -1;
                        mPinchDist = -1;
                        return true;
                    }
                }
            }
        }
        return false;
    }
    
/**
 * Creates the paint on first use and sets it to a 1 px black stroke on every call.
 */
private void setupOneLine() {
    if( mOneLinePaint == null ){
        mOneLinePaint = new Paint();
    }
    
    mOneLinePaint.setColor(Color.BLACK);
    mOneLinePaint.setStyle(Paint.Style.STROKE);
    mOneLinePaint.setStrokeWidth(1);
}


/**
 * Draws across the bottom row of pixels, at height - 1.
 */
private void drawOneLine(Canvas canvas) {
    canvas.drawLine(0, getHeight()-1, getWidth(), getHeight()-1, mOneLinePaint);
}

private Paint mOneLinePaint;

    /**
     * Children draw first, so the line lies on top of the thumbnails.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {

        super.dispatchDraw(canvas);

        setupOneLine();
        drawOneLine( canvas );
    }
    
}
