// Stand-in for the photo filter library (not served): the JNI bridge to the pixel work in
// stubs/native/NativeImageProcessor.c. Each call takes ARGB pixels and returns the new pixels.
package com.zomato.photofilters.imageprocessors;

public final class NativeImageProcessor {
    private NativeImageProcessor() {
    }

    /**
     * Adds value to the red, green and blue channels.
     */
    public static native int[] doBrightness(int[] pixels, int value, int width, int height);

    /**
     * Scales each channel's distance from mid-grey (128) by value.
     */
    public static native int[] doContrast(int[] pixels, float value, int width, int height);

    /**
     * Scales each channel's distance from the pixel's luminance by level (0 gives grey).
     */
    public static native int[] doSaturation(int[] pixels, float level, int width, int height);

    /**
     * Adds depth times red, green and blue to the matching channels.
     */
    public static native int[] doColorOverlay(int[] pixels, int depth, float red, float green, float blue, int width, int height);
}
