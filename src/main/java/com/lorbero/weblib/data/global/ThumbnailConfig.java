/*
 * Holds nine thumbnail limits, fixed at construction and only read afterwards through getters. No
 * check ties the values together, so nothing enforces min not above default not above max, or any
 * range for quality.
 */
package com.lorbero.weblib.data.global;

public class ThumbnailConfig {
    private final int thumbnailMaxWidth;
    private final int thumbnailMaxHeight;
    private final int thumbnailMaxLength;
    private final int thumbnailQuality;
    private final int thumbnailDefaultWidth;
    private final int thumbnailDefaultHeight;
    private final int thumbnailMinWidth;
    private final int thumbnailMinHeight;
    /**
     * The only float, so a fractional value can be kept here while every other limit is a whole
     * number.
     */
    private final float thumbnailProportion;

    /**
     * Arguments go in field order: max width, max height, max length, quality, default width,
     * default height, min width, min height, then proportion. The eight ints can be swapped by
     * mistake without a compile error.
     */
    public ThumbnailConfig(int thumbnailMaxWidth, int thumbnailMaxHeight, int thumbnailMaxLength,
                           int thumbnailQuality, int thumbnailDefaultWidth,
                           int thumbnailDefaultHeight, int thumbnailMinWidth,
                           int thumbnailMinHeight, float thumbnailProportion) {
        this.thumbnailMaxWidth = thumbnailMaxWidth;
        this.thumbnailMaxHeight = thumbnailMaxHeight;
        this.thumbnailMaxLength = thumbnailMaxLength;
        this.thumbnailQuality = thumbnailQuality;
        this.thumbnailDefaultWidth = thumbnailDefaultWidth;
        this.thumbnailDefaultHeight = thumbnailDefaultHeight;
        this.thumbnailMinWidth = thumbnailMinWidth;
        this.thumbnailMinHeight = thumbnailMinHeight;
        this.thumbnailProportion = thumbnailProportion;
    }

    public int getThumbnailMaxWidth() {
        return thumbnailMaxWidth;
    }

    public int getThumbnailMaxHeight() {
        return thumbnailMaxHeight;
    }

    public int getThumbnailMaxLength() {
        return thumbnailMaxLength;
    }

    public int getThumbnailQuality() {
        return thumbnailQuality;
    }

    public int getThumbnailDefaultWidth() {
        return thumbnailDefaultWidth;
    }

    public int getThumbnailDefaultHeight() {
        return thumbnailDefaultHeight;
    }

    public int getThumbnailMinWidth() {
        return thumbnailMinWidth;
    }

    public int getThumbnailMinHeight() {
        return thumbnailMinHeight;
    }

    public float getThumbnailProportion() {
        return thumbnailProportion;
    }
}
