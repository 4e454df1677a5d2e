package com.lge.simplehome;

/**
 * Interface defining an object that can automatically scroll during a drag.
 */
public interface DragScroller {
    /**
     * Cause the scroll area to scroll left.
     */
    void scrollLeft();
    
    /**
     * Cause the scroll area to scroll right.
     */
    void scrollRight();

    /**
     * Are we on the first screen?
     */
    boolean isFirstScreen();

    /**
     * Are we on the last screen?
     */
    boolean isLastScreen();
}
