package com.lge.simplehome;

import android.view.View;

/**
 * Interface defining an object that can originate a drag.
 */
public interface DragSource {
    /**
     * Receives the controller this source works with; no other method here supplies it.
     */
    void setDragController(DragController dragController);
    
    /**
     * Called by the DragController after a successful drop.
     * @param target The object that has accepted the drop.
     * @param dragObject The object that has been dropped.
     * @param success Whether or not the object has been accepted or not.
     */
    void onDropCompleted(View target, Object dragObject, boolean success);

    /**
     * Called by the DragController after a drop or cancel.
     */
    void onDropCanceled();
}
