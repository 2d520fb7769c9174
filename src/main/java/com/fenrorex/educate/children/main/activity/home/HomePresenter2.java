package com.fenrorex.educate.children.main.activity.home;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.PopupMenu;

import com.fenrorex.asmack.data.DaoManager;
import com.fenrorex.asmack.entity.MessageListEntiry;
import com.fenrorex.asmack.holder.CircleMessageHolder;
import com.fenrorex.asmack.holder.MessageState;
import com.fenrorex.asmack.holder.Stub;
import com.fenrorex.asmack.util.RxBus;
import com.fenrorex.educate.R;
import com.fenrorex.educate.message.chat.AddContactsActivity;
import com.fenrorex.educate.message.chat.CreateGroupActivity;

import educate.dosmono.common.bean.UpgradeBean;
import educate.dosmono.common.util.AppUtils;
import educate.fenrorex.common.api.EducationApi;
import educate.fenrorex.common.httprequest.BaseDataCallback;
import educate.fenrorex.common.httprequest.RequestCallback;
import educate.fenrorex.common.mvp.BasePresenter;
import educate.fenrorex.common.util.NetworkUtils2;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;

import org.json.JSONException;

import java.util.List;

/**
 * The main tab shell (MainActivity): the upgrade check, the unread count on the chat tab and the
 * request dots on the contacts and circle tabs, and the add menu.
 */
public class HomePresenter2 extends BasePresenter<HomeContract2.HomeContractView> implements HomeContract2.HomeContractPresenter {

    private final EducationApi requestManager = new EducationApi();

    public HomePresenter2(Context context, HomeContract2.HomeContractView view) {
        super(context, view);
    }

    /**
     * 版本更新检查
     */
    public void checkUpgrade() {
        if (NetworkUtils2.isNetworkConnected(mContext)) {
            requestManager.checkUpdate(AppUtils.getVersionName(mContext), new RequestCallback<UpgradeBean>() {
                @Override
                public void onSuccess(UpgradeBean bean) throws JSONException {
                    if (bean != null && bean.getBody() != null) {
                        mView.showUpgrade(bean.getBody());
                    }
                }

                @Override
                public void onFailed(int code) {
                }
            });
        }
    }

    /**
     * 未读消息总数: the unread counts of all chat sessions, added up once.
     */
    public void loadUnreadTotal(BaseDataCallback<Integer> callback) {
        handleDisposable(callback, new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> e) throws Exception {
                e.onNext(countUnread());
            }
        });
    }

    /**
     * 未读消息更新: the total again each time a message arrives (RxBus Stub).
     */
    public void loadUnreadCount(final BaseDataCallback<Integer> callback) {
        addDisposable(RxBus.getInstance().toObservable(Stub.class)
                .subscribe(stub -> loadUnreadTotal(callback)));
    }

    /**
     * 圈子消息: true while a circle message waits to be read.
     */
    public void checkGroupRequest(BaseDataCallback<Boolean> callback) {
        addDisposable(RxBus.getInstance().toObservable(CircleMessageHolder.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(holder -> callback.onSuccess(holder.getEntity() != null)));
    }

    /**
     * 好友请求: true while a friend request waits (MessageState not enabled).
     */
    public void checkFriendRequest(BaseDataCallback<Boolean> callback) {
        addDisposable(RxBus.getInstance().toObservable(MessageState.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(state -> callback.onSuccess(!state.isEnabled())));
    }

    /**
     * 添加菜单: add a friend or create a group.
     */
    public void showAddMenu(final Activity activity, View anchor) {
        PopupMenu menu = new PopupMenu(activity, anchor);
        menu.getMenu().add(0, 0, 0, R.string.main_menu_add_friend);
        menu.getMenu().add(0, 1, 1, R.string.main_menu_create_group);
        menu.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == 0) {
                AddContactsActivity.start(activity, 0);
            } else {
                CreateGroupActivity.start(activity);
            }
            return true;
        });
        menu.show();
    }

    private int countUnread() {
        int total = 0;
        List<MessageListEntiry> sessions = DaoManager.getInstance(mContext).getMessageListEntityDao().loadAll();
        for (MessageListEntiry session : sessions) {
            String unread = session.getUnReadMsgCount();
            if (!TextUtils.isEmpty(unread) && TextUtils.isDigitsOnly(unread)) {
                total += Integer.parseInt(unread);
            }
        }
        return total;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        requestManager.onDestroy();
    }
}
