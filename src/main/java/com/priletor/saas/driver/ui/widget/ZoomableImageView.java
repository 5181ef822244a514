/*
 * An ImageView that shows its drawable fitted and centered, then lets the user pinch to zoom,
 * double-tap to toggle zoom and drag to pan, all by editing one Matrix. onMeasure records the view
 * size and calls resetToFit, which sets the fit matrix and the fitted content size. currentScale
 * is measured relative to that fit, so later zoom and pan math depends on it. After each scale or
 * pan, fixTranslation pulls the image back inside the view and decides whether the parent may
 * intercept touches, letting an enclosing scroller take over when a drag cannot move the image.
 */
package com.priletor.saas.driver.ui.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import com.dodola.rocoo.Hack;

public class ZoomableImageView extends ImageView {

	private enum State {
		INIT, DRAG, ZOOM;

		State() {
			if (Boolean.FALSE) {
				System.out.println(Hack.class);
			}
		}
	}

	/**
	 * Zoom relative to the fitted size, kept within minScale to maxScale; 1 means fitted.
	 */
	private float currentScale = 1.0f;

	private Matrix matrix;
	/**
	 * Drawable size at the fit scale, in view pixels, set by resetToFit.
	 */
	private float contentWidth;
	private float contentHeight;

	private State state;

	private ScaleGestureDetector scaleDetector;
	private GestureDetector gestureDetector;

	private float[] matrixValues = new float[9];
	private PointF lastTouch = new PointF();
	private int viewWidth;
	private int viewHeight;
	private float maxScale = 3.0f;
	private float minScale = 1.0f;
	/**
	 * Horizontal step of the latest drag; fixTranslation compares it with its X correction to
	 * detect that the image is pinned at a side edge.
	 */
	private float lastDeltaX;

	private GestureDetector.SimpleOnGestureListener externalGestureListener;

	public ZoomableImageView(Context context) {
		super(context);
		setUp(context);
		if (Boolean.FALSE) {
			System.out.println(Hack.class);
		}
	}

