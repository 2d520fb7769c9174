package com.fenrorex.educate.children.main.activity.home;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.fenrorex.asmack.imenum.LoginResult;
import com.fenrorex.asmack.util.AppUtil;
import com.fenrorex.educate.R;
import com.fenrorex.educate.children.curriculum.bean.ClassSettingBean;
import com.fenrorex.educate.children.main.bean.NewMessageBean;
import com.fenrorex.educate.children.map.LocationHelper;

import educate.dosmono.common.activity.navigation.NavigationPresenter;
import educate.fenrorex.common.bean.AuthorityManagementBean;
import educate.fenrorex.common.bean.ClassInfoBean;
import educate.fenrorex.common.bean.ClassTodayBean;
import educate.dosmono.common.bean.UpgradeBean;
import educate.fenrorex.common.bean.WeatherBean;
import educate.fenrorex.common.entity.helper.CourseHelper;
import educate.fenrorex.common.entity.helper.UserHelper;
import educate.fenrorex.common.httprequest.BaseDataCallback;
import educate.fenrorex.common.httprequest.RequestCallback;
import educate.fenrorex.common.listener.INavItemClickListener;
import educate.dosmono.common.util.AppUtils;
import educate.dosmono.common.util.LogUtils;
import educate.dosmono.common.util.PreferenceUtil;
import educate.dosmono.common.util.DateUtil;
import educate.dosmono.common.util.LocationUtils;
import educate.fenrorex.common.util.NetworkUtils2;

import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONException;

/**
 * Home screen presenter. It combines IM login status, the latest message preview, location-driven
 * weather, class info and the upgrade check.
 */
public class HomePresenter extends NavigationPresenter<HomeContract.HomeView> implements HomeContract.ImListener, HomeContract.HomePresenter {

    private HomeMessageService messageService;

    private LocationHelper locationClient;
    private BDAbstractLocationListener locationListener;

    private HomePresenterHandler handler;

    /**
     * The signed-in user's mono id, sent as monoid in class info, class setting and today-class
     * requests; -1 when nobody is signed in.
     */
    private long currentClassId = -1;

    public HomePresenter(Context context, HomeContract.HomeView view) {
        super(context, view);
        currentClassId = Long.parseLong(UserHelper.getMonoId(context));
        handler = new HomePresenterHandler(this);
        messageService = new HomeMessageService(context);
        // Registered before any load so both received and loaded previews reach onNewMessage.
        messageService.setMessageCallback(this);
        locationListener = new BDAbstractLocationListener(){

            @Override
            public void onReceiveLocation(BDLocation bdLocation) {
                double latitude = bdLocation.getLatitude();
                double longitude = bdLocation.getLongitude();
                String country = bdLocation.getCountry();
                String province = bdLocation.getProvince();
                String city = bdLocation.getCity();
                String district = bdLocation.getDistrict();
                String street = bdLocation.getStreet();
                String streetNumber = bdLocation.getStreetNumber();
                LogUtils.i("country:" + country + "province:"
                        + province + "city:" + city + "district" + district
                        + "street:" + street + "streetNumber:" + streetNumber
                        + " latitude:" + latitude + "  longitude:" + longitude);

                // Fixes without a city are ignored. Locating continues until a city arrives or the
                // 60 s stop message fires.
                if(!TextUtils.isEmpty(city)) {
                    // Stopping on the first usable fix means at most one save and upload per
                    // locating run.
                    stopLocationUpdates();
                    // The stored district must be read before saveLocation overwrites it, because
                    // isWeatherStale compares it with the new city.
                    String baseDistrict = LocationUtils.getDistrict(mContext);
                    LocationUtils.saveLocation(mContext, latitude + "", longitude + "", province, city, district, street, streetNumber);
                    uploadLocation();

                    // Weather is refetched when nothing is cached, the stored district is empty or
                    // differs from the new city, or DateUtil says it is due. Otherwise the cache
                    // is shown.
                    if(isWeatherStale(baseDistrict, city)) {
                        refreshWeather();
                    } else {
                        showCachedWeather();
                    }
                }
            }

        };

        locationClient = new LocationHelper(context.getApplicationContext());
        locationClient.registerListener(locationListener);
    }

    @Override
    public void initData(Intent intent) {
        super.initData(intent);
        checkClassSelected();
        loadMessages();
    }

