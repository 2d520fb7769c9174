package com.fenrorex.universal.entity.pair;

/**
 * Translate engine of a language pair of mono_translate_pair_config.json; reverse is the engine of dst to src.
 */
public class TranslatePair {
    private int src;
    private int dst;
    private int engine;
    private int reverse;

    public int getSrc() {
        return src;
    }

    public void setSrc(int src) {
        this.src = src;
    }

    public int getDst() {
        return dst;
    }

    public void setDst(int dst) {
        this.dst = dst;
    }

    public int getEngine() {
        return engine;
    }

    public void setEngine(int engine) {
        this.engine = engine;
    }

    public int getReverse() {
        return reverse;
    }

    public void setReverse(int reverse) {
        this.reverse = reverse;
    }
}
