package com.evladex.officetalk.imageviewer.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Image view that, in ScaleType.MATRIX, shows the image fitted to the view and lets a pinch zoom
 * it (1x to MAX_ZOOM) and a drag pan it while zoomed. A tap is reported as onTouchUpListener and
 * every change between fitted and zoomed as onScaleChangeListener. Other scale types only report
 * taps.
 */
public class ViewTouchImage extends ImageView {

	private static final float MAX_ZOOM = 4f;

	/** Fits the image into the view, centred. */
	private final Matrix mBaseMatrix = new Matrix();
	/** The user's zoom and pan on top of the fit. */
	private final Matrix mSuppMatrix = new Matrix();
	private final Matrix mDisplayMatrix = new Matrix();
	private final float[] mValues = new float[9];
	private boolean mZoomed = false;
	private ViewTouchListener mViewTouchListener;
	private final ScaleGestureDetector mScaleDetector;
	private final GestureDetector mGestureDetector;

	public ViewTouchImage(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				mSuppMatrix.getValues(mValues);
				float scale = mValues[Matrix.MSCALE_X];
				float factor = Math.max(1f / scale, Math.min(detector.getScaleFactor(), MAX_ZOOM / scale));
				mSuppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				applyMatrix();
				return true;
			}
		});
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				if (mViewTouchListener != null) {
					mViewTouchListener.onTouchUpListener(ViewTouchImage.this);
				}
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				if (mZoomed && getScaleType() == ScaleType.MATRIX && !mScaleDetector.isInProgress()) {
					mSuppMatrix.postTranslate(-distanceX, -distanceY);
					applyMatrix();
				}
				return true;
			}
		});
	}

	public void setOnViewTouchListener(ViewTouchListener listener) {
		mViewTouchListener = listener;
	}

	/**
	 * A new image starts fitted, not zoomed.
	 */
	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		resetMatrix();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		resetMatrix();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A second finger means a pinch: the parent pager must not take the gesture for paging.
		if (event.getPointerCount() > 1 && getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		if (getScaleType() == ScaleType.MATRIX) {
			mScaleDetector.onTouchEvent(event);
		}
		mGestureDetector.onTouchEvent(event);
		return true;
	}

	private void resetMatrix() {
		mBaseMatrix.reset();
		Drawable d = getDrawable();
		if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
			float dw = d.getIntrinsicWidth();
			float dh = d.getIntrinsicHeight();
			float scale = Math.min(getWidth() / dw, getHeight() / dh);
			mBaseMatrix.postScale(scale, scale);
			mBaseMatrix.postTranslate((getWidth() - dw * scale) / 2f, (getHeight() - dh * scale) / 2f);
		}
		mSuppMatrix.reset();
		applyMatrix();
	}

	/**
	 * Keeps the zoomed image covering the view (centred along an axis where it is smaller), shows
	 * it and reports a change of the zoomed state.
	 */
	private void applyMatrix() {
		Drawable d = getDrawable();
		if (d != null) {
			RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			mDisplayMatrix.set(mBaseMatrix);
			mDisplayMatrix.postConcat(mSuppMatrix);
			mDisplayMatrix.mapRect(r);
			mSuppMatrix.postTranslate(offset(r.left, r.right, getWidth()), offset(r.top, r.bottom, getHeight()));
		}
		mDisplayMatrix.set(mBaseMatrix);
		mDisplayMatrix.postConcat(mSuppMatrix);
		setImageMatrix(mDisplayMatrix);

		mSuppMatrix.getValues(mValues);
		boolean zoomed = mValues[Matrix.MSCALE_X] > 1.01f;
		if (zoomed != mZoomed) {
			mZoomed = zoomed;
			if (mViewTouchListener != null) {
				mViewTouchListener.onScaleChangeListener(this, zoomed);
			}
		}
	}

	private static float offset(float start, float end, int size) {
		if (end - start <= size) {
			return (size - (end - start)) / 2f - start;
		}
		if (start > 0) {
			return -start;
		}
		return end < size ? size - end : 0;
	}
}
