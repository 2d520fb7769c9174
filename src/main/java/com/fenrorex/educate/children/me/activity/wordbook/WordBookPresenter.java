/*
 * Loads a user's word book page by page and sends single words off to practice. initData hands the
 * view the shared wordList, then gets the user through RxUtils and loads page one. loadPage
 * queries the API with the view's time range, the mode flag and the page counter. It merges the
 * results into wordList, skipping tids already present, and tells the view whether more pages
 * remain. startPractice fetches class info for one word and launches an activity for result,
 * remembering its tid. onActivityResult then removes that word or clears its wrong sign, depending
 * on removeMode.
 */
package com.fenrorex.educate.children.me.activity.wordbook;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.fenrorex.educate.children.me.R;
import com.fenrorex.educate.children.me.bean.WordBookBean;

import educate.fenrorex.common.api.EducationApi;
import educate.fenrorex.common.bean.ClassInfoBean;
import educate.fenrorex.common.entity.UserEntity;
import educate.fenrorex.common.httprequest.BaseDataCallback;
import educate.fenrorex.common.httprequest.RequestCallback;
import educate.fenrorex.common.mvp.BasePresenter;
import educate.fenrorex.common.util.NetworkUtils2;
import educate.dosmono.common.util.RxUtils;
import educate.dosmono.common.util.ToastUtil;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class WordBookPresenter extends BasePresenter<WordBookContract.ViewContract> implements WordBookContract.PresenterContract {

    /**
     * Assigned only when the loaded entity has a non-empty monoId; while it is null, loadPage
     * returns early and no query is sent.
     */
    private UserEntity user;

    private final EducationApi bookApi = new EducationApi();

    /**
     * Number of the last page requested; loadPage pre-increments it before each request and
     * onFailed rolls it back.
     */
    private int pageNo = 0;

    /**
     * Sent to the API as mode 1 when true and 0 when false; it also decides what a finished
     * practice does to its word.
     */
    private boolean removeMode = false;
    /**
     * Tid of the word last sent to practice, set only after its class info arrives, and matched
     * against wordList in onActivityResult.
     */
    private String pendingTid;

    /**
     * One list instance given to the view in initData; the code here only clears, adds, sets and
     * removes in place, so the view sees each change after notifyDataChanged.
     */
    private List<WordBookBean.BodyBean.DatasBean> wordList = new ArrayList<>();

    public WordBookPresenter(Context context, WordBookContract.ViewContract view) {
        super(context, view);
    }

    @Override
    public void initData(Intent intent) {
        super.initData(intent);
        // Binding the empty list first lets every later load fill the same instance the view
        // already holds.
        mView.showWords(wordList);
        RxUtils.subscribeWithCallback(new BaseDataCallback<UserEntity>() {
            @Override
            public void onSuccess(UserEntity data) {
                onUserLoaded(data);
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onFail(String e) {
            }

            // With an empty monoId the user field keeps its previous value (null on first run), so
            // the following loadFirstPage does nothing past its network check.
            public void onUserLoaded(UserEntity data) {
                if (!TextUtils.isEmpty(data.getMonoId())) {
                    user = data;
                    mView.onStartTimeReceived(user.getCreateDate());
                }
                loadFirstPage();
            }
        }, new ObservableOnSubscribe<UserEntity>() {
            @Override
            public void subscribe(ObservableEmitter<UserEntity> e) throws Exception {
                // Falls back to a blank UserEntity so the emitter always emits once; an entity
                // with an empty monoId is then ignored by onUserLoaded.
                UserEntity user = mView.getUserEntity();
                if (user == null) {
                    user = new UserEntity();
                }
                e.onNext(user);
            }
        });
    }

    /**
     * Offline it only shows a toast and leaves both the list and pageNo untouched; online it
     * resets pageNo so the next request asks for page 1.
     */
    public void loadFirstPage() {
        if (!NetworkUtils2.isNetworkAvailable(mContext)) {
            ToastUtil.showResId(mContext, R.string.error_network);
            return;
        }
        pageNo = 0;
        loadPage(false);
    }

    /**
     * Offline, the view also gets a load-more failure so its footer can stop; pageNo is left alone
     * because no request went out.
     */
    public void loadMore() {
        if (!NetworkUtils2.isNetworkAvailable(mContext)) {
            mView.showMessage(R.string.error_network);
            mView.showLoadMoreFail();
            return;
        }
        loadPage(true);
    }

    /**
     * Every mode change reloads from page one with append false, so the list is replaced rather
     * than extended.
     */
    public void switchMode(boolean removeMode) {
        this.removeMode = removeMode;
        loadFirstPage();
    }

    /**
     * With append false the list is cleared only when a response arrives, so old rows stay visible
     * during the request.
     */
    private void loadPage(final boolean append) {
        if (user == null) {
            return;
        }
        mView.showLoading();
        long start = mView.getStartMillis();
        long end = mView.getEndMillis();
        int mode = this.removeMode ? 1 : 0;
        // Asks for 20 items per page; ++pageNo turns 0 into 1 on the first call. monoId must parse
        // as a long, or parseLong throws NumberFormatException before any request.
        bookApi.queryWorkBook(Long.parseLong(user.getMonoId()), mode, start + "", end + "", ++pageNo, 20, new RequestCallback<WordBookBean>() {
            @Override
            public void onSuccess(WordBookBean data) throws JSONException {
                onWordBookLoaded(data);
            }

            @Override
            public void onFailed(int errorCode) {
                // Undoes the pre-increment, e.g. a failed page 3 sets pageNo back to 2, so the
                // next loadMore requests page 3 again.
                pageNo--;
                mView.hideLoading();
                super.onFailed(errorCode);
            }

            public void onWordBookLoaded(WordBookBean dataBody) throws JSONException {
                mView.hideLoading();

                // Row count before this page is merged; compared at the end to see whether the
                // page added anything.
                int size = wordList.size();
                if (!append) {
                    wordList.clear();
                }

                // Starts true, so a null response or a missing body ends paging.
                boolean isOver = true;
                if (dataBody != null && dataBody.getBody() != null) {
                    WordBookBean.BodyBean bodyBean = dataBody.getBody();
                    // More pages remain while totalPage is above the server's pageNo: totalPage 3
                    // and pageNo 2 keep paging, while 3 and 3 end it.
                    if (bodyBean.getTotalPage() > bodyBean.getPageNo()) {
                        isOver = false;
                    }
                    List<WordBookBean.BodyBean.DatasBean> datasBeanList = bodyBean.getDatas();
                    if (datasBeanList != null && !datasBeanList.isEmpty()) {
                        for (WordBookBean.BodyBean.DatasBean item : datasBeanList) {
                            // An item whose tid is already listed is dropped, so the same word
                            // appears only once across pages.
                            if (isDuplicate(item)) {
                                continue;
                            }
                            wordList.add(item);
                        }
                    }
                }

                if (isOver) {
                    // The flag passed is true when the whole list holds 10 items or fewer.
                    mView.showLoadMoreEnd(wordList.size() <= 10);
                } else {
                    mView.showLoadMoreComplete();
                }
                mView.notifyDataChanged();

                // the appended page brought nothing new, fetch the next one
                if (!isOver && append && size == wordList.size()) {
                    // Goes through loadMore again, so each hop repeats the network check; the
                    // chain stops once a page adds an item or the server reports the last page.
                    WordBookPresenter.this.loadMore();
                }
            }
        });
    }

    /**
     * Linear scan comparing by tid with equals called on the listed item, so every item in
     * wordList needs a non-null tid; an empty list returns false.
     */
    private boolean isDuplicate(WordBookBean.BodyBean.DatasBean word) {
        if (!wordList.isEmpty()) {
            for (WordBookBean.BodyBean.DatasBean item : wordList) {
                if (item.getTid().equals(word.getTid())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Offline it only shows a message; there is no loading indicator and no request.
     */
    public void startPractice(final WordBookBean.BodyBean.DatasBean item) {
        if (!NetworkUtils2.isNetworkAvailable(mContext)) {
            mView.showMessage(R.string.error_network);
            return;
        }
        mView.showLoading();
        bookApi.queryWordProcess(item.getTid(), new RequestCallback<ClassInfoBean>() {
            @Override
            public void onSuccess(ClassInfoBean data) throws JSONException {
                onClassInfoLoaded(data);
            }

            @Override
            public void onFailed(int errorCode) {
                mView.hideLoading();
                super.onFailed(errorCode);
            }

            public void onClassInfoLoaded(ClassInfoBean data) throws JSONException {
                mView.hideLoading();
                // A missing body shows a failure message and leaves pendingTid as it was.
                if (data == null || data.getBody() == null) {
                    mView.showMessage(R.string.error_request_failed);
                    return;
                }
                // Set only on success, so onActivityResult matches the word that was actually
                // launched.
                pendingTid = item.getTid();
                ClassInfoBean.BodyBean body = data.getBody();
                // Copies the word's wrong sign into the class info and sets isRight to 1 before
                // the info goes into the intent.
                body.setIsWrongWord(item.getWrongSign());
                body.setIsRight(1);
                // Launched through an action string; request code 0 is the one onActivityResult
                // checks.
                Intent intent = new Intent("com.educate.children.curriculum.transfer");
                intent.putExtra("class_info", body);
                intent.putExtra("data_from", 5);
                intent.putExtra("class_sid", 2);
                mView.launchActivityForResult(intent, 0);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode -1 equals Activity.RESULT_OK; other codes and other requests change nothing.
        if (requestCode == 0 && resultCode == -1) {
            if (TextUtils.isEmpty(pendingTid)) {
                return;
            }
            int index = -1;
            // Searches by the remembered tid. If a reload in between dropped that word, index
            // stays -1 and the list is left as it is.
            for (int i = 0, size = wordList.size(); i < size; i++) {
                if (wordList.get(i).getTid().equals(pendingTid)) {
                    index = i;
                    break;
                }
            }
            if (index != -1) {
                // In remove mode the row is dropped; otherwise its wrong sign becomes 0 and the
                // same object is written back at its index.
                if (removeMode) {
                    wordList.remove(index);
                } else {
                    WordBookBean.BodyBean.DatasBean item = wordList.get(index);
                    item.setWrongSign(0);
                    wordList.set(index, item);
                }
                mView.notifyDataChanged();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Lets the API object release whatever it holds when the presenter is destroyed.
        if (bookApi != null) {
            bookApi.onDestroy();
        }
    }

}
