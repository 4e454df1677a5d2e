package com.lge.simplehome.iconbadge;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * The grid of a theme's icons in LGIconViewAll, inflated from lg_icon_all_resource.
 */
public class LGIconView extends GridView {

    public LGIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
