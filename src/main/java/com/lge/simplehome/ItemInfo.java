package com.lge.simplehome;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * An item on a page, in the dock or in a folder: where it sits and what kind it is.
 */
public class ItemInfo {
    static final int NO_ID = -1;

    public long id = NO_ID;
    /** 0 application, 1 shortcut, 2 folder, 4 widget. */
    int itemType;
    /** -100 a page, -200 the dock, else the id of the folder holding it. */
    public long container = NO_ID;
    public int screen = -1;
    public int cellX = -1;
    public int cellY = -1;
    public int spanX = 1;
    public int spanY = 1;

    public ItemInfo() {
    }

    public ItemInfo(ItemInfo info) {
        id = info.id;
        itemType = info.itemType;
        container = info.container;
        screen = info.screen;
        cellX = info.cellX;
        cellY = info.cellY;
        spanX = info.spanX;
        spanY = info.spanY;
    }

    public void onAddToDatabase(ContentValues values) {
        values.put("itemType", itemType);
        values.put("container", container);
        values.put("screen", screen);
        values.put("cellX", cellX);
        values.put("cellY", cellY);
        values.put("spanX", spanX);
        values.put("spanY", spanY);
    }

    static void writeBitmap(ContentValues values, Bitmap bitmap) {
        if (bitmap != null) {
            ByteArrayOutputStream out = new ByteArrayOutputStream(bitmap.getWidth() * bitmap.getHeight() * 4);
            try {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.close();
                values.put("icon", out.toByteArray());
            } catch (IOException e) {
                Log.w("ItemInfo", "Could not write icon");
            }
        }
    }

    void unbind() {
    }

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int value) {
        itemType = value;
    }

    public long getContainer() {
        return container;
    }

    public void setContainer(long value) {
        container = value;
    }

    public void setScreen(int value) {
        screen = value;
    }

    public void setCellX(int value) {
        cellX = value;
    }

    public void setCellY(int value) {
        cellY = value;
    }

    public void setSpanX(int value) {
        spanX = value;
    }

    public void setSpanY(int value) {
        spanY = value;
    }
}
