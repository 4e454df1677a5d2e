package com.lge.simplehome.numberbadge;

import android.content.Intent;

import com.lge.simplehome.textview.LGTextView;

/**
 * Keeps the unread counts per component and gives the icons of those components their badges.
 */
public class LGNumberBadgeManager {
    public void setNumberBadgeView(LGTextView view, Intent intent) {
    }
}
