/*
 * Tracks one detected face for the overlay. updateFace stores the newest face, maps its centre
 * from preview frame coordinates to view coordinates and compares it with the CirclesDrawingView
 * target circle. It then sets inPosition and a direction string taken from SelfieScreen's fields.
 * draw outlines the latest face with a green box and its id; since face is volatile and draw
 * copies it once, an update during drawing cannot mix two faces.
 */
package com.symedor.backcameraselfie.camerawrapper;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;

import com.google.android.gms.vision.face.Face;
import com.symedor.backcameraselfie.screens.SelfieScreen;

/**
 * Draws a tracked face's box and works out where the user must move to bring the face into the
 * target circle of the CirclesDrawingView.
 */
public class FaceGraphic extends GraphicOverlay.Graphic {
    private static final float BOX_STROKE_WIDTH = 5.0f;
    private static final float ID_TEXT_SIZE = 40.0f;
    /**
     * Public fields that updateFace writes for the screen to read. direction is null until the
     * first update.
     */
    public boolean inPosition;
    public String direction;
    private final SelfieScreen screen;
    private final CameraSource cameraSource;
    private final CirclesDrawingView circlesDrawingView;
    private final Paint boxPaint;
    private final Paint idPaint;
    private volatile Face face;
    private volatile int faceId;

    public FaceGraphic(GraphicOverlay overlay, SelfieScreen screen, CameraSource cameraSource,
                       CirclesDrawingView circlesDrawingView, int faceId) {
        super(overlay);
        this.screen = screen;
        this.cameraSource = cameraSource;
        this.circlesDrawingView = circlesDrawingView;
        this.faceId = faceId;
        boxPaint = new Paint();
        boxPaint.setColor(Color.GREEN);
        boxPaint.setStyle(Paint.Style.STROKE);
        boxPaint.setStrokeWidth(BOX_STROKE_WIDTH);
        idPaint = new Paint();
        idPaint.setColor(Color.GREEN);
        idPaint.setTextSize(ID_TEXT_SIZE);
    }

    public void setId(int id) {
        faceId = id;
    }

    /**
     * The face is in position when its centre lies within the target circle; otherwise the axis
     * with the larger offset decides the direction.
     */
    public void updateFace(Face face) {
        this.face = face;
        // getPosition is the top-left corner in frame coordinates, so adding half the size gives
        // the centre before it is mapped to the view.
        float centreX = translateX(face.getPosition().x + face.getWidth() / 2);
        float centreY = translateY(face.getPosition().y + face.getHeight() / 2);
        PointF target = circlesDrawingView.getCircleCenter();
        float radius = circlesDrawingView.getCircleRadius();
        float dx = target.x - centreX;
        float dy = target.y - centreY;
        // With radius 270 and target (540, 960), a face centre at (700, 900) gives dx=-160, dy=60
        // and 25600+3600=29200 <= 72900, so the face is in position.
        inPosition = dx * dx + dy * dy <= radius * radius;
        if (inPosition) {
            direction = screen.stopDirection;
        } else if (Math.abs(dx) >= Math.abs(dy)) {
            // Directions are the way the user moves, with left/right as the user's own sides. The
            // back camera faces the user and its preview is not mirrored, so stepping to the user's
            // left moves the face towards the view's right; the front preview is mirrored, so
            // there the user's left is the view's left.
            boolean towardsViewRight = dx > 0;
            boolean mirrored = cameraSource.getCameraFacing() == CameraSource.CAMERA_FACING_FRONT;
            // Worked case on the back camera: face centre x 200 and target x 540 give dx=340.
            // towardsViewRight is true and mirrored is false; they differ, so the result is
            // leftDirection.
            direction = towardsViewRight == mirrored ? screen.rightDirection : screen.leftDirection;
        } else {
            // Here the vertical offset is the larger one. dy > 0 means the target lies below the
            // face in the view: a face centre at (540, 500) with target (540, 960) gives dy=460,
            // so the result is bottomDirection.
            direction = dy > 0 ? screen.bottomDirection : screen.topDirection;
        }
        // Redraws the overlay so the box follows the new face. postInvalidate may be called from a
        // non-UI thread.
        postInvalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        Face face = this.face;
        if (face == null) {
            return;
        }
        float x1 = translateX(face.getPosition().x);
        float x2 = translateX(face.getPosition().x + face.getWidth());
        float top = translateY(face.getPosition().y);
        float bottom = translateY(face.getPosition().y + face.getHeight());
        // translateX mirrors x for the front camera, so x2 can lie left of x1. min and max keep
        // the rectangle's left edge at the smaller value.
        float left = Math.min(x1, x2);
        canvas.drawRect(left, top, Math.max(x1, x2), bottom, boxPaint);
        // The label sits just above the box, raised by the stroke width so it does not touch the
        // line.
        canvas.drawText("id: " + faceId, left, top - BOX_STROKE_WIDTH, idPaint);
    }
}
