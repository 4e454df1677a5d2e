package com.lge.simplehome;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.view.View;

/**
 * The picture of a dragged item that follows the finger in the DragLayer.
 */
public class DragView extends View {
    public DragView(Context context) {
        super(context);
    }

    public Bitmap getIconBitmap() {
        throw new UnsupportedOperationException("issue 6: drag");
    }

    public View getOrigin() {
        throw new UnsupportedOperationException("issue 6: drag");
    }

    public void moveTo(View target, int x, int y) {
        throw new UnsupportedOperationException("issue 6: drag");
    }

    public void setPaint(Paint paint) {
        throw new UnsupportedOperationException("issue 6: drag");
    }
}
