/*
 * Gives touched views visual press feedback. A press shows the view at half opacity and tints an
 * ImageView light blue. Release or cancel restores full opacity and a transparent tint. The event
 * is then passed on to the view's own handling.
 */
package com.brilara.tcgutils.listener;

import android.graphics.PorterDuff;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import com.brilara.tcgutils.R;

public class HoloOnTouchListener implements View.OnTouchListener {

	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {
		PorterDuff.Mode mode = PorterDuff.Mode.LIGHTEN;
		switch (motionEvent.getAction()) {
			case MotionEvent.ACTION_DOWN:{
				// An animation with equal start and end alpha, zero duration and fill-after sets a
				// fixed opacity straight away.
				final AlphaAnimation pressed= new AlphaAnimation(0.5F, 0.5F);
				pressed.setDuration(0);
				pressed.setFillAfter(true);
				view.startAnimation(pressed);
				if ( view instanceof ImageView ) {
					 ((ImageView)view).setColorFilter(view.getContext().getResources().getColor(R.color.holoBlueLight), mode);
				}
			}
			break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:{
				// This restores full opacity; other actions, such as moves, fall through the
				// switch unchanged.
				final AlphaAnimation released= new AlphaAnimation(1.0F, 1.0F);
				released.setDuration(0);
				released.setFillAfter(true);
				view.startAnimation(released);
				if (view instanceof ImageView) {
					((ImageView) view).setColorFilter(view.getContext().getResources().getColor(android.R.color.transparent), mode);
				}
			}
		}
		// Returning the view's own result keeps normal click and long-click handling working.
		return view.onTouchEvent(motionEvent);
	}
}
