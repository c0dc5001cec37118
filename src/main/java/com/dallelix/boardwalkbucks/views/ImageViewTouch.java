package com.dallelix.boardwalkbucks.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Image view that shows its bitmap fitted and centred; a pinch zooms, a drag pans and a double tap
 * zooms in, or back to fit.
 */
public class ImageViewTouch extends ImageView {

	/**
	 * zoomTo keeps the user's zoom between 1, which is the fitted size, and this value.
	 */
	private static final float MAX_ZOOM = 4f;
	private static final float DOUBLE_TAP_ZOOM = 2.5f;
	private static final float ZOOM_DURATION_MS = 300f;
	private static final long FRAME_MS = 16;

	// The image on the view is mBaseMatrix (fit and centre) followed by mSuppMatrix (the user's
	// zoom and pan).
	private final Matrix mBaseMatrix = new Matrix();
	private final Matrix mSuppMatrix = new Matrix();
	private final Matrix mDisplayMatrix = new Matrix();
	private final float[] mValues = new float[9];
	private Bitmap mBitmap;
	private final GestureDetector mGestureDetector;
	private final ScaleGestureDetector mScaleDetector;

	public ImageViewTouch(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// Any zoom above fit zooms back out to fit, and 1.01 leaves room for float error.
				// At fit, a double tap zooms to 2.5 times around the tapped point.
				zoomAnimated(getScale() > 1.01f ? 1f : DOUBLE_TAP_ZOOM, e.getX(), e.getY());
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// The distances are the old position minus the new one, so they are negated to
				// move the image with the finger.
				mSuppMatrix.postTranslate(-distanceX, -distanceY);
				center();
				return true;
			}
		});
		mScaleDetector = new ScaleGestureDetector(context,
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						zoomTo(getScale() * detector.getScaleFactor(), detector.getFocusX(),
								detector.getFocusY());
						return true;
					}
				});
	}

	/**
	 * Shows the bitmap; reset brings it back to fit, otherwise the current zoom and pan stay.
	 */
	public void setImageBitmapReset(Bitmap bitmap, boolean reset) {
		mBitmap = bitmap;
		setImageBitmap(bitmap);
		if (reset) {
			mSuppMatrix.reset();
		}
		fitBase();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// The view's size is known only after layout, so the fit is redone on every layout.
		fitBase();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mScaleDetector.onTouchEvent(event);
		// Scrolling is skipped during a pinch, so the fingers' movement is not also read as a pan.
		if (!mScaleDetector.isInProgress()) {
			mGestureDetector.onTouchEvent(event);
		}
		// The view always consumes the event, so the detectors receive the rest of each gesture.
		return true;
	}

	private void fitBase() {
		// Before layout, or without a bitmap, there is nothing to fit, and the divisions below
		// need both sizes.
		if (mBitmap == null || getWidth() == 0 || getHeight() == 0) {
			return;
		}
		float width = getWidth(), height = getHeight();
		// Example: a 37x23 bitmap in a 740x230 view gives min(20, 10) = 10. The image becomes
		// 370x230 and is moved right by (740 - 370) / 2 = 185.
		float scale = Math.min(width / mBitmap.getWidth(), height / mBitmap.getHeight());
		mBaseMatrix.setScale(scale, scale);
		mBaseMatrix.postTranslate((width - mBitmap.getWidth() * scale) / 2,
				(height - mBitmap.getHeight() * scale) / 2);
		center();
	}

	private float getScale() {
		mSuppMatrix.getValues(mValues);
		// Only zoom and pan are applied, and both axes are scaled alike, so the X scale alone is
		// the user's zoom.
		return mValues[Matrix.MSCALE_X];
	}

	private void zoomTo(float scale, float centerX, float centerY) {
		// This is the factor that takes the current zoom to the clamped target. At zoom 2 with a
		// target of 8, the target clamps to 4, so delta is 2.
		float delta = Math.max(1f, Math.min(MAX_ZOOM, scale)) / getScale();
		mSuppMatrix.postScale(delta, delta, centerX, centerY);
		center();
	}

	private void zoomAnimated(final float target, final float centerX, final float centerY) {
		final float start = getScale();
		final long startTime = SystemClock.uptimeMillis();
		post(new Runnable() {
			public void run() {
				// Time is capped at the duration so the last frame lands exactly on the target and
				// stops reposting.
				float time = Math.min(ZOOM_DURATION_MS, SystemClock.uptimeMillis() - startTime);
				zoomTo(Cubic.easeOut(time, start, target - start, ZOOM_DURATION_MS), centerX, centerY);
				if (time < ZOOM_DURATION_MS) {
					postDelayed(this, FRAME_MS);
				}
			}
		});
	}

	/**
	 * Keeps the image in view: centred on an axis where it is smaller than the view, with no gap
	 * at the edges where it is larger.
	 */
	private void center() {
		mDisplayMatrix.set(mBaseMatrix);
		mDisplayMatrix.postConcat(mSuppMatrix);
		if (mBitmap != null) {
			RectF rect = new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
			mDisplayMatrix.mapRect(rect);
			float dx = shift(rect.left, rect.right, getWidth());
			float dy = shift(rect.top, rect.bottom, getHeight());
			// The user's matrix comes last, so the same shift applies to both.
			mSuppMatrix.postTranslate(dx, dy);
			mDisplayMatrix.postTranslate(dx, dy);
		}
		setImageMatrix(mDisplayMatrix);
	}

	private static float shift(float start, float end, int size) {
		if (end - start < size) {
			// Example: an image 100 wide starting at 50 in a 300 view moves by (300 - 100) / 2 -
			// 50 = 50, so it is centred at 100.
			return (size - (end - start)) / 2 - start;
		}
		if (start > 0) {
			// An image wider than the view that leaves a gap on the left is pulled back to the
			// left edge.
			return -start;
		}
		// The same applies to a gap on the right, and with no gap nothing moves.
		return end < size ? size - end : 0;
	}
}
