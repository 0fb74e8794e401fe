/*
 * Button that paints its own icon in the cGrey colour: two vertical bars while pause is false and
 * a right-pointing triangle while it is true. setPause stores the state and calls invalidate so
 * onDraw repaints.
 */
package com.drarelin.numbers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.Button;

public class PauseButton extends Button {
	boolean pause = false;
	int w;
	int h;
	Paint p = new Paint();
	
	public PauseButton(Context context) {
		super(context);
	}

	public PauseButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public PauseButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@SuppressLint("NewApi")
	public PauseButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}
	
	public boolean isPause() {
		return pause;
	}
	public void setPause(boolean pause) {
		this.pause = pause;
		invalidate();
	}	
	@Override
	protected void onDraw(Canvas canvas) {
		// super.onDraw is not called, so the Button's text is not drawn; View.draw still paints
		// the background before this method.
		p.setColor(getResources().getColor(R.color.cGrey));		
		w = getWidth();
		h = getHeight();
		
		if (pause) {
			drawPlay(canvas);
		} else {
			drawPause(canvas);
		}
	}

	void drawPause(Canvas canvas) {
		// Fractions of the current size; a 100 x 100 button gets bars spanning x 20 to 45 and 55
		// to 80, and y 20 to 80.
		Rect rect = new Rect((w*4)/20, (h*4)/20, (w*9)/20, (h*16)/20);
		canvas.drawRect(rect, p);
		
		Rect rect1 = new Rect((w*11)/20, (h*4)/20, (w*16)/20, (h*16)/20);
		canvas.drawRect(rect1, p);
	}
	
	void drawPlay(Canvas canvas) {
		// These settings stay on the shared Paint, so bars drawn later use them too. At 100 x 100
		// the triangle is (20,20), (80,50), (20,80).
		p.setStyle(Paint.Style.FILL_AND_STROKE);
		p.setAntiAlias(true);
		Point a = new Point(w/5,h/5);
		Point b = new Point((w * 4)/5,h/2);
		Point c = new Point(w/5,(h * 4)/5);
		Path wallpath = new Path();
		wallpath.setFillType(Path.FillType.EVEN_ODD);
		wallpath.moveTo(a.x, a.y);
		wallpath.lineTo(b.x, b.y);
		wallpath.lineTo(c.x, c.y);
		wallpath.lineTo(a.x, a.y);
		wallpath.close();
		canvas.drawPath(wallpath, p);
	}
}
