/*
 * Runs the countdown on a get-verification-code button. initTimeCount stores the TextView, makes
 * this activity its click listener and builds a timer that ticks once a second for 60 seconds;
 * starting it is left to the caller. During the count the view cannot be clicked and shows the
 * seconds left. When the count finishes, the view becomes clickable again with the get-code
 * prompt. onDestroy cancels the timer, so no tick touches the view after the activity is gone.
 */
package educate.dosmono.common.activity.base;

import android.os.CountDownTimer;
import android.widget.TextView;

import educate.dosmono.common.R;

public class BaseCodeActivity extends TitleBarActivity {
    TextView tvGetVerificationCode;

    /**
     * 60 000 ms in total with a tick every 1 000 ms, which gives about sixty updates.
     */
    public static final int TIME_ALL = 60000;
    public static final int TIME_COUNT = 1000;
    public TimeCount time;

    public void initTimeCount(TextView tvGetVerificationCode) {
        this.tvGetVerificationCode = tvGetVerificationCode;
        time = new TimeCount(tvGetVerificationCode, TIME_ALL, TIME_COUNT);
        this.tvGetVerificationCode.setOnClickListener(this);

    }

    @Override
    protected void onDestroy() {
        if (time != null) {
            time.cancel();
            time = null;
        }
        super.onDestroy();
    }

    public class TimeCount extends CountDownTimer {
        TextView tvGetVerificationCode;

        public TimeCount(TextView tvGetVerificationCode, long millisInFuture, long countDownInterval) {
            this(millisInFuture, countDownInterval);
            this.tvGetVerificationCode = tvGetVerificationCode;
        }

        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // The two-argument constructor leaves the view null, and then both callbacks do
            // nothing.
            if (tvGetVerificationCode != null) {
                tvGetVerificationCode.setClickable(true);
                tvGetVerificationCode.setText(R.string.get_the_verification_code);
            }


        }

        @Override
        public void onTick(long millisUntilFinished) {
            if (tvGetVerificationCode != null) {
                tvGetVerificationCode.setClickable(false);//防止重复点击
                // The cast binds before the division, so the long becomes an int and is then
                // divided: 59 500 ms shows as 59.
                tvGetVerificationCode.setText(String.format(getString(R.string.to_obtain), (int) millisUntilFinished / 1000));
            }
        }
    }
}
