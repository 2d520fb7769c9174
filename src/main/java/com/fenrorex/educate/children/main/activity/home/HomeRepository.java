/*
 * Supplies the data behind the mono screen. loadMonoInfo posts a JSON request for one mono id over
 * Retrofit and hands the parsed reply to a callback, while bindMono checks group membership
 * against locally queried group data. Both return a Disposable so the presenter can cancel them,
 * and onDestroy releases the EducationApi instance held by this repository.
 */
package com.fenrorex.educate.children.main.activity.home;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenrorex.asmack.data.GroupQuery;
import com.fenrorex.asmack.entity.GroupEntity;
import com.fenrorex.asmack.entity.GroupMemberEntity;
import com.fenrorex.asmack.util.LoginCache;
import com.fenrorex.educate.children.main.bean.MonoBean;

import educate.fenrorex.common.api.EducationApi;
import educate.fenrorex.common.entity.RequestEntity;
import educate.fenrorex.common.httprequest.BaseDataCallback;
import educate.fenrorex.common.httprequest.ErrorConsumer;
import educate.dosmono.common.httprequest.HttpService;
import educate.fenrorex.common.httprequest.RequestCallback;
import educate.fenrorex.common.httprequest.ResponseParser;
import educate.dosmono.common.httprequest.RetrofitClient;
import educate.dosmono.common.util.RxUtils;

public class HomeRepository implements MonoBindContract.MonoBindModel {

    private final EducationApi dataSource = new EducationApi();

    @Override
    public void onDestroy() {
        if (dataSource != null) {
            dataSource.onDestroy();
        }
    }

    @Override
    public io.reactivex.disposables.Disposable loadMonoInfo(String userMonoId, RequestCallback<MonoBean> callback) {
        // The body carries a single field, monoid, wrapped in a RequestEntity that is then
        // serialized to JSON as the POST body.
        RequestEntity request = new RequestEntity();
        request.setBody(new JSONObject().fluentPut("monoid", userMonoId));
        // Request and parsing run on the io scheduler; the subscriber runs on the Android main
        // thread, so callbacks may touch views.
        return RetrofitClient.getRetrofit()
                .create(HttpService.class)
                .postBody("https://app.example/biz-app/educationclass/queryAppInterface",
                        okhttp3.RequestBody.create(RetrofitClient.jsonMediaType,
                                JSON.toJSONString(request)))
                .map(new ResponseParser()::parseResult)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(entity -> {
                    // Only code 8000 counts as success: the body is turned into a string and
                    // parsed as MonoBean. Any other code goes to onFailed, and stream errors go to
                    // ErrorConsumer instead.
                    if (entity.getCode() == 8000) {
                        callback.onSuccess(JSON.parseObject("" + entity.getBody(), MonoBean.class));
                    } else {
                        callback.onFailed(entity.getCode());
                    }
                }, new ErrorConsumer(callback));
    }


    /**
     * 查询当前用户是否已在该群中
     * @param monoId monoId
     * @return true -- 已在群中 false -- 不在群中或群不存在
     */
    @Override
    public io.reactivex.disposables.Disposable bindMono(final String monoId, BaseDataCallback<Boolean> callback){
        // Runs the lookup through RxUtils with the given callback; each branch below emits exactly
        // one boolean.
        return RxUtils.subscribeWithCallback(callback, emitter -> {
            GroupEntity group = GroupQuery.findGroupByRoomId(monoId);
            if (group != null) {
                for (GroupMemberEntity member : group.getGroupMembers()) {
                    // Member ids are compared as strings with the cached login's monoid; the first
                    // match emits true and returns, so no false follows it.
                    if (String.valueOf(member.getMonoid()).equals(LoginCache.getLogin().monoid)) {
                        emitter.onNext(true);
                        return;
                    }
                }
                // A group without the current user and a missing group both report false.
                emitter.onNext(false);
            } else {
                emitter.onNext(false);
            }
        });
    }
}
