/*
 * Shows a dialog with two sliders for the lower and upper ends of a range, leaving labels, slider
 * length and button handling to a DualValueSelectDialogDelegate. Callers call prepare, after any
 * setDelegate, to load the title, maxima and starting positions from the delegate. Moving a slider
 * may drag the other along and refreshes its label, and OK or Cancel passes both positions to the
 * delegate, whose answer decides whether the dialog closes.
 */
package com.pelratec.boatwizard.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelratec.boatwizard.R;

public class DualValueSelectDialog extends Dialog implements
		SeekBar.OnSeekBarChangeListener, View.OnClickListener {
	
	private final TextView dialogTitle;
	private final SeekBar minSlider;
	private final SeekBar maxSlider;
	private final TextView minProgressText;
	private final TextView maxProgressText;
	private final Button okButton;
	private final Button cancelButton;
	
	DualValueSelectDialogDelegate<?>  delegate;

	public DualValueSelectDialog(Context context, DualValueSelectDialogDelegate<?> delegate) { 
		super(context);
		// Must come before setContentView, since Android rejects window features requested once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.min_max_slider);

		// The back key cannot close the dialog, so it closes only through a button whose delegate
		// call returns true.
		this.setCancelable(false);
		
		this.delegate = delegate;
		
		dialogTitle = (TextView) findViewById(R.id.title);

		minSlider = (SeekBar) findViewById(R.id.min_slider);
		maxSlider = (SeekBar) findViewById(R.id.max_slider);

		minProgressText = (TextView) findViewById(R.id.progress1);
		maxProgressText = (TextView) findViewById(R.id.progress2);
		
		minSlider.setOnSeekBarChangeListener(this);
		maxSlider.setOnSeekBarChangeListener(this);

		okButton = ((Button) findViewById(R.id.DualValueOK));
		okButton.setOnClickListener(this);
		
		cancelButton = ((Button) findViewById(R.id.DualValueCancel));
		cancelButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		boolean needsDismiss = false;
		if (v.getId() == R.id.DualValueCancel) {
			needsDismiss = delegate.onCancelClick(minSlider.getProgress(), maxSlider.getProgress());
		}
		
		if (v.getId() == R.id.DualValueOK) {
			needsDismiss = delegate.onOkClick(minSlider.getProgress(), maxSlider.getProgress());
		}
		
		if (needsDismiss)
			dismiss();
	}
	
	/**
	 * Both arguments are unboxed, so they must be non-null slider positions, such as those from
	 * getMinProgressByMinValue and getMaxProgressByMaxValue.
	 */
	public void prepare(Integer currentSelectedMin, Integer currentSelectedMax){
		
		dialogTitle.setText(delegate.dialogTitle());

		minSlider.setMax(delegate.maxProgress());
		minSlider.setProgress(currentSelectedMin);
		minProgressText.setText(delegate.progressTextOnMinSliderChanged(currentSelectedMin, false));

		maxSlider.setMax(delegate.maxProgress());
		maxSlider.setProgress(currentSelectedMax);
		maxProgressText.setText(delegate.progressTextOnMaxSliderChanged(currentSelectedMax, false));
	}
	
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		
		// The min slider may sit one step above the max, since min position k stands for value
		// index k-1 and max position k for index k; dragging min to 7 with max at 5 gives 6 > 5,
		// so max jumps to 7, and that setProgress fires this listener again to refresh the max
		// text.
		if (seekBar.getId() == R.id.min_slider 
				&& (seekBar.getProgress() - 1) > maxSlider.getProgress()) {
			maxSlider.setProgress(minSlider.getProgress());
		}
		
		if (seekBar.getId() == R.id.max_slider 
				&& seekBar.getProgress() < (minSlider.getProgress() - 1)) {
			minSlider.setProgress(seekBar.getProgress());
		}
		
		if (seekBar.getId() == R.id.min_slider)
			minProgressText.setText(delegate.progressTextOnMinSliderChanged(minSlider.getProgress(), true));
		else maxProgressText.setText(delegate.progressTextOnMaxSliderChanged(maxSlider.getProgress(), true));
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}
	
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	
	}
	
	public void setDelegate(DualValueSelectDialogDelegate<?> newDelegate){
		this.delegate = newDelegate;
	}
}
