// Stand-in for com.google.android.gms.vision.face.FaceDetector (play-services-vision is not served here).
package com.google.android.gms.vision.face;

import android.content.Context;
import android.graphics.PointF;
import android.util.SparseArray;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;

import java.nio.ByteBuffer;

/**
 * Finds at most one "face": the bounding box of the pixels whose luminance is above
 * BRIGHTNESS_THRESHOLD. The face keeps its id while it is seen in consecutive frames.
 */
public class FaceDetector extends Detector<Face> {
    public static final int ALL_CLASSIFICATIONS = 1;
    private static final int BRIGHTNESS_THRESHOLD = 200;
    private int nextId;
    private int currentId = -1;

    private FaceDetector() {
    }

    /**
     * Any bright area counts as a face here, whatever its shape, and separate bright areas merge
     * into one box; the Play services detector looks for facial features and reports each face
     * apart.
     */
    @Override
    public synchronized SparseArray<Face> detect(Frame frame) {
        int width = frame.getMetadata().getWidth();
        int height = frame.getMetadata().getHeight();
        ByteBuffer luminance = frame.getGrayscaleImageData();
        int left = width, top = height, right = -1, bottom = -1;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if ((luminance.get(y * width + x) & 0xFF) > BRIGHTNESS_THRESHOLD) {
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                    top = Math.min(top, y);
                    bottom = Math.max(bottom, y);
                }
            }
        }
        SparseArray<Face> faces = new SparseArray<>();
        if (right < 0) {
            currentId = -1;
            return faces;
        }
        if (currentId < 0) {
            currentId = nextId++;
        }
        faces.put(currentId, new Face(currentId, new PointF(left, top), right - left + 1, bottom - top + 1));
        return faces;
    }

    public static class Builder {
        public Builder(Context context) {
        }

        /**
         * The stand-in finds no classifications (eyes, smile); the type is accepted and unused.
         */
        public Builder setClassificationType(int classificationType) {
            return this;
        }

        public FaceDetector build() {
            return new FaceDetector();
        }
    }
}
