package com.lge.simplehome.numberbadge;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.lge.simplehome.R;
import com.lge.simplehome.textview.LGTextView;

/**
 * The unread count drawn at the top right of an icon: its digits (lg_numberbadge_num0..9) on a
 * plate (lg_numberbadge_bg1..4) as wide as the number of symbols. A count past MAX_COUNT shows
 * MAX_COUNT and a plus.
 */
public class LGNumberBadgeView {
    /** The plate for four symbols is the widest, so three digits and the plus fit at most. */
    static final int MAX_COUNT = 999;

    private static final int[] DIGITS = { R.drawable.lg_numberbadge_num0, R.drawable.lg_numberbadge_num1,
            R.drawable.lg_numberbadge_num2, R.drawable.lg_numberbadge_num3, R.drawable.lg_numberbadge_num4,
            R.drawable.lg_numberbadge_num5, R.drawable.lg_numberbadge_num6, R.drawable.lg_numberbadge_num7,
            R.drawable.lg_numberbadge_num8, R.drawable.lg_numberbadge_num9 };
    private static final int[] PLATES = { R.drawable.lg_numberbadge_bg1, R.drawable.lg_numberbadge_bg2,
            R.drawable.lg_numberbadge_bg3, R.drawable.lg_numberbadge_bg4 };

    private final int mCount;

    public LGNumberBadgeView(int count) {
        mCount = count;
    }

    /** Nothing to keep: draw is handed the icon it draws on. */
    public void setParentView(LGTextView view) {
    }

    public void draw(LGTextView view, Canvas canvas) {
        Resources r = view.getResources();
        String count = Integer.toString(Math.min(mCount, MAX_COUNT));
        Drawable[] symbols = new Drawable[count.length() + (mCount > MAX_COUNT ? 1 : 0)];
        int symbolsWidth = 0;
        for (int i = 0; i < symbols.length; i++) {
            symbols[i] = r.getDrawable(i < count.length() ? DIGITS[count.charAt(i) - '0']
                    : R.drawable.lg_numberbadge_plus);
            symbolsWidth += symbols[i].getIntrinsicWidth();
        }
        Drawable plate = r.getDrawable(PLATES[symbols.length - 1]);

        // The plate's top right corner sits on the top right corner of the icon, which is the
        // top drawable centred above the label.
        Drawable icon = view.getCompoundDrawables()[1];
        int iconWidth = icon != null ? icon.getIntrinsicWidth() : 0;
        int right = view.getScrollX() + (view.getWidth() + iconWidth) / 2;
        int top = view.getScrollY() + view.getPaddingTop();
        int left = right - plate.getIntrinsicWidth();
        plate.setBounds(left, top, right, top + plate.getIntrinsicHeight());
        plate.draw(canvas);

        int x = left + (plate.getIntrinsicWidth() - symbolsWidth) / 2;
        for (Drawable symbol : symbols) {
            int y = top + (plate.getIntrinsicHeight() - symbol.getIntrinsicHeight()) / 2;
            symbol.setBounds(x, y, x + symbol.getIntrinsicWidth(), y + symbol.getIntrinsicHeight());
            symbol.draw(canvas);
            x += symbol.getIntrinsicWidth();
        }
    }
}
