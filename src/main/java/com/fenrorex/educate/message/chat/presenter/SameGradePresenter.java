/*
 * Loads classmates of a given grade one page at a time. querySameGradePeople stores the grade,
 * moves the page number, asks the model, and then either replaces or extends the shared people
 * list before handing it to the view. nextPage repeats the last grade with appending turned on.
 * When an append request fails, it undoes its own page increment.
 */
package com.fenrorex.educate.message.chat.presenter;

import android.content.Context;

import com.fenrorex.educate.message.chat.contract.ISameGradeContract;
import com.fenrorex.educate.message.chat.entity.SameGradeBean;
import com.fenrorex.educate.message.chat.model.SameGradeModel;

import educate.fenrorex.common.httprequest.RequestCallback;
import educate.fenrorex.common.mvp.BasePresenter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class SameGradePresenter extends BasePresenter<ISameGradeContract.View> implements ISameGradeContract.Presenter {

    private int page = 1;
    /**
     * Created on the first successful result and reused after that, so the view always receives
     * the same list instance.
     */
    private List<SameGradeBean.BodyBean> people;
    /**
     * The last grade queried; nextPage reuses it, so a querySameGradePeople call has to come
     * first.
     */
    private String grade;
    private final SameGradeModel model = new SameGradeModel();

    public SameGradePresenter(Context context, ISameGradeContract.View view) {
        super(context, view);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (model != null) {
            model.onDestroy();
        }
    }

    @Override
    public void querySameGradePeople(String grade, final boolean isAppend) {
        this.grade = grade;
        // Starting from page 2, an append requests page 3; a non-append always restarts at page 1.
        if (isAppend) {
            page++;
        } else {
            page = 1;
        }
        model.querySameGradePeople(grade, page, new RequestCallback<SameGradeBean>() {

            @Override
            public void onSuccess(SameGradeBean body) throws JSONException {
                showPeople(body);
            }

            public void showPeople(SameGradeBean sameGradeBean) {
                List<SameGradeBean.BodyBean> body = sameGradeBean.getBody();

                if (people == null) {
                    people = new ArrayList<>();
                }

                // A fresh query drops the earlier results; an append adds the new page after them.
                if (!isAppend) {
                    people.clear();
                }
                people.addAll(body);
                mView.refrash(people);
            }

            // A failed page is rolled back, so the next nextPage asks for it again.
            @Override
            public void onFailed(int code) {
                if (isAppend) page--;
                // After the page is rolled back, the base failure handling still runs.
                super.onFailed(code);
            }

            @Override
            public void onFailed(String error) {
                if (isAppend) page--;
                super.onFailed(error);
            }

        });
    }

    @Override
    public void nextPage() {
        // querySameGradePeople advances the page itself when appending
        querySameGradePeople(grade, true);
    }
}