    public void checkUpgrade() {
        if(NetworkUtils2.isNetworkConnected(mContext)) {
            messageService.requestData(AppUtils.getVersionName(mContext), new RequestCallback<UpgradeBean>() {
                @Override
                public void onSuccess(UpgradeBean data) throws JSONException {
                    handleUpgrade(data);
                }

                public void handleUpgrade(UpgradeBean bean) throws JSONException {
                    if(bean != null && bean.getBody() != null) {
                        mView.showUpgrade(bean.getBody());
                    }
                }

                @Override
                public void onFailed(int code) {

                }
            });
        }
    }

    private void applyLanguage() {
        int role = CourseHelper.getLanguageId(mContext);
        if(messageService != null) {
            messageService.setRole(role);
        }
        if(mView != null) {
            // The feature is enabled only for language id 3.
            mView.setFeatureEnabled(role == 3);
        }
    }

    public void openClassInfo() {
        navigation(1, new INavItemClickListener() {
            @Override
            public void onCallback(int i) {
                // Without a stored class type and class id, the class choice screen opens instead
                // of requesting class info.
                if(!CourseHelper.isSetClassType(mContext) || !CourseHelper.isSetClassId(mContext)) {
                    mView.launchActivity(new Intent("com.educate.children.curriculum.choice"));
                    return;
                }

                if(messageService != null) {
                    mView.showLoading();
                    messageService.requestByIdAndName(currentClassId, CourseHelper.getClassId(mContext),-1, new RequestCallback<ClassInfoBean>() {
                        @Override
                        public void onSuccess(ClassInfoBean data) throws JSONException {
                            handleClassInfo(data);
                        }

                        public void handleClassInfo(ClassInfoBean bean) {
                            mView.hideLoading();
                            if(bean != null && bean.getBody() != null) {
                                launchClassTransfer(bean.getBody(),-1);
                            } else {
                                mView.showMessage(R.string.error_request_failed);
                            }
                        }

                        @Override
                        public void onFailed(int code) {
                            mView.hideLoading();
                            // The loading indicator is hidden before default failure handling
                            // runs.
                            super.onFailed(code);
                        }
                    });
                }
            }

            @Override
            public boolean onInterceptHint(AuthorityManagementBean.BodyBean permission) {
                return false;
            }
        });
    }

    private void launchClassTransfer(ClassInfoBean.BodyBean info,int classSid) {
        Intent intent = new Intent("com.educate.children.curriculum.transfer");
        intent.putExtra("class_info", info);
        intent.putExtra("data_from", 1);
        intent.putExtra("class_sid",classSid);
        mView.launchActivity(intent);
    }

    public void updateClassSetting(int role) {
        if(messageService != null) {
            mView.showLoading();
            messageService.queryByIdAndType(currentClassId, role, new RequestCallback<ClassSettingBean>() {
                @Override
                public void onSuccess(ClassSettingBean data) throws JSONException {
                    handleClassSetting(data);
                }

                public void handleClassSetting(ClassSettingBean bean) throws JSONException {
                    mView.hideLoading();
                    if(bean != null && bean.getBody() != null) {
                        // Saving must come first: applyLanguage reads the language id back from
                        // CourseHelper, and refreshTodayClass and loadMessages then use the new
                        // role.
                        CourseHelper.saveClassInfo(mContext,
                                bean.getBody().getClassLanguage(),
                                bean.getBody().getClassType(),
                                bean.getBody().getVolume(),
                                bean.getBody().getClasstid());
                        applyLanguage();
                        refreshTodayClass();
                        loadMessages();
                    }
                }

                @Override
                public void onFailed(int code) {
                    mView.hideLoading();
                    super.onFailed(code);
                }
            });
        }
    }

    private void checkClassSelected() {
        // Today's class is refreshed only when the view reports no unread message.
        if(!mView.hasUnreadMessage()) {
            refreshTodayClass();
        }
    }

