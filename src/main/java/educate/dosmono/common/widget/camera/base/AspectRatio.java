/*
 * An immutable width-to-height pair made through of(); toFloat divides x by y as floats, so 16:9
 * gives about 1.778.
 */
package educate.dosmono.common.widget.camera.base;

/**
 * A width:height ratio, such as the screen's 16:9.
 */
public class AspectRatio {

    private final int x;
    private final int y;

    private AspectRatio(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public static AspectRatio of(int x, int y) {
        return new AspectRatio(x, y);
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public float toFloat() {
        return (float) x / y;
    }
}
