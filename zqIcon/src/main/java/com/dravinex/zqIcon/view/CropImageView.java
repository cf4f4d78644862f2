/*
 * A custom view that does its layout lazily. fit() recomputes the scale and the picture's
 * on-screen rectangle from the current view size whenever the view draws, moves the frame or
 * crops. It places the square frame only while the frame is empty. setBitmap empties the frame so
 * the next fit centres a new one. Touch moves shift the frame by the finger's travel, clamped
 * inside imageRect, and getCroppedImage maps the frame back through scale into the bitmap's own
 * pixels.
 */
package com.dravinex.zqIcon.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows a picture fitted to the view with a square crop frame that a finger moves over it.
 */
public class CropImageView extends View {
	private Bitmap bitmap;
	// 图片在视图中的位置、裁剪框
	private RectF imageRect = new RectF();
	/**
	 * Empty means not yet placed; fit centres it on the picture.
	 */
	private RectF frame = new RectF();
	/**
	 * Screen pixels per bitmap pixel; all crop coordinates are divided by it.
	 */
	private float scale;
	/**
	 * Pointer position at the last down or move event; moves are applied as the difference from
	 * it.
	 */
	private float lastX, lastY;
	private Paint paint = new Paint();

	public CropImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(4);
		paint.setColor(Color.WHITE);
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
		// Emptied so fit places a fresh centred frame for the new picture instead of keeping the
		// old position.
		frame.setEmpty();
		invalidate();
	}

	// 图片按视图大小居中缩放，裁剪框初始居中，边长为短边的4/5
	private void fit() {
		// Picks the smaller ratio so the whole picture fits. For a 360x640 view and a 400x200
		// bitmap, min(0.9, 3.2) is 0.9, giving 360x180 drawn from top 230.
		scale = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
		float w = bitmap.getWidth() * scale, h = bitmap.getHeight() * scale;
		imageRect.set((getWidth() - w) / 2, (getHeight() - h) / 2, (getWidth() + w) / 2, (getHeight() + h) / 2);
		if (frame.isEmpty()) {
			// In the 360x180 example, half is 72, so the frame is 144 pixels square around the
			// picture's centre.
			float half = Math.min(w, h) * 2 / 5;
			frame.set(imageRect.centerX() - half, imageRect.centerY() - half,
					imageRect.centerX() + half, imageRect.centerY() + half);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (bitmap == null) {
			return;
		}
		// Run on every draw, so a change in view size moves the picture and keeps the frame's
		// placement rule current.
		fit();
		canvas.drawBitmap(bitmap, null, imageRect, null);
		canvas.drawRect(frame, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Without a picture it returns false, so the touches go to other views.
		if (bitmap == null) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastX = event.getX();
			lastY = event.getY();
			// Consuming the down event is what makes the view receive the following move events.
			return true;
		case MotionEvent.ACTION_MOVE:
			// Brings imageRect up to date before it is used as the clamping bound.
			fit();
			// 裁剪框跟随手指移动，不超出图片
			float dx = Math.max(imageRect.left - frame.left, Math.min(imageRect.right - frame.right, event.getX() - lastX));
			float dy = Math.max(imageRect.top - frame.top, Math.min(imageRect.bottom - frame.bottom, event.getY() - lastY));
			frame.offset(dx, dy);
			// The raw finger position is stored even when the move was clamped, so any excess
			// travel is dropped rather than carried into later moves.
			lastX = event.getX();
			lastY = event.getY();
			invalidate();
			return true;
		}
		// Up, cancel and other actions are consumed as well, without changing the frame.
		return true;
	}

	// 裁剪框下的图片部分，按图片本身的像素；没有图片时返回null
	public Bitmap getCroppedImage() {
		if (bitmap == null) {
			return null;
		}
		fit();
		// Example: a 144-pixel frame flush right in a 360-pixel-wide picture drawn at scale 0.9
		// starts at 216 screen pixels, which is x = 240 in the bitmap.
		int x = Math.round((frame.left - imageRect.left) / scale);
		int y = Math.round((frame.top - imageRect.top) / scale);
		int side = Math.round(frame.width() / scale);
		// Rounding can push the square a pixel past the bitmap edge, which would make
		// Bitmap.createBitmap throw; the side is trimmed to what remains from x and y.
		side = Math.min(side, Math.min(bitmap.getWidth() - x, bitmap.getHeight() - y));
		return Bitmap.createBitmap(bitmap, x, y, side, side);
	}
}
