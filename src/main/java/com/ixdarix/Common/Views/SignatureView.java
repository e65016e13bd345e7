/*
 * Records a finger-drawn signature into an off-screen bitmap that callers can read through
 * mBitmap. Each size change allocates a white bitmap matching the view and copies the old strokes
 * onto it. Touch events draw black segments onto that bitmap's canvas, onDraw copies the bitmap to
 * the screen, and clear paints the bitmap white again. Touch drawing and clear both need
 * onSizeChanged to have run first, because it creates mCanvas.
 */
package com.ixdarix.Common.Views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class SignatureView extends View {

    private final Paint backgroundPaint;
    /**
     * Opaque black, anti-aliased strokes 4 pixels wide.
     */
    private final Paint foregroundPaint = new Paint();
    private Canvas mCanvas;
    private float curX;
    private float curY;
    private float prevX;
    private float prevY;
    /**
     * Holds the whole drawing, and is replaced by a new bitmap on every size change.
     */
    public Bitmap mBitmap;

    public SignatureView(Context context, AttributeSet attrs) {

        super(context, attrs);
        foregroundPaint.setAntiAlias(true);
        foregroundPaint.setARGB(255, 0, 0, 0);
        foregroundPaint.setStrokeWidth(4);

        backgroundPaint = new Paint();
        backgroundPaint.setARGB(255, 255, 255, 255);

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {

        // RGB_565 has no alpha channel, so the canvas is filled with opaque white instead of being
        // left transparent.
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
        Canvas newCanvas = new Canvas();
        newCanvas.setBitmap(bitmap);
        // Fills the whole new canvas with opaque white, then copies the strokes drawn so far.
        newCanvas.drawPaint(backgroundPaint);
        if (mBitmap != null) {
            // The old image is copied at the top-left: a smaller view crops it, and a larger view
            // leaves the extra area white.
            newCanvas.drawBitmap(mBitmap, 0, 0, backgroundPaint);

        }
        mBitmap = bitmap;
        mCanvas = newCanvas;
        invalidate();

    }

    /**
     * Wipes the strokes by filling the existing bitmap with white; the bitmap keeps its size.
     */
    public void clear(){

        mCanvas.drawPaint(backgroundPaint);
        invalidate();

    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mBitmap != null) {
            canvas.drawBitmap(mBitmap, 0, 0, null);
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        int action = event.getAction();

        // A press only records the start point, so nothing is drawn until the finger moves or
        // lifts.
        if(action == MotionEvent.ACTION_DOWN){
            curX = event.getX();
            curY = event.getY();
        }
        else if(action == MotionEvent.ACTION_MOVE){
            // One move event can carry several batched points; each is joined by its own segment
            // so fast strokes follow the path. For example, a history size of 3 gives three
            // segments plus one more to the current point, four lines in all.
            int N = event.getHistorySize();
            for(int i = 0; i < N; i++){
                prevX = curX;
                prevY = curY;
                curX = event.getHistoricalX(i);
                curY = event.getHistoricalY(i);
                mCanvas.drawLine(prevX, prevY, curX, curY, foregroundPaint);
                invalidate();
            }
            prevX = curX;
            prevY = curY;
            curX = event.getX();
            curY = event.getY();
            mCanvas.drawLine(prevX, prevY, curX, curY, foregroundPaint);
            invalidate();
        }
        else if(action == MotionEvent.ACTION_UP){
            // A lift draws only a dot at the final position, not a line to it, so a tap with no
            // movement still leaves a mark.
            prevX = curX;
            prevY = curY;
            curX = event.getX();
            curY = event.getY();
            mCanvas.drawPoint(curX, curY, foregroundPaint);
            invalidate();
        }

        // Returning true for every event keeps the view receiving the rest of each gesture's move
        // and lift events.
        return true;
    }
}
