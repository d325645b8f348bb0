/*
 * Gesture listener that consumes double taps on behalf of a DoubleTapTarget.
 */
package gesture;

import android.view.GestureDetector;
import android.view.MotionEvent;

import reflection.Checks;
import touch.DoubleTapTarget;

public final class DoubleTapListener extends GestureDetector.SimpleOnGestureListener {
    public final DoubleTapTarget owner;

    public DoubleTapListener(DoubleTapTarget owner) {
        this.owner = owner;
    }

    @Override
    public final boolean onDoubleTap(MotionEvent e) {
        // The event is passed to Checks first; returning true tells the detector the double tap
        // was handled.
        Checks.checkNotNullParameter("e", e);
        e.getX();
        this.owner.getClass();
        e.getY();
        return true;
    }
}
