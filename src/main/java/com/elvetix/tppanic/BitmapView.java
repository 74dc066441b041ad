/*
 * Shows a bitmap that can be panned and zoomed, with a full-screen menu image drawn over it until
 * one of its lower bands is tapped. Zoom and pan work by moving mViewport, the source rectangle
 * within the bitmap, which onDraw stretches into mScreenDimensions, the letterboxed target area of
 * the view. Pinch, double-tap and scroll gestures all end in moveViewport, which keeps the
 * viewport inside the bitmap. While the menu is up, taps are handled here and flings are
 * swallowed. After that, single taps, flings and long presses go to the controller.
 */
package com.elvetix.tppanic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

public class BitmapView extends View {

  /**
   * When null, controller events are simply dropped.
   */
  private IBitmapViewController mController;
  Bitmap menuoverlayBitmap;
  Context context;
  private Paint leftPaint;
  private Rect LeftRect;
  DisplayMetrics metrics;

  private Bitmap mBitmap;
  private Rect mScreenDimensions; // screen dimensions at 1:1 scale
  private Rect mOScreenDimensions; // overlay screen dimensions at 1:1 scale
  private Rect mRawScreenDimensions; // raw view size
  private Rect mViewport; // rect of current viewport w/ scaling transform
  private Rect mOViewport; // rect of current overlay viewport
  /**
   * mScaleFactor is the part of the bitmap's width and height that the viewport covers: 1 shows
   * the whole image, and 0.0625 shows one sixteenth of each side.
   */
  private float mScaleFactor = 1.f;
  private float mOScaleFactor = 1.f;
  /**
   * Starts true, so the menu overlay is the first thing shown. It controls both drawing and how
   * taps and flings are routed.
   */
  boolean displaymenu=true;
  private GestureDetector.SimpleOnGestureListener mGestureListener
    = new GestureDetector.SimpleOnGestureListener() {

    // A double tap zooms in by 2 around the tapped point.
    public boolean onDoubleTap(MotionEvent e) {
      ZoomInOnPoint(e);
      return true;
    }

    public void onLongPress(MotionEvent e) {
      if (mController != null) {
        mController.onLongPress();
      }
    }

    public boolean onSingleTapUp(MotionEvent e) {
    	if(displaymenu){
    		// The tap bands are measured up from the overlay's bottom edge. With a 1000px tall
    		// overlay ending at 1000, a tap between 730 and 1000 removes all flipper children and
    		// hides the flipper, and a tap between 560 and 730 only hides the menu. A tap
    		// elsewhere keeps the menu showing.
    		if(e.getY()<mOScreenDimensions.bottom && e.getY()>mOScreenDimensions.bottom-(mOScreenDimensions.height()*.27)){
    			displaymenu=false;
    			((ToiletPaperPanicActivity)context).model.tflipper.removeAllViews();
    			((ToiletPaperPanicActivity)context).model.tflipper.setVisibility(View.GONE);
    			System.gc();
    		}else if(e.getY()<mOScreenDimensions.bottom-(mOScreenDimensions.height()*.27) && e.getY()>mOScreenDimensions.bottom-(mOScreenDimensions.height()*.44)){
    			// hide the menu overlay
    			displaymenu=false;
    			invalidate();
    		}
    		    		
    	}else{
	      if (mController != null) {
	        mController.onSingleTapUp(e);
	      }
    	}
      return true;
    }

    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
      scrollViewport(distanceX, distanceY);
      return true;
    }

    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
    	// Flings reach the controller only after the menu has been hidden.
    	if(!displaymenu){
	      if (mController != null) {
	        mController.onFling(e1, e2, velocityX, velocityY);
	      }
    	}
      return true;
    }

  };

  private GestureDetector mGestureDetector;

  private ScaleGestureDetector.SimpleOnScaleGestureListener mScaleListener
    = new ScaleGestureDetector.SimpleOnScaleGestureListener() {

    public boolean onScale(ScaleGestureDetector detector) {
      // A pinch that spreads the fingers gives a factor above 1, which shrinks the viewport and so
      // zooms in.
      scaleViewport(detector.getScaleFactor());
      return true;
    }

  };

  private ScaleGestureDetector mScaleDetector;

  public BitmapView(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.context=context;
    mGestureDetector = new GestureDetector(context, mGestureListener);
    mScaleDetector = new ScaleGestureDetector(context, mScaleListener);
    metrics = new DisplayMetrics();
    ((ToiletPaperPanicActivity)context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
    menuoverlayBitmap=BitmapFactory.decodeResource(getResources(), R.drawable.mainscreen);

  }

  @Override
  protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
    super.onSizeChanged(width, height, oldWidth, oldHeight);
    // Every size change recomputes both letterboxes and resets the zoom to show the whole bitmap.
    mRawScreenDimensions = new Rect(0, 0, width, height);
    computeScreenDimensions(width, height);
    computeOverlayDimensions(width, height);
  }

  public Rect getScreenDimensions() {
    // Returns a copy, so callers cannot change the rectangle that onDraw uses.
    return new Rect(mScreenDimensions);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    if (mBitmap != null) {
      // The viewport part of the bitmap is stretched into the letterboxed target, which is how
      // zooming and panning show up on screen.
      canvas.drawBitmap(mBitmap, mViewport, mScreenDimensions, null);
    }
    if (displaymenu){
    	// Darkens everything with nearly opaque black before drawing the menu image on top.
    	canvas.drawARGB(230, 0, 0, 0);
		canvas.drawBitmap(menuoverlayBitmap, mOViewport, mOScreenDimensions, null);
    }
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // Both detectors get every event, so scrolling and pinching can happen in the same gesture.
    // Returning true keeps the rest of the event stream coming to this view.
    mGestureDetector.onTouchEvent(event);
    mScaleDetector.onTouchEvent(event);
    return true;
  }

  /**
   * Zoom in on the point during the double tap.
   */
  private void ZoomInOnPoint(MotionEvent e) {
    // Zoom in
    float zoomFactor = 2.0f;
    scaleViewport(zoomFactor);
    // Keep the point that was double tapped centered
    float deltaX = (e.getX() - mRawScreenDimensions.width() / 2) * zoomFactor;
    float deltaY = (e.getY() - mRawScreenDimensions.height() / 2) * zoomFactor;
    scrollViewport(deltaX, deltaY);
  }

  public void setController(IBitmapViewController controller) {
    mController = controller;
  }

  /**
   * Load the bitmap into the view.
   */
  public void setBitmap(Bitmap bitmap) {
    // If the view has no size yet, the layout waits for onSizeChanged. Otherwise it is recomputed
    // now, which also resets the zoom.
    mBitmap = bitmap;
    if (mRawScreenDimensions != null) {
      computeScreenDimensions(mRawScreenDimensions.width(), mRawScreenDimensions.height());
      invalidate();
    }
  }

  /**
   * Compute the aspect ratio
   */
  private float calcAspectRatio(float width, float height) {
    return width/height;
  }
  /**
   * Fits the menu image inside the view while keeping its aspect ratio, and centres it. A 480x800
   * image in a 1080x1920 view has the wider ratio (0.6 against 0.5625), so it is scaled by 2.25 to
   * 1080x1800 and placed from y=60 to y=1860.
   */
  private void computeOverlayDimensions(int width, int height) {
    mOViewport = new Rect(0, 0, menuoverlayBitmap.getWidth(), menuoverlayBitmap.getHeight());
    mOScreenDimensions = new Rect(0, 0, width, height);
    if (menuoverlayBitmap != null) {
      float bitmapAspectRatio = calcAspectRatio(menuoverlayBitmap.getWidth(), menuoverlayBitmap.getHeight());
      float screenAspectRatio = calcAspectRatio(width, height);
      if (bitmapAspectRatio < screenAspectRatio) {
        float scaleFactor = (float) height / (float) menuoverlayBitmap.getHeight();
        int scaledBitmapWidth = Math.round(menuoverlayBitmap.getWidth() * scaleFactor);
        mOScreenDimensions.left = (width - scaledBitmapWidth) / 2;
        mOScreenDimensions.right = mOScreenDimensions.left + scaledBitmapWidth;
      }else{
        float scaleFactor = (float) width / (float) menuoverlayBitmap.getWidth();
        int scaledBitmapHeight = Math.round(menuoverlayBitmap.getHeight() * scaleFactor);
        mOScreenDimensions.top = (height - scaledBitmapHeight) / 2;
        mOScreenDimensions.bottom = mOScreenDimensions.top + scaledBitmapHeight;
      }
    }
  }

  /**
   * Recompute screen dimensions for drawing the bitmap. Used when the size of
   * the screen changes.
   */
  private void computeScreenDimensions(int width, int height) {
    // Resets the zoom and makes the viewport the whole bitmap, or null if there is none, which
    // makes scrolling a no-op.
    mScaleFactor = 1.f;
    mViewport = mBitmap != null ? new Rect(0, 0, mBitmap.getWidth(), mBitmap.getHeight()) : null;
    mScreenDimensions = new Rect(0, 0, width, height);
    if (mBitmap != null) {
      float bitmapAspectRatio = calcAspectRatio(mBitmap.getWidth(), mBitmap.getHeight());
      float screenAspectRatio = calcAspectRatio(width, height);
      // A bitmap narrower in ratio than the view fills the full height and is centred
      // horizontally. Otherwise it fills the full width and is centred vertically.
      if (bitmapAspectRatio < screenAspectRatio) {
        float scaleFactor = (float) height / (float) mBitmap.getHeight();
        int scaledBitmapWidth = Math.round(mBitmap.getWidth() * scaleFactor);
        mScreenDimensions.left = (width - scaledBitmapWidth) / 2;
        mScreenDimensions.right = mScreenDimensions.left + scaledBitmapWidth;
      }else{
        float scaleFactor = (float) width / (float) mBitmap.getWidth();
        int scaledBitmapHeight = Math.round(mBitmap.getHeight() * scaleFactor);
        mScreenDimensions.top = (height - scaledBitmapHeight) / 2;
        mScreenDimensions.bottom = mScreenDimensions.top + scaledBitmapHeight;
      }
    }
  }


  /**
   * Scale the bitmap view.
   */
  private void scaleViewport(float scaleFactor) {
    if (mBitmap == null) {
      return;
    }
    int prevViewportWidth = Math.round(mBitmap.getWidth() * mScaleFactor);
    int prevViewportHeight = Math.round(mBitmap.getHeight() * mScaleFactor);
    // Limit how small and big the viewport can be (1/16 to full size)
    mScaleFactor *= 1 / scaleFactor;
    mScaleFactor = Math.max(0.0625f, Math.min(mScaleFactor, 1.0f));
    int currViewportWidth = Math.round(mBitmap.getWidth() * mScaleFactor);
    int currViewportHeight = Math.round(mBitmap.getHeight() * mScaleFactor);
    // Difference in viewport size.
    int viewportWidthDiff = prevViewportWidth - currViewportWidth;
    int viewportHeightDiff = prevViewportHeight - currViewportHeight;
    // Split the difference evenly on each side of the viewport.
    int newViewportLeft = viewportWidthDiff / 2;
    int newViewportTop = viewportHeightDiff / 2;
    moveViewport(newViewportLeft, newViewportTop, currViewportWidth, currViewportHeight);
  }

  /**
   * Scrolls the viewport variable which keeps track of the upper left point.
   */
  private void scrollViewport(float distanceX, float distanceY) {
    if (mViewport == null) {
      return;
    }
    // Converts screen pixels to bitmap pixels. With a 500px wide viewport shown in a 1000px wide
    // target, a 100px drag moves the viewport 50 bitmap pixels.
    float scale = (float) mViewport.width() / (float) mScreenDimensions.width();
    int newViewportLeft = Math.round(scale * distanceX);
    int newViewportTop = Math.round(scale * distanceY);
    moveViewport(newViewportLeft, newViewportTop, mViewport.width(), mViewport.height());
  }

  /**
   * Move the bitmap view.
   */
  private void moveViewport(int left, int top, int width, int height) {
    // The arguments are offsets from the current corner, not absolute positions. The caller must
    // have set mBitmap and mViewport first.
    top += mViewport.top;
    left += mViewport.left;
    top = Math.max(0, top);
    left = Math.max(0, left);
    // Bounds checking for off the bottom edge.
    top = Math.min(top, mBitmap.getHeight() - height);
    // Bounds checking for off the right edge.
    left = Math.min(left, mBitmap.getWidth() - width);

    mViewport = new Rect(left, top, left + width, top + height);
    invalidate();
  }

}