    public void refreshTodayClass() {
        // Language, type and id must all be stored; otherwise both info lines are cleared.
        if(!CourseHelper.isSetClassLanguage(mContext) || !CourseHelper.isSetClassType(mContext) || !CourseHelper.isSetClassId(mContext)) {
            mView.showUserInfo("", "");
            return;
        }

        // Offline, nothing is requested and the view keeps its previous text.
        if(NetworkUtils2.isNetworkConnected(mContext) && messageService != null) {
            messageService.requestById(currentClassId, new RequestCallback<ClassTodayBean>() {
                @Override
                public void onSuccess(ClassTodayBean data) throws JSONException {
                    handleClassToday(data);
                }

                public void handleClassToday(ClassTodayBean bean) throws JSONException {
                    StringBuilder classInfo = new StringBuilder();
                    StringBuilder lessonInfo = new StringBuilder();
                    if(bean != null && bean.getBody() != null) {
                        ClassTodayBean.BodyBean body = bean.getBody();
                        // A body with an empty tid leaves both strings empty, the same as a
                        // missing body.
                        if(!TextUtils.isEmpty(body.getTid())) {
                            String classType = body.getClassTypeName();
                            String classLanguage = body.getClassLanguageName();
                            String volume = body.getVolumeName();
                            String lesson = body.getLessonName();

                            if(!TextUtils.isEmpty(classType)) {
                                // Parts are joined without a separator, e.g. type "A" and language
                                // "B" give "AB".
                                classInfo.append(classType);
                            }

                            if(!TextUtils.isEmpty(classLanguage)) {
                                classInfo.append(classLanguage);
                            }

                            if(!TextUtils.isEmpty(volume)) {
                                lessonInfo.append(volume);
                            }

                            if(!TextUtils.isEmpty(lesson)) {
                                lessonInfo.append(lesson);
                            }
                        }
                    }

                    mView.showUserInfo(classInfo.toString(), lessonInfo.toString());
                }

                @Override
                public void onFailed(int code) {
                    mView.showUserInfo("", "");
                }
            });
        }
    }

    public void openTimeSettings() {
        mView.launchActivity(new Intent("com.fenrorex.educate.children.settings.time"));
    }

    public void refreshWeather() {
        // The value stored as district is used as the weather query; the stored street is
        // preferred for display.
        String city = LocationUtils.getDistrict(mContext);
        final String district = LocationUtils.getStreet(mContext);

        if(TextUtils.isEmpty(city) || messageService == null) {
            showCachedWeather();
            return;
        }

        messageService.requestByName(city, new RequestCallback<WeatherBean>() {
            @Override
            public void onSuccess(WeatherBean data) throws JSONException {
                handleWeather(data);
            }

            public void handleWeather(WeatherBean bean) throws JSONException {
                if(bean != null && bean.getBody() != null) {
                    List<WeatherBean.BodyBean.WeatherListBean> list = bean.getBody().getWeatherList();
                    if(list != null && !list.isEmpty()) {
                        WeatherBean.BodyBean.WeatherListBean info = list.get(0);
                        StringBuilder builder = new StringBuilder();
                        // Cache format is five '|'-separated fields: place|current|low|high|wcode,
                        // e.g. "X|20|15|25|1". A '|' inside a value breaks the five-field check in
                        // showCachedWeather.
                        builder.append(TextUtils.isEmpty(district) ? city : district);
                        builder.append("|");
                        builder.append(info.getCurrentTemp());
                        builder.append("|");
                        builder.append(info.getLowTemp());
                        builder.append("|");
                        builder.append(info.getHighTemp());
                        builder.append("|");
                        builder.append(info.getWcode1());

                        PreferenceUtil.putValue(mContext, "weather_text", builder.toString());
                        // Milliseconds of the last successful fetch.
                        PreferenceUtil.putValue(mContext, "weather_time", System.currentTimeMillis());
                    }
                }
                // Runs even when the response has no list, so whatever is cached is still shown.
                showCachedWeather();
            }

            @Override
            public void onFailed(int code) {
                showCachedWeather();
            }
        });
    }

    private void showCachedWeather() {
        String city = LocationUtils.getDistrict(mContext);
        String street = LocationUtils.getStreet(mContext);
        String callInfo = (String) PreferenceUtil.getValue(mContext, "weather_text", "");

        if(TextUtils.isEmpty(callInfo)) {
            return;
        }

        String[] weatherInfo = callInfo.split("\\|");
        // Anything other than exactly five fields shows nothing. String.split drops trailing empty
        // strings, so an empty wcode leaves four fields.
        if(weatherInfo == null || weatherInfo.length != 5) {
            return;
        }

        String district = weatherInfo[0];
        String currentTemp = weatherInfo[1];
        String lowTemp = weatherInfo[2];
        String highTemp = weatherInfo[3];
        String wcode = weatherInfo[4];

        // The shown place comes from the stored street, falling back to the stored district, both
        // read at display time.
        String location = city;
        if(!TextUtils.isEmpty(street)) {
            location = street;
        }
        mView.showCallInfo(location, currentTemp, lowTemp, highTemp, wcode);
    }

