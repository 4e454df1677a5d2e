/*
 * Binds a list of LGIconResource items to rows inflated from lg_icon_boxed_multi. Each row's
 * TextView shows the item's image as its top compound drawable, and a check mark appears only on
 * the row at the selected index. Per-row view lookups are kept in a ViewCache stored as the row's
 * tag, so recycled rows skip the search.
 */
package com.lge.simplehome.iconbadge;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lge.simplehome.Launcher;
import com.lge.simplehome.R;

import java.util.ArrayList;

public class LGIconViewAdapter extends ArrayAdapter<LGIconResource> {

    private Launcher mLauncher;
    private final LayoutInflater mInflater;
    /**
     * Position whose row shows the check mark; it is set only in the constructor, and a value that
     * matches no position, such as -1, leaves every check hidden.
     */
    private int mSelectedIndex;

    public LGIconViewAdapter(Context context,
            ArrayList<LGIconResource> lgIcon, LGIconView lGIconView, int selectedIndex) {
        super(context, 0, lgIcon);
        // The context must be a Launcher; any other context makes this cast throw
        // ClassCastException.
        mLauncher = (Launcher) context;
        mInflater = LayoutInflater.from(mLauncher);
        mSelectedIndex = selectedIndex;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LGIconResource info = getItem(position);
        ViewCache viewCache = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.lg_icon_boxed_multi, parent, false);
            viewCache = createViewCache(convertView);
            convertView.setTag(viewCache);
        } else {
            // A recycled row already carries the ViewCache attached when it was inflated, so the
            // cache is taken back from the tag instead of being rebuilt.
            viewCache = (ViewCache) convertView.getTag();
        }
        viewCache.draw(info, position);
        return convertView;
    }

    private ViewCache createViewCache(View rootView) {
        return new ViewCache(rootView);
    }

    public class ViewCache {
        private TextView mIconView;
        private ImageView mIconSelectedCheck;
        private View mBaseView;

        public ViewCache(View baseView) {
            mBaseView = baseView;
        }

        public TextView getTextView() {
            // The lookup runs on first access only, and later binds of the same row reuse the
            // found view.
            if (mIconView == null) {
                mIconView = (TextView) mBaseView.findViewById(R.id.icon_view);
            }
            return mIconView;
        }

        public ImageView getIconSelectedCheck() {
            if (mIconSelectedCheck == null) {
                mIconSelectedCheck = (ImageView) mBaseView.findViewById(R.id.icon_seleced_check);
            }
            return mIconSelectedCheck;
        }

        public void draw(LGIconResource info, int position) {
            TextView textView = getTextView();
            ImageView iconSelectedCheck = getIconSelectedCheck();
            // The item is kept on the TextView's tag so that code holding the view can get back
            // the resource it shows.
            textView.setTag(info);
            textView.setCompoundDrawablesWithIntrinsicBounds(null, info.getImage(), null, null);
            textView.setDrawingCacheEnabled(true);
            if (mSelectedIndex == position) {
                iconSelectedCheck.setVisibility(View.VISIBLE);
            } else {
                // GONE is set explicitly because a recycled row may still show the check from the
                // selected position it displayed before.
                iconSelectedCheck.setVisibility(View.GONE);
            }
        }

    }

}
