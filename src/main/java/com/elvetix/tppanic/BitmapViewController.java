/*
 * Turns reader gestures into page turns: a tap on the right half or a leftward fling goes one page
 * on, and the left half or a rightward fling goes one back. A long press raises the view's menu.
 * setComic must run first, since turn refuses while mComic is null, and each successful turn also
 * tells the shared AppModel its direction.
 */
package com.elvetix.tppanic;

import android.app.Activity;
import android.view.MotionEvent;

/**
 * Turns the pages of a comic shown in a bitmap view.
 */
public class BitmapViewController implements IBitmapViewController {
	private BitmapView mView;
	private AppModel model;
	private IComic mComic;
	private int mPage;

	public BitmapViewController(BitmapView view, Activity activity) {
		mView = view;
		// The activity must be a ToiletPaperPanicActivity, or this cast throws.
		model = ((ToiletPaperPanicActivity) activity).model;
	}

	public void setComic(IComic comic, int page) {
		mComic = comic;
		mPage = page;
		mView.setBitmap(mComic.getPage(mPage));
	}

	// shows the page step pages on, if there is one
	private boolean turn(int step) {
		// For example, with 3 pages and page 2 shown, step 1 gives 3, which is not below numPages,
		// so the last page stays and false is returned.
		if (mComic == null || mPage + step < 0 || mPage + step >= mComic.numPages()) {
			return false;
		}
		setComic(mComic, mPage + step);
		if (step > 0) {
			model.FlipForward();
		} else {
			model.FlipBackward();
		}
		return true;
	}

	public void onSingleTapUp(MotionEvent e) {
		turn(e.getX() > mView.getWidth() / 2 ? 1 : -1);
	}

	public void onLongPress() {
		mView.displaymenu = true;
		mView.invalidate();
	}

	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		return turn(velocityX < 0 ? 1 : -1);
	}
}
