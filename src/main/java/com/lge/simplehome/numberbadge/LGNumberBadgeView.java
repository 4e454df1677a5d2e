package com.lge.simplehome.numberbadge;

import android.graphics.Canvas;

import com.lge.simplehome.textview.LGTextView;

/**
 * The unread count drawn at the top right of an icon.
 */
public class LGNumberBadgeView {
    public void setParentView(LGTextView view) {
        throw new UnsupportedOperationException("issue 12: number badges");
    }

    public void draw(LGTextView view, Canvas canvas) {
        throw new UnsupportedOperationException("issue 12: number badges");
    }
}
