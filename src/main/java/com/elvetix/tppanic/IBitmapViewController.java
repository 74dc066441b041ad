package com.elvetix.tppanic;

import android.view.MotionEvent;

/**
 * Receives touch gestures for a bitmap view:
 * single tap up, long press and fling.
 */
public interface IBitmapViewController {
	public abstract void onSingleTapUp(MotionEvent e);
	/**
	 * No event is passed, so implementations get no touch position for a long press.
	 */
	public abstract void onLongPress();
	/**
	 * Returns whether the fling was handled, as in the platform gesture listener.
	 */
	public abstract boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);
}
