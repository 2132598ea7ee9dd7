/*
 * Draws one dot per adapter page of the attached ViewPager, centred in a row. setViewPager records
 * the current page and registers a listener that updates it and redraws on every page change.
 * onDraw reads the page count from the adapter each time, so the adapter must be set before dots
 * appear.
 */
package com.belriria.toplay.widget.pager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots under a ViewPager, one per page; the current page's dot is filled dark.
 */
public class CirclePageIndicator extends View {

	private final Paint pagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float radius;
	private ViewPager viewPager;
	private int currentPage;

	public CirclePageIndicator(Context context) {
		this(context, null);
	}

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The radius is 4 dp; at density 2 it is 8 px.
		radius = 4 * getResources().getDisplayMetrics().density;
		pagePaint.setColor(Color.parseColor("#CCCCCC"));
		selectedPaint.setColor(Color.parseColor("#666666"));
	}

	public void setViewPager(ViewPager viewPager) {
		this.viewPager = viewPager;
		// Read now so the dot is right before the first page change.
		this.currentPage = viewPager.getCurrentItem();
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				currentPage = position;
				invalidate();
			}
		});
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The height fits one dot plus the vertical padding; the extra pixel keeps the dot's edge
		// from being clipped.
		int height = (int) (2 * radius) + getPaddingTop() + getPaddingBottom() + 1;
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// With no pager or no adapter, nothing is drawn.
		if (viewPager == null || viewPager.getAdapter() == null) {
			return;
		}
		int count = viewPager.getAdapter().getCount();
		float spacing = 3 * radius;
		// left is the centre of the first dot. With a width of 300, a radius of 8 and 5 pages, the
		// spacing is 24, left is (300 - 96)/2 = 102, and the centres are 102, 126, 150, 174 and
		// 198.
		float left = (getWidth() - (count - 1) * spacing) / 2;
		// Centres the dots vertically within the padded area.
		float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		for (int i = 0; i < count; i++) {
			canvas.drawCircle(left + i * spacing, y, radius, i == currentPage ? selectedPaint : pagePaint);
		}
	}
}
