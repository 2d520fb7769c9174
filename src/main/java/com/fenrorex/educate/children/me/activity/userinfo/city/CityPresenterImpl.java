/*
 * Drives step-by-step region selection: each selectCity call fetches the children of the tapped
 * entry, one level deeper, for the view to show. The chosen names and ids build up in two
 * space-separated builders. When a level returns no children, saveAddress sends the joined path to
 * the server, updates the cached user, persists it and closes the view. selectionLevel tracks
 * depth and is incremented before each request. It steps back on failure or on an empty level, so
 * the list stays on the last real level. initData starts the user load and the first request
 * together; without a user that has a monoId, nothing is saved.
 */
package com.fenrorex.educate.children.me.activity.userinfo.city;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.fenrorex.educate.children.me.R;
import com.fenrorex.educate.children.me.bean.CityBean;

import educate.fenrorex.common.api.EducationApi;
import educate.dosmono.common.data.UserDbHelper;
import educate.fenrorex.common.entity.UserEntity;
import educate.fenrorex.common.httprequest.BaseDataCallback;
import educate.fenrorex.common.httprequest.RequestCallback;
import educate.fenrorex.common.mvp.BasePresenter;
import educate.dosmono.common.util.LogUtils;
import educate.fenrorex.common.util.NetworkUtils2;
import educate.dosmono.common.util.ToastUtil;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import org.json.JSONException;

public class CityPresenterImpl extends BasePresenter<CityContract.CityView> implements CityContract.CityPresenter {

    /**
     * Indexed by (selectionLevel - 1) modulo 4: depth 1 shows the province title, and depth 5
     * would wrap back to it.
     */
    private static final Integer[] TITLES = new Integer[]{
            R.string.text_province, R.string.text_city,
            R.string.text_area, R.string.text_county
    };

    private UserEntity user;
    /**
     * Depth of the latest request: 0 before initData, 1 while the top level is shown.
     */
    private int selectionLevel = 0;
    /**
     * Each builder holds one entry per confirmed level, each followed by a space, e.g. "A B " and
     * "11 12 ".
     */
    private StringBuilder nameBuilder = new StringBuilder();
    private StringBuilder idBuilder = new StringBuilder();

    private final EducationApi educationApi = new EducationApi();

    public CityPresenterImpl(Context mContext, CityContract.CityView mView) {
        super(mContext, mView);
    }

    @Override
    public void initData(Intent intent) {
        super.initData(intent);

        loadUser();
        // A null body requests the top level with parent id 1, and selectionLevel becomes 1.
        selectCity(null);
    }

