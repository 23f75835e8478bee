/*
 * Stand-in for Google+'s +1 button (play-services-plus is not served, and the sign-in service
 * behind it is not rebuilt): a plain view of a +1 button's standard size.
 */
package com.google.android.gms.plus;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class PlusOneButton extends View {

	public PlusOneButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		setMeasuredDimension(resolveSize((int) (38 * density), widthMeasureSpec),
				resolveSize((int) (24 * density), heightMeasureSpec));
	}

	/** Google+ would bind the button to this URL; there is no Google+ here */
	public void initialize(String url, int activityRequestCode) {
	}
}
