/*
 * Playback callbacks: prepared, playing with a long value, interrupted, error message and
 * completion.
 */
package educate.fenrorex.common.listener;

/**
 * Description: 播放回调
 */

public interface IPlayListener {

    void onPrepared();

    void onPlaying(long p);

    void onInterrupt();

    void onError(String msg);

    void onCompletion();

}
