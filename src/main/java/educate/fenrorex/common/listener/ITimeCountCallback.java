/*
 * Countdown callback that gets the remaining milliseconds on each tick, plus a finish signal.
 */
package educate.fenrorex.common.listener;

public interface ITimeCountCallback{


    void onTick(long millisUntilFinished);

    void onFinish();

}
