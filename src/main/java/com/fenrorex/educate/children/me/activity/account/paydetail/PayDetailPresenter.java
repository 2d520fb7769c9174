/*
 * Builds the membership date range and price shown on the payment detail screen from the package
 * and user extras. initData copies the extras and formats the period at once, so both bean extras
 * must be present.
 */
package com.fenrorex.educate.children.me.activity.account.paydetail;

import android.content.Context;
import android.content.Intent;

import com.fenrorex.educate.children.me.bean.PaySettingBean;

import educate.fenrorex.common.api.EducationApi;
import educate.fenrorex.common.entity.helper.UserHelper;
import educate.fenrorex.common.mvp.BasePresenter;
import educate.dosmono.common.util.DateUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class PayDetailPresenter extends BasePresenter<PayDetailContract.View2>
        implements PayDetailContract.Presenter {
    private PaySettingBean.BodyBean.PackagesBean packageBean;
    private PaySettingBean.BodyBean.UsersBean userBean;
    private String extraParam;
    private final EducationApi httpClient;
    private final String monoId;

    public PayDetailPresenter(Context context, PayDetailContract.View2 view) {
        super(context, view);
        this.httpClient = new EducationApi();
        this.monoId = UserHelper.getMonoId(mContext);
    }

    @Override
    public void initData(Intent intent) {
        super.initData(intent);
        this.packageBean = intent.getParcelableExtra("params1");
        this.userBean = intent.getParcelableExtra("params2");
        this.extraParam = intent.getStringExtra("params3");
        showPayDetail();
    }

    private void showPayDetail() {
        String money = packageBean.getAmountS();
        // existing members start the day after their current expiration
        boolean isNewMember = userBean.getIsMember() == 0 || userBean.getTotalExpirationTimeDayEndL() == 0;
        long startTimestamp = isNewMember ? System.currentTimeMillis() : userBean.getTotalExpirationTimeDayEndL();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
        // For an existing member with expiration T, the shown start is T plus one day while the
        // end below is T plus 30 days; a new member gets now to now plus 30 days.
        String startDate = DateUtil.formatDate(isNewMember ? startTimestamp : (startTimestamp + 24 * 3600 * 1000), sdf);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(startTimestamp);
        // Calendar carries the addition over into the next month or year as needed.
        calendar.add(Calendar.DAY_OF_YEAR, 30);
        String endDate = DateUtil.formatDate(calendar.getTimeInMillis(), sdf);
        // The range is both dates joined by a hyphen, each in yyyy.MM.dd form.
        mView.showDetail(startDate + "-" + endDate, money);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the EducationApi client created in the constructor.
        if (httpClient != null) {
            httpClient.onDestroy();
        }
    }
}
