// Stand-in for the photo filter library (not served): collects thumbnails, then scales each one
// down and applies its filter.
package com.zomato.photofilters.utils;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the library, which sizes thumbnails from a dimension resource and returns its own list
 * without clearing added thumbnails, this uses a fixed 100 dp, empties them per run and returns a
 * copy.
 */
public final class ThumbnailsManager {
    /**
     * Side of the square thumbnails, in dp.
     */
    private static final int THUMBNAIL_SIZE_DP = 100;
    private static final List<ThumbnailItem> filterThumbs = new ArrayList<>();
    private static final List<ThumbnailItem> processedThumbs = new ArrayList<>();

    private ThumbnailsManager() {
    }

    public static void addThumb(ThumbnailItem thumbnailItem) {
        filterThumbs.add(thumbnailItem);
    }

    public static void clearThumbs() {
        filterThumbs.clear();
        processedThumbs.clear();
    }

    /**
     * Each added thumbnail gets its own scaled copy of its image with its filter applied; the
     * added thumbnails are then moved to the returned list.
     */
    public static List<ThumbnailItem> processThumbs(Context context) {
        int size = Math.round(THUMBNAIL_SIZE_DP * context.getResources().getDisplayMetrics().density);
        for (ThumbnailItem thumb : filterThumbs) {
            Bitmap scaled = Bitmap.createScaledBitmap(thumb.image, size, size, true);
            if (scaled == thumb.image || !scaled.isMutable() || scaled.getConfig() != Bitmap.Config.ARGB_8888) {
                scaled = scaled.copy(Bitmap.Config.ARGB_8888, true);
            }
            thumb.image = thumb.filter.processFilter(scaled);
            thumb.filterName = thumb.filter.getName();
            processedThumbs.add(thumb);
        }
        filterThumbs.clear();
        return new ArrayList<>(processedThumbs);
    }
}
