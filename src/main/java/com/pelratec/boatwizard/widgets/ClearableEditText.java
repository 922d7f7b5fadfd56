/*
 * Puts the platform clear icon in the right-hand compound slot when the view is built, and tests
 * each touch release against that icon's width.
 */
package com.pelratec.boatwizard.widgets;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * A text field with a clear mark at its end; touching the mark empties the field.
 */
public class ClearableEditText extends EditText {

	public ClearableEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		setCompoundDrawablesWithIntrinsicBounds(0, 0, android.R.drawable.ic_menu_close_clear_cancel, 0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Index 2 is the right-hand slot, the one the constructor fills. It is null if the
		// drawables were replaced.
		Drawable clear = getCompoundDrawables()[2];
		// A release counts as a tap on the mark when its x lies in the icon's width left of the
		// right padding. For example, width 400, padding 10 and icon 48 give x ≥ 342.
		if (clear != null && event.getAction() == MotionEvent.ACTION_UP
				&& event.getX() >= getWidth() - getPaddingRight() - clear.getIntrinsicWidth()) {
			setText("");
			// Returning true keeps the base class from also handling this release.
			return true;
		}
		return super.onTouchEvent(event);
	}
}
