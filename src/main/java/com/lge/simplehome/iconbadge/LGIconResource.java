/*
 * Holds one entry of a theme's icon list: its index, resource name and drawable. The badge manager
 * picks entries by position in that list and shows the image from getImage, skipping entries with
 * a null image.
 */
package com.lge.simplehome.iconbadge;

import android.graphics.drawable.Drawable;

public class LGIconResource {
    private int mIndex;
    private Drawable mImage = null;
    private String mResourceName;

    public int getIndex() {
        return this.mIndex;
    }

    public void setIndex(int index) {
        this.mIndex = index;
    }

    public String getResourceName() {
        return this.mResourceName;
    }

    public void setResourceName(String resourceName) {
        this.mResourceName = resourceName;
    }

    public Drawable getImage() {
        return this.mImage;
    }

    public void setImage(Drawable image) {
        this.mImage = image;
    }
}
