/*
 * Shakes a view sideways to flag invalid input by animating its translationX.
 */
package com.norvero.util;

import android.view.View;

import com.nineoldandroids.animation.ValueAnimator;

public class ViewUtils {

	public static void inputInvalidShock(final View v,final int range){
		// One pass moves 0, -range, 0, range, 0 over 80 ms. A repeat count of 2 gives three
		// passes, 240 ms in all, and the view ends back at 0.
		ValueAnimator objectAnimator = ValueAnimator.ofFloat(0f,-range,0f,range,0f);
		objectAnimator.setDuration(80);
		objectAnimator.setRepeatMode(ValueAnimator.RESTART);
		objectAnimator.setRepeatCount(2);
		objectAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator valueAnimator) {
				float vaule = (Float) valueAnimator.getAnimatedValue();
				v.setTranslationX(vaule);
			}
		});
		objectAnimator.start();
		
	}
}
