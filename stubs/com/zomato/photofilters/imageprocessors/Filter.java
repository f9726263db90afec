// Stand-in for the photo filter library (not served): a named chain of sub-filters applied to a
// bitmap's pixels.
package com.zomato.photofilters.imageprocessors;

import android.graphics.Bitmap;

import com.zomato.photofilters.imageprocessors.subfilters.SubFilter;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the library's Filter, a null image here throws instead of coming back as null, and
 * sub-filters get an ARGB pixel array, not the Bitmap.
 */
public class Filter {
    private final List<SubFilter> subFilters = new ArrayList<>();
    private String name;

    public Filter(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void addSubFilter(SubFilter subFilter) {
        subFilters.add(subFilter);
    }

    /**
     * Applies the sub-filters in order to the pixels of the given mutable bitmap and returns it.
     */
    public Bitmap processFilter(Bitmap inputImage) {
        int width = inputImage.getWidth();
        int height = inputImage.getHeight();
        int[] pixels = new int[width * height];
        inputImage.getPixels(pixels, 0, width, 0, 0, width, height);
        for (SubFilter subFilter : subFilters) {
            pixels = subFilter.process(pixels, width, height);
        }
        inputImage.setPixels(pixels, 0, width, 0, 0, width, height);
        return inputImage;
    }
}
