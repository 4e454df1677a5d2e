package com.lge.simplehome.numberbadge;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.lge.simplehome.FolderIcon;
import com.lge.simplehome.Launcher;
import com.lge.simplehome.ShortcutInfo;
import com.lge.simplehome.UserFolder;
import com.lge.simplehome.Workspace;
import com.lge.simplehome.dock.LGDockItem;
import com.lge.simplehome.textview.LGTextView;

import java.util.HashMap;

/**
 * Keeps the unread counts per component and gives the icons of those components their badges.
 * The counts come with ACTION_BADGE_COUNT_UPDATE; a count of 0 takes the badge away.
 */
public class LGNumberBadgeManager extends BroadcastReceiver {
    public static final String ACTION_BADGE_COUNT_UPDATE = "android.intent.action.BADGE_COUNT_UPDATE";
    private static final String EXTRA_BADGE_COUNT = "badge_count";
    private static final String EXTRA_BADGE_COUNT_PACKAGE_NAME = "badge_count_package_name";
    private static final String EXTRA_BADGE_COUNT_CLASS_NAME = "badge_count_class_name";

    private final Launcher mLauncher;
    private final HashMap<ComponentName, Integer> mCounts = new HashMap<ComponentName, Integer>();

    public LGNumberBadgeManager(Launcher launcher) {
        mLauncher = launcher;
    }

    /** The icon of the intent's component shows its count, or no badge when it has none. */
    public void setNumberBadgeView(LGTextView view, Intent intent) {
        Integer count = (intent != null && intent.getComponent() != null) ? mCounts.get(intent.getComponent())
                : null;
        view.setNumberBadgeView(count != null ? new LGNumberBadgeView(count) : null);
        view.invalidate();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String packageName = intent.getStringExtra(EXTRA_BADGE_COUNT_PACKAGE_NAME);
        String className = intent.getStringExtra(EXTRA_BADGE_COUNT_CLASS_NAME);
        if (packageName == null || className == null) {
            return;
        }
        ComponentName component = new ComponentName(packageName, className);
        int count = intent.getIntExtra(EXTRA_BADGE_COUNT, 0);
        if (count > 0) {
            mCounts.put(component, count);
        } else {
            mCounts.remove(component);
        }

        // The icons of the component on the pages, in their folders, in the dock and in its folders.
        Workspace workspace = Launcher.getWorkspace();
        for (int i = 0; i < workspace.getChildCount(); i++) {
            updateIcons((ViewGroup) workspace.getChildAt(i), component);
        }
        updateIcons(mLauncher.getDockContainer(), component);
    }

    private void updateIcons(ViewGroup group, ComponentName component) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            UserFolder folder = null;
            if (child instanceof FolderIcon) {
                folder = ((FolderIcon) child).mFolder;
            } else if (child instanceof LGDockItem) {
                folder = ((LGDockItem) child).mFolder;
            }
            if (folder != null) {
                updateIcons(folder.mContent, component);
                continue;
            }
            // An empty dock slot has no item, though it may keep its last tag.
            Object info = (child instanceof LGDockItem) ? ((LGDockItem) child).getShortInfo() : child.getTag();
            if (child instanceof LGTextView && info instanceof ShortcutInfo) {
                Intent intent = ((ShortcutInfo) info).getIntent();
                if (intent != null && component.equals(intent.getComponent())) {
                    setNumberBadgeView((LGTextView) child, intent);
                }
            }
        }
    }
}