	public ZoomableImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setUp(context);
	}

	public ZoomableImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		setUp(context);
	}

	/**
	 * Clamps the cumulative zoom. For example, at currentScale 2.5 a factor of 1.5 would give
	 * 3.75, so the factor becomes 3 / 2.5 = 1.2 and currentScale lands on 3. While the image is
	 * smaller than the view in either direction it scales about the view center; otherwise it
	 * scales about the gesture focus.
	 */
	private void zoomBy(float x, float y, float scale) {
		if ((currentScale * scale) > maxScale) {
			scale = maxScale / currentScale;
			currentScale = maxScale;
		} else if ((currentScale * scale) < minScale) {
			scale = minScale / currentScale;
			currentScale = minScale;
		} else {
			currentScale *= scale;
		}

		if (isSmallerThanView()) {
			matrix.postScale(scale, scale, viewWidth / 2.0f, viewHeight / 2.0f);
		} else {
			matrix.postScale(scale, scale, x, y);
		}

		fixTranslation();
	}

	private boolean drag(PointF point){
		// Returns false without moving when both the horizontal and vertical steps would be
		// entirely undone by edge clamping.
		if (canTranslate(point)){
			return false;
		}

		float scaledWidth = contentWidth * currentScale;
		float scaledHeight = contentHeight * currentScale;

		// On an axis where the scaled image fits in the view, the finger's move is dropped, so
		// only oversized axes pan.
		float deltaX = getTranslateDelta(point.x - lastTouch.x, viewWidth, scaledWidth);
		float deltaY = getTranslateDelta(point.y - lastTouch.y, viewHeight, scaledHeight);
		lastDeltaX = deltaX;

		matrix.postTranslate(deltaX, deltaY);
		fixTranslation();

		return true;
	}

	private float getTranslateDelta(float delta, float viewSize, float contentSize){
		if (contentSize <= viewSize) {
			return 0;
		} else {
			return delta;
		}
	}

	/**
	 * Tries the move on a copy of the matrix. Returns true when the X correction exactly cancels
	 * deltaX and the Y correction exactly cancels deltaY.
	 */
	private boolean canTranslate(PointF point) {
		// Works on a copy so the real matrix is untouched. For a fitted image both deltas are 0
		// and, with translation in range, both corrections are 0, so every drag is reported as
		// blocked.
		Matrix currentMatrix = new Matrix();
		currentMatrix.set(matrix);

		float scaledWidth = contentWidth * currentScale;
		float scaledHeight = contentHeight * currentScale;

		float deltaX = getTranslateDelta(point.x - lastTouch.x, viewWidth, scaledWidth);
		float deltaY = getTranslateDelta(point.y - lastTouch.y, viewHeight, scaledHeight);

		currentMatrix.postTranslate(deltaX, deltaY);
		currentMatrix.getValues(matrixValues);

		float correctX = getTranslationCorrection(matrixValues[Matrix.MTRANS_X], viewWidth, scaledWidth);
		float correctY = getTranslationCorrection(matrixValues[Matrix.MTRANS_Y], viewHeight, scaledHeight);
		return (deltaX + correctX) == 0 && (deltaY + correctY) == 0;
	}

	private void disallowParentIntercept() {
		getParent().requestDisallowInterceptTouchEvent(true);
	}

	private void allowParentIntercept() {
		getParent().requestDisallowInterceptTouchEvent(false);
	}

	/**
	 * Allowed translation range is 0 to view − content when the image fits, otherwise view −
	 * content to 0. Returns the shift back into range. For example, view 1000 and content 1500
	 * give −500 to 0, so translation 100 yields −100 and −600 yields +100.
	 */
	private float getTranslationCorrection(float translation, float viewSize, float contentSize) {
		float minTranslation = 0, maxTranslation = 0;
		if (contentSize <= viewSize) {
			minTranslation = 0;
			maxTranslation = viewSize - contentSize;
		} else {
			minTranslation = viewSize - contentSize;
			maxTranslation = 0;
		}
		if (translation < minTranslation) {
			return -translation + minTranslation;
		} else if (translation > maxTranslation) {
			return -translation + maxTranslation;
		}

		return 0;
	}

	private void fixTranslation() {
		matrix.getValues(matrixValues);
		float transX = matrixValues[Matrix.MTRANS_X];
		float transY = matrixValues[Matrix.MTRANS_Y];

		float fixTransX = getTranslationCorrection(transX, viewWidth, contentWidth * currentScale);
		float fixTransY = getTranslationCorrection(transY, viewHeight, contentHeight * currentScale);
		// A correction that cancels the last horizontal step means the image is stuck at a side
		// edge, so the parent may take the gesture; otherwise the view keeps it. lastDeltaX keeps
		// its value from the latest drag, so this check also runs after zooms.
		if (lastDeltaX + fixTransX == 0) {
			allowParentIntercept();
		} else {
			disallowParentIntercept();
		}

		matrix.postTranslate(fixTransX, fixTransY);
	}

	private boolean hasDrawable() {
		// Rejects zero intrinsic sizes, which getScaleForDrawable divides by.
		return getDrawable() != null && getDrawable().getIntrinsicWidth() != 0 && getDrawable().getIntrinsicHeight() != 0;
	}

	private boolean isSmallerThanView() {
		// True if either dimension fits within the view.
		return contentWidth * currentScale <= viewWidth || contentHeight * currentScale <= viewHeight;
	}

	private boolean isZoomed() {
		return currentScale != 1.0f;
	}

	private float getScaleForDrawable() {
		// The smaller ratio fits the whole image. For example, a 2000×1000 drawable in a 1080×1920
		// view gives min(0.54, 1.92) = 0.54.
		return Math.min((float) viewWidth / getDrawable().getIntrinsicWidth(), (float) viewHeight / getDrawable().getIntrinsicHeight());
	}

	private void setUp(Context context) {
		super.setClickable(false);
		matrix = new Matrix();
		state = State.INIT;

		scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
		gestureDetector = new GestureDetector(context, new TapGestureListener());

		// The MATRIX scale type is needed for setImageMatrix to control drawing.
		this.setScaleType(ScaleType.MATRIX);
	}

	/**
	 * Needs a drawable and a measured size. Continuing the 0.54 example, the image becomes
	 * 1080×540 and is shifted down by (1920 − 540) / 2 = 690, and contentWidth and contentHeight
	 * become 1080 and 540. currentScale resets to 1, discarding any zoom.
	 */
	public void resetToFit() {
		float startScale = getScaleForDrawable();
		matrix.setScale(startScale, startScale);

		float scaledHeight = startScale * getDrawable().getIntrinsicHeight();
		float scaledWidth = startScale * getDrawable().getIntrinsicWidth();

		float emptyHeight = viewHeight - scaledHeight;
		float emptyWidth = viewWidth - scaledWidth;

		float transX = emptyWidth / 2;
		float transY = emptyHeight / 2;

		matrix.postTranslate(transX, transY);
		contentWidth = viewWidth - emptyWidth;
		contentHeight = viewHeight - emptyHeight;

		setImageMatrix(matrix);
		currentScale = 1;
		state = State.INIT;
	}

	public float getMaxScale() {
		return maxScale;
	}

	public float getMinScale() {
		return minScale;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Every measure pass re-fits the image, discarding any zoom or pan.
		viewWidth = MeasureSpec.getSize(widthMeasureSpec);
		viewHeight = MeasureSpec.getSize(heightMeasureSpec);

		if (!hasDrawable()) {
			return;
		}

		resetToFit();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Both detectors see every event first, so pinch and double-tap handling run before the
		// drag logic below.
		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);

		PointF touchPoint = new PointF(event.getX(), event.getY());
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				lastTouch.set(touchPoint);
				state = State.DRAG;
				// Claims the gesture at once; fixTranslation or a blocked drag may hand it back to
				// the parent.
				disallowParentIntercept();
				break;

			case MotionEvent.ACTION_POINTER_UP:
				// After one finger of a pinch lifts, moves are ignored until the next ACTION_DOWN,
				// so the image does not jump to the remaining finger.
				state = State.INIT;
				break;

			case MotionEvent.ACTION_UP:
				state = State.INIT;
				allowParentIntercept();
				break;

			case MotionEvent.ACTION_MOVE:
				// Moves pan only in DRAG state; onScaleBegin switches to ZOOM so a pinch does not
				// also pan.
				if (state != State.DRAG)
					break;

				// A blocked drag releases the parent and returns false without updating the
				// matrix. lastTouch stays at the old point, so the next move measures from there.
				if (!drag(touchPoint)){
					allowParentIntercept();
					return false;
				}

				disallowParentIntercept();
				lastTouch.set(touchPoint);
				break;

			default:
		}

		// Applies matrix changes made by detector callbacks or by the drag.
		setImageMatrix(matrix);
		invalidate();

		return true;
	}

	/**
	 * New limits apply from the next zoomBy; currentScale is not re-clamped.
	 */
	public void setMaxScale(float maxScale) {
		this.maxScale = maxScale;
	}

	public void setMinScale(float minScale) {
		this.minScale = minScale;
	}

	private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

		private ScaleListener() {
			if (Boolean.FALSE) {
				System.out.println(Hack.class);
			}
		}

		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			// The factor is relative to the previous scale event, so zoomBy multiplies it into
			// currentScale.
			float scale = detector.getScaleFactor();
			float dx = detector.getFocusX();
			float dy = detector.getFocusY();
			zoomBy(dx, dy, scale);
			return true;
		}

		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			state = State.ZOOM;
			return true;
		}
	}

	private class TapGestureListener extends GestureDetector.SimpleOnGestureListener {

		private TapGestureListener() {
			if (Boolean.FALSE) {
				System.out.println(Hack.class);
			}
		}

		@Override
		public boolean onDoubleTap(MotionEvent event) {
			// Toggles: a zoomed image returns to fit, and a fitted one zooms by maxScale about the
			// tap, which from 1 goes straight to maxScale.
			if (isZoomed())
				resetToFit();
			else
				zoomBy(event.getX(), event.getY(), maxScale);
			return true;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			// Only single taps are forwarded to the external listener.
			if (externalGestureListener != null){
				externalGestureListener.onSingleTapConfirmed(e);
			}
			return true;
		}
	}

	public void setSimpleOnGestureListener(GestureDetector.SimpleOnGestureListener listener){
		externalGestureListener = listener;
	}
}
