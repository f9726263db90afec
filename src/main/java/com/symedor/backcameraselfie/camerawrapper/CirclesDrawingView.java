/*
 * Draws a white ring the user can drag, and reports its centre and radius for placing the face.
 * The radius is a quarter of the view's shorter side. The centre is the middle of the view until
 * the first drag, and the dragged position after that. While the view has no size yet, the
 * AppConfig screen size is used instead. Touch handling claims only gestures that begin inside the
 * ring.
 */
package com.symedor.backcameraselfie.camerawrapper;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.symedor.backcameraselfie.utils.AppConfig;

/**
 * Shows the target circle for the face and lets the user drag it. Until it is dragged the circle
 * sits in the middle of the view (of the screen while the view has no size yet).
 */
public class CirclesDrawingView extends View {
    private static final float RADIUS_FRACTION = 0.25f;
    private static final float STROKE_WIDTH = 6.0f;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Volatile, so a reader on another thread sees the latest drag. moved never goes back to
     * false, so after a drag the circle stays where it was left, even if the view is resized.
     */
    private volatile boolean moved;
    private volatile float centreX;
    private volatile float centreY;
    private boolean dragging;
    /**
     * The finger's position minus the circle centre at touch-down. Keeping it lets the circle
     * follow the finger without its centre jumping to the touch point.
     */
    private float touchOffsetX;
    private float touchOffsetY;

    public CirclesDrawingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(STROKE_WIDTH);
    }

    public PointF getCircleCenter() {
        if (moved) {
            return new PointF(centreX, centreY);
        }
        return new PointF(viewWidth() / 2.0f, viewHeight() / 2.0f);
    }

    public float getCircleRadius() {
        // For a 1080x1920 view this is 1080*0.25=270, and the unmoved centre is (540, 960).
        return Math.min(viewWidth(), viewHeight()) * RADIUS_FRACTION;
    }

    private int viewWidth() {
        return getWidth() > 0 ? getWidth() : AppConfig.screenWidth;
    }

    private int viewHeight() {
        return getHeight() > 0 ? getHeight() : AppConfig.screenHeight;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        PointF centre = getCircleCenter();
        canvas.drawCircle(centre.x, centre.y, getCircleRadius(), paint);
    }

    /**
     * A touch that starts inside the circle drags it; other touches are left to the views below.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                PointF centre = getCircleCenter();
                float radius = getCircleRadius();
                touchOffsetX = event.getX() - centre.x;
                touchOffsetY = event.getY() - centre.y;
                // The touch is inside when its squared distance is within the squared radius. With
                // radius 270, a touch 200 right and 150 down gives 40000+22500=62500 <= 72900, so
                // it drags. Returning false for a touch outside means this view gets no further
                // events of that gesture.
                dragging = touchOffsetX * touchOffsetX + touchOffsetY * touchOffsetY <= radius * radius;
                return dragging;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    centreX = event.getX() - touchOffsetX;
                    centreY = event.getY() - touchOffsetY;
                    moved = true;
                    invalidate();
                }
                return dragging;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Reports whether this gesture was one this view claimed, then resets for the next
                // one.
                boolean wasDragging = dragging;
                dragging = false;
                return wasDragging;
            default:
                return false;
        }
    }
}
