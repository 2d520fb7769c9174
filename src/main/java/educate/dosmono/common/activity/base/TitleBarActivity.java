/*
 * Finds the shared title bar views in initView and makes the back button finish the activity. The
 * time label and battery icon are kept in static fields, and a single static BroadcastReceiver
 * updates them. Because those fields are static, only the views stored by the activity that most
 * recently ran initView get updates. onDestroy clears each one only if it is still the view from
 * this activity's layout.
 */
package educate.dosmono.common.activity.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import educate.dosmono.common.R;
import educate.dosmono.common.util.TimeUtils;
import educate.dosmono.common.widget.textview.StrokeTextView;

public class TitleBarActivity extends MediaPlayerHelp implements View.OnClickListener {
    public static ImageView mTv_battery;
    public static TextView mTv_time;
    public ImageView mIv_wifi, mIv_back;
    public StrokeTextView mTv_title;
    public TextView mTv_function;
    public RelativeLayout mTitle_rl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // The identity check leaves the fields alone when a newer activity has since stored its
        // own views there.
        if (mTv_battery != null && mTv_battery == findViewById(R.id.tv_battery)) {
            mTv_battery = null;
        }
        if (mTv_time != null && mTv_time == findViewById(R.id.tv_time)) {
            mTv_time = null;
        }
        super.onDestroy();
    }

    @Override
    public void initView() {
        super.initView();
        mIv_wifi = findViewById(R.id.iv_wifi);
        mTv_time = findViewById(R.id.tv_time);
        mTv_battery = findViewById(R.id.tv_battery);
        mTitle_rl = findViewById(R.id.title_rl);
        mIv_back = findViewById(R.id.iv_back);
        mTv_title = findViewById(R.id.tv_title);
        mTv_function = findViewById(R.id.tv_function);
        // Only the back button gets its listener here, so tv_function clicks reach onClick only if
        // a subclass registers this activity on that view.
        mIv_back.setOnClickListener(this);
    }


    /**
     * 设置标题内容
     */
    public void setTitleText(String titleStr) {
        mTv_title.setText(titleStr);

    }


    /**
     * Icons indexed by the 0 to 3 level that the receiver computes.
     */
    static int[] battery = new int[]{R.mipmap.nav_battery_one, R.mipmap.nav_battery_two, R.mipmap.nav_battery_three, R.mipmap.nav_battery_four};
    /**
     * Last battery level bucket, shared statically across all instances.
     */
    public static int level;


    /***
     * 设置右侧按钮
     */
    public void setTvFunction() {
    }

    /**
     * 动态更新时间和电量的广播接受器
     */
    public static final BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();// 得到action
            // 说明action是时间变化
            if (action.equals(Intent.ACTION_TIME_TICK)) {
                // 跟新tv里面的文本内容
                if (mTv_time != null) {
                    // ACTION_TIME_TICK arrives once a minute, so the label refreshes at that rate.
                    mTv_time.setText("" + TimeUtils.formatNow());
                }

            }

            // 说明action是电池变化
            if (action.equals(Intent.ACTION_BATTERY_CHANGED)) {
                //当前的电池的电量,除25得到0~3之间的数据,刚刚符合图片
                level = intent.getIntExtra("level", 0) / 25;
                // With integer division, 0 to 24 gives 0, 25 to 49 gives 1, 50 to 74 gives 2 and
                // 75 to 99 gives 3. A full 100 would give 4, so it is clamped to stay inside the
                // four-entry array. A missing extra counts as 0.
                if (level > 3) {
                    level = 3;
                }
                // 判断mTv_battery是否为空，避免空指针异常
                if (mTv_battery != null) {
                    mTv_battery.setBackgroundResource(battery[level]);
                }
            }
        }
    };

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back) {
            finish();
        } else if (v.getId() == R.id.tv_function) {
            // setTvFunction is empty here, so nothing happens until a subclass overrides it.
            setTvFunction();
        }
    }
}