    private void loadUser() {
        handleDisposable(new BaseDataCallback<UserEntity>() {
            @Override
            public void onSuccess(UserEntity user) {
                onUserLoaded(user);
            }

            public void onUserLoaded(UserEntity user) {
                //如果monoid为空是默认空数据，不是正常用户信息
                if (!TextUtils.isEmpty(user.getMonoId())) {
                    // A user with an empty monoId leaves this field null, so saveAddress will only
                    // hide the loading indicator.
                    CityPresenterImpl.this.user = user;
                }
            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onFail(String msg) {

            }
        }, new ObservableOnSubscribe<UserEntity>() {
            @Override
            public void subscribe(ObservableEmitter<UserEntity> emitter) throws Exception {
                // Emits an empty entity instead of null because RxJava 2 rejects null items.
                UserEntity user = mView.getUserEntity();
                if (user == null) {//用户为空时发送空的用户对象
                    user = new UserEntity();
                }
                emitter.onNext(user);
            }
        });
    }

    public void selectCity(final CityBean.BodyBean body) {
        // When offline, only a toast appears, and selectionLevel is untouched because the
        // increment sits in the request branch.
        if (!NetworkUtils2.isConnected(mContext)) {
            ToastUtil.showResId(mContext, R.string.error_network);
        } else {
            mView.showLoading();
            // The parent id comes from the tapped entry, or is 1 for the initial top-level
            // request.
            educationApi.getCities(0, body != null ? body.getTid() : 1,
                    ++selectionLevel, new RequestCallback<CityBean>() {
                        @Override
                        public void onSuccess(CityBean data) throws JSONException {
                            CityBean cityBean = data;
                            onCitiesLoaded(cityBean);
                        }

                        public void onCitiesLoaded(CityBean cityBean) throws JSONException {
                            // The lengths are recorded before appending so that an empty level can
                            // be rolled back.
                            int nameLength = nameBuilder.length();
                            int idLength = idBuilder.length();
                            if (body != null) {
                                // The tapped entry is appended before the response is checked, so
                                // saveAddress sees the full path including it.
                                nameBuilder.append(body.getName()).append(" ");
                                idBuilder.append(body.getTid()).append(" ");
                            }
                            // A non-empty list means a deeper level exists. Example: tapping "A"
                            // at depth 1 requests depth 2, and if children arrive the title
                            // becomes TITLES[1].
                            if (cityBean != null && cityBean.getBody() != null && cityBean.getBody().size() > 0) {
                                mView.hideLoading();
                                mView.showCities(cityBean.getBody());
                                mView.setTitle(mContext.getString(TITLES[
                                        (selectionLevel - 1) % TITLES.length]));
                            } else {
                                // saveAddress reads the builders synchronously, so the rollback
                                // that follows cannot change the strings it sent. Example: "A B "
                                // is saved as "A B", then the builder returns to "A " and the
                                // level drops from 3 to 2, so another entry can be tapped.
                                saveAddress();
                                nameBuilder.setLength(nameLength);
                                idBuilder.setLength(idLength);
                                selectionLevel--;
                            }
                        }

                        @Override
                        public void onFailed(int code) {
                            // Undoes the pre-increment so the next tap requests the same depth.
                            // The builders are untouched because appending happens only on
                            // success.
                            selectionLevel--;
                            mView.hideLoading();
                            super.onFailed(code);
                        }
                    });
        }
    }

    public void saveAddress() {
        // Drops the trailing space; an empty builder gives an empty string.
        String name = nameBuilder.length() > 0 ? nameBuilder.substring(0, nameBuilder.length() - 1) : "";
        String id = idBuilder.length() > 0 ? idBuilder.substring(0, idBuilder.length() - 1) : "";

        // An empty path occurs when the top level itself returns no entries, and only the loading
        // indicator is cleared.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(id)) {
            mView.hideLoading();
        } else if (user == null) {
            mView.hideLoading();
        } else {
            educationApi.updateAddress(user.getMonoId(), name, id, new RequestCallback<String>() {
                @Override
                public void onSuccess(String data) throws JSONException {
                    String body = data;
                    onAddressUpdated(body);
                }

                public void onAddressUpdated(String body) throws JSONException {
                    mView.hideLoading();
                    // The cached user changes only after the server accepts, so saveUserLocally
                    // writes the new address.
                    user.setAddress(name);
                    user.setAddressId(id);
                    saveUserLocally();
                }

                @Override
                public void onFailed(int code) {
                    mView.hideLoading();
                    super.onFailed(code);
                }
            });
        }
    }

    private void saveUserLocally() {
        handleDisposable(new BaseDataCallback<String>() {
            @Override
            public void onSuccess(String str) {
                onLocalSaved(str);
            }

            public void onLocalSaved(String str) {
                // RESULT_OK is set before the view closes so the caller sees it.
                mView.onSelectionDone();
                mView.killMyself();
            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onFail(String msg) {
                // A database error is only logged, and the screen stays open with loading already
                // hidden.
                LogUtils.i("error:" + msg);
            }
        }, new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                UserDbHelper.updateUser(user);
                emitter.onNext("");
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (educationApi != null) {
            educationApi.onDestroy();
        }
    }
}
