/*
 * Remembers where each gesture went down and refuses to take over a move that has gone further
 * sideways than up or down.
 */
package com.pelratec.boatwizard.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * A vertical scroller that takes only vertical drags, so a sideways swipe reaches the ViewPager
 * around it.
 */
public class IgnoreXScrollView extends ScrollView {

	private float downX;
	private float downY;

	public IgnoreXScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Kept so that every later move in the same gesture is measured from this point.
				downX = event.getX();
				downY = event.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				// A move of 30 px across and 10 down returns false, so the scroller does not
				// intercept that move.
				if (Math.abs(event.getX() - downX) > Math.abs(event.getY() - downY)) {
					return false;
				}
				break;
		}
		return super.onInterceptTouchEvent(event);
	}
}
