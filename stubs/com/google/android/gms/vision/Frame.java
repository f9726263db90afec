// Stand-in for com.google.android.gms.vision.Frame (play-services-vision is not served here).
package com.google.android.gms.vision;

import java.nio.ByteBuffer;

/**
 * One camera image: its bytes start with the luminance plane (NV21, YV12), width * height bytes.
 */
public class Frame {
    private final Metadata metadata = new Metadata();
    private ByteBuffer imageData;

    private Frame() {
    }

    public Metadata getMetadata() {
        return metadata;
    }

    public ByteBuffer getGrayscaleImageData() {
        return imageData;
    }

    public static class Builder {
        private final Frame frame = new Frame();

        /**
         * The format is not checked here, while the real builder throws IllegalArgumentException
         * for an unsupported one.
         */
        public Builder setImageData(ByteBuffer data, int width, int height, int format) {
            frame.imageData = data;
            frame.metadata.width = width;
            frame.metadata.height = height;
            return this;
        }

        public Frame build() {
            if (frame.imageData == null) {
                throw new IllegalStateException("Missing image data.");
            }
            return frame;
        }
    }

    public static class Metadata {
        private int width;
        private int height;

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }
}
