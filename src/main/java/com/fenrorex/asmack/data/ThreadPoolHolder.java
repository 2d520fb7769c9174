/*
 * Lazily creates the one shared ThreadPoolManager, with 5 core threads, 5 max threads and a 3000
 * ms keep-alive.
 */
package com.fenrorex.asmack.data;

public class ThreadPoolHolder {
    /**
     * volatile, so the double-checked null test sees a fully built manager.
     */
    static volatile ThreadPoolManager instance;

    public static ThreadPoolManager getInstance() {
        if (instance == null) {
            synchronized (ThreadPoolHolder.class) {
                if (instance == null) {
                    instance = new ThreadPoolManager(5, 5, 3000);
                }
            }
        }
        return instance;
    }
}
