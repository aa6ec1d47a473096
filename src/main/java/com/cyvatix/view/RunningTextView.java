/*
 * A TextView that counts up to a target number over one second, easing out, and shows each step
 * through its DecimalFormat pattern.
 */
package com.cyvatix.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import java.text.DecimalFormat;

/**
 * 数字从0滚动增长到目标值的TextView
 */
public class RunningTextView extends TextView {
	private DecimalFormat format = new DecimalFormat("0.00");
	private ValueAnimator animator;

	public RunningTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 数字格式，如"0.00"、"0"
	 */
	public void setFormat(String pattern) {
		format = new DecimalFormat(pattern);
	}

	public void playNumber(final double number) {
		// Cancels a count that is still running, so two animators never write to the text at once.
		if (animator != null) {
			animator.cancel();
		}
		animator = ValueAnimator.ofFloat(0f, 1f);
		animator.setDuration(1000);
		animator.setInterpolator(new DecelerateInterpolator());
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				// The animator runs from 0 to 1 and scales the target, so 250 at fraction 0.5
				// shows 125.00 with the default pattern. Because the format field is read on every
				// frame, setFormat takes effect mid-run.
				setText(format.format(number * animation.getAnimatedFraction()));
			}
		});
		animator.start();
	}
}
