package com.evvivo.common.tracking;

/**
 * A camera frame handed to a plugin: its pixel data and its size.
 */
@Deprecated
public class Frame {

    private final byte[] data;
    private final int width;
    private final int height;

    /**
     * The data array is kept by reference, not copied.
     */
    @Deprecated
    public Frame(final byte[] data, final int width, final int height) {
        this.data = data;
        this.width = width;
        this.height = height;
    }

    @Deprecated
    public byte[] getData() {
        return data;
    }

    @Deprecated
    public int getWidth() {
        return width;
    }

    @Deprecated
    public int getHeight() {
        return height;
    }
}
