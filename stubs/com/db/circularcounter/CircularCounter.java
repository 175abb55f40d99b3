// Stands in for the CircularCounter view library, which no registry serves: three rings, each filled
// in proportion to its value against range, with the first value and the metric text in the middle.
// Its attributes and default sizes are the ones named in com/db/circularcounter/R.java.
package com.db.circularcounter;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

public class CircularCounter extends View {
	private final Paint[] ringPaints = new Paint[3];
	private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint metricPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int[] values = new int[3];
	private final int range;
	private final String metricText;
	private final float metricPaddingY;
	private final RectF oval = new RectF();

	public CircularCounter(Context context, AttributeSet attrs) {
		super(context, attrs);
		Resources res = getResources();
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircularMeter);
		range = Math.max(1, a.getInt(R.styleable.CircularMeter_range, 100));
		metricText = a.getString(R.styleable.CircularMeter_metricText);
		int textColor = a.getColor(R.styleable.CircularMeter_textColor, Color.BLACK);
		textPaint.setTextSize(a.getDimension(R.styleable.CircularMeter_textSize, res.getDimension(R.dimen.textSize)));
		metricPaint.setTextSize(a.getDimension(R.styleable.CircularMeter_metricSize, res.getDimension(R.dimen.metricSize)));
		String typeface = a.getString(R.styleable.CircularMeter_typeface);
		a.recycle();
		if (typeface != null) {
			Typeface tf = Typeface.createFromAsset(context.getAssets(), typeface);
			textPaint.setTypeface(tf);
			metricPaint.setTypeface(tf);
		}
		textPaint.setColor(textColor);
		metricPaint.setColor(textColor);
		textPaint.setTextAlign(Paint.Align.CENTER);
		metricPaint.setTextAlign(Paint.Align.CENTER);
		metricPaddingY = res.getDimension(R.dimen.metricPaddingY);
		float width = res.getDimension(R.dimen.width);
		for (int i = 0; i < ringPaints.length; i++) {
			ringPaints[i] = new Paint(Paint.ANTI_ALIAS_FLAG);
			ringPaints[i].setStyle(Paint.Style.STROKE);
			ringPaints[i].setStrokeWidth(width);
		}
		backgroundPaint.setColor(Color.TRANSPARENT);
	}

	public CircularCounter setFirstWidth(float width) {
		ringPaints[0].setStrokeWidth(width);
		return this;
	}

	public CircularCounter setFirstColor(int color) {
		ringPaints[0].setColor(color);
		return this;
	}

	public CircularCounter setSecondWidth(float width) {
		ringPaints[1].setStrokeWidth(width);
		return this;
	}

	public CircularCounter setSecondColor(int color) {
		ringPaints[1].setColor(color);
		return this;
	}

	public CircularCounter setThirdWidth(float width) {
		ringPaints[2].setStrokeWidth(width);
		return this;
	}

	public CircularCounter setThirdColor(int color) {
		ringPaints[2].setColor(color);
		return this;
	}

	/** Colours the disc behind the rings. */
	@Override
	public void setBackgroundColor(int color) {
		backgroundPaint.setColor(color);
		invalidate();
	}

	public void setValues(int first, int second, int third) {
		values[0] = first;
		values[1] = second;
		values[2] = third;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		float radius = Math.min(cx, cy);
		canvas.drawCircle(cx, cy, radius, backgroundPaint);
		for (int i = 0; i < ringPaints.length; i++) {
			radius -= ringPaints[i].getStrokeWidth() / 2;
			oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
			float sweep = 360f * Math.max(0, Math.min(values[i], range)) / range;
			canvas.drawArc(oval, -90, sweep, false, ringPaints[i]);
			radius -= ringPaints[i].getStrokeWidth() / 2;
		}
		canvas.drawText(Integer.toString(values[0]), cx, cy, textPaint);
		if (metricText != null) {
			canvas.drawText(metricText, cx, cy + metricPaddingY + metricPaint.getTextSize(), metricPaint);
		}
	}
}
