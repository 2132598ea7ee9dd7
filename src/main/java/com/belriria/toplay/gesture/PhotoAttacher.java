/*
 * Lets the user zoom and pan a picture in an ImageView by driving the view's image matrix. Touches
 * feed a scale detector and a gesture detector, and pinches and drags edit a zoom matrix laid over
 * a base matrix that fits the picture. Every change goes through applyMatrix, which pulls the
 * picture back into view and draws base then zoom. A layout change rebuilds the base and drops the
 * zoom.
 */
package com.belriria.toplay.gesture;

import android.animation.ValueAnimator;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * Pinch zoom, drag and double-tap zoom on an ImageView. The picture first fits the view (scale 1);
 * zoom stays between the minimum and maximum scale, and a double tap steps through minimum,
 * medium and maximum (PhotoZoomGestureListener). Single taps go to the photo or view tap listener.
 */
public class PhotoAttacher implements View.OnTouchListener, View.OnLayoutChangeListener {

	public interface OnPhotoTapListener {
		/**
		 * @param x tap position across the picture, 0..1
		 * @param y tap position down the picture, 0..1
		 */
		void onPhotoTap(ImageView view, float x, float y);
	}

	public interface OnViewTapListener {
		void onViewTap(ImageView view, float x, float y);
	}

	private static final float MINIMUM_SCALE = 1.0f;
	private static final float MEDIUM_SCALE = 1.75f;
	private static final float MAXIMUM_SCALE = 3.0f;
	private static final long ZOOM_DURATION = 200;

	private final ImageView imageView;
	private final Matrix baseMatrix = new Matrix();
	/**
	 * User zoom and pan, applied after baseMatrix; it only ever receives uniform scales and
	 * translations.
	 */
	private final Matrix suppMatrix = new Matrix();
	private final Matrix drawMatrix = new Matrix();
	/**
	 * One shared rect: each getDisplayRect() call overwrites what an earlier call returned.
	 */
	private final RectF displayRect = new RectF();
	private final float[] matrixValues = new float[9];
	private final GestureDetector gestureDetector;
	private final ScaleGestureDetector scaleDetector;
	private OnPhotoTapListener onPhotoTapListener;
	private OnViewTapListener onViewTapListener;

