/*
 * Account security screen: it shows the current account and has two rows, one opening account
 * binding (request 1) and one opening password change (request 0). The account is read from
 * getUserEntity through RxUtils and shown by a callback. A successful bind reloads the account. A
 * successful password change passes RESULT_OK back to this screen's caller and closes it.
 */
package com.fenrorex.educate.children.me.activity.security;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.fenrorex.educate.children.me.R;
import com.fenrorex.educate.children.me.activity.security.bindaccount.BindAccountActivity;
import com.fenrorex.educate.children.me.activity.security.changepwd.ChangePwdActivity;

import educate.dosmono.common.activity.IMVPActivity;
import educate.fenrorex.common.entity.UserEntity;
import educate.fenrorex.common.httprequest.BaseDataCallback;
import educate.dosmono.common.mvp.IPresenter;
import educate.fenrorex.common.mvp.IView;
import educate.dosmono.common.util.RxUtils;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

public class SecurityActivity extends IMVPActivity<IPresenter> implements View.OnClickListener, IView {
    private TextView accountText;

    @Override
    public int initContextView(Bundle savedInstanceState) {
        return R.layout.activity_security;
    }

    @Override
    public int initTitleRes() {
        return R.string.security_title;
    }

    @Override
    public void setupActivityComponent() {
        accountText = findViewById(R.id.security_tv_account);
        findViewById(R.id.security_rl_phone).setOnClickListener(this);
        findViewById(R.id.security_rl_pwd).setOnClickListener(this);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        loadAccount();
    }

    /**
     * Builds a source that emits the current user entity and a callback that shows its account;
     * RxUtils connects the two. This is called again after a successful bind so the label shows
     * the new account.
     */
    private void loadAccount() {
        BaseDataCallback callback = new BaseDataCallback() {
            @Override
            public void onSuccess(Object data) {
                showAccount((UserEntity) data);
            }

            public void showAccount(UserEntity entity) {
                // An empty account leaves the label's previous text in place.
                if (!TextUtils.isEmpty(entity.getAccount())) {
                    accountText.setText(entity.getAccount());
                }
            }

            // Finish and failure are ignored, so on failure the label keeps whatever it showed
            // before.
            @Override
            public void onFinish() {

            }

            @Override
            public void onFail(String errorMessage) {

            }
        };
        ObservableOnSubscribe<UserEntity> onSubscribe = new ObservableOnSubscribe<UserEntity>() {
            @Override
            public void subscribe(ObservableEmitter<UserEntity> e) throws Exception {
                UserEntity userEntity = getUserEntity();
                // A null entity is swapped for an empty one, because RxJava 2 rejects null items
                // in onNext. The callback then sees an empty account and leaves the label
                // unchanged.
                e.onNext(userEntity == null ? new UserEntity() : userEntity);
            }
        };
        RxUtils.subscribeWithCallback(callback, onSubscribe);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.security_rl_phone) {
            // These request codes must match the cases in onActivityResult: 1 is binding, 0 is
            // password change.
            launchActivityForResult(new Intent(mContext, BindAccountActivity.class), 1);
        } else if (v.getId() == R.id.security_rl_pwd) {
            launchActivityForResult(new Intent(mContext, ChangePwdActivity.class), 0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    loadAccount();
                }
                break;
            case 0:
                // After a password change this screen also ends with RESULT_OK, so its own caller
                // learns of the change.
                if (resultCode == RESULT_OK) {
                    setResult(resultCode);
                    killMyself();
                }
                break;
        }
    }
}