    private boolean isWeatherStale(String baseDistrict, String currentDistrict) {
        boolean needRefresh;
        String callInfo = (String) PreferenceUtil.getValue(mContext, "weather_text", "");
        if(TextUtils.isEmpty(callInfo)) {
            needRefresh = true;
        } else if(TextUtils.isEmpty(baseDistrict) || !baseDistrict.equals(currentDistrict)) {
            needRefresh = true;
        } else {
            needRefresh = DateUtil.shouldRefreshWeather(mContext);
        }
        return needRefresh;
    }

    private void uploadLocation() {
        if(messageService != null) {
            String longitude = LocationUtils.getLatitude(mContext);
            String latitude = LocationUtils.getLongitude(mContext);
            String fullAddress = LocationUtils.getFullAddress(mContext);
            // fullAddress may be empty but not null. Both coordinates must be non-empty.
            if(null != fullAddress && !TextUtils.isEmpty(longitude) && !TextUtils.isEmpty(latitude)) {
                messageService.checkUserAuth(longitude, latitude, fullAddress, new BaseDataCallback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean result) {
                        handleUploadResult(result);
                    }

                    @Override
                    public void onFinish() {

                    }

                    @Override
                    public void onFail(String info) {
                        LogUtils.e("uploadLocation failed:" + info);
                    }

                    public void handleUploadResult(Boolean result) {

                    }
                });
            }
        }
    }

    /**
     * Disabling does not stop an active locating run; it only refreshes weather from the stored
     * location.
     */
    public void setLocationEnabled(boolean enabled) {
        if(enabled) {
            startLocationUpdates();
        } else {
            refreshWeather();
        }
    }

    // what 0: stop locating, what 1: locate again, what 2: retry IM login
    private void startLocationUpdates() {
        // Restarts from a clean state: any running client is stopped, its pending stop message
        // cleared, and a pending relocate dropped, so only one of each stays queued.
        stopLocationUpdates();
        handler.removeMessages(1);
        LocationUtils.setGpsEnabled(mContext, true);
        locationClient.startLocating();
        // Locating stops after 60 s and restarts after 5 minutes, so the cycle repeats every 5
        // minutes until onDestroy clears the handler.
        handler.sendEmptyMessageDelayed(0, 60000);
        handler.sendEmptyMessageDelayed(1, 5 * 60 * 1000);
    }

    private void stopLocationUpdates() {
        handler.removeMessages(0);
        // The GPS flag is cleared only when the client was actually locating.
        if(locationClient.isLocating()) {
            locationClient.stopLocating();
            LocationUtils.setGpsEnabled(mContext, false);
        }
    }


    @Override
    public void onImStatus(LoginResult result) {
        LogUtils.i("登录状态:" + result);
        // Any non-success result schedules autoLogin in 10 s, and removing the pending message
        // keeps a single retry queued. Retries repeat until SUCCESS or onDestroy.
        if(result != LoginResult.SUCCESS) {
            if(handler != null) {
                handler.removeMessages(2);
                handler.sendEmptyMessageDelayed(2, 10000);
            }
        }
    }

    @Override
    public void onNewMessage(NewMessageBean message) {
        // This is called from both the IM receive path and the Rx callback, so the view update is
        // posted to the UI thread.
        AppUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(mView != null) {
                    mView.showNewMessage(message);
                }
            }
        });
    }

    private void loadMessages() {
        if(messageService != null) {
            messageService.loadLatestMessage();
        }
    }


    @Override
    public void onDestroy() {
        // The handler is cleared after location is stopped so no queued message restarts locating
        // or login. Later IM status callbacks find handler null and do nothing.
        if(messageService != null) {
            messageService.onDestroy();
        }

        if(locationClient != null) {
            stopLocationUpdates();
            locationClient.unregisterListener(locationListener);
            locationListener = null;
            locationClient = null;
        }

        if(handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        super.onDestroy();
    }

    /**
     * Static with a WeakReference so delayed messages, queued for up to 5 minutes, do not keep the
     * presenter reachable.
     */
    private static class HomePresenterHandler extends Handler {
        private WeakReference<HomePresenter> presenterRef;

        public HomePresenterHandler(HomePresenter presenter) {
            presenterRef = new WeakReference<>(presenter);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Messages arriving after the presenter has been collected are dropped.
            if(presenterRef == null || presenterRef.get() == null) {
                return;
            }
            HomePresenter presenter = presenterRef.get();
            if(msg.what == 0) {
                presenter.stopLocationUpdates();
                presenter.showCachedWeather();
            } else if(msg.what == 1) {
                presenter.startLocationUpdates();
            } else if(msg.what == 2) {
                if(presenter.messageService != null) {
                    presenter.messageService.autoLogin();
                }
            }
        }
    }
}
