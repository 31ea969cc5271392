/*
 * Abstract drag listener adding an onDragEvent hook that subclasses implement.
 */
package com.raldavia.listener.drag;

import android.view.DragEvent;
import android.view.View;

public abstract class DragEventListener implements View.OnDragListener {
	public abstract void onDragEvent(DragEvent event);
}
