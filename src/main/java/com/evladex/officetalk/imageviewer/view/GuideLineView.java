/*
 * Draws an adjustable four-corner frame over its content: the area outside the frame is dimmed,
 * the frame is outlined, a dashed grid splits it into 5×5 cells, and a handle bitmap marks the
 * corners. A touch that goes down near a corner drags that corner and moves its two neighbours
 * with it. A touch inside the frame moves the whole frame. Both kinds of drag are kept within the
 * view bounds. The corners live in mPointPosition, which is created on the first draw once the
 * view has a size or is set from outside, and getPointPosition returns it.
 */
package com.evladex.officetalk.imageviewer.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.evladex.officetalk.R;

public class GuideLineView extends View {

	private static final int WHAT_DRAW_LINE = 100;
	private static final int WHAT_DRAW_OUTTER = 101;
	/**
	 * Each frame side is split into this many steps, giving four interior grid lines per
	 * direction.
	 */
	private static final int GRID_LINE_COUNT = 5;
	/**
	 * Corner count, indexed 0 top-left, 1 top-right, 2 bottom-left and 3 bottom-right as initPoint
	 * lays them out.
	 */
	private static final int LINE_COUNT = 4;

	/**
	 * Corner coordinates as [corner][0 = x, 1 = y] in view pixels; null until the first onDraw or
	 * setPointPosition.
	 */
	private int[][] mPointPosition;
	private int lastTouchX;
	private int lastTouchY;
	private boolean isInTouched;
	private boolean isEdgeTouched;
	private int closePoint = 0;
	private Paint mQuadOutterPaint = new Paint();
	private Paint mGridLinePaint = new Paint();
	private Paint mQuadLinePaint = new Paint();
	private PathEffect mGridPathEffect;

	private Bitmap mDiagonalBitmap;
	private int bitmapWidthCenter;
	private int bitmapHeightCenter;

	public GuideLineView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mQuadOutterPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		mGridLinePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		mQuadLinePaint.setFlags(Paint.ANTI_ALIAS_FLAG);

		mQuadOutterPaint.setColor(0x8F000000);
		mQuadOutterPaint.setStyle(Paint.Style.FILL);

		mQuadLinePaint.setColor(0x8F00FFFF);
		mQuadLinePaint.setStyle(Paint.Style.STROKE);
		mQuadLinePaint.setStrokeCap(Paint.Cap.SQUARE);
		mQuadLinePaint.setStrokeWidth(6);

		mGridLinePaint.setColor(0xFFFF8000);
		mGridLinePaint.setStyle(Paint.Style.STROKE);
		mGridLinePaint.setStrokeWidth(2);

		mGridPathEffect = new DashPathEffect(new float[] { 3, 3 }, 2);
		mGridLinePaint.setPathEffect(mGridPathEffect);

