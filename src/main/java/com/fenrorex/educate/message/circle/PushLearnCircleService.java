/*
 * Publishes a learning-circle post in the background from the text, video paths and picture paths
 * carried in the intent extras. TravelNoteModel does the request. On success the callback deletes
 * every saved draft row, and on failure it marks the stored draft with status -1.
 */
package com.fenrorex.educate.message.circle;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.fenrorex.asmack.data.DaoManager;
import com.fenrorex.asmack.entity.EidtLearnCircleEntity;
import com.fenrorex.educate.message.circle.model.TravelNoteModel;
import com.fenrorex.educate.message.circle.entity.PushLearnCircleResponse;

import educate.fenrorex.common.httprequest.RequestCallback;

import java.util.ArrayList;

import org.json.JSONException;

public class PushLearnCircleService extends IntentService {

    public PushLearnCircleService(String name) {
        super(name);
    }

    /**
     * Android creates services through a public no-argument constructor, so this one supplies the
     * fixed worker name.
     */
    public PushLearnCircleService() {
        super("PushLearnCircleService");
    }

    /**
     * IntentService runs this on its worker thread and handles queued intents one after another.
     */
    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        // Without an intent or extras there is nothing to publish, so the call returns quietly.
        if (null == intent) return;
        Bundle bundle = intent.getExtras();
        if (null == bundle) return;
        String content = bundle.getString("content");
        ArrayList<String> vedio = bundle.getStringArrayList("videos");
        ArrayList<String> pictures = bundle.getStringArrayList("pictures");
        TravelNoteModel model = new TravelNoteModel();
        model.releaseNote(content, vedio, pictures, new RequestCallback<PushLearnCircleResponse>() {
            @Override
            public void onSuccess(PushLearnCircleResponse response) throws JSONException {
                DaoManager.getInstance(getApplicationContext()).getEidtLearnCircleEntityDao().deleteAll();
            }

            @Override
            public void onFailed(int code) {
                // unique() expects at most one stored draft; when none exists, nothing is updated.
                EidtLearnCircleEntity eidtLearnCircleEntity = DaoManager.getInstance(getApplicationContext()).getEidtLearnCircleEntityDao().queryBuilder().build().unique();
                if (null != eidtLearnCircleEntity) {
                    eidtLearnCircleEntity.setStatus(-1);
                    DaoManager.getInstance(getApplicationContext()).getEidtLearnCircleEntityDao().update(eidtLearnCircleEntity);
                }
            }
        });
    }
}
