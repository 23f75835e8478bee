/*
 * An image button that shows a white halo around its picture while it is pressed. Whenever a new
 * image arrives, initGlowEffect copies it onto a padded bitmap, and also onto a second bitmap with
 * a blurred white outline behind it. Touch events then swap between the two. Because padding is
 * added on every side, the shown image grows by the margin in each dimension.
 */
package com.dalvaren.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageButton;

import com.dalvaren.utils.Utils;

public class GlowImageButton extends ImageButton {

	private Bitmap glowBitmap;
	private Bitmap normalBitmap;	
	public GlowImageButton(Context context) {
		super(context);
		initGlowEffect(context);
	}

	public GlowImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		initGlowEffect(context);
	}

	public GlowImageButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initGlowEffect(context);
	}

	/**
	 * Needs the drawable to be a BitmapDrawable; with no drawable it does nothing and keeps the
	 * previous pair. With marginSide 20 px, a 100x100 image gives two 120x120 bitmaps, with the
	 * image drawn at (10,10) and a blur radius of 10 px that fills the padding.
	 */
	private void initGlowEffect(Context context){
		Drawable drawable = getDrawable();
		if (drawable != null ) {
			Bitmap originDrawable = ((BitmapDrawable) drawable).getBitmap();

			int marginSide = Utils.convertDpToPixel(10, context);
			int halfMarginSide = marginSide/2;
			final int glowRadius = marginSide/2;

			final int glowColor = Color.WHITE;
			Bitmap alpha = originDrawable.extractAlpha();

			glowBitmap = Bitmap.createBitmap(originDrawable.getWidth()+marginSide, originDrawable.getHeight()+marginSide, Bitmap.Config.ARGB_8888);
			normalBitmap = Bitmap.createBitmap(originDrawable.getWidth()+marginSide, originDrawable.getHeight()+marginSide, Bitmap.Config.ARGB_8888);


			final Paint paint = new Paint();
			paint.setColor(glowColor);
			// OUTER blurs only outside the shape, so the halo does not spread over the picture
			// drawn on top of it.
			paint.setMaskFilter(new BlurMaskFilter(glowRadius, BlurMaskFilter.Blur.OUTER));

			Canvas canvas = new Canvas(normalBitmap);
			canvas.drawBitmap(originDrawable, halfMarginSide, halfMarginSide, null); 

			Canvas glowCanvas = new Canvas(glowBitmap);
			// The alpha mask, tinted white by the paint, forms the halo; the original image is
			// drawn over it next.
			glowCanvas.drawBitmap(alpha, halfMarginSide, halfMarginSide, paint);
			glowCanvas.drawBitmap(originDrawable, halfMarginSide, halfMarginSide, null);

			setImageBitmap(normalBitmap);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (glowBitmap != null && normalBitmap != null) {
			// Down and move show the glow; up or cancel restore the plain image.
			if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
				setImageBitmap(normalBitmap);
			} else {
				setImageBitmap(glowBitmap);
			}
		}
		// The superclass still handles the event, so clicks and the pressed state keep working.
		return super.onTouchEvent(event);
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		// Only a new outside bitmap rebuilds the glow pair, from itself once set; the two generated
		// bitmaps pass straight through, so swapping them on touch does not loop back into
		// initGlowEffect.
		super.setImageBitmap(bm);
		if (bm != glowBitmap && bm != normalBitmap) {
			initGlowEffect(getContext());
		}
		requestLayout();
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		// Rebuilds both bitmaps from the new resource's image.
		initGlowEffect(getContext());
	}
	
	
	
}
