package com.lge.simplehome.iconbadge;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.PopupMenu;

import com.lge.simplehome.theme.LGThemeInfo;

import java.util.ArrayList;

/**
 * The theme drop-down of the icon list: a PopupMenu under its button with one item per installed
 * theme, the theme label as title and the package name as condensed title.
 */
public class LGIconViewCustomMenu {
    private Context mContext;
    private LGThemeInfo mThemeInfo;
    private PopupMenu.OnMenuItemClickListener mListener;
    private DropDownMenu mDropDownMenu;

    public LGIconViewCustomMenu(Context context) {
        mContext = context;
    }

    public DropDownMenu addDropDownMenu(Button button) {
        mDropDownMenu = new DropDownMenu(button);
        return mDropDownMenu;
    }

    public void setLGThemeInfo(LGThemeInfo themeInfo) {
        mThemeInfo = themeInfo;
    }

    public void setOnMenuItemClickListener(PopupMenu.OnMenuItemClickListener listener) {
        mListener = listener;
        if (mDropDownMenu != null) {
            mDropDownMenu.mPopupMenu.setOnMenuItemClickListener(listener);
        }
    }

    public class DropDownMenu {
        private PopupMenu mPopupMenu;

        DropDownMenu(Button button) {
            mPopupMenu = new PopupMenu(mContext, button);
            mPopupMenu.setOnMenuItemClickListener(mListener);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    show();
                }
            });
        }

        public void addItems(ArrayList<LGThemeInfo> themeList) {
            if (themeList == null) {
                return;
            }
            Menu menu = mPopupMenu.getMenu();
            int size = themeList.size();
            for (int i = 0; i < size; i++) {
                LGThemeInfo themeInfo = themeList.get(i);
                if (themeInfo != null && themeInfo.mPackageName != null) {
                    int order = menu.size();
                    MenuItem item = menu.add(Menu.NONE, order, order, themeInfo.mLabel);
                    item.setTitleCondensed(themeInfo.mPackageName);
                }
            }
            menu.setGroupCheckable(Menu.NONE, true, true);
        }

        private void show() {
            // The theme shown in the list is the checked item.
            Menu menu = mPopupMenu.getMenu();
            int size = menu.size();
            for (int i = 0; mThemeInfo != null && i < size; i++) {
                MenuItem item = menu.getItem(i);
                if (item.getTitleCondensed() != null
                        && item.getTitleCondensed().toString().equals(mThemeInfo.mPackageName)) {
                    item.setChecked(true);
                }
            }
            mPopupMenu.show();
        }
    }
}
