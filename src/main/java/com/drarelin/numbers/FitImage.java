/*
 * Shows a drawable picked by an integer, named "im_" plus the value, either at once or after a
 * delay posted on the view. setValue and clearImage each cancel both pending runnables first, so
 * the latest request wins.
 */
package com.drarelin.numbers;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class FitImage extends ImageView {
	private int value;

	final Runnable run = new Runnable() {
		public void run() {
			// An unknown name gives identifier 0, which leaves the view with no image.
			setImageResource(getResources().getIdentifier(
					"im_" + value, "drawable", getContext().getPackageName()));
		}
	};
	
	final Runnable runClear = new Runnable() {
		public void run() {
			setImageResource(0);
		}
	};

	public FitImage(Context context) {
		super(context);
	}

	public FitImage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void setValue(int value, long delay) {
		this.value = value;
		removeCallbacks(run);
		removeCallbacks(runClear);

		if (delay == 0) {
			if (value == 0) {
				setImageResource(getResources().getIdentifier(
						"im_" + value, "drawable", getContext().getPackageName()));
			} else {
				setImageResource(getResources().getIdentifier(
						"im_" + value, "drawable", getContext().getPackageName()));
			}
		} else {
			postDelayed(run, delay);
		}
	}
	
	public void clearImage(long delay) {
		// value is reset at once, so getValue returns 0 even before a delayed clear runs.
		value = 0;
		removeCallbacks(run);
		removeCallbacks(runClear);
		if (delay == 0) {
			setImageResource(0);
		} else {
			postDelayed(runClear, delay);
		}
	}
	
	public int getValue() {
		return this.value;
	}	

}
