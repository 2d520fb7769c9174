/*
 * Extends CountDownTimer and forwards each tick and the final finish to one ITimeCountCallback, if
 * one is set. Counting begins with the base class's start(), and a callback set mid-run receives
 * the remaining events.
 */
package educate.dosmono.common.util;

import android.os.CountDownTimer;

import educate.fenrorex.common.listener.ITimeCountCallback;

public class TimeCounter extends CountDownTimer {

    private ITimeCountCallback callback;

    public TimeCounter(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }

    @Override
    public void onFinish() {
        if (callback != null) {
            callback.onFinish();
        }
    }

    @Override
    public void onTick(long millisUntilFinished) {
        if (callback != null) {
            callback.onTick(millisUntilFinished);
        }
    }

    public void setCallback(ITimeCountCallback callback) {
        this.callback = callback;
    }
}
