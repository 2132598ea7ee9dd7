/*
 * Draws everything in onDraw from the current view size, then schedules its own redraw of the
 * square 30 ms later, so the scan line keeps moving as long as the view is drawn. The square, the
 * four dimming bands and the corner marks are worked out again each frame; only laserTop carries
 * over from one frame to the next.
 */
package com.belriria.toplay.zxing.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * The overlay over the camera preview: a dimmed frame around a centred square with corner marks
 * and a scan line moving down it.
 */
public final class ViewfinderView extends View {

	private static final long ANIMATION_DELAY = 30L;
	private static final int MASK_COLOR = Color.parseColor("#60000000");
	private static final int CORNER_COLOR = Color.parseColor("#FF684A");

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Rect frame = new Rect();
	private final float density;
	private int laserTop;

	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		density = getResources().getDisplayMetrics().density;
	}

	/** Redraws the viewfinder. */
	public void drawViewfinder() {
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();
		// On a 1080 x 1920 view the side is 648, left is 216 and top is 636.
		int side = Math.min(width, height) * 3 / 5;
		int left = (width - side) / 2;
		int top = (height - side) / 2;
		frame.set(left, top, left + side, top + side);

		paint.setColor(MASK_COLOR);
		// Four bands cover everything outside the square: full width above and below it, and the
		// two sides between them.
		canvas.drawRect(0, 0, width, frame.top, paint);
		canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
		canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
		canvas.drawRect(0, frame.bottom, width, height, paint);

		// At density 3 the corner arms are 48 px long and 9 px thick.
		int length = (int) (16 * density);
		int thickness = (int) (3 * density);
		paint.setColor(CORNER_COLOR);
		// Each corner is two bars, one horizontal and one vertical, meeting at that corner of the
		// square.
		canvas.drawRect(frame.left, frame.top, frame.left + length, frame.top + thickness, paint);
		canvas.drawRect(frame.left, frame.top, frame.left + thickness, frame.top + length, paint);
		canvas.drawRect(frame.right - length, frame.top, frame.right, frame.top + thickness, paint);
		canvas.drawRect(frame.right - thickness, frame.top, frame.right, frame.top + length, paint);
		canvas.drawRect(frame.left, frame.bottom - thickness, frame.left + length, frame.bottom, paint);
		canvas.drawRect(frame.left, frame.bottom - length, frame.left + thickness, frame.bottom, paint);
		canvas.drawRect(frame.right - length, frame.bottom - thickness, frame.right, frame.bottom, paint);
		canvas.drawRect(frame.right - thickness, frame.bottom - length, frame.right, frame.bottom, paint);

		// Restarts at the top when the line has reached the bottom corner marks or lies above the
		// square, which covers the first frame and a resize.
		if (laserTop < frame.top || laserTop >= frame.bottom - thickness) {
			laserTop = frame.top;
		}
		// Drawn in the corner colour, 2 dp high and inset by the corner thickness.
		canvas.drawRect(frame.left + thickness, laserTop, frame.right - thickness, laserTop + density * 2, paint);
		// Moves 4 dp per frame, 12 px at density 3; in a 648 px square the line covers the 639 px
		// to the bottom marks in 54 frames, at least 1.6 s per sweep.
		laserTop += (int) (4 * density);

		// Invalidates only the square, so the mask outside it is not redrawn; the delay sets the
		// animation rate.
		postInvalidateDelayed(ANIMATION_DELAY, frame.left, frame.top, frame.right, frame.bottom);
	}
}
