/*
 * Serializable holder of four public strings, read and written directly.
 */
package educate.fenrorex.common.bean;

import java.io.Serializable;

public class Content implements Serializable {
    public String pic;
    public String text;
    public String audio;
    public String tid;

}
