/*
 * Home screen that shows the clock, weather and location, the latest message, today's course and a
 * step count, and restyles itself for an English or a Chinese layout. setupActivityComponent
 * creates the presenter, binds the views and registers a local receiver that asks the presenter to
 * refresh today's class. initData uses that presenter, so setupActivityComponent must run first.
 * initData requests permissions, then checks for an upgrade and enables location, and binds the
 * sensor service, whose connection triggers the first step read. The presenter reports back
 * through the HomeView callbacks, and onDestroy releases the dialog, the binding and the receiver.
 */
package com.fenrorex.educate.children.main.activity.home;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrorex.educate.R;
import com.fenrorex.educate.children.main.activity.message.NewMessageActivity;
import com.fenrorex.educate.children.main.bean.NewMessageBean;

import educate.dosmono.common.activity.navigation.MVPNavActivity;
import educate.dosmono.common.bean.UpgradeBean;
import educate.dosmono.common.dialog.TextDialog;
import educate.fenrorex.common.sensor.EduSensorService;
import educate.fenrorex.common.sensor.ISensorAidlInterface;
import educate.dosmono.common.util.AppUtils;
import educate.dosmono.common.util.DateUtil;
import educate.dosmono.common.util.upgrade.UpgradeHelper;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.text.SimpleDateFormat;

@Deprecated
public class HomeActivity extends MVPNavActivity<HomePresenter> implements View.OnClickListener, HomeContract.HomeView {
    private RelativeLayout rootLayout;
    private Button enButton;
    private Button zhButton;

    //时间区域
    private RelativeLayout timeLayout;
    private TextView timeText;
    private TextView dateText;
    private ImageView timeBottomIcon;
    private LinearLayout timeContent;

    //天气区域
    private RelativeLayout weatherLayout;
    private ImageView weatherIcon;
    private TextView temperatureText;
    private ImageView locationIcon;
    private TextView locationText;
    private ImageView weatherBottomIcon;
    private LinearLayout weatherContent;

    //消息提醒区域
    private LinearLayout messageLayout;
    private TextView messageTimeText;
    private TextView messageText;
    private RelativeLayout messageTitleLayout;
    private ImageView messageIcon;

    //正在上的课程
    private LinearLayout courseLayout;
    private TextView courseLanguageText;
    private TextView courseLessonText;
    private RelativeLayout courseTitleLayout;
    private ImageView courseIcon;
    private LinearLayout courseContent;

    //计步区域
    private LinearLayout pedometerLayout;
    private TextView pedometerText;
    private RelativeLayout pedometerTitleLayout;
    private ImageView pedometerIcon;
    private LinearLayout pedometerContent;

