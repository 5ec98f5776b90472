/*
 * Draws a single line of text turned by an angle taken from a resource integer, sized with width
 * and height swapped: the measured width comes from the text's height and the measured height from
 * its width. onMeasure fills text_bounds and measureHeight stores the paint ascent, and onDraw
 * reads both, so drawing relies on a measure pass having run with the current text.
 */
package com.norbera.common.View;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.norbera.common.App;
import com.norbera.common.R;
import com.norbera.common.Utils.EPUtility;

public class EPRotatedTextView extends View {
	private String mText;
	private int mAscent;

	private TextPaint mTextPaint;
	private Rect text_bounds = new Rect();

	static final int DEFAULT_TEXT_SIZE = 9;

	private Context context;

	public EPRotatedTextView(Context ctx) {
		super(ctx);
		this.context = ctx;

		initLabelView();
	}

	/**
	 * The attribute constructor, used when inflated from XML, starts with the uppercased
	 * subsession title from App defines and black text; the one-argument constructor sets no text,
	 * so setText must be called before the view is measured, since onMeasure reads mText.length().
	 */
	public EPRotatedTextView(Context ctx, AttributeSet attrs) {
		super(ctx, attrs);
		this.context = ctx;

		initLabelView();

		setText(App.data().defines().EP_SUBSESSION_TITLE.toUpperCase());
		setTextColor(Color.BLACK);
	}

	
	private final void initLabelView() {
		mTextPaint = new TextPaint();
		mTextPaint.setAntiAlias(true);
		mTextPaint.setTextSize(EPUtility.DP((float) DEFAULT_TEXT_SIZE));
		mTextPaint.setColor(0xFF000000);
		mTextPaint.setTextAlign(Paint.Align.CENTER);

		// These padding values are raw pixels, unlike the text size, which goes through
		// EPUtility.DP.
		setPaddingRelative(2, 6, 5, 6);
	}


	public void setText(String text) {
		mText = text;
		requestLayout();
		invalidate();
	}

	/**
	 * size is passed through EPUtility.DP, and a relayout is requested because the measured size
	 * depends on the text bounds.
	 */
	public void setTextSize(int size) {
		mTextPaint.setTextSize(EPUtility.DP(size));
		requestLayout();
		invalidate();
	}

	public void setTextColor(int color) {
		mTextPaint.setColor(color);
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		mTextPaint.getTextBounds(mText, 0, mText.length(), text_bounds);
		int width = measureWidth(widthMeasureSpec);
		int height = measureHeight(heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	private int measureWidth(int measureSpec) {
		int result = 0;

		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);

		if (specMode == MeasureSpec.EXACTLY) {
			result = specSize;
		} else {
			result = text_bounds.height() + this.getPaddingStart()
					+ this.getPaddingEnd();
			if (specMode == MeasureSpec.AT_MOST) {
				result = Math.min(result, specSize);
			}
		}
		return result;
	}

	private int measureHeight(int measureSpec) {
		int result = 0;

		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);

		mAscent = (int) mTextPaint.ascent();

		if (specMode == MeasureSpec.EXACTLY) {
			result = specSize;
		} else {
			result = (int) text_bounds.width() + this.getPaddingTop()
					+ this.getPaddingBottom();
			if (specMode == MeasureSpec.AT_MOST) {
				result = Math.min(result, specSize);
			}
		}

		return result;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		float x = this.getPaddingStart() + text_bounds.width() / 2f;
		float y = this.getPaddingTop() - mAscent;

		int vwidth = this.getMeasuredWidth();
		int vheight = this.getMeasuredHeight();

		float width = text_bounds.width();
		float height = text_bounds.height();

		canvas.translate(y, x);
		canvas.rotate(context.getResources().getInteger(R.integer.rotated_text_view_rotation));

		// The text is cut to the view's measured height, which after the rotation is the length
		// available along the text line; e.g. with vheight 100 and a 60-pixel-wide text, textX is
		// -20, and in RTL layouts textX flips to 20 and textY moves down by vwidth + 1.
		String truncatedText = (String) TextUtils.ellipsize(mText, mTextPaint, vheight, TextUtils.TruncateAt.END);
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		boolean rtl = (getLayoutDirection() == View.LAYOUT_DIRECTION_RTL);
		float textX = -(vheight - width) / 2;
		float textY = -(vwidth - height) / 2 - 1;
		if (rtl) {
			textX = -textX;
			textY = textY + vwidth + 1;
		}
		canvas.drawText(truncatedText, textX, textY, mTextPaint);
	}
}
