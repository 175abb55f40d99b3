/*
 * A custom view that draws a faint full ring and, while spinning, a white 90-degree arc that
 * advances 10 degrees per frame. spin and stopSpinning only flip a flag and request a redraw.
 * onDraw keeps the animation going by scheduling the next redraw itself, so the loop ends at the
 * first draw after spinning turns false.
 */
package com.du.master.antivirus.security.android.helper;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A rim with an arc that turns around it while the wheel spins.
 */
public class ProgressWheel extends View {
	private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	private boolean spinning = false;
	private float angle = 0;

	public ProgressWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Converts 6 dp to pixels, e.g. 12 px on a screen with density 2.
		float width = 6 * getResources().getDisplayMetrics().density;
		rimPaint.setStyle(Paint.Style.STROKE);
		rimPaint.setStrokeWidth(width);
		rimPaint.setColor(0x44FFFFFF);
		arcPaint.setStyle(Paint.Style.STROKE);
		arcPaint.setStrokeWidth(width);
		arcPaint.setColor(Color.WHITE);
	}

	public void spin() {
		spinning = true;
		invalidate();
	}

	public void stopSpinning() {
		spinning = false;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Insetting by the stroke width keeps the stroke inside the view's bounds, since a stroke
		// is centred on its path.
		float inset = rimPaint.getStrokeWidth();
		oval.set(inset, inset, getWidth() - inset, getHeight() - inset);
		canvas.drawArc(oval, 0, 360, false, rimPaint);
		if (spinning) {
			canvas.drawArc(oval, angle, 90, false, arcPaint);
			// The angle wraps at 360, so after 36 frames the arc is back at 0 degrees.
			angle = (angle + 10) % 360;
			// A 16 ms delay gives roughly 60 redraws per second.
			postInvalidateDelayed(16);
		}
	}
}
