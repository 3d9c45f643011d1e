/*
 * Image view that clips its picture to a rounded rectangle: the constructors read the two corner
 * radii from XML attributes, defaulting to 5dp each, and onDraw clips the canvas before the normal
 * image drawing.
 */
package com.zenbefen.android.hzhelp.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.zenbefen.android.hzhelp.R;

/**
 * 圆角图片，圆角大小为 roundWidth × roundHeight。
 */
public class RoundAngleImageViwe extends ImageView {

	private float roundWidth;
	private float roundHeight;

	public RoundAngleImageViwe(Context context) {
		// The shorter constructors chain down to the three-argument one, so the radii are read on
		// every creation path.
		this(context, null);
	}

	public RoundAngleImageViwe(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundAngleImageViwe(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// The 5dp default in pixels, e.g. density 2.0 gives 10px; an XML value of 12dp would
		// override it.
		float def = 5 * context.getResources().getDisplayMetrics().density;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundAngleImageView);
		// roundWidth and roundHeight are the x and y radii of each corner, so unequal values give
		// elliptical corners.
		roundWidth = a.getDimension(R.styleable.RoundAngleImageView_roundWidth, def);
		roundHeight = a.getDimension(R.styleable.RoundAngleImageView_roundHeight, def);
		// The TypedArray is recycled once both values have been copied out.
		a.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Path path = new Path();
		path.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), roundWidth, roundHeight,
				Path.Direction.CW);
		// save and restore bracket the clip so it applies only to this view's drawing and not to
		// what is drawn on the canvas afterwards.
		canvas.save();
		canvas.clipPath(path);
		super.onDraw(canvas);
		canvas.restore();
	}
}