		// Half the handle bitmap's size centres it on a corner and also serves as the grab radius
		// in checkTouchPoint.
		mDiagonalBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.btn_zoom_page_normal);
		bitmapWidthCenter = mDiagonalBitmap.getWidth() / 2;
		bitmapHeightCenter = mDiagonalBitmap.getHeight() / 2;

	}

	/**
	 * Returns the live array that drags keep changing, not a snapshot.
	 */
	public int[][] getPointPosition() {
		return mPointPosition;
	}

	public void setPointPosition(int[][] mPointPosition) {
		this.mPointPosition = mPointPosition;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Corners are created lazily here because getWidth and getHeight are zero before layout.
		if (mPointPosition == null) {
			mPointPosition = initPoint();
		}
		canvas.save();

		// The dimmed outside is drawn first so the outline, grid and handles stay on top of it.
		drawLine(canvas, WHAT_DRAW_OUTTER);
		drawLine(canvas, WHAT_DRAW_LINE);

		drawGrid(canvas);
		drawArrow(canvas);

		canvas.restore();
	}

	private void drawArrow(Canvas canvas) {
		// Handles show on all corners while idle, only on the dragged corner during a corner drag,
		// and not at all while the whole frame moves.
		if (isEdgeTouched || isInTouched) {
			if (isEdgeTouched == true) {
				canvas.drawBitmap(mDiagonalBitmap, mPointPosition[closePoint][0] - bitmapWidthCenter, mPointPosition[closePoint][1] - bitmapHeightCenter, null);
			}
		} else {
			for (int i = 0; i < GuideLineView.LINE_COUNT; i++) {
				canvas.drawBitmap(mDiagonalBitmap, mPointPosition[i][0] - bitmapWidthCenter, mPointPosition[i][1] - bitmapHeightCenter, null);
			}
		}
	}

	@Override
	public void requestLayout() {
		super.requestLayout();
	}

	int[][] initPoint() {
		// For a 400×800 view the centre is (200, 400) and the corners become (100, 200), (300,
		// 200), (100, 600) and (300, 600): a frame half the view's width and height.
		int[][] mPointPosition = new int[LINE_COUNT][2]; // LT, RT, LB, RB

		int widthCenter = getWidth() / 2;
		int heightCenter = getHeight() / 2;

		mPointPosition[0][0] = widthCenter - (widthCenter / 2);
		mPointPosition[0][1] = heightCenter - (heightCenter / 2);

		mPointPosition[1][0] = widthCenter + (widthCenter / 2);
		mPointPosition[1][1] = heightCenter - (heightCenter / 2);

		mPointPosition[2][0] = widthCenter - (widthCenter / 2);
		mPointPosition[2][1] = heightCenter + (heightCenter / 2);

		mPointPosition[3][0] = widthCenter + (widthCenter / 2);
		mPointPosition[3][1] = heightCenter + (heightCenter / 2);

		return mPointPosition;
	}

	void drawLine(Canvas canvas, int what) {
		Path mPath = new Path();

		// Tracing the corners in the order 0, 1, 3, 2 follows the outline instead of crossing it
		// diagonally.
		mPath.moveTo(mPointPosition[0][0], mPointPosition[0][1]);
		mPath.lineTo(mPointPosition[1][0], mPointPosition[1][1]);
		mPath.lineTo(mPointPosition[3][0], mPointPosition[3][1]);
		mPath.lineTo(mPointPosition[2][0], mPointPosition[2][1]);
		mPath.lineTo(mPointPosition[0][0], mPointPosition[0][1]);

		if (what == WHAT_DRAW_OUTTER) {
			// The frame runs in the same corner order as a clockwise rectangle, opposite to this
			// CCW one. Under WINDING the two cancel inside the frame, so only the band between the
			// frame and the view edges is filled.
			mPath.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CCW);
			mPath.setFillType(Path.FillType.WINDING);
			canvas.drawPath(mPath, mQuadOutterPaint);
		} else if (what == WHAT_DRAW_LINE) {
			canvas.drawPath(mPath, mQuadLinePaint);
		}
	}

	void drawGrid(Canvas canvas) {
		// Steps use integer division, so any remainder is dropped: a 203-pixel top edge gives a
		// step of 40 and lines at 40, 80, 120 and 160 from the left corner.
		int startDistX = mPointPosition[1][0] - mPointPosition[0][0];
		int movePointStartX = startDistX / GRID_LINE_COUNT;
		int startDistY = mPointPosition[1][1] - mPointPosition[0][1];
		int movePointStartY = startDistY / GRID_LINE_COUNT;

		int endDistX = mPointPosition[3][0] - mPointPosition[2][0];
		int movePointEndX = endDistX / GRID_LINE_COUNT;
		int endDistY = mPointPosition[3][1] - mPointPosition[2][1];
		int movePointEndY = endDistY / GRID_LINE_COUNT;

		Path mPath = new Path();

		// Joins matching step points on the top and bottom edges; the second loop does the same
		// for the left and right edges.
		for (int i = 0; i < GRID_LINE_COUNT - 1; i++) {
			mPath.moveTo(mPointPosition[0][0] + ((i + 1) * movePointStartX), mPointPosition[0][1] + ((i + 1) * movePointStartY));
			mPath.lineTo(mPointPosition[2][0] + ((i + 1) * movePointEndX), mPointPosition[2][1] + ((i + 1) * movePointEndY));
			canvas.drawPath(mPath, mGridLinePaint);
		}

		int startDistXOther = mPointPosition[2][0] - mPointPosition[0][0];
		movePointStartX = startDistXOther / GRID_LINE_COUNT;
		int startDistYOther = mPointPosition[2][1] - mPointPosition[0][1];
		movePointStartY = startDistYOther / GRID_LINE_COUNT;

		int endDistXOther = mPointPosition[3][0] - mPointPosition[1][0];
		movePointEndX = endDistXOther / GRID_LINE_COUNT;
		int endDistYOther = mPointPosition[3][1] - mPointPosition[1][1];
		movePointEndY = endDistYOther / GRID_LINE_COUNT;

		for (int i = 0; i < GRID_LINE_COUNT - 1; i++) {
			mPath.moveTo(mPointPosition[0][0] + ((i + 1) * movePointStartX), mPointPosition[0][1] + ((i + 1) * movePointStartY));
			mPath.lineTo(mPointPosition[1][0] + ((i + 1) * movePointEndX), mPointPosition[1][1] + ((i + 1) * movePointEndY));
			canvas.drawPath(mPath, mGridLinePaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean consumed = false;
		switch (event.getAction()) {
		// DOWN records the anchor for later deltas and consumes the gesture only when it hits a
		// corner or the frame, leaving other touches to the parent.
		case MotionEvent.ACTION_DOWN:
			lastTouchX = (int) event.getX();
			lastTouchY = (int) event.getY();
			consumed = checkTouchPoint(event);

			break;
		case MotionEvent.ACTION_MOVE:
			calcMovePoint(event);
			invalidate();
			if (isInTouched || isEdgeTouched) {
				consumed = true;
			} else {
				consumed = false;
			}
			break;
		case MotionEvent.ACTION_UP:
			// UP applies the final delta and then clears both flags, which ends the gesture.
			calcMovePoint(event);
			isInTouched = false;
			isEdgeTouched = false;
			invalidate();
			if (isInTouched || isEdgeTouched) {
				consumed = true;
			} else {
				consumed = false;
			}
			break;
		default:
			consumed = super.onTouchEvent(event);
			break;
		}
		return consumed;
	}

	void calcMovePoint(MotionEvent event) {
		// Deltas are measured from the previous event rather than from DOWN, so each MOVE adds
		// only its own step.
		int diffX = (int) (event.getX() - lastTouchX);
		int diffY = (int) (event.getY() - lastTouchY);

		lastTouchX = (int) event.getX();
		lastTouchY = (int) event.getY();

		if (isEdgeTouched) {
			mPointPosition[closePoint][0] += diffX;
			mPointPosition[closePoint][1] += diffY;
			// The dragged corner is kept inside the view before its neighbours take its coordinates.
			if (mPointPosition[closePoint][0] < 0) {
				mPointPosition[closePoint][0] = 0;
			} else if (mPointPosition[closePoint][0] > getWidth()) {
				mPointPosition[closePoint][0] = getWidth();
			}
			if (mPointPosition[closePoint][1] < 0) {
				mPointPosition[closePoint][1] = 0;
			} else if (mPointPosition[closePoint][1] > getHeight()) {
				mPointPosition[closePoint][1] = getHeight();
			}

			// Neighbours copy the dragged corner's shared coordinate so the frame stays a
			// rectangle. Moving corner 0 from (100, 200) by (-20, +10) puts it at (80, 210), sets
			// corner 1's y to 210 and sets corner 2's x to 80.
			switch (closePoint) {
			case 0:
				mPointPosition[1][1] = mPointPosition[closePoint][1];
				mPointPosition[2][0] = mPointPosition[closePoint][0];
				break;
			case 1:
				mPointPosition[0][1] = mPointPosition[closePoint][1];
				mPointPosition[3][0] = mPointPosition[closePoint][0];
				break;
			case 2:
				mPointPosition[0][0] = mPointPosition[closePoint][0];
				mPointPosition[3][1] = mPointPosition[closePoint][1];
				break;
			case 3:
				mPointPosition[1][0] = mPointPosition[closePoint][0];
				mPointPosition[2][1] = mPointPosition[closePoint][1];
				break;
			}

		} else if (isInTouched) {
			int minX = Integer.MAX_VALUE;
			int minY = Integer.MAX_VALUE;
			int maxX = Integer.MIN_VALUE;
			int maxY = Integer.MIN_VALUE;

			for (int i = 0; i < LINE_COUNT; i++) {
				minX = Math.min(mPointPosition[i][0], minX);
				minY = Math.min(mPointPosition[i][1], minY);
				maxX = Math.max(mPointPosition[i][0], maxX);
				maxY = Math.max(mPointPosition[i][1], maxY);
			}

			int[][] temp = new int[LINE_COUNT][2];
			for (int i = 0; i < LINE_COUNT; i++) {
				temp[i][0] = mPointPosition[i][0];
				temp[i][1] = mPointPosition[i][1];
			}

			// Shifts copies first and shrinks the delta by any overshoot. In a 400-wide view, a
			// corner at x 390 with diffX 30 would reach 420, so diffX becomes 10 and the frame
			// stops with that corner on the edge.
			for (int i = 0; i < LINE_COUNT; i++) {
				temp[i][0] += diffX;
				temp[i][1] += diffY;
				if (temp[i][0] <= 0) {
					diffX = diffX - temp[i][0];
				}
				if (temp[i][0] >= getWidth()) {
					diffX = diffX - (temp[i][0] - getWidth());
				}
				if (temp[i][1] <= 0) {
					diffY = diffY - (temp[i][1]);
				}
				if (temp[i][1] >= getHeight()) {
					diffY = diffY - (temp[i][1] - getHeight());
				}
			}
			for (int i = 0; i < LINE_COUNT; i++) {
				mPointPosition[i][0] += diffX;
				mPointPosition[i][1] += diffY;
			}
		}
	}

	boolean checkTouchPoint(MotionEvent event) {

		float touchX = event.getX();
		float touchY = event.getY();
		isInTouched = false;
		isEdgeTouched = false;
		int closeDist = (int) Math.sqrt(Math.pow(getWidth(), 2) + Math.pow(getHeight(), 0));

		// Stores the index of the nearest corner by Euclidean distance in closePoint and that
		// distance in closeDist.
		for (int i = 0; i < GuideLineView.LINE_COUNT; i++) {
			int touch2Point = (int) Math.sqrt(Math.pow(touchX - mPointPosition[i][0], 2) + Math.pow(touchY - mPointPosition[i][1], 2));
			if (touch2Point < closeDist) {
				closePoint = i;
				closeDist = touch2Point;
			}
		}

		int minX = Integer.MAX_VALUE;
		int minY = Integer.MAX_VALUE;
		int maxX = Integer.MIN_VALUE;
		int maxY = Integer.MIN_VALUE;

		for (int i = 0; i < GuideLineView.LINE_COUNT; i++) {
			minX = Math.min(mPointPosition[i][0], minX);
			minY = Math.min(mPointPosition[i][1], minY);
			maxX = Math.max(mPointPosition[i][0], maxX);
			maxY = Math.max(mPointPosition[i][1], maxY);
		}

		// The inside test uses the corners' bounding box, which matches the rectangle that the
		// drag code keeps.
		if (minX <= touchX && touchX <= maxX && minY <= touchY && touchY <= maxY) {
			isInTouched = true;
		} else {
			isInTouched = false;
		}
		// A corner counts as grabbed within half the handle's width. With a 60-pixel-wide handle,
		// a touch 25 pixels from a corner starts a corner drag, and calcMovePoint prefers that
		// over moving the frame even when both flags are set.
		if (closeDist > bitmapWidthCenter) {
			isEdgeTouched = false;
		} else {
			isEdgeTouched = true;
		}
		return (isInTouched || isEdgeTouched);
	}
}
