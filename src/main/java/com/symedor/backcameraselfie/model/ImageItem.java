/*
 * Describes one image file by its path, size, name and time, plus a selection flag for the album.
 * Items are sorted newest first with DATE_COMPARATOR, and because they cross intents as serialized
 * copies, equality and hashing look at the path alone.
 */
package com.symedor.backcameraselfie.model;

import java.io.Serializable;
import java.util.Comparator;

/**
 * One image of the album. Travels in intents, so two items are equal when they name the same
 * file: the album finds its items again in a list that came back deserialized.
 */
public class ImageItem implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Newest first.
     */
    public static final Comparator<ImageItem> DATE_COMPARATOR = new Comparator<ImageItem>() {
        @Override
        public int compare(ImageItem a, ImageItem b) {
            // Arguments are swapped to sort descending: a at 100 and b at 200 gives a positive
            // value, so b comes first.
            return Long.compare(b.lastModified, a.lastModified);
        }
    };

    private final String path;
    private final long size;
    private final String name;
    private final long lastModified;
    /**
     * Not part of equals, so a selected and an unselected copy of the same file are equal.
     */
    private boolean selected;

    public ImageItem(String path, long size, String name, long lastModified) {
        this.path = path;
        this.size = size;
        this.name = name;
        this.lastModified = lastModified;
    }

    public String getPath() {
        return path;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof ImageItem))
            return false;
        ImageItem other = (ImageItem) o;
        // Two items with null paths count as equal.
        return path == null ? other.path == null : path.equals(other.path);
    }

    @Override
    public int hashCode() {
        // Uses the path only, matching equals, so the items work as keys in hash sets and maps.
        return path == null ? 0 : path.hashCode();
    }
}
