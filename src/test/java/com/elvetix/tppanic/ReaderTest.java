/*
 * Tests the comic reader on a three-page comic written into the app's files before each test: the
 * overlay on open, page turns by tap and fling, double-tap zoom with drag panning, a comic with no
 * pages, and CbzComic's page order. Gestures go as raw MotionEvents straight to the BitmapView,
 * and the main looper is idled after each so delayed detector callbacks run. What is on screen is
 * judged by the colour of the view's centre pixel.
 */
package com.elvetix.tppanic;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderTest {
	private ToiletPaperPanicActivity activity;
	private BitmapView view;

	/** A page of one colour with a white mark at its top left. */
	private static void page(File folder, String name, int width, int colour) throws Exception {
		// The height is fixed at 480 and the width varies, so the order test can tell pages apart
		// by width.
		Bitmap page = Bitmap.createBitmap(width, 480, Bitmap.Config.ARGB_8888);
		page.eraseColor(colour);
		Paint white = new Paint();
		white.setColor(Color.WHITE);
		// This 120 by 160 white block is what the double-tap test expects at the centre after
		// zooming near the top left.
		new Canvas(page).drawRect(0, 0, 120, 160, white);
		try (FileOutputStream out = new FileOutputStream(new File(folder, name))) {
			page.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/** A comic of a red, a green and a blue page, unpacked and marked downloaded, opened with READ. */
	@Before
	public void openReader() throws Exception {
		File folder = new File(RuntimeEnvironment.getApplication().getFilesDir(), "shortage");
		folder.mkdirs();
		page(folder, "01.png", 320, Color.RED);
		page(folder, "02.png", 320, Color.GREEN);
		page(folder, "03.png", 320, Color.BLUE);
		// The empty comic_1.xml marks the comic downloaded, so the button opens the reader with no
		// download.
		new File(folder.getParentFile(), "comic_1.xml").createNewFile();
		Host.cacheList();
		activity = Host.start();
		Host.cover(activity, 1).actionButton.performClick();
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
		view = activity.model.mBitmapView;
	}

	private void touch(int action, long down, long at, float x, float y) {
		// Calls the view's onTouchEvent directly with meta state 0, skipping the window's
		// dispatch.
		view.onTouchEvent(MotionEvent.obtain(down, at, action, x, y, 0));
	}

	private void tap(float x, float y) {
		long now = SystemClock.uptimeMillis();
		touch(MotionEvent.ACTION_DOWN, now, now, x, y);
		touch(MotionEvent.ACTION_UP, now, now + 30, x, y);
		// Idling 500 ms lets any delayed tap or long-press callback run before the next gesture.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	private void doubleTap(float x, float y) {
		long now = SystemClock.uptimeMillis();
		touch(MotionEvent.ACTION_DOWN, now, now, x, y);
		touch(MotionEvent.ACTION_UP, now, now + 30, x, y);
		// The second down comes 100 ms after the first, within the double-tap window.
		touch(MotionEvent.ACTION_DOWN, now + 100, now + 100, x, y);
		touch(MotionEvent.ACTION_UP, now + 100, now + 130, x, y);
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	/** A fling, or with a hold before the finger lifts, a drag. */
	private void swipe(float fromX, float toX, long hold) {
		long now = SystemClock.uptimeMillis();
		float y = view.getHeight() / 2;
		touch(MotionEvent.ACTION_DOWN, now, now, fromX, y);
		touch(MotionEvent.ACTION_MOVE, now, now + 20, (fromX + toX) / 2, y);
		touch(MotionEvent.ACTION_MOVE, now, now + 40, toX, y);
		// With hold 0 this repeats the last move at the same moment. A larger hold keeps the
		// finger still before it lifts, so there is little speed at the end and the gesture is a
		// drag instead of a fling.
		touch(MotionEvent.ACTION_MOVE, now, now + 40 + hold, toX, y);
		touch(MotionEvent.ACTION_UP, now, now + 50 + hold, toX, y);
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	private int shown() {
		Bitmap screen = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(screen));
		// Only the centre pixel is sampled, so a page counts as shown when its colour covers the
		// middle.
		return screen.getPixel(view.getWidth() / 2, view.getHeight() / 2);
	}

	private void hideOverlay() {
		// A tap at 65% of the height hides the overlay, while closeReader's tap at 90% closes the
		// reader, as the first test checks.
		tap(view.getWidth() / 2, view.getHeight() * 0.65f);
	}

	private void closeReader() {
		tap(view.getWidth() / 2, view.getHeight() * 0.9f);
	}

	@Test
	public void readShowsTheFirstPageUnderTheOverlayWhichHidesAndCloses() {
		assertEquals(View.VISIBLE, activity.model.tflipper.getVisibility());
		assertTrue(view.displaymenu);
		hideOverlay();
		assertFalse(view.displaymenu);
		assertEquals(Color.RED, shown());
		long now = SystemClock.uptimeMillis();
		// A finger held still for 1 s before lifting is a long press, which sets displaymenu
		// again.
		touch(MotionEvent.ACTION_DOWN, now, now, view.getWidth() / 2, view.getHeight() / 2);
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1000));
		touch(MotionEvent.ACTION_UP, now, now + 1000, view.getWidth() / 2, view.getHeight() / 2);
		assertTrue(view.displaymenu);
		closeReader();
		assertEquals(0, activity.model.tflipper.getChildCount());
		assertEquals(View.GONE, activity.model.tflipper.getVisibility());
	}

	@Test
	public void tapsAndFlingsTurnThePagesAndStopAtBothEnds() {
		hideOverlay();
		float right = view.getWidth() * 0.75f, left = view.getWidth() * 0.25f, middle = view.getHeight() / 2;
		tap(right, middle);
		assertEquals(Color.GREEN, shown());
		swipe(right, left, 0);
		assertEquals(Color.BLUE, shown());
		// At the last page, a right tap and a leftward fling both fail turn's range check, so blue
		// stays.
		tap(right, middle);
		swipe(right, left, 0);
		assertEquals(Color.BLUE, shown());
		// A rightward fling goes back one page; the two left taps then reach red, the first page.
		swipe(left, right, 0);
		assertEquals(Color.GREEN, shown());
		tap(left, middle);
		tap(left, middle);
		assertEquals(Color.RED, shown());
	}

	@Test
	public void doubleTapZoomsInOnThePointAndADragPans() {
		hideOverlay();
		assertEquals(Color.RED, shown());
		// The point is chosen to land on the page's white mark, so zooming about it brings white
		// to the centre.
		float x = view.getWidth() / 2 - view.getHeight() / 3, y = 5;
		doubleTap(x, y);
		assertEquals(Color.WHITE, shown());
		// A slow right-to-left drag pans within the zoomed page back onto red, and does not turn
		// the page.
		swipe(view.getWidth() * 0.9f, view.getWidth() * 0.1f, 500);
		assertEquals(Color.RED, shown());
	}

	@Test
	public void aComicWithNoPagesOpensAndTakesGesturesUntilClosed() {
		closeReader();
		// Deleting the pages leaves an empty folder, so the reopened comic has zero pages.
		for (File page : activity.getFileStreamPath("shortage").listFiles()) {
			page.delete();
		}
		Host.cover(activity, 1).actionButton.performClick();
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
		// Read again after reopening, so the gestures go to the view now shown.
		view = activity.model.mBitmapView;
		doubleTap(50, 50);
		swipe(view.getWidth() * 0.9f, view.getWidth() * 0.1f, 500);
		closeReader();
		assertEquals(View.GONE, activity.model.tflipper.getVisibility());
	}

	@Test
	public void cbzComicHasTheImagesOfItsFolderInNameOrder() throws Exception {
		File folder = new File(RuntimeEnvironment.getApplication().getFilesDir(), "order");
		// A directory named sub.png, a .txt file and a mixed-case extension test the filter.
		// Widths 1, 2 and 10 mark the pages, and name order puts 01.png before 02.PNG before
		// 10.png.
		new File(folder, "sub.png").mkdirs();
		page(folder, "10.png", 10, Color.RED);
		page(folder, "01.png", 1, Color.RED);
		page(folder, "02.PNG", 2, Color.RED);
		new File(folder, "notes.txt").createNewFile();
		// The trailing slash does not change getName, because File drops it when normalising the
		// path.
		CbzComic comic = new CbzComic(folder.getPath() + "/");
		assertEquals(3, comic.numPages());
		assertEquals(1, comic.getPage(0).getWidth());
		assertEquals(2, comic.getPage(1).getWidth());
		assertEquals(10, comic.getPage(2).getWidth());
		assertEquals("order", comic.getName());
	}
}
