package com.ldf.lamosel.gallery;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Adapter;
import android.widget.FrameLayout;

/**
 * Galerie qui montre la vue de l'adapter a la position courante ; un geste vers la gauche ou la
 * droite, ou moveNext / movePrevious, passe a la suivante ou a la precedente, sans depasser les
 * bords. Chaque changement refait la vue par l'adapter.
 */
public class FlingGallery extends FrameLayout {

	/**
	 * In pixels per second. Slower flings are ignored.
	 */
	private static final int MIN_FLING_VELOCITY = 300;
	private static final int ANIMATION_DURATION = 250;

	private Adapter mAdapter;
	private int mCurrentPosition;
	private View mCurrentView;
	private final GestureDetector mGestureDetector;

	public FlingGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Returning true on down makes the detector keep the gesture, so the fling can be
				// detected.
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// Slow or mostly vertical flings return false and leave the event to others.
				if (Math.abs(velocityX) < MIN_FLING_VELOCITY || Math.abs(velocityX) < Math.abs(velocityY)) {
					return false;
				}
				// A fling to the left, with negative velocity, goes to the next item.
				if (velocityX < 0) {
					moveNext();
				} else {
					movePrevious();
				}
				return true;
			}
		});
	}

	public void setAdapter(Adapter adapter, int position) {
		mAdapter = adapter;
		// Clamps into range. For example, position 5 with 3 items gives 2, and a negative position
		// gives 0. An empty adapter gives 0 and shows nothing.
		mCurrentPosition = Math.max(0, Math.min(position, adapter.getCount() - 1));
		show(0);
	}

	public int getmCurrentPosition() {
		return mCurrentPosition;
	}

	public GestureDetector getmGestureDetector() {
		return mGestureDetector;
	}

	public void moveNext() {
		// Stops at the last item. No wrap-around.
		if (mAdapter != null && mCurrentPosition < mAdapter.getCount() - 1) {
			mCurrentPosition++;
			show(1);
		}
	}

	public void movePrevious() {
		if (mAdapter != null && mCurrentPosition > 0) {
			mCurrentPosition--;
			show(-1);
		}
	}

	public boolean onGalleryTouchEvent(MotionEvent event) {
		return mGestureDetector.onTouchEvent(event);
	}

	/** Binds the current position and slides it in from the side it comes from */
	private void show(int direction) {
		if (mAdapter.getCount() == 0) {
			return;
		}
		// The current view is passed for reuse. It is replaced only when the adapter returns a
		// different one.
		View view = mAdapter.getView(mCurrentPosition, mCurrentView, this);
		if (view != mCurrentView) {
			removeAllViews();
			addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			mCurrentView = view;
		}
		if (direction != 0) {
			// fromX is direction parent widths: 1 slides in from the right and -1 from the left.
			// setAdapter passes 0 and gets no animation.
			Animation slide = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, direction, Animation.RELATIVE_TO_PARENT, 0,
					Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0);
			slide.setDuration(ANIMATION_DURATION);
			view.startAnimation(slide);
		}
	}
}
