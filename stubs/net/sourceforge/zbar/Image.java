package net.sourceforge.zbar;

/**
 * Stand-in for ZBar's Java binding (net.sourceforge.zbar): a camera frame to scan. Only the
 * "Y800" format (8-bit grey, one byte a pixel, the Y plane of a camera preview frame) is read.
 */
public class Image {

    private final int width;
    private final int height;
    private final String format;
    private byte[] data;
    private int cropX, cropY, cropWidth, cropHeight;

    public Image(int width, int height, String format) {
        this.width = width;
        this.height = height;
        this.format = format;
        setCrop(0, 0, width, height);
    }

    /** The part of the frame to scan, kept inside the frame. */
    public void setCrop(int x, int y, int width, int height) {
        cropX = Math.max(0, Math.min(x, this.width));
        cropY = Math.max(0, Math.min(y, this.height));
        cropWidth = Math.max(0, Math.min(width, this.width - cropX));
        cropHeight = Math.max(0, Math.min(height, this.height - cropY));
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }

    int getWidth() {
        return width;
    }

    int getHeight() {
        return height;
    }

    String getFormat() {
        return format;
    }

    int getCropX() {
        return cropX;
    }

    int getCropY() {
        return cropY;
    }

    int getCropWidth() {
        return cropWidth;
    }

    int getCropHeight() {
        return cropHeight;
    }
}
