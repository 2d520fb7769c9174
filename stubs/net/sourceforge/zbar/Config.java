package net.sourceforge.zbar;

/**
 * Stand-in for ZBar's Java binding (net.sourceforge.zbar, native libzbar), not served by a
 * registry here: the scanner settings the code sets.
 */
public class Config {
    /** Scan every n-th column. */
    public static final int X_DENSITY = 0x100;
    /** Scan every n-th row. */
    public static final int Y_DENSITY = 0x101;

    private Config() {
    }
}