    //绳子区域
    private LinearLayout ropeLayout;
    private ImageView usbIcon;
    private ImageView hotspotIcon;
    private ImageView bluetoothIcon;
    private ImageView gpsIcon;
    private ImageView simIcon;
    /**
     * Registered through LocalBroadcastManager, so only broadcasts sent that way inside this
     * process arrive here. The action is checked again before refreshing, and the null check
     * covers a broadcast arriving without a presenter.
     */
    private BroadcastReceiver courseInfoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.fenrorex.educate.children.curriculum.CourseInfo".equals(intent.getAction())) {
                if (mPresenter != null) mPresenter.refreshTodayClass();
            }
        }
    };
    /**
     * Null until the service connects and again after it disconnects. updateStepCount checks for
     * this before each call.
     */
    private ISensorAidlInterface sensorService;
    /**
     * Last step count shown. It starts at 0, so a first reading of 0 leaves the pedometer text as
     * the layout set it.
     */
    private int stepCount = 0;//步数
    private ServiceConnection sensorConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Converts the binder to the interface proxy, then reads the step count at once so the
            // screen is filled on connect.
            sensorService = ISensorAidlInterface.Stub.asInterface(service);
            updateStepCount();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            sensorService = null;
        }
    };
    /**
     * Only one upgrade dialog is tracked at a time. showUpgrade and onDestroy dismiss it through
     * dismissUpgradeDialog.
     */
    private TextDialog upgradeDialog;

    @Override
    public int initContextView(Bundle savedInstanceState) {
        return R.layout.main_activity_home;
    }

    @Override
    public int initTitleRes() {
        return 0;
    }

    @Override
    public void setupActivityComponent() {
        mPresenter = new HomePresenter(this, this);
        rootLayout = findViewById(R.id.home_rl_layout);
        enButton = findViewById(R.id.home_btn_en);
        zhButton = findViewById(R.id.home_btn_zh);

        //时间区域
        timeLayout = findViewById(R.id.main_rl_time);
        timeText = findViewById(R.id.main_tv_time);
        dateText = findViewById(R.id.main_tv_date);
        timeBottomIcon = findViewById(R.id.main_iv_time_bottom);
        timeContent = findViewById(R.id.main_ll_time_content);

        //天气区域
        weatherLayout = findViewById(R.id.main_rl_weather);
        weatherIcon = findViewById(R.id.main_iv_weather);
        temperatureText = findViewById(R.id.main_tv_temperature);
        weatherBottomIcon = findViewById(R.id.main_iv_weather_bottom);
        weatherContent = findViewById(R.id.main_ll_weather_content);
        locationText = findViewById(R.id.main_tv_location);
        locationIcon = findViewById(R.id.main_iv_location_icon);

        //消息提醒区域
        messageLayout = findViewById(R.id.main_ll_message);
        messageTimeText = findViewById(R.id.main_tv_message_time);
        messageText = findViewById(R.id.main_tv_message);
        messageTitleLayout = findViewById(R.id.main_rl_message_title);
        messageIcon = findViewById(R.id.main_iv_message_icon);

        //正在上课的课程
        courseLayout = findViewById(R.id.main_ll_course);
        courseLanguageText = findViewById(R.id.main_tv_course_language);
        courseLessonText = findViewById(R.id.main_tv_course_lesson);
        courseTitleLayout = findViewById(R.id.main_rl_course_title);
        courseIcon = findViewById(R.id.main_iv_course_icon);
        courseContent = findViewById(R.id.main_ll_course_content);

        //计步区域
        pedometerLayout = findViewById(R.id.main_ll_pedometer);
        pedometerText = findViewById(R.id.main_tv_pedometer);
        pedometerTitleLayout = findViewById(R.id.main_rl_pedometer_title);
        pedometerContent = findViewById(R.id.main_ll_pedometer_content);
        pedometerIcon = findViewById(R.id.main_iv_pedometer_icon);

        ropeLayout = findViewById(R.id.main_ll_rope);
        usbIcon = findViewById(R.id.home_iv_usb);
        hotspotIcon = findViewById(R.id.home_iv_hotspot);
        bluetoothIcon = findViewById(R.id.home_iv_bluetooth);
        gpsIcon = findViewById(R.id.home_iv_gps);
        simIcon = findViewById(R.id.home_iv_sim);
        enButton.setOnClickListener(this);
        zhButton.setOnClickListener(this);
        timeLayout.setOnClickListener(this);
        courseLayout.setOnClickListener(this);
        messageLayout.setOnClickListener(this);
        weatherLayout.setOnClickListener(this);
        pedometerLayout.setOnClickListener(this);

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.fenrorex.educate.children.curriculum.CourseInfo");
        // Paired with the unregister call in onDestroy.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(courseInfoReceiver, filter);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        //请求权限，并更新课程信息
        Disposable disposable = new com.tbruyelle.rxpermissions2.RxPermissions(this).request(
                Manifest.permission.ACCESS_FINE_LOCATION
                , Manifest.permission.ACCESS_COARSE_LOCATION
                , Manifest.permission.WRITE_EXTERNAL_STORAGE
                , Manifest.permission.READ_EXTERNAL_STORAGE).subscribe(
                new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean granted) throws Exception {
                        //权限请求完成后，检查一次系统升级
                        mPresenter.checkUpgrade();
                        //设置定位可用
                        mPresenter.setLocationEnabled(true);
                    }
                });
        // The subscription is handed to the presenter to hold rather than kept in this activity.
        mPresenter.addDisposable(disposable);

        //服务
        Intent eduSensorService = new Intent(mContext, EduSensorService.class);
        // BIND_AUTO_CREATE creates the service if it is not running. Step counts are read only
        // after onServiceConnected. onDestroy unbinds through the same connection object.
        bindService(eduSensorService, sensorConnection, BIND_AUTO_CREATE);
    }

    /*刷新步数*/
    private void updateStepCount() {
        // Does nothing before the service connects or after it disconnects. Besides the connection
        // callback, a tap on the pedometer area is the only caller.
        if (sensorService != null) {
            try {
                int nowStepCount = sensorService.getCurrentStepCount();
                // The text is rewritten only when the count changed, e.g. 120 then 120 leaves it
                // untouched.
                if (stepCount != nowStepCount) {
                    stepCount = nowStepCount;
                    pedometerText.setText(getString(R.string.home_pedometer_count, stepCount));
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The base class handles the click first, then this method dispatches on the view id. Ids
        // without a branch do nothing here.
        super.onClick(v);
        if (v.getId() == R.id.home_btn_en) {
            // The English and Chinese buttons pass 3 and 0 to the presenter as they stand.
            mPresenter.updateClassSetting(3);
        } else if (v.getId() == R.id.home_btn_zh) {
            mPresenter.updateClassSetting(0);
        } else if (v.getId() == R.id.main_ll_course) {
            mPresenter.openClassInfo();
        } else if (v.getId() == R.id.main_ll_message) {
            // Messages open directly as a new activity, without going through the presenter.
            launchActivity(new Intent(mContext, NewMessageActivity.class));
        } else if (v.getId() == R.id.main_rl_weather) {
            mPresenter.refreshWeather();
        } else if (v.getId() == R.id.main_rl_time) {
            mPresenter.openTimeSettings();
        } else if (v.getId() == R.id.main_ll_pedometer) {
            updateStepCount();
        }
    }

    @Override
    public void setFeatureEnabled(boolean isEn) {
        // With isEn true, the English button is disabled and the Chinese one enabled, so only the
        // other language's button can be pressed.
        enButton.setEnabled(!isEn);
        zhButton.setEnabled(isEn);
        applyLanguageStyle(isEn);
    }

    @Override
    public void showUpgrade(final UpgradeBean.BodyBean body) {
        dismissUpgradeDialog();

        // Only getForces() == 1 counts as forced. A forced upgrade gets no cancel button, and the
        // final argument becomes false.
        boolean isForce = body.getForces() == 1;
        upgradeDialog = TextDialog.showTextWithButtons(getSupportFragmentManager()
                , getString(R.string.text_upgrade_hint)
                , body.getDescription()
                , isForce ? null : getString(R.string.text_cancel)//不强制升级时才有取消
                , getString(R.string.text_confirm)
                , new TextDialog.ButtonClickListener() {
                    @Override
                    public void onClick(boolean isCancel) {
                        // Only confirm starts the upgrade. Cancel just closes the dialog.
                        if (!isCancel)
                            UpgradeHelper.instance.startUpgrade(mContext, body);
                    }
                }, !isForce);
    }

    private void dismissUpgradeDialog() {
        if (upgradeDialog != null) {
            // Dismisses only if the dialog is showing, but clears the reference either way so a
            // new dialog can replace it.
            if (upgradeDialog.isVisible()) upgradeDialog.dismiss();
            upgradeDialog = null;
        }
    }

    /**
     * 应用语言界面
     *
     * @param isEn 是否为英文界面
     */
    private void applyLanguageStyle(boolean isEn) {
        setLanguageStyle(isEn);

        // English uses a plain background color, while Chinese uses a full background image.
        if (isEn) rootLayout.setBackgroundColor(ContextCompat.getColor(mContext, R.color.app_yellow_white));
        else rootLayout.setBackgroundResource(R.mipmap.nav_ic_full_backgroud_zh);

        //时间区域
        timeBottomIcon.setImageResource(isEn ? R.mipmap.main_ic_time_bg : R.mipmap.main_ic_time_bg_zh);
        timeContent.setBackgroundResource(isEn ? R.drawable.main_layer_time_bg : R.drawable.main_layer_time_bg_zh);

        //天气区域
        weatherBottomIcon.setImageResource(isEn ? R.mipmap.main_ic_time_bg : R.mipmap.main_ic_time_bg_zh);
        weatherContent.setBackgroundResource(isEn ? R.drawable.main_layer_time_bg : R.drawable.main_layer_time_bg_zh);
        locationIcon.setImageResource(isEn ? R.mipmap.main_ic_location : R.mipmap.main_ic_location_zh);

        //消息提醒区域
        messageTitleLayout.setBackgroundResource(isEn ? R.drawable.main_shape_message_title : R.drawable.main_shape_message_title_zh);
        messageIcon.setImageResource(isEn ? R.mipmap.main_ic_message : R.mipmap.main_ic_message_zh);
        messageText.setBackgroundResource(isEn ? R.drawable.main_shape_message_body : R.drawable.main_shape_message_body_zh);

        //正在上课的课程
        courseTitleLayout.setBackgroundResource(isEn ? R.drawable.main_shape_message_title : R.drawable.main_shape_message_title_zh);
        courseIcon.setImageResource(isEn ? R.mipmap.main_ic_course : R.mipmap.main_ic_course_zh);
        courseContent.setBackgroundResource(isEn ? R.drawable.main_shape_message_body : R.drawable.main_shape_message_body_zh);

        //计步区域
        pedometerTitleLayout.setBackgroundResource(isEn ? R.drawable.main_shape_message_title : R.drawable.main_shape_message_title_zh);
        pedometerIcon.setImageResource(isEn ? R.mipmap.main_ic_pedometer : R.mipmap.main_ic_pedometer_zh);
        pedometerContent.setBackgroundResource(isEn ? R.drawable.main_shape_message_body : R.drawable.main_shape_message_body_zh);

        // Sets the rope icon on each direct ImageView child of ropeLayout. Other view types are
        // skipped.
        for (int i = 0; i < ropeLayout.getChildCount(); i++) {//绳子
            View view = ropeLayout.getChildAt(i);
            if (view instanceof ImageView)
                ((ImageView) view).setImageResource(isEn ? R.mipmap.main_ic_rope : R.mipmap.main_ic_rope_zh);
        }

    }

    @Override
    protected void updateTime() {
        long millis = System.currentTimeMillis();
        String wd = DateUtil.formatDate(millis, DateUtil.weekFormat);
        dateText.setText(wd);
        boolean is24Hour = DateFormat.is24HourFormat(mContext);
        // In 12-hour mode "hh:mm" shows no AM/PM marker, e.g. 14:05 shows as "02:05".
        SimpleDateFormat timeFormat = new SimpleDateFormat(is24Hour ? "HH:mm" : "hh:mm");//时间的格式
        timeText.setText(DateUtil.formatDate(millis, timeFormat));
    }

    /**
     * 显示用户的课程信息
     */
    @Override
    public void showUserInfo(String language, String lesson) {
        courseLayout.setVisibility(View.VISIBLE);

        // If either value is empty, the placeholder text is shown in the language slot and the
        // lesson line is hidden. The course section itself stays visible.
        if (TextUtils.isEmpty(language) || TextUtils.isEmpty(lesson)) {
            courseLanguageText.setText(R.string.home_course_empty);
            courseLessonText.setVisibility(View.GONE);
        } else {
            courseLanguageText.setText(language);
            courseLessonText.setText(lesson);
            courseLessonText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 显示天气与定位信息
     */
    @Override
    public void showCallInfo(String region, String tmperature, String lowTemp, String highTemp, String icon) {
        weatherLayout.setVisibility(View.VISIBLE);
        weatherIcon.setImageResource(AppUtils.getWeatherIcon(icon));
        // Appends a degree sign to the temperature, e.g. "23" shows as "23°".
        temperatureText.setText(tmperature + "°");
        //地址
        if (!TextUtils.isEmpty(region) && region.length() > 10) region = region.substring(0, 10) + "...";
        locationText.setText(region + " " + lowTemp + "/" + highTemp);
    }

    /**
     * 显示最新消息通知
     */
    @Override
    public void showNewMessage(NewMessageBean newMessage) {
        // Hides the message section when there is no bean or its content is empty.
        if (newMessage == null || TextUtils.isEmpty(newMessage.getContent()))
            messageLayout.setVisibility(View.GONE);
        else {
            messageLayout.setVisibility(View.VISIBLE);
            messageText.setText(newMessage.getContent());
            messageTimeText.setText(DateUtil.formatTime(newMessage.getTime()));
        }
    }

    /**
     * 课程信息是否正在显示
     */
    @Override
    public boolean hasUnreadMessage() {
        // True only after showUserInfo received a non-empty language and lesson, because that is
        // the only case that makes the lesson line visible.
        return courseLessonText.getVisibility() == View.VISIBLE;
    }

    @Override
    protected void onDestroy() {
        // After the base teardown, this dismisses the dialog, unbinds the sensor service bound in
        // initData and unregisters the receiver registered in setupActivityComponent.
        super.onDestroy();
        dismissUpgradeDialog();
        unbindService(sensorConnection);
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(courseInfoReceiver);
        // Clears the receiver field after unregistering.
        courseInfoReceiver = null;
    }
}
