/*
 * Requests one page of people from an HTTP endpoint through BaseHttpModel.request, with a fixed
 * request body apart from the user id and page. The caller receives the Disposable and owns its
 * cancellation.
 */
package com.fenrorex.educate.message.chat.model;

import com.fenrorex.educate.message.chat.contract.ISameGradeContract;

import educate.fenrorex.common.httprequest.BaseHttpModel;
import educate.fenrorex.common.httprequest.RequestCallback;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @des HttpModelImpl
 */
public class SameGradeModel extends BaseHttpModel implements ISameGradeContract.Model {

    @Override
    public Disposable querySameGradePeople(String monoId, int curPage, RequestCallback callback) {
        //构造北纬经度
        List<String> list = new ArrayList<>(2);
        // The near list always holds two "0" strings, so the request never carries a real
        // position.
        list.add("0");
        list.add("0");
        //构造请求的body
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("monoId", monoId);
        paramsMap.put("near", list);
        paramsMap.put("bizType", 1);
        paramsMap.put("curPage", curPage);
        // The page size is fixed at 10, and curPage is passed on unchanged.
        paramsMap.put("pageSize", 10);
        // The returned Disposable is not kept on this model.
        return request("https://api.service.example/mono-biz-app/travelnotes/findPeripheryPeople", paramsMap, callback);
    }
}
