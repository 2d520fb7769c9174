/*
 * Builds request bodies for the travel-note endpoints and sends them through BaseHttpModel,
 * returning the Disposable so the caller can cancel. Every method except the zero-bizType list
 * load adds the logged-in user's monoid from LoginCache. Every method except deletion sends
 * bizType 1. Praise and review calls wrap one entry in a reviewList array, and releaseNote uploads
 * local files as a multipart request.
 */
package com.fenrorex.educate.message.circle.model;

import com.fenrorex.asmack.util.LoginCache;
import com.fenrorex.educate.message.circle.contract.ILearnCircleContract;

import educate.fenrorex.common.httprequest.BaseHttpModel;
import educate.fenrorex.common.httprequest.RequestCallback;

import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TravelNoteModel extends BaseHttpModel implements ILearnCircleContract.Model {

    @Override
    public Disposable loadNoteList(String monoid, int curPage, int pageSize,int bizType,RequestCallback callback) {
        Map<String,Object> params = new HashMap<>();
        params.put("monoId",monoid);
        params.put("curPage",curPage);
        params.put("pageSize",pageSize);
        params.put("bizType", 1);
        // A non-zero bizType switches to the other list endpoint and adds opMonoId from the login
        // cache next to monoId. The bizType field in the body is 1 in both cases.
        if(bizType!=0) {
            params.put("opMonoId", LoginCache.getLogin().monoid);
            return request("https://api.example/biz-app/travelnotes/findTn",params,callback);
        }
        return request("https://api.example/biz-app//travelnotes/findFtNotesList",params,callback);
    }

    @Override
    public Disposable deleteNote(String tid, RequestCallback callback) {
        Map<String,Object> params = new HashMap<>();
        params.put("tId",tid);
        params.put("monoId",LoginCache.getLogin().monoid);
        return request("https://api.example/biz-app/travelnotes/delTn",params,callback);
    }

    @Override
    public Disposable praiseNote(String tid, int operation,RequestCallback callback) {
        // rOperating is sent exactly as the caller gives it, inside a one-element list.
        Map<String,Object> review = new HashMap<>();
        review.put("rOperating",operation);
        review.put("rMonoId",LoginCache.getLogin().monoid);
        List<Map<String,Object>> reviews = new ArrayList<>();
        reviews.add(review);
        Map<String,Object> params = new HashMap<>();
        params.put("tId",tid);
        params.put("reviewList",reviews);
        params.put("bizType", 1);
        return request("https://api.example/biz-app/travelnotes/praise",params,callback);
    }

    @Override
    public Disposable reviewNote(String nid, String content, int rOperating,String rpId,RequestCallback callback) {
        List<Map<String,Object>> reviews = new ArrayList<>();
        Map<String,Object> review = new HashMap<>();
        review.put("rContents",content);
        review.put("rOperating",rOperating);
        review.put("rpId",rpId);
        review.put("rMonoId", LoginCache.getLogin().monoid);
        reviews.add(review);
        Map<String,Object> params = new HashMap<>();
        params.put("tId",nid);
        params.put("reviewList",reviews);
        params.put("bizType", 1);
        return request("https://api.example/biz-app/travelnotes/review",params,callback);
    }

    @Override
    public Disposable releaseNote(String contents, List<String> videoUrls, List<String> pictureUrls, RequestCallback callback) {
        Map<String,List<File>> files = new HashMap<>();
        List<File> videos = new ArrayList<>();
        // With videos, every video path goes under videoFiles and only the first picture path goes
        // under pictures, so pictureUrls must then hold at least one entry. Without videos, all
        // picture paths go under pictures and videoFiles is sent as an empty list.
        if(videoUrls!=null&&videoUrls.size()>0) {
            for (String url:videoUrls) {
                videos.add(new File(url));
            }
            List<File> pictures = new ArrayList<>();
            pictures.add(new File(pictureUrls.get(0)));
            files.put("videoFiles",videos);
            files.put("pictures",pictures);
        }else {
            if(pictureUrls!=null&&pictureUrls.size()>0){
                for (String pictureUrl:pictureUrls) {
                    videos.add(new File(pictureUrl));
                }
            }
            files.put("videoFiles",new ArrayList<>());
            files.put("pictures",videos);
        }
        Map<String,Object> params = new HashMap<>();
        params.put("monoid", LoginCache.getLogin().monoid);
        params.put("contents",contents);
        params.put("bizType", 1);
        // The current time in milliseconds, so this value differs on each call.
        params.put("extra",System.currentTimeMillis());
        return postMultiFileRequest("https://api.example/biz-app/travelnotes/releaseTn.shtml",params,files,callback);
    }


}
