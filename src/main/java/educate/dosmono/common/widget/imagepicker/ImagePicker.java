/*
 * Holds the image picker's settings in one process-wide object that getInstance creates on first
 * use. Every option has a default until a setter replaces it: camera shown, cropping on, up to 9
 * picks, a rectangle crop frame, a 280 by 280 focus area and an 800 by 800 output. The setters
 * store values as given, with no range checks. ImageGridActivity reads the loader and the select
 * limit each time it draws a tile, refreshes the done button or handles a tap.
 */
package educate.dosmono.common.widget.imagepicker;

import educate.dosmono.common.widget.imagepicker.loader.ImageLoader;
import educate.dosmono.common.widget.imagepicker.view.CropImageView;

/**
 * The image picker's settings, set once by EducateApp and read by ImageGridActivity.
 */
public class ImagePicker {

    /**
     * The result key under which ImageGridActivity returns its selected list.
     */
    public static final String EXTRA_RESULT_ITEMS = "extra_result_items";

    /**
     * volatile makes a thread that reads a non-null value also see the finished constructor, which
     * double-checked locking relies on.
     */
    private static volatile ImagePicker mInstance;

    /**
     * Null until set; ImageGridActivity then draws no thumbnails.
     */
    private ImageLoader imageLoader;
    private boolean showCamera = true;
    private boolean crop = true;
    private boolean saveRectangle = false;
    /**
     * The cap in ImageGridActivity.toggle; with 0, every tap shows the limit toast and nothing can
     * be picked.
     */
    private int selectLimit = 9;
    private CropImageView.Style style = CropImageView.Style.RECTANGLE;
    private int focusWidth = 280;
    private int focusHeight = 280;
    private int outPutX = 800;
    private int outPutY = 800;

    /**
     * Private, so getInstance is the only way to get one.
     */
    private ImagePicker() {
    }

    public static ImagePicker getInstance() {
        if (mInstance == null) {
            synchronized (ImagePicker.class) {
                // Checked again under the lock, because two threads may both have seen null before
                // either took it.
                if (mInstance == null) {
                    mInstance = new ImagePicker();
                }
            }
        }
        return mInstance;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    public void setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    public boolean isShowCamera() {
        return showCamera;
    }

    public void setShowCamera(boolean showCamera) {
        this.showCamera = showCamera;
    }

    public boolean isCrop() {
        return crop;
    }

    public void setCrop(boolean crop) {
        this.crop = crop;
    }

    public boolean isSaveRectangle() {
        return saveRectangle;
    }

    public void setSaveRectangle(boolean saveRectangle) {
        this.saveRectangle = saveRectangle;
    }

    public int getSelectLimit() {
        return selectLimit;
    }

    public void setSelectLimit(int selectLimit) {
        this.selectLimit = selectLimit;
    }

    public CropImageView.Style getStyle() {
        return style;
    }

    public void setStyle(CropImageView.Style style) {
        this.style = style;
    }

    public int getFocusWidth() {
        return focusWidth;
    }

    public void setFocusWidth(int focusWidth) {
        this.focusWidth = focusWidth;
    }

    public int getFocusHeight() {
        return focusHeight;
    }

    public void setFocusHeight(int focusHeight) {
        this.focusHeight = focusHeight;
    }

    public int getOutPutX() {
        return outPutX;
    }

    public void setOutPutX(int outPutX) {
        this.outPutX = outPutX;
    }

    public int getOutPutY() {
        return outPutY;
    }

    public void setOutPutY(int outPutY) {
        this.outPutY = outPutY;
    }
}
