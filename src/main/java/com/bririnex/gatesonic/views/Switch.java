/*
 * The constructor reads the labels, paddings, colours and drawables from attributes. onMeasure
 * sizes two equal halves to fit the wider label. onDraw paints the background, then the thumb over
 * the checked half, then each label centred in its half with the colours swapped by state. Tapping
 * goes through performClick, which flips mChecked.
 */
package com.bririnex.gatesonic.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.bririnex.gatesonic.R;

/**
 * A two-sided switch: the left text stands for unchecked, the right text for checked, and the thumb
 * covers the side that is on. A tap flips it.
 */
public class Switch extends View {

	/**
	 * Either label may be null. A null label measures as zero width and is not drawn.
	 */
	private CharSequence mTextLeft;
	private CharSequence mTextRight;
	private int mSwitchMinWidth;
	private int mSwitchPadding;
	private int mInnerPadding;
	private int mColorUnChecked;
	private int mColorChecked;
	private Drawable mBackgroundDrawable;
	private Drawable mSwitchDrawable;
	/**
	 * True puts the thumb on the right half.
	 */
	private boolean mChecked;
	private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public Switch(Context context) {
		this(context, null);
	}

	public Switch(Context context, AttributeSet attrs) {
		this(context, attrs, R.attr.switchStyle);
	}

	public Switch(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Switch, defStyle, 0);
		mTextLeft = a.getText(R.styleable.Switch_textLeft);
		mTextRight = a.getText(R.styleable.Switch_textRight);
		mSwitchMinWidth = a.getDimensionPixelSize(R.styleable.Switch_switchMinWidth, 0);
		mSwitchPadding = a.getDimensionPixelSize(R.styleable.Switch_switchPadding, 0);
		mInnerPadding = a.getDimensionPixelSize(R.styleable.Switch_innerPadding, 0);
		mColorUnChecked = a.getColor(R.styleable.Switch_colorUnChecked, Color.GRAY);
		mColorChecked = a.getColor(R.styleable.Switch_colorChecked, Color.WHITE);
		mBackgroundDrawable = a.getDrawable(R.styleable.Switch_backgroundDrawable);
		mSwitchDrawable = a.getDrawable(R.styleable.Switch_switchDrawable);
		mChecked = a.getBoolean(R.styleable.Switch_isChecked, false);
		a.recycle();
		// Sixteen scaled pixels, so the text follows the user's font scale.
		mTextPaint.setTextSize(getResources().getDisplayMetrics().scaledDensity * 16);
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		// Without this, taps would not reach performClick.
		setClickable(true);
	}

	public boolean isChecked() {
		return mChecked;
	}

	/**
	 * Only redraws: the measured size does not depend on the state.
	 */
	public void setChecked(boolean aChecked) {
		mChecked = aChecked;
		invalidate();
	}

	/**
	 * A new typeface changes the text widths and line height, so the size must be measured again.
	 */
	public void setTypeface(Typeface aTypeface) {
		mTextPaint.setTypeface(aTypeface);
		requestLayout();
		invalidate();
	}

	@Override
	public boolean performClick() {
		// Flips before super.performClick, so an OnClickListener already sees the new state.
		setChecked(!mChecked);
		return super.performClick();
	}

	private float textWidth(CharSequence aText) {
		return aText == null ? 0 : mTextPaint.measureText(aText, 0, aText.length());
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Each half fits the wider label plus both paddings on each side. Labels of 40 and 60 px
		// with paddings 4 and 2 give 60 + 12 = 72.
		int side = (int) Math.ceil(Math.max(textWidth(mTextLeft), textWidth(mTextRight))) + 2 * (mSwitchPadding + mInnerPadding);
		// With that side of 72, the width is max(min width, 144) plus the view's own padding.
		int width = Math.max(mSwitchMinWidth, 2 * side) + getPaddingLeft() + getPaddingRight();
		Paint.FontMetrics fm = mTextPaint.getFontMetrics();
		int height = (int) Math.ceil(fm.descent - fm.ascent) + 2 * (mSwitchPadding + mInnerPadding)
				+ getPaddingTop() + getPaddingBottom();
		// resolveSize lets the parent's spec cap or fix the wanted size.
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int left = getPaddingLeft();
		int top = getPaddingTop();
		int right = getWidth() - getPaddingRight();
		int bottom = getHeight() - getPaddingBottom();
		// Splits the content into two halves. The thumb is inset by mInnerPadding on its outer
		// edges only and meets the middle line.
		int middle = (left + right) / 2;
		if (mBackgroundDrawable != null) {
			mBackgroundDrawable.setBounds(left, top, right, bottom);
			mBackgroundDrawable.draw(canvas);
		}
		if (mSwitchDrawable != null) {
			if (mChecked) {
				mSwitchDrawable.setBounds(middle, top + mInnerPadding, right - mInnerPadding, bottom - mInnerPadding);
			} else {
				mSwitchDrawable.setBounds(left + mInnerPadding, top + mInnerPadding, middle, bottom - mInnerPadding);
			}
			mSwitchDrawable.draw(canvas);
		}
		Paint.FontMetrics fm = mTextPaint.getFontMetrics();
		// Ascent is negative, so subtracting half of ascent plus descent centres the glyph box on
		// the vertical middle.
		float baseline = (top + bottom) / 2.0f - (fm.ascent + fm.descent) / 2.0f;
		if (mTextLeft != null) {
			// The side that is on gets mColorChecked and the other side gets mColorUnChecked.
			mTextPaint.setColor(mChecked ? mColorUnChecked : mColorChecked);
			canvas.drawText(mTextLeft, 0, mTextLeft.length(), (left + middle) / 2.0f, baseline, mTextPaint);
		}
		if (mTextRight != null) {
			mTextPaint.setColor(mChecked ? mColorChecked : mColorUnChecked);
			canvas.drawText(mTextRight, 0, mTextRight.length(), (middle + right) / 2.0f, baseline, mTextPaint);
		}
	}
}
