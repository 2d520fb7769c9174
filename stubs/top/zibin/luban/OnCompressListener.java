package top.zibin.luban;

/**
 * Stand-in for Luban's (top.zibin.luban) compress listener: onStart() is told when compressing
 * starts.
 */
public interface OnCompressListener {

    void onStart();
}
