/*
 * Draws LETTERS in equal-height rows and, while a finger is on the view, tracks the row under it
 * in chosen. onTouchEvent maps the finger's y to a row, notifies the listener whenever the row
 * changes and redraws. onDraw then shows a dark background and the highlighted label until the
 * finger is lifted or the gesture is cancelled.
 */
package com.belriria.toplay.search_city;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The side index of the city list: "定位", "热门" and A-Z from top to bottom. Touching or dragging
 * over it reports the letter under the finger.
 */
public class MyLetterListView extends View {

	/**
	 * Row i of the view shows LETTERS[i], so this order is the top-to-bottom order of the 28 rows.
	 */
	static final String[] LETTERS = { "定位", "热门", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L",
			"M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String letter);
	}

	private OnTouchingLetterChangedListener listener;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * -1 means no finger is on the view; otherwise it is the index of the touched row.
	 */
	private int chosen = -1;

	public MyLetterListView(Context context) {
		super(context);
	}

	public MyLetterListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyLetterListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (chosen != -1) {
			canvas.drawColor(Color.parseColor("#40000000"));
		}
		int width = getWidth();
		// For example, a height of 560 px gives 20 px rows.
		float rowHeight = (float) getHeight() / LETTERS.length;
		// With 20 px rows and a width of 40, the size is min(14, 18) = 14 px.
		paint.setTextSize(Math.min(rowHeight * 0.7f, width * 0.45f));
		for (int i = 0; i < LETTERS.length; i++) {
			paint.setColor(i == chosen ? Color.parseColor("#3399ff") : Color.parseColor("#666666"));
			paint.setTypeface(i == chosen ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
			float x = (width - paint.measureText(LETTERS[i])) / 2;
			// ascent is negative, so subtracting half of ascent + descent puts the glyphs'
			// vertical middle at the middle of row i.
			float y = rowHeight * i + rowHeight / 2 - (paint.ascent() + paint.descent()) / 2;
			canvas.drawText(LETTERS[i], x, y, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// For example, y = 150 on a height of 560 gives 150/560*28 = 7.5, which truncates to 7,
		// "F". The cast truncates toward zero, so a finger slightly above the top still maps to
		// row 0.
		int index = (int) (event.getY() / getHeight() * LETTERS.length);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			// The listener fires only when the row changes, so a drag within one row reports once,
			// and rows outside the view are ignored.
			if (index != chosen && index >= 0 && index < LETTERS.length) {
				chosen = index;
				if (listener != null) {
					listener.onTouchingLetterChanged(LETTERS[index]);
				}
				invalidate();
			}
			// Returning true on the down event keeps the move and up events of the gesture coming
			// to this view.
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Releasing clears the highlight but doesn't call the listener.
			chosen = -1;
			invalidate();
			return true;
		default:
			return true;
		}
	}
}
