package educate.dosmono.common.widget.imagepicker.bean;

import java.io.Serializable;

/**
 * One picked picture, handed back in the result extra "extra_result_items".
 */
public class ImageItem implements Serializable {

    public String name;
    public String path;
    public long size;
    public String mimeType;
    public long addTime;

    /** Two items are the same picture when their paths match. */
    @Override
    public boolean equals(Object o) {
        if (o instanceof ImageItem) {
            ImageItem item = (ImageItem) o;
            return path != null && path.equals(item.path);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return path == null ? 0 : path.hashCode();
    }
}
