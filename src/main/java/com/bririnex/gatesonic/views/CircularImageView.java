/*
 * Reads the border and shadow attributes once, in the constructor. Each onDraw then scales the
 * bitmap to fit inside the border and paints it through a shader onto a circle. Drawables that are
 * not bitmaps are drawn the normal ImageView way.
 */
package com.bririnex.gatesonic.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bririnex.gatesonic.R;

/**
 * ImageView that shows its bitmap cropped to a circle, with an optional border and shadow.
 */
public class CircularImageView extends ImageView {

	private boolean mHasBorder;
	private int mBorderWidth;
	private boolean mHasShadow;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CircularImageView(Context context) {
		this(context, null);
	}

	public CircularImageView(Context context, AttributeSet attrs) {
		this(context, attrs, R.attr.circularImageViewStyle);
	}

	public CircularImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircularImageView, defStyle, 0);
		mHasBorder = a.getBoolean(R.styleable.CircularImageView_border, true);
		// The fallback 4 is in pixels, not dp.
		mBorderWidth = a.getDimensionPixelOffset(R.styleable.CircularImageView_border_width, 4);
		mBorderPaint.setColor(a.getColor(R.styleable.CircularImageView_border_color, Color.WHITE));
		mHasShadow = a.getBoolean(R.styleable.CircularImageView_shadow, false);
		a.recycle();
		if (mHasShadow) {
			// Shadow layers on paints are drawn in software only.
			setLayerType(LAYER_TYPE_SOFTWARE, null);
			mBorderPaint.setShadowLayer(4.0f, 0.0f, 2.0f, Color.BLACK);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		if (!(drawable instanceof BitmapDrawable) || ((BitmapDrawable) drawable).getBitmap() == null) {
			super.onDraw(canvas);
			return;
		}
		// Takes the smaller side, so the circle fits in the view. A 200x120 view gets a 120 circle
		// centred at (60,60) in its top-left corner.
		int size = Math.min(getWidth(), getHeight());
		if (size == 0) {
			return;
		}
		int border = mHasBorder ? mBorderWidth : 0;
		float center = size / 2.0f;
		// Scales to the diameter minus both borders, ignoring aspect ratio. Size 120 with border 4
		// gives 112x112. Size must exceed twice the border, or the scaled width would be zero or
		// less.
		Bitmap scaled = Bitmap.createScaledBitmap(((BitmapDrawable) drawable).getBitmap(),
				size - 2 * border, size - 2 * border, true);
		Shader shader = new BitmapShader(scaled, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		Matrix matrix = new Matrix();
		// Shifts the bitmap inside the border, so the circle of radius center-border (56 around
		// 60) lands on pixels 4 to 116 of it.
		matrix.setTranslate(border, border);
		shader.setLocalMatrix(matrix);
		mPaint.setShader(shader);
		if (border > 0) {
			// The full-size border circle goes first. The image circle painted over it leaves a
			// ring as wide as the border.
			canvas.drawCircle(center, center, center, mBorderPaint);
		}
		canvas.drawCircle(center, center, center - border, mPaint);
	}
}
