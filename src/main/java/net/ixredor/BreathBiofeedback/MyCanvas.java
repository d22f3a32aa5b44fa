/*
 * A custom view that fills a rectangle with a background color and plots a sine curve that grows
 * by one point every half second. doTask samples the sine at the current x using the frequency set
 * from outside, stores the y value in pointsList and reschedules itself through TimerHandler,
 * while onDraw joins the stored points with line segments. The loop starts in the constructor and
 * stops when the view leaves its window.
 */
package net.ixredor.BreathBiofeedback;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MyCanvas extends View {

	private int mBackColor = 0x88FFFFFF;
	int mLeftX = 0;
	int mLeftY = 0;
	int mWidth = 320;
	int mHeight = 300;
	private TimerHandler mTimerHandler = new TimerHandler();

	int prevX = 0;
	int prevY = 150;
	int curX = 0;
	int curY = 150;

	/**
	 * Stored y values, one per 5-pixel step; onDraw rebuilds x from each value's position in the
	 * list.
	 */
	List<Integer> pointsList = new ArrayList<Integer>();
	
	private float mFrequency = 0.05f;

	private ShapeDrawable mDrawable;
	private Canvas myCanvas;
	private Paint paint;

	public MyCanvas(Context context, AttributeSet attrs) {
		super(context, attrs);
		mDrawable = new ShapeDrawable(new RectShape());
		mDrawable.getPaint().setColor(mBackColor);
		mDrawable.setBounds(mLeftX, mLeftY, mLeftX + mWidth, mLeftY + mHeight);
		paint = mDrawable.getPaint();

		doTask();
	}

	public void setSize(int leftX, int leftY, int width, int height) {
		mLeftX = leftX;
		mLeftY = leftY;
		mWidth = width;
		mHeight = height;
		mDrawable.setBounds(mLeftX, mLeftY, mLeftX + mWidth, mLeftY + mHeight);

		invalidate();
	}

	public void setBackColor(int backColor) {
		mBackColor = backColor;

		invalidate();
	}

	protected void onDraw(Canvas canvas) {
		myCanvas = canvas;
		mDrawable.draw(canvas);

		paint.setColor(Color.BLACK);
		paint.setStrokeWidth(2);

		myCanvas.drawText((String) getResources().getText(R.string.label_instructions), mLeftX + 10, 20, paint);
		int x = mLeftX;
		Iterator<Integer> iterator = pointsList.iterator();
		Integer y;
		while(iterator.hasNext()) {
			y = iterator.next();
			if(x>mLeftX+5)
				myCanvas.drawLine(x, prevY, x+5, y, paint);
			x+=5;
			prevY = y;
		}
		// paint is the drawable's own Paint, turned black above for the text and the curve, so the
		// fill color is set back here for the next draw.
		mDrawable.getPaint().setColor(mBackColor);
	}

	class TimerHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			doTask();
		}

		public void sleep(long delayMillis) {
			this.removeMessages(0);
			sendMessageDelayed(obtainMessage(0), delayMillis);
		}
	}

	private void doTask() {
		// Once the point at curX 300 is added, curX becomes 305, so each sweep holds 61 points
		// before the graph starts over empty.
		if(curX>300) {
			curX = 0;
			pointsList.clear();
		}
		// y stays between 100 and 200, and a frequency of 0 gives a flat line at 150.
		curY = (int) (150 + 50 * Math.sin(curX*mFrequency));
		pointsList.add(curY);
		curX+=5;
		invalidate();
		mTimerHandler.sleep(500);
	}

	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		mTimerHandler.removeMessages(0);
	}

	public void setFrequency(float frequency) {
		mFrequency = frequency;
	}
}
