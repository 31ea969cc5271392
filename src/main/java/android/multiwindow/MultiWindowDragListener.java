package android.multiwindow;

import android.util.Log;
import android.view.DragEvent;
import android.view.View;

/**
 * Subclasses supply only onDrop; this class handles the rest of the drag lifecycle and the redraw.
 */
public abstract class MultiWindowDragListener implements View.OnDragListener {

    /**
     * Called when a drop event is received.
     *
     * @param event The drop event.
     */
    public abstract void onDrop(DragEvent event);

    /**
     * Forwards drop events to {@link #onDrop(DragEvent)} and redraws the view
     * when a drop happens or the drag ends.
     *
     * @param v The target view.
     * @param event The drag event.
     * @return false for an unknown action, true otherwise.
     */
    @Override
    public boolean onDrag(View v, DragEvent event) {
        // Known actions return true, and returning true for ACTION_DRAG_STARTED keeps this view
        // receiving the rest of the drag.
        boolean rc = true;

        switch(event.getAction()) {
            case DragEvent.ACTION_DRAG_LOCATION:
                break;
            case DragEvent.ACTION_DRAG_ENDED:
                v.invalidate();
                break;
            case DragEvent.ACTION_DRAG_ENTERED:
                break;
            case DragEvent.ACTION_DRAG_EXITED:
                break;
            case DragEvent.ACTION_DROP:
                onDrop(event);
                // Redraw after onDrop so the view shows whatever onDrop changed.
                v.invalidate();
                break;
            case DragEvent.ACTION_DRAG_STARTED:
                break;
            default:
                Log.w("MWOnDragListener", "Unknown action type received by OnDragListener.");
                rc = false;
                break;
        }

        // Unknown actions are reported as not handled
        return rc;
    }
}
