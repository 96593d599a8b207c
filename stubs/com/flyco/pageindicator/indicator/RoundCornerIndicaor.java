// Stand-in for FlycoPageIndicator's RoundCornerIndicaor (a widget served by no registry): a small
// page indicator that draws one rounded bar per page of its ViewPager, the current page in a
// stronger colour.
package com.flyco.pageindicator.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * Colours and sizes are fixed here: the selected bar is white and the others gray, and the
 * layout's attributes are ignored. FlycoPageIndicator's own indicator reads these from its rci_
 * XML attributes.
 */
public class RoundCornerIndicaor extends View implements ViewPager.OnPageChangeListener {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();
	private final float unit;
	private ViewPager viewPager;
	private int current;

	public RoundCornerIndicaor(Context context) {
		this(context, null);
	}

	public RoundCornerIndicaor(Context context, AttributeSet attrs) {
		super(context, attrs);
		unit = context.getResources().getDisplayMetrics().density * 8;
	}

	public void setViewPager(ViewPager viewPager) {
		this.viewPager = viewPager;
		current = viewPager.getCurrentItem();
		viewPager.addOnPageChangeListener(this);
		invalidate();
	}

	private int getCount() {
		return viewPager == null || viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = (int) (getCount() * unit * 3);
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize((int) unit, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int count = getCount();
		float left = (getWidth() - count * unit * 3 + unit) / 2;
		for (int i = 0; i < count; i++) {
			paint.setColor(i == current ? Color.WHITE : Color.GRAY);
			rect.set(left + i * unit * 3, 0, left + i * unit * 3 + unit * 2, unit);
			canvas.drawRoundRect(rect, unit / 2, unit / 2, paint);
		}
	}

	@Override
	public void onPageSelected(int position) {
		current = position;
		invalidate();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