	public PhotoAttacher(ImageView imageView) {
		this.imageView = imageView;
		imageView.setScaleType(ImageView.ScaleType.MATRIX);
		imageView.setOnTouchListener(this);
		imageView.addOnLayoutChangeListener(this);
		gestureDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// distanceX and distanceY run from the new point back to the old one, so the
				// picture moves by their negatives to follow the finger; applyMatrix then stops it
				// at the picture's edges.
				suppMatrix.postTranslate(-distanceX, -distanceY);
				applyMatrix();
				return true;
			}
		});
		gestureDetector.setOnDoubleTapListener(new PhotoZoomGestureListener(this));
		scaleDetector = new ScaleGestureDetector(imageView.getContext(),
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						float scale = getScale();
						float factor = detector.getScaleFactor();
						// Skips the step when already at a limit and pushing past it. Otherwise
						// the factor is clamped so the result lands on the limit: at scale 2.5, a
						// factor of 1.5 becomes min(3/2.5, 1.5) = 1.2, giving exactly 3.
						if ((scale < MAXIMUM_SCALE || factor < 1f) && (scale > MINIMUM_SCALE || factor > 1f)) {
							factor = Math.max(MINIMUM_SCALE / scale, Math.min(MAXIMUM_SCALE / scale, factor));
							suppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
							applyMatrix();
						}
						return true;
					}
				});
		// At construction the view may not be measured yet; in that case the base stays identity
		// until onLayoutChange rebuilds it.
		updateBaseMatrix();
	}

	public ImageView getImageView() {
		return imageView;
	}

	public float getMinimumScale() {
		return MINIMUM_SCALE;
	}

	public float getMediumScale() {
		return MEDIUM_SCALE;
	}

	public float getMaximumScale() {
		return MAXIMUM_SCALE;
	}

	/** The current zoom over the fitted picture (1: fitted). */
	public float getScale() {
		suppMatrix.getValues(matrixValues);
		// Valid because suppMatrix holds no rotation or skew, so its x scale is the zoom.
		return matrixValues[Matrix.MSCALE_X];
	}

	/**
	 * Zooms to scale about the point (focalX, focalY) of the view, animated or at once.
	 */
	public void setScale(final float scale, final float focalX, final float focalY, boolean animate) {
		if (!animate) {
			scaleTo(scale, focalX, focalY);
			return;
		}
		// Animates the target scale itself; on each frame scaleTo turns it into a factor over the
		// current scale, so the frames do not compound.
		ValueAnimator animator = ValueAnimator.ofFloat(getScale(), scale);
		animator.setDuration(ZOOM_DURATION);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				scaleTo((Float) animation.getAnimatedValue(), focalX, focalY);
			}
		});
		animator.start();
	}

	/** Where the picture is drawn in the view, or null without a picture. */
	public RectF getDisplayRect() {
		Drawable drawable = imageView.getDrawable();
		if (drawable == null) {
			return null;
		}
		displayRect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		getDrawMatrix().mapRect(displayRect);
		return displayRect;
	}

	public OnPhotoTapListener getOnPhotoTapListener() {
		return onPhotoTapListener;
	}

	public void setOnPhotoTapListener(OnPhotoTapListener listener) {
		this.onPhotoTapListener = listener;
	}

	public OnViewTapListener getOnViewTapListener() {
		return onViewTapListener;
	}

	public void setOnViewTapListener(OnViewTapListener listener) {
		this.onViewTapListener = listener;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		// Consumes every touch, so the view does no click handling of its own; both detectors see
		// every event.
		return true;
	}

	@Override
	public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
			int oldRight, int oldBottom) {
		// Only real changes of bounds rebuild, because a rebuild also resets the zoom.
		if (left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom) {
			updateBaseMatrix();
		}
	}

	private void scaleTo(float scale, float focalX, float focalY) {
		// Turns an absolute scale into a relative one: from 1.0 to 1.75 the factor is 1.75, and
		// from 3.0 to 1.0 it is 1/3.
		float factor = scale / getScale();
		suppMatrix.postScale(factor, factor, focalX, focalY);
		applyMatrix();
	}

	/** The picture fitted and centred in the view; the zoom starts over. */
	private void updateBaseMatrix() {
		baseMatrix.reset();
		suppMatrix.reset();
		Drawable drawable = imageView.getDrawable();
		int viewWidth = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
		int viewHeight = imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
		if (drawable != null && viewWidth > 0 && viewHeight > 0) {
			RectF source = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			RectF target = new RectF(0, 0, viewWidth, viewHeight);
			// CENTER keeps the aspect ratio: a 2000x1000 picture in a 1000x1000 view becomes
			// 1000x500, with 250 above and below.
			baseMatrix.setRectToRect(source, target, Matrix.ScaleToFit.CENTER);
		}
		applyMatrix();
	}

	/** Keeps the picture on screen (centred where it is smaller than the view), then draws it. */
	private void applyMatrix() {
		RectF rect = getDisplayRect();
		if (rect != null) {
			int viewWidth = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
			int viewHeight = imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
			suppMatrix.postTranslate(correction(rect.left, rect.right, viewWidth),
					correction(rect.top, rect.bottom, viewHeight));
		}
		imageView.setImageMatrix(getDrawMatrix());
	}

	/**
	 * Returns the shift along one axis. If the picture is smaller than the view it is centred, so
	 * start 100 and end 700 in 1000 give (1000-600)/2-100 = 100, moving it to 200..800. If it is
	 * larger, a gap at the start or end is closed; otherwise there is no shift.
	 */
	private static float correction(float start, float end, int size) {
		float length = end - start;
		if (length <= size) {
			return (size - length) / 2 - start;
		}
		if (start > 0) {
			return -start;
		}
		if (end < size) {
			return size - end;
		}
		return 0;
	}

	private Matrix getDrawMatrix() {
		drawMatrix.set(baseMatrix);
		// postConcat applies suppMatrix after baseMatrix, so zoom and pan act in view coordinates
		// on the fitted picture.
		drawMatrix.postConcat(suppMatrix);
		return drawMatrix;
	}
}
