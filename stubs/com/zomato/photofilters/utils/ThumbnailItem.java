// Stand-in for the photo filter library (not served): an image with the filter it shows.
package com.zomato.photofilters.utils;

import android.graphics.Bitmap;

import com.zomato.photofilters.imageprocessors.Filter;

/**
 * The library's constructor starts filter as an empty Filter; here it stays null until set.
 */
public class ThumbnailItem {
    public String filterName;
    public Bitmap image;
    public Filter filter;
}
