// Stand-in for the photo filter library (not served): one step of a filter.
package com.zomato.photofilters.imageprocessors.subfilters;

/**
 * The library's SubFilter takes and returns a Bitmap and carries a tag; this one only maps a pixel
 * array.
 */
public interface SubFilter {
    /**
     * Returns the new ARGB pixels of a width x height image.
     */
    int[] process(int[] pixels, int width, int height);
}
