/*
 * Holds the candidate icons for one shortcut and draws the badge drawable over the shortcut's view
 * near the top right of its icon. The manager builds it with the badge drawable as mBackground,
 * and nothing is drawn until setVisible(true). The getters expose the original, themed and
 * theme-background versions of the icon. destroy detaches and drops every drawable.
 */
package com.lge.simplehome.iconbadge;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.lge.simplehome.R;
import com.lge.simplehome.ShortcutInfo;

public class LGIconBadgeView {
    private Context mContext = null;
    private Intent mIntent = null;
    private Drawable mBackground = null;
    private Drawable mOriginalDrawable = null;
    private Drawable mThemeDrawable = null;
    private Drawable mOriginalDrawableWithTheme = null;
    private Drawable mGalleryDrawable = null;
    private ShortcutInfo mInfo = null;
    private boolean mVisible = false;
    private int mOffsetX = 0;
    private int mOffsetY = 0;

    /**
     * The context is dereferenced at once, so it must not be null; if resources are null both
     * offsets stay 0.
     */
    public LGIconBadgeView(Context context, Intent intent, Drawable background, Drawable originalDrawable, Drawable themeDrawable, Drawable originalDrawableWithTheme, ShortcutInfo info) {
        this.mContext = context;
        this.mBackground = background;
        this.mIntent = intent;
        this.mOriginalDrawable = originalDrawable;
        this.mOriginalDrawableWithTheme = originalDrawableWithTheme;
        this.mThemeDrawable = themeDrawable;
        this.mInfo = info;
        Resources res = this.mContext.getResources();
        if (res != null) {
            this.mOffsetX = res.getDimensionPixelSize(R.dimen.lg_iconbadge_offset_x);
            this.mOffsetY = res.getDimensionPixelSize(R.dimen.lg_iconbadge_offset_y);
        }
    }

    public Drawable getOriginalDrawable() {
        return this.mOriginalDrawable;
    }

    public Drawable getThemeDrawable() {
        return this.mThemeDrawable;
    }

    public Drawable getOriginalDrawableWithTheme() {
        return this.mOriginalDrawableWithTheme;
    }

    public Drawable getGalleryDrawable() {
        return this.mGalleryDrawable;
    }

    public void setGalleryDrawable(Drawable galleryDrawable) {
        this.mGalleryDrawable = galleryDrawable;
    }

    public Intent getIntent() {
        return this.mIntent;
    }

    public ShortcutInfo getShortcutInfo() {
        return this.mInfo;
    }

    /**
     * Places the badge so that its right edge meets the right edge of a horizontally centred icon.
     * Example: a view with right minus left of 120 gives 121, and a 96-px icon gives (121 + 96) /
     * 2 = 108. A 30-px badge then starts at x 78, and the centred icon spans 12 to 108. The
     * configured offsets shift the badge from there.
     */
    public void draw(View view, Canvas canvas) {
        if (view != null && this.mBackground != null && this.mVisible) {
            int dx;
            int leftwidth;
            // Bounds are reset to the badge's minimum size on every draw, so any bounds set
            // elsewhere are overwritten.
            this.mBackground.setBounds(0, 0, this.mBackground.getMinimumWidth(), this.mBackground.getMinimumHeight());
            int rightLeftwidth = (view.getRight() - view.getLeft()) + 1;
            if (this.mOriginalDrawable != null) {
                // The original drawable must be a BitmapDrawable; any other type throws
                // ClassCastException here.
                BitmapDrawable bd = (BitmapDrawable) this.mOriginalDrawable;
                if (bd != null) {
                    leftwidth = bd.getMinimumWidth();
                } else {
                    leftwidth = (int) (((double) this.mBackground.getMinimumWidth()) * 2.5d);
                }
            } else {
                leftwidth = 0;
            }
            dx = (view.getScrollX() + ((rightLeftwidth + leftwidth) / 2)) - this.mBackground.getIntrinsicWidth();
            int targetX = dx + this.mOffsetX;
            // The vertical position follows the view's top padding plus the offset and is clamped
            // so the badge never starts above the canvas top.
            int targetY = Math.max(view.getScrollY() + view.getPaddingTop() + this.mOffsetY, 0);
            canvas.translate((float) targetX, (float) targetY);
            this.mBackground.draw(canvas);
            // Undoing the translation leaves the canvas as it was for whatever the view draws
            // next.
            canvas.translate((float) (-targetX), (float) (-targetY));
        }
    }

    /**
     * The flag starts false, so draw does nothing until this is called with true.
     */
    public void setVisible(boolean bVisible) {
        this.mVisible = bVisible;
    }

    public boolean getVisible() {
        return this.mVisible;
    }

    /**
     * After this, draw becomes a no-op because the badge drawable is null, and all getters return
     * null.
     */
    public void destroy() {
        if (this.mBackground != null) {
            this.mBackground.setCallback(null);
            this.mBackground = null;
        }
        if (this.mOriginalDrawable != null) {
            this.mOriginalDrawable.setCallback(null);
            this.mOriginalDrawable = null;
        }
        if (this.mThemeDrawable != null) {
            this.mThemeDrawable.setCallback(null);
            this.mThemeDrawable = null;
        }
        if (this.mOriginalDrawableWithTheme != null) {
            this.mOriginalDrawableWithTheme.setCallback(null);
            this.mOriginalDrawableWithTheme = null;
        }
        if (this.mGalleryDrawable != null) {
            this.mGalleryDrawable.setCallback(null);
            this.mGalleryDrawable = null;
        }
        this.mInfo = null;
        this.mIntent = null;
    }
}
